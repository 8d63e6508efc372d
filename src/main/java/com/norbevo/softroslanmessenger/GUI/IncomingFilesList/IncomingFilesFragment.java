/*
 * Fragment showing one received file transfer: the sender's name, the time it was received, a list
 * built from the transfer's files, and a button that opens a details dialog. Its four fields come
 * from a FileTransfer through the second constructor. onSaveInstanceState and onCreate carry them
 * through recreation, because the system recreates fragments with the empty constructor.
 */
package com.norbevo.softroslanmessenger.GUI.IncomingFilesList;

import res.IdRes;
import res.LayoutIds;
import res.ResString;

import app.gallery.MediaGridAdapter;

import app.dialogs.FileInfoDialog;

import app.download.FileTransfer;

import util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class IncomingFilesFragment extends Fragment {
    private long fileTransferId;
    private String userName;
    private int fileCount;
    private long receivedOn;

    /**
     * Used by the fragment manager on recreation; the fields stay at zero or null until onCreate
     * restores them.
     */
    public IncomingFilesFragment() {
        //Required
    }

    private void onViewFilesClick(View unused) {
        new FileInfoDialog(getActivity(), fileTransferId);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read in onCreate; a mismatched key would silently give 0
        // or null.
        bundle.putLong("fileTransferId", fileTransferId);
        bundle.putString("userName", userName);
        bundle.putInt("numberOfFiles", fileCount);
        bundle.putLong("receivedOn", receivedOn);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, when the FileTransfer constructor has already set the fields.
        if (savedInstanceState != null) {
            fileTransferId = savedInstanceState.getLong("fileTransferId");
            userName = savedInstanceState.getString("userName");
            fileCount = savedInstanceState.getInt("numberOfFiles");
            receivedOn = savedInstanceState.getLong("receivedOn");
        }
    }

    public IncomingFilesFragment(FileTransfer entry) {
        userName = entry.originalSenderName;
        fileCount = entry.fileCount;
        fileTransferId = entry.id;
        receivedOn = entry.receivedTime;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentIncomingFiles, container, false);
        RecyclerView recyclerView = view.findViewById(IdRes.incomingFilesList);
        // Set the adapter
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built from the transfer id and file count, so these must already be
        // restored when onCreateView runs.
        recyclerView.setAdapter(new MediaGridAdapter(getActivity(), fileTransferId, fileCount));
        recyclerView.setHasFixedSize(true);

        AppUtils.configureView(view, null, false);

        TextView senderText = view.findViewById(IdRes.incomingFilesFrom);
        senderText.setText(getString(ResString.receivedFrom, userName));
        senderText.setSelected(true);

        TextView dateText = view.findViewById(IdRes.incomingFilesDate);
        // receivedOn is formatted as epoch milliseconds. For example, 0 becomes "January 01, 1970
        // 00:00" in an English locale with the UTC time zone, and the time shifts with the device
        // zone.
        Format dateFormat = new SimpleDateFormat("MMMM dd, yyyy HH:mm", Locale.getDefault());
        dateText.setText(getString(ResString.receivedOn, dateFormat.format(receivedOn)));

        view.findViewById(IdRes.viewFilesButton).setOnClickListener(this::onViewFilesClick);
        return view;
    }
}
