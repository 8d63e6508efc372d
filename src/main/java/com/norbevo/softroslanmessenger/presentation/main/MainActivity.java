/*
 * Runs the main screen: a conversation list in the main container and a detail fragment holding a
 * conversation. The detail fragment goes into a separate detail container when the layout has one,
 * and otherwise replaces the list. Contact choices from the list, from new intents, from the
 * launching intent and from restored state all pass through onContactSelected. That method either
 * opens a conversation directly or, when text or files were forwarded in, asks for confirmation
 * and opens the conversation prefilled with them. Dialog results go out as events on the shared
 * MessageBus or through the injected presenter, which onCreate must inject before any listener or
 * callback uses it.
 */
package com.norbevo.softroslanmessenger.presentation.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norbevo.softroslanmessenger.presentation.App;
import com.norbevo.softroslanmessenger.presentation.dialogs.ContactDialog;
import com.norbevo.softroslanmessenger.presentation.dialogs.GroupNameView;
import com.norbevo.softroslanmessenger.presentation.settings.SettingsActivity;
import com.norbevo.softroslanmessenger.service.WorkService;
import com.norbevo.softroslanmessenger.views.fileSelector.FileSelectorDialog;

import events.PostMessageEvent;
import events.FilesSendEvent;
import events.LeaveConversationEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import resources.R;

import helpers.ContactActions;
import helpers.AppInfo;
import helpers.FileHelper;
import di.MainComponent;
import mvp.MainModule;
import mvp.MainPresenter;
import mvp.MainView;
import model.Session;
import data.DataComponent;
import chat.ChatItem;
import contacts.Contact;
import conversation.ConversationFragmentFactory;
import conversationlist.ConversationListFragment;
import bus.MessageBus;

public class MainActivity extends BaseActivity
        implements MainView, ContactActions, FileSelectorDialog.Listener {


    /**
     * Set by injectPresenter during onCreate and null before that, so every presenter call in this
     * class depends on onCreate having run first.
     */
    @Inject
    MainPresenter presenter;

    /**
     * Application-wide component taken from App in onCreate. It supplies the session and the data
     * store, and it is the parent component for this activity's injection.
     */
    private MainComponent component;

    private FragmentManager fragmentManager;

    /**
     * True when the inflated layout has a detail container, so list and conversation sit side by
     * side. It is saved with the instance state so onCreate can tell whether the layout mode
     * changed.
     */
    private boolean twoPane;
    private FrameLayout detailContainer;

    /**
     * Raw list of Uri values forwarded through onNewIntent and held until a contact is picked.
     * sendForwardedFiles swaps in a fresh list after handing the files over, so a non-empty list
     * means a file forward is still pending.
     */
    private ArrayList forwardedFiles = new ArrayList();
    /**
     * Pending forwarded text; null or empty means there is nothing to forward. It is reset to an
     * empty string once a conversation has taken it.
     */
    private String forwardedText;
    /**
     * Uid of the most recently chosen contact. The confirm dialogs and the PICK_DIALOG result read
     * it, and it is saved and restored across recreation.
     */
    private String selectedUid;
    /**
     * Only saved and restored with the instance state; nothing else in this class reads or changes
     * it.
     */
    private int selectedItem;

    private Session session;
    private DataComponent dataStore;

    /**
     * The whole back stack is popped first so popped entries cannot re-add the fragment. The
     * fragment is then removed and pending transactions run at once, so the next
     * showDetailFragment starts from an empty container. Plain commit is used here, so this must
     * run while the fragment state can still be changed.
     */
    private void clearDetailFragment() {
        Fragment fragment = fragmentManager.findFragmentByTag("tag_fragment_detail");
        if (fragment != null) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().remove(fragment).commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Takes a lower-case extension from a path or URL-like string. Example: "a/b.PDF?x=1" loses
     * "?x=1", keeps "PDF" after the last dot and returns "pdf". For "dir.v2/file" the text after
     * the last dot, "v2/file", is cut at '/', giving "v2".
     */
    private String getFileExtension(String ext) {
        if (ext.indexOf("?") > -1) {
            ext = ext.substring(0, ext.indexOf("?"));
        }


        // Returns null when no dot remains once the query part is gone; openFile then passes a
        // null MIME type.
        if (ext.lastIndexOf(".") == -1) {
            return null;
        } else {
            ext = ext.substring(ext.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }

            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }


            return ext.toLowerCase();

        }
    }

    private void injectPresenter() {

        MainModule module = new MainModule(this);

        DaggerMainComponent.builder()
                .mainModule(module)
                .mainComponent(this.component)
                .build()
                .inject(this);
    }

    /**
     * Opens settings with a true boolean under the user-info key, so the settings screen receives
     * that flag.
     */
    private void openSettings() {

        Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("tag_fragment_user_info", true);
        settingsIntent.putExtras(extras);
        startActivity(settingsIntent);

    }

    /**
     * OK opens the selected contact's conversation with the pending files. Cancel leaves
     * forwardedFiles as they are, so they stay pending for the next selection. The contact for
     * selectedUid must exist in the data store, because its name fills the message.
     */
    private void confirmSendFiles() {
        ChatItem chat = this.dataStore.contacts.get(this.selectedUid);
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        confirmDialog.setTitle(AppInfo.getDialogTitle(this));
        confirmDialog.setMessage(getString(R.string.confirm_forward_files, chat.getName()));
        confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                sendForwardedFiles();
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.show();
    }

    /**
     * Same flow as confirmSendFiles but for the pending text. Cancel keeps forwardedText, so it is
     * offered again on the next selection.
     */
    private void confirmSendText() {

        ChatItem chat = this.dataStore.contacts.get(this.selectedUid);
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        confirmDialog.setTitle(AppInfo.getDialogTitle(this));
        confirmDialog.setMessage(getString(R.string.confirm_forward_text, chat.getName()));
        confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                sendForwardedText();
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.show();

    }

    /**
     * Uses the same detail tag in both modes so the find-and-remove helpers work either way. Both
     * modes add to the back stack, so Back undoes the replacement; in single-pane mode that brings
     * the list back.
     */
    private void showDetailFragment(Fragment detailFragment) {
        if (twoPane) {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.detail_container, detailFragment, "tag_fragment_detail")
                    .addToBackStack(null)
                    .commit();
        } else {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.main_container, detailFragment, "tag_fragment_detail")
                    .addToBackStack(null)
                    .commit();

        }
    }

    /**
     * Clears first so only one detail fragment ever exists. The files are handed to the new
     * fragment before the field gets a fresh list, so each forward is used exactly once.
     */
    private void sendForwardedFiles() {
        clearDetailFragment();
        Fragment fragment = ConversationFragmentFactory.newInstanceWithFiles(this.selectedUid, this.forwardedFiles);
        this.forwardedFiles = new ArrayList();
        showDetailFragment(fragment);
    }

    /**
     * Same order as sendForwardedFiles. The text is passed on before forwardedText is emptied, so
     * a later selection opens a plain conversation.
     */
    private void sendForwardedText() {
        clearDetailFragment();
        Fragment fragment = ConversationFragmentFactory.newInstanceWithText(this.selectedUid, this.forwardedText);
        this.forwardedText = "";
        showDetailFragment(fragment);
    }

    /**
     * Used when nothing is pending; it replaces whatever conversation was showing with the one for
     * uid.
     */
    private void openConversation(String uid) {
        clearDetailFragment();
        showDetailFragment(ConversationFragmentFactory.newInstance(uid));
    }

    /**
     * Places a new list fragment in the main container without a back-stack entry, so Back cannot
     * undo it.
     */
    private void showListFragment() {
        ConversationListFragment conversationListFragment = new ConversationListFragment();
        fragmentManager
                .beginTransaction()
                .replace(R.id.main_container, conversationListFragment, "tag_fragment_list")
                .commit();
    }

    /**
     * Same steps as clearDetailFragment but with commitAllowingStateLoss. onCreate uses it on
     * restore to drop a detail fragment whose pane mode no longer matches the layout.
     */
    private void hideDetailFragment() {
        Fragment fragment = fragmentManager.findFragmentByTag("tag_fragment_detail");
        if (fragment != null) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Posts the comma-separated uid list together with the target uid for whatever bus subscriber
     * handles message creation.
     */
    private void postMessageEvent(String uids, String toUid) {

        PostMessageEvent event = new PostMessageEvent(uids, toUid);
        MessageBus.getInstance().post(event);

    }

    /**
     * Targets the user's own uid from AppInfo. showAddMembersDialog uses this when the contact is
     * not a group.
     */
    private void postMessage(String uids) {

        postMessageEvent(uids, AppInfo.getMyUid());

    }

    private void postLeaveConversation(String toUid) {

        LeaveConversationEvent event = new LeaveConversationEvent(toUid);
        MessageBus.getInstance().post(event);

    }

    /**
     * Opens the file in another app through a FileProvider content URI whose authority is the
     * package name plus ".provider". The MIME type comes from the extension, or stays null when
     * there is none. NEW_TASK is needed because the launch goes through the App instance rather
     * than this activity. The read grant lets the receiving app open the URI, and a toast is shown
     * when no app can handle it.
     */
    private void openFile(String filePath) {
        File file = new File(filePath);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = null;
        String extension = getFileExtension(file.getPath());

        if (extension != null) {
            type = mime.getMimeTypeFromExtension(extension);
        }

        Uri uri = FileProvider.getUriForFile(App.instance, asContext().getPackageName() + ".provider", file);
        intent.setDataAndType(uri, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            App.instance.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(App.instance, "No handler for this type of file.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirmation before leaving a conversation. If the user checked the box, false is written
     * under show_exit_conversation_message in the default preferences before the leave event is
     * posted. No only closes the dialog.
     */
    private void showExitConfirmation(String uid) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_leave_conversation, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.ic_dialog);
        dialog.setTitle(R.string.leave_conversation);
        dialog.setView(view);
        final CheckBox dontShowAgain = (CheckBox) view.findViewById(R.id.dont_show_again);


        dialog.setPositiveButton(
                getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface paramDialogInterface,
                            int paramInt) {
                        if (dontShowAgain.isChecked()) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            SharedPreferences.Editor e = sp.edit();
                            e.putBoolean("show_exit_conversation_message", false);
                            e.apply();
                        }
                        postLeaveConversation(uid);
                        paramDialogInterface.dismiss();
                    }
                }
        );
        dialog.setNegativeButton(
                android.R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface paramDialogInterface,
                            int paramInt) {
                        paramDialogInterface.dismiss();
                    }
                }
        );
        dialog.show();
    }

    public Context asContext() {
        return this;
    }

    /**
     * Delegates to the presenter, which builds the action labels for the contact.
     */
    public String[] getContactActions(Contact contact) {
        return this.presenter.buildActions(contact);
    }

    /**
     * The request tag given here comes back as the tag argument of onDialogResult, where
     * "PICK_DIALOG" and "VIEW_DIALOG" are handled.
     */
    @Override
    public void showFilePicker(String title, String requestTag, FileSelectorDialog.Mode mode, String root) {
        FileSelectorDialog fileSelectorDialog = (FileSelectorDialog) FileSelectorDialog.newInstance(requestTag, mode).withTag(title);
        fileSelectorDialog.show(this, root);
    }

    /**
     * The uid is stored first because the confirm dialogs and the file picker result read
     * selectedUid. With nothing pending the conversation opens directly. Text and files each get
     * their own dialog, so when both are pending two dialogs appear.
     */
    @Override
    public void onContactSelected(String uid) {

        this.selectedUid = uid;
        boolean forwardText = !TextUtils.isEmpty(forwardedText);
        boolean forwardFiles = !forwardedFiles.isEmpty();
        if (!forwardFiles && !forwardText) {
            openConversation(uid);
        }
        if (forwardText) {
            confirmSendText();
        }
        if (forwardFiles) {
            confirmSendFiles();
        }

    }

    @Override
    public void setTitleText(String text) {
        titleView.setText(text);
    }

    @Override
    public void setSubtitleText(String text) {
        subtitleView.setText(text);
    }

    /**
     * No menu items are handled here; returning false lets the default handling run.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        return false;
    }

    /**
     * The session's showExitWarning flag decides whether the user is asked first or the leave
     * event is posted at once.
     */
    public void leaveConversation(String uid) {
        if (session.showExitWarning) {
            showExitConfirmation(uid);
        } else {
            postLeaveConversation(uid);
        }
    }

    @Override
    public void showContactDialog(Session mySelf) {

        ContactDialog contactDialog = new ContactDialog(this, mySelf);
        contactDialog.show();


    }

    /**
     * Lists every contact except the user and the current members, where members is a
     * comma-separated uid string split with any spaces around commas trimmed. items and uids are
     * filled in the same order, so a checked position indexes straight into cuids.
     */
    public void showAddMembersDialog(String groupUid) {

        final Contact group = this.dataStore.contacts.get(groupUid);

        final String members = group.getMembers();
        final boolean isGroup = group.isGroup();


        final List<Contact> contacts = this.dataStore.contacts.getAll();
        // Removes the user's own contact from the list that getAll returned, matched by equals
        // against the stored entry.
        contacts.remove(this.dataStore.contacts.get(this.session.uid));
        ArrayList<CharSequence> items = new ArrayList();
        final ArrayList<CharSequence> uids = new ArrayList();
        final ArrayList<Integer> selected = new ArrayList();
        final ArrayList<CharSequence> memberList = new ArrayList(Arrays.asList(members.split("\\s*,\\s*")));

        for (Contact contact : contacts) {
            if (!memberList.contains(contact.getUid())) {
                CharSequence nick = contact.getName();
                CharSequence uid = contact.getUid();
                items.add(nick);
                uids.add(uid);
            }
        }

        final CharSequence[] sequences = items.toArray(new CharSequence[items.size()]);
        final CharSequence[] cuids = uids.toArray(new CharSequence[uids.size()]);

        boolean[] selections = new boolean[contacts.size()];
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.ic_dialog);
        dialog.setTitle(R.string.add_members);
        // selected holds the checked positions. Integer.valueOf makes remove drop the value itself
        // and not the element at that index.
        dialog.setMultiChoiceItems(sequences, selections, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selected.add(which);
                } else if (selected.contains(which)) {
                    selected.remove(Integer.valueOf(which));
                }
            }
        });
        dialog.setPositiveButton(
                getString(R.string.add),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface paramDialogInterface,
                            int paramInt) {


                        // New member list is the user's uid, then the existing members unless they
                        // equal that uid, then each checked uid. Example: own "a", members "b,c",
                        // checking "d" gives "a,b,c,d".
                        String m = session.uid;
                        if (!m.equals(members)) {
                            m = m + ',' + members;
                        }

                        // Nothing is posted when no contact was checked. A group gets the list
                        // through postMessageEvent with the group uid; any other contact goes
                        // through postMessage to the user's own uid.
                        if (selected.size() > 0) {
                            for (int i = 0; i < selected.size(); i++) {
                                m += "," + String.valueOf(cuids[selected.get(i)]);
                            }
                            if (isGroup) {
                                postMessageEvent(m, group.getUid());
                            } else {
                                postMessage(m);
                            }
                        }

                        paramDialogInterface.dismiss();
                    }
                }
        );

        dialog.show();
    }

    /**
     * The GroupNameView gets the presenter's group list, and OK passes the chosen name to
     * presenter.renameGroup. The keyboard is hidden on both OK and cancel so it does not stay open
     * after the dialog closes.
     */
    public void showGroupNameDialog(final Contact contact) {

        View view = getLayoutInflater().inflate(R.layout.dialog_group_name, null, false);
        final GroupNameView groupNameView = view.findViewById(R.id.group_name_view);
        groupNameView.setGroupList(this.presenter.getGroupList());

        AlertDialog.Builder builder = new AlertDialog.Builder(asContext());
        builder.setTitle(R.string.group_name)
                .setView(view);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.renameGroup(contact.getUid(), groupNameView.getGroupName());
                FileHelper.hideKeyboard(groupNameView.getmNewGroupInput());
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FileHelper.hideKeyboard(groupNameView.getmNewGroupInput());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showInfoDialog(String address, String time, Contact contact) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(asContext());
        View view = this.getLayoutInflater().inflate(R.layout.dialog_contact_info, null);
        TextView infoView = view.findViewById(R.id.info_text);
        // Address and time are HTML-escaped before being joined into the bold-labelled markup, so
        // characters such as '<' in them show as text instead of being parsed by Html.fromHtml.
        String addressStr = "<b>" + getString(R.string.address) + "</b>";
        String timeStr = "<b>" + getString(R.string.time) + "</b>";
        String info = addressStr + "<br>" + TextUtils.htmlEncode(address) + "<br>" + timeStr + "<br>" + TextUtils.htmlEncode(time);
        infoView.setText(Html.fromHtml(info));
        dialog.setView(view);
        dialog.setTitle(getString(R.string.contact_info, contact.getName()));
        // The empty listener is enough, because an AlertDialog button closes the dialog after its
        // click.
        dialog.setPositiveButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface paramDialogInterface,
                            int paramInt) {

                    }
                }
        );
        AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    public void setAvatarImage(int resId) {
        avatarView.setImageResource(resId);
    }

    /**
     * Handles the file selector results by tag and returns true for a handled tag, false for any
     * other. PICK_DIALOG turns one path or a list of paths into file Uris and posts a single
     * FilesSendEvent for the selected contact; it returns false when neither key is present.
     * VIEW_DIALOG opens a single chosen path, while a multi-path result only logs.
     */
    @Override
    public boolean onDialogResult(String tag, int requestCode, Bundle args) {

        switch (tag) {
            case "PICK_DIALOG":

                ArrayList<Uri> filesList = new ArrayList<Uri>();
                // The contact is looked up by selectedUid, so the picker must be shown only after
                // a contact has been chosen.
                Contact contact = component.getDataComponent().contacts.get(this.selectedUid);

                if (args.containsKey("simpleListDialogselectedSinglePath")) {
                    String path = args.getString("simpleListDialogselectedSinglePath");
                    filesList.add(Uri.fromFile(new File(path)));
                    MessageBus.getInstance().post(new FilesSendEvent(contact.getUid(), contact.getPath(), filesList));
                } else if (args.containsKey("simpleListDialogselectedPaths")) {
                    ArrayList<String> pathList = args.getStringArrayList("simpleListDialogselectedPaths");
                    for (String path : pathList) {
                        filesList.add(Uri.fromFile(new File(path)));
                    }
                    MessageBus.getInstance().post(new FilesSendEvent(contact.getUid(), contact.getPath(), filesList));
                } else {
                    return false;
                }
                break;
            case "VIEW_DIALOG":

                if (args.containsKey("simpleListDialogselectedSinglePath")) {
                    String filePath = args.getString("simpleListDialogselectedSinglePath");
                    Log.e("tak", "tak");
                    openFile(filePath);
                } else if (args.containsKey("simpleListDialogselectedPaths")) {
                    Log.e("tak", "tak");
                }
                break;
            default:
                return false;
        }
        return true;
    }


    /**
     * Order matters here. The component comes first, then injection, then two-pane detection and
     * the shared fields, and only then the listeners and fragments that use them. The list
     * fragment is placed on every creation. On a fresh start in two-pane mode the user's own uid
     * is selected so the detail pane is not empty. On restore the detail fragment is dropped when
     * the pane mode changed, then the saved contact is selected again. The presenter gets the
     * bundle last, which is null on a fresh start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        App app = (App) getApplication();
        this.component = app.getComponent();

        this.injectPresenter();

        detailContainer = findViewById(R.id.detail_container);

        // findViewById returns null when the layout has no detail container, which gives
        // single-pane mode.
        twoPane = detailContainer != null;

        this.session = component.getSession();
        this.dataStore = component.getDataComponent();
        fragmentManager = getSupportFragmentManager();

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings();
                hideMenu();
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onAvatarClick();
                hideMenu();
            }
        });

        subtitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onSubtitleClick();
                hideMenu();
            }
        });


        showListFragment();
        if (savedInstanceState == null) {
            if (twoPane) {
                String uid = component.getSession().uid;
                onContactSelected(uid);

            }

        } else {
            selectedItem = savedInstanceState.getInt("saved_selected_item");
            selectedUid = savedInstanceState.getString("saved_selected_uid");
            boolean saveTwoPane = savedInstanceState.getBoolean("saved_orientation");
            // A restored detail fragment from the other layout mode would sit in the wrong
            // container, so it is removed before the saved contact is reopened.
            if (twoPane != saveTwoPane) {
                hideDetailFragment();
            }
            if (!TextUtils.isEmpty(selectedUid)) {
                onContactSelected(selectedUid);
            }
        }

        presenter.onRestoreState(savedInstanceState);
    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwarded text replaces any pending text, while forwarded files are appended, so repeated
     * shares pile up until a contact is chosen. When a conversation is showing it is removed and
     * the list is put back, so the user picks the target from the list. A uid extra then selects
     * that contact straight away, which brings up the confirmations for pending content.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String forwardedText = intent.getStringExtra("tag_forwarded_text");
        if (!TextUtils.isEmpty(forwardedText)) {
            this.forwardedText = forwardedText;
            Fragment fragment = fragmentManager.findFragmentByTag("tag_fragment_detail");
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
                fragmentManager.executePendingTransactions();
                showListFragment();
            }
        }
        // getParcelableArrayListExtra returns null when the intent has no such extra, so the file
        // branch runs only for intents that carry files.
        ArrayList<Uri> forwardedFiles = intent.getParcelableArrayListExtra("tag_forwarded_files");

        if (forwardedFiles != null) {
            for (Parcelable uri : forwardedFiles) {
                this.forwardedFiles.add((Uri) uri);

            }

            Fragment fragment = fragmentManager.findFragmentByTag("tag_fragment_detail");
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
                fragmentManager.executePendingTransactions();
                showListFragment();
            }
        }

        String selectedConversation = intent.getStringExtra("saved_selected_uid");
        if (!TextUtils.isEmpty(selectedConversation)) {
            onContactSelected(selectedConversation);
        }
    }


    /**
     * Forwards the pause to the presenter after the framework has handled it.
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    /**
     * The service is started on every resume. The uid in the launching intent is applied once, at
     * the first resume, and then taken out of the intent.
     */
    @Override
    public void onResume() {
        super.onResume();
        WorkService.startService(this);
        presenter.onResume();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null && !TextUtils.isEmpty(extras.getString("saved_selected_uid"))) {
            String selectedConversation = extras.getString("saved_selected_uid");
            getIntent().removeExtra("saved_selected_uid");
            onContactSelected(selectedConversation);
        }
        String selectedConversation = getIntent().getStringExtra("saved_selected_uid");
        if (!TextUtils.isEmpty(selectedConversation)) {
            onContactSelected(selectedConversation);
        }
    }

    /**
     * Saves the selection and the current pane mode. onCreate compares the saved mode with the new
     * layout's twoPane to decide whether the old detail fragment must go.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("saved_selected_item", selectedItem);
        outState.putString("saved_selected_uid", selectedUid);
        outState.putBoolean("saved_orientation", twoPane);
    }

}
