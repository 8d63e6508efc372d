/*
 * shareAndOpenMain sends a share intent through PreloaderActivityTest.launch and builds
 * MainActivity from the intent it forwarded. The shared data can therefore reach the main screen
 * only inside that intent. Shared text is expected to fill the input of the first chat selected,
 * and a shared file to raise a send dialog for the first chat selected.
 */
package com.norbevo.softroslanmessenger.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.chat.store.ChatSession;
import core.AppContainer;
import res.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A share goes in at PreloaderActivity and comes out in the chat the user opens next. */
@RunWith(RobolectricTestRunner.class)
public class ShareHandOverTest {

    private static ActivityController<MainActivity> shareAndOpenMain(Intent share) {
        Intent toMain = PreloaderActivityTest.launch(share);
        return Robolectric.buildActivity(MainActivity.class, toMain).setup();
    }

    @Test
    public void sharedTextReachesTheChatSelectedNext() {
        ActivityController<MainActivity> screen = shareAndOpenMain(new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you at five"));
        MainActivity main = screen.get();

        // The text is handed only when a chat is chosen, not when the screen starts.
        main.selectUser("V200000002");
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = main.findViewById(IdRes.messageInput);
        assertEquals("see you at five", input.getText().toString());

        // Turned once the text is in, the screen hands it to no other chat.
        main = screen.recreate().get();
        // After the recreate another chat is chosen and must get an empty input.
        main.selectUser("V300000003");
        shadowOf(Looper.getMainLooper()).idle();
        input = main.findViewById(IdRes.messageInput);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void sharedFileReachesTheChatSelectedNext() throws InterruptedException {
        ChatSession peer = new ChatSession("V300000003");
        peer.name = "Ana";
        // The peer is saved first so the dialog can show its name.
        AppContainer.getInstance().sessionRepository.saveSession(peer);
        Uri file = Uri.parse("content://com.example.files/report.pdf");
        MainActivity main = shareAndOpenMain(new Intent(Intent.ACTION_SEND)
                .setType("application/pdf").putExtra(Intent.EXTRA_STREAM, file)).get();

        main.selectUser("V300000003");

        // The peer's name is loaded off the main thread before the dialog asks to send.
        Dialog dialog = null;
        // Up to 1500 rounds of 10 ms, about 15 seconds. Each round idles the looper so the result
        // posted back from the other thread can show the dialog.
        for (int i = 0; dialog == null && i < 1500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        // The message counts the files and uses the saved name.
        assertEquals("Send 1 file to Ana?", message.getText().toString());
    }
}
