/*
 * Startup screen that applies the theme, records the app version, and fills in a user id and
 * device key in the shared AccountInfo instance when they are missing. It then routes on how it
 * was launched. A share of plain or HTML text goes to MainActivity as an extra, and any other
 * share goes as a list of stream URIs in ClipData. A normal launch passes openMainActivity as the
 * callback to ServiceHelper.start. settings must be assigned in onCreate before any helper method
 * reads it.
 */
package com.norbevo.softroslanmessenger.GUI;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.core.app.ShareCompat;

import ui.ThemeHelper;

import account.AccountInfo;
import util.DeviceUtils;
import res.LayoutIds;
import com.norbevo.softroslanmessenger.service.ServiceHelper;

import java.util.ArrayList;
import java.util.Random;
import java.util.zip.CRC32;

public class PreloaderActivity extends androidx.appcompat.app.AppCompatActivity {

    AccountInfo settings;
    private void initIdentifiers() {
        // The seed is the CRC32 of the device id, so the same device id always yields the same
        // identifier. nextInt(900000000) returns 0 to 899999999, so the number ranges from
        // 100000000 to 999999999.
        if (TextUtils.isEmpty(settings.userId)) {
            // Derive a stable nine-digit identifier from the device id
            final CRC32 crc = new CRC32();
            crc.update(DeviceUtils.getDeviceId().getBytes());
            long seed = crc.getValue();
            final Random random = new Random(seed);
            final String newIdentifier = "V" + (100000000 + random.nextInt(900000000));
            settings.setUserId(newIdentifier);
        }
        // This is checked separately from the user id, so a stored key is never overwritten.
        if (TextUtils.isEmpty(settings.deviceKey)) {
            settings.setDeviceKey(DeviceUtils.getDeviceId());
        }
    }

    private void openWithFiles(final ArrayList uris) {
        final Intent intent = new Intent(this, MainActivity.class);
        ClipData clipData = null;

        // The first URI creates the ClipData with the uri-list MIME type, and later URIs are
        // appended to it. If the list is empty, clipData stays null and no clip is attached.
        for (final Uri uri : (ArrayList<Uri>) uris) {
            final ClipData.Item clipdataItem = new ClipData.Item(uri);
            if (clipData == null) {
                clipData = new ClipData("Files", new String[]{ClipDescription.MIMETYPE_TEXT_URILIST}, clipdataItem);
            } else
                clipData.addItem(clipdataItem);
        }
        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Lets MainActivity read the content URIs carried in the clip data.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void openWithText(final String text) {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tag_forwarded_text", text);
        startActivity(intent);
    }

    private void storeVersionName() {
        // Used when the package lookup fails.
        String version = "0.0.0";
        try {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        settings.setVersionName(version);
    }

    private void openMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes this screen from the task, so Back does not
        // return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in place before any view is inflated.
        ThemeHelper.apply(this);
        super.onCreate(savedInstanceState);
        // Builds on the current VM policy instead of replacing it, adding detection of unclosed
        // Closeables.
        final StrictMode.VmPolicy vmPolicy =
                new StrictMode.VmPolicy.Builder(StrictMode.getVmPolicy())
                        .detectLeakedClosableObjects()
                        .build();
        StrictMode.setVmPolicy(vmPolicy);
        setContentView(LayoutIds.preloader);
        settings = AccountInfo.getInstance();
        storeVersionName();

        // A missing device key alone does not trigger initIdentifiers.
        if(TextUtils.isEmpty(settings.userId)) {
            initIdentifiers();
        }

        final ShareCompat.IntentReader intentReader = new ShareCompat.IntentReader(this);

        if (intentReader.isShareIntent()) {
            final String type = intentReader.getType();
            if (type != null && (type.equals(ClipDescription.MIMETYPE_TEXT_PLAIN) || type.equals("text/html")) ) {
                final String text;
                if(type.equals(ClipDescription.MIMETYPE_TEXT_PLAIN))
                {
                    final CharSequence plainText = intentReader.getText();
                    // Null plain text becomes an empty string. The HTML branch passes getHtmlText
                    // through unchanged.
                    text = (plainText == null) ? "" : plainText.toString();
                }
                else
                    text = intentReader.getHtmlText();
                openWithText(text);
            }
            else {
                final ArrayList<Uri> uris = new ArrayList<>();
                for (int i = 0; i < intentReader.getStreamCount(); i++) {
                    uris.add(intentReader.getStream(i));
                }
                openWithFiles(uris);
            }
        } else
            ServiceHelper.start(this, this::openMainActivity);
    }
}
