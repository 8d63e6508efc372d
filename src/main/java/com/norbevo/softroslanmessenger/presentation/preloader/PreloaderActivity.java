/*
 * Takes files or text handed to the app through an incoming intent and passes them on to
 * MainActivity. onCreate first makes sure a user id exists, then reads the intent with
 * ShareCompat.IntentReader. Each incoming Uri goes through addUriToForward, which sorts it into
 * resolved paths or raw Uris and drops anything under the app's own data directory.
 * forwardPendingItems then turns those lists into file Uris in the static forwardedFiles through
 * addFileToForward. launchMainWithFiles sends that list and resets all four lists, while text goes
 * to MainActivity as a single string extra.
 */
package com.norbevo.softroslanmessenger.presentation.preloader;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import com.norbevo.softroslanmessenger.R;
import com.norbevo.softroslanmessenger.presentation.App;
import com.norbevo.softroslanmessenger.presentation.main.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.zip.CRC32;

import config.Preferences;
import helpers.ServiceHelper;
import utils.FileUtils;
import utils.StringHelper;

public class PreloaderActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares it, and the static addFileToForward fills it. It only ever
     * receives Uri.fromFile values, and after each launch it is replaced rather than cleared.
     */
    static ArrayList forwardedFiles = new ArrayList();
    /**
     * Kept index-aligned with forwardedUriStrings: addUriToForward appends to both in the same
     * branch, and forwardPendingItems reads them with one shared index.
     */
    private ArrayList forwardedFilePaths = new ArrayList();
    private ArrayList forwardedUriStrings = new ArrayList();
    private ArrayList forwardedUris = new ArrayList();
    Preferences preferences;

    private void finishToMain() {
        launchMainClearTask();
    }

    /**
     * Resolved paths are handled before raw Uris, so path-based entries come first in
     * forwardedFiles. Items that fail the checks in addFileToForward are left out silently.
     */
    private void forwardPendingItems() {
        ArrayList paths = this.forwardedFilePaths;
        int index;
        if (paths != null) {
            for(index = 0; index < this.forwardedFilePaths.size(); ++index) {
                addFileToForward((String)this.forwardedFilePaths.get(index), (String)this.forwardedUriStrings.get(index), (Uri)null);
            }
        }

        if (this.forwardedUris != null) {
            for(index = 0; index < this.forwardedUris.size(); ++index) {
                addFileToForward((String)null, (String)null, (Uri)this.forwardedUris.get(index));
            }
        }

    }

    private void ensureSessionIds() {
        if (TextUtils.isEmpty(this.preferences.userId)) {
            // The user id is derived deterministically from the device id
            CRC32 crc = new CRC32();
            crc.update(StringHelper.generateDeviceId().getBytes());
            long number = crc.getValue();
            // The CRC32 value seeds Random, so the same device id always gives the same user id.
            // nextInt(900000000) + 100000000 lies in 100000000..999999999, so the id is "V" plus
            // nine digits, for example V100000000 when the draw is 0.
            number = (long)((new Random(number)).nextInt(900000000) + 100000000);
            StringBuilder userId = new StringBuilder();
            userId.append("V");
            userId.append(number);
            this.preferences.setUserId(userId.toString());
        }

        // ensureSessionIds is only called when onCreate finds the user id empty, so a stored user
        // id with an empty device id leaves the device id unset.
        if (TextUtils.isEmpty(this.preferences.deviceId)) {
            String deviceId = StringHelper.generateDeviceId();
            this.preferences.setDeviceId(deviceId);
        }

    }

    private void launchMainWithFiles() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putParcelableArrayListExtra("tag_forwarded_files", forwardedFiles);
        this.startActivity(intent);
        // Fresh lists are assigned instead of calling clear(), so the list object already put into
        // the intent stays unchanged while later shares start empty.
        this.clearForwardedItems();
    }

    private void launchMainWithText(String text) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tag_forwarded_text", text);
        this.startActivity(intent);
    }

    /**
     * Returns false in three cases: the path is null or empty and there is no Uri, the Uri's path
     * cannot be resolved, or the file is missing or has zero length. Otherwise it appends to
     * forwardedFiles and returns true. A non-null Uri overrides the path argument.
     */
    private static boolean addFileToForward(String path, String uriString, Uri uri) {
        boolean added;
        if ((path != null && path.length() != 0 || uri != null)) {
            label58: {
                if (uri != null) {
                    path = FileUtils.getPathFromUri(uri);
                    if (path == null) {
                        return false;
                    }
                }

                File file = new File(path);
                if (file.exists() && file.length() != 0L) {
                    // The length check runs first, so a directory whose reported length is zero is
                    // rejected. A directory that passes adds every file from listFilesRecursively
                    // but not itself: breaking out of label58 skips the single-file add and goes
                    // straight to returning true.
                    if (file.isDirectory()) {
                        Iterator fileIterator = FileUtils.listFilesRecursively(file).iterator();

                        while(true) {
                            if (!fileIterator.hasNext()) {
                                break label58;
                            }

                            File child = (File)fileIterator.next();
                            forwardedFiles.add(Uri.fromFile(child));
                        }
                    }

                    forwardedFiles.add(Uri.fromFile(file));
                } else {
                    added = false;
                    return added;
                }
            }

            added = true;
            return added;
        }

        added = false;
        return added;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The appended
     * separator stops sibling names from matching: with dataDir /data/data/app,
     * /data/data/app/files/a is inside but /data/data/app2/a is not. If canonicalizing throws, the
     * path counts as inside, so the caller drops the item.
     */
    private boolean isInAppDataDir(String path) {
        if (path == null) {
            return false;
        }

        try {
            String filePath = new File(path).getCanonicalPath();
            String dataDir = new File(this.getApplicationInfo().dataDir).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private void addUriToForward(Uri uri) {
        String path = FileUtils.resolveFilePath(uri);
        uri.toString();
        ArrayList targetList;
        Object item;
        if (path != null) {
            String filePath = path;
            if (path.startsWith("file:")) {
                filePath = path.replace("file://", "");
            }

            if (this.isInAppDataDir(filePath)) {
                return;
            }

            this.forwardedFilePaths.add(filePath);
            targetList = this.forwardedUriStrings;
            item = uri.toString();
        } else {
            // With no resolved path, the Uri is still checked through getPathFromUri. A null
            // result counts as outside the data directory, so the Uri is kept.
            if (this.isInAppDataDir(FileUtils.getPathFromUri(uri))) {
                return;
            }

            targetList = this.forwardedUris;
            item = uri;
        }

        targetList.add(item);
    }

    private void sendAppVersion() {
        Preferences prefs = this.preferences;
        String versionName = this.getAppVersionName();
        prefs.setAppVersion(versionName);
    }

    private void clearForwardedItems() {
        forwardedFiles = new ArrayList();
        this.forwardedUris = new ArrayList();
        this.forwardedFilePaths = new ArrayList();
        this.forwardedUriStrings = new ArrayList();
    }

    private void launchMainClearTask() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        intent.addFlags(805339136);
        this.startActivity(intent);
    }

    public String getAppVersionName() {
        String versionName = "";

        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds leaked-closable detection on top of the current VM policy instead of replacing it.
        StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder(StrictMode.getVmPolicy())).detectLeakedClosableObjects().build());
        this.setContentView(R.layout.activity_preloader);
        // preferences must be set here, before ensureSessionIds and sendAppVersion use it.
        this.preferences = ((App)this.getApplication()).getAppComponent().getPreferences();
        if (TextUtils.isEmpty(this.preferences.userId)) {
            this.ensureSessionIds();
        }

        ShareCompat.IntentReader reader = ShareCompat.IntentReader.from(this);
        String type;
        if (reader.i()) {
            type = reader.g();
            // In this branch, every stream index below reader.e() goes through addUriToForward
            // before the pending lists are converted and sent.
            if (reader.h()) {
                int streamCount = reader.e();

                for(int i = 0; i < streamCount; ++i) {
                    this.addUriToForward(reader.getStream(i));
                }

                this.forwardPendingItems();
                this.launchMainWithFiles();
            } else if (type.equals("text/html")) {
                this.launchMainWithText(reader.b());
            } else if (type.equals("text/plain")) {
                this.launchMainWithText(reader.f().toString());
            } else {
                // A null stream adds nothing, but MainActivity is still started with whatever
                // forwardedFiles holds.
                Uri stream = reader.c();
                if (stream != null) this.addUriToForward(stream);
                this.forwardPendingItems();
                this.launchMainWithFiles();
            }
        }

        // Runs whether or not a share branch above already started MainActivity; only without a
        // share does finishToMain then start it with the clear-task flags.
        this.sendAppVersion();
        // Captured so the anonymous Runnable can call the outer activity; the Runnable also reads
        // reader again when it runs.
        final PreloaderActivity activity = this;
        ServiceHelper.runWhenReady(this, new Runnable() {
            public void run() {
                if (!reader.i()) activity.finishToMain();
            }
        });
    }
}
