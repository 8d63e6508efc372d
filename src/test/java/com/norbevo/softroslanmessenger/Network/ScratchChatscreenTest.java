package com.norbevo.softroslanmessenger.Network;

import account.AccountInfo;
import app.chat.store.ChatSession;
import core.AppContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchChatscreenTest {
    @Test
    public void scratch() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.norbevo.softroslanmessenger.GUI.MainScreen.account("Ana", 0);
        AccountInfo.getInstance().putString(AccountInfo.KEY_DISPLAY_NAME, "Ana");
        ChatSession p = new ChatSession("V2"); p.name = "Bob"; p.ipAddress = "127.0.0.1";
        AppContainer.getInstance().sessionRepository.saveSession(p);
        BroadcastSender s = new BroadcastSender();
        s.peerId = "V2"; s.type = "TP";
        s.peer = AppContainer.getInstance().sessionRepository.findSession("V2");
        byte[] d = s.buildPacket();
        System.out.println("DBG data=" + (d == null ? null : d.length) + " name=" + AccountInfo.getInstance().userName + " disp=" + AccountInfo.getInstance().displayName + " ver=" + AccountInfo.getInstance().clientVersion + " uid=" + AccountInfo.getInstance().userId + " group=" + AccountInfo.getInstance().groupName);
    }
}
