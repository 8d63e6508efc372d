/*
 * Hosts the chat list screen: an ExpandableListView backed by UserGroupAdapter, a pull-to-refresh
 * wrapper and an empty-state view. Group and session lists arrive through the AppContainer
 * LiveData observed in onCreate, and onCreateView also seeds the adapter with whatever values are
 * already held. A long press builds a context menu for either a group header or a session row and
 * records the target in selectedGroup or selectedUser. onContextItemSelected then opens the dialog
 * that matches the chosen item for that target. Tapping a session row asks MainActivity to select
 * that session.
 */
package chats.ui;

import app.chat.store.ChatSession;
import core.AppContainer;
import app.dialogs.ChatActionDialog;
import app.dialogs.ConversationInfoDialog;
import app.dialogs.GroupMembersDialog;
import app.dialogs.GroupNameDialog;
import app.dialogs.MoveToGroupDialog;
import app.group.Group;
import res.IdRes;
import res.LayoutIds;
import res.MenuIds;
import res.ResString;
import ui.DialogBuilder;
import util.AppUtils;

import com.google.android.material.appbar.MaterialToolbar;
import com.norbevo.softroslanmessenger.GUI.BaseNavigationActivity;
import com.norbevo.softroslanmessenger.GUI.MainActivity;
import com.norbevo.softroslanmessenger.service.SLMService;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

public class UserListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created in onCreateView; the LiveData observers call into it, and LiveData only delivers to
     * a lifecycle owner that has started, which is after onCreateView.
     */
    private UserGroupAdapter adapter = null;
    /**
     * Set by buildContextMenu from the last long press, then read by onContextItemSelected and
     * showRenameDialog.
     */
    private Group selectedGroup = null;
    private ChatSession selectedUser = null;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    ExpandableListView listView;


    private void updateGroups(List groups) {
        adapter.setGroups(groups);
    }
    
    private void updateUsers(List users) {
        adapter.setUsers(users);
        // The empty view stays visible unless more than one session is present.
        emptyView.setVisibility(users.size() > 1 ? View.GONE : View.VISIBLE);
    }

    private void buildContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The packed position encodes whether a group header or a child row was pressed, along
        // with the group and child indices.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        
        int menuId;
        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            selectedGroup = adapter.getGroup(groupPosition).group;
            // The favorites and default groups, matched by their localized names, get no menu, so
            // they cannot be renamed or deleted from here.
            if (selectedGroup.name.equals(getString(ResString.groupFavorites)) || selectedGroup.name.equals(getString(ResString.groupDefault))) {
                return;
            }
            
            menuId = MenuIds.groupMenu;
            selectedUser = null;
        } else {
            int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
            selectedUser = adapter.getChild(groupPosition, childPosition);
            selectedGroup = null;

            // Group-chat sessions get onlineUserMenu; all other sessions get offlineUserMenu.
            menuId = selectedUser.isGroupChat ? MenuIds.onlineUserMenu : MenuIds.offlineUserMenu;
        }
        
        // Without an attached activity there is no menu inflater, so the menu stays empty.
        Activity activity = getActivity();
        if (activity != null) {
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(menuId, contextMenu);
            
            // The delete item is enabled only for offline users with status 10; if the inflated menu
            // lacks that item, an error is logged instead.
            if ((selectedUser != null) && !selectedUser.isGroupChat && (selectedUser.status == 10)) {
                MenuItem deleteItem = contextMenu.findItem(IdRes.menuDeleteUser);
                if (deleteItem != null) {
                    deleteItem.setEnabled(true);
                } else {
                    AppUtils.logError("user menu error");
                }
            }
        }
    }
    
    private boolean onChildClicked(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ChatSession user = adapter.getChild(groupPosition, childPosition);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.selectUser(user.sessionId);
        }
        // Returning true marks the click as handled, so the list takes no default action for it.
        return true;
    }
    
    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * The refresh task may finish off the main thread, so the spinner is stopped through
     * runOnUiThread; if the fragment has been detached by then, the call is dropped.
     */
    private void stopRefreshingOnUi() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::stopRefreshing);
        }
    }
    
    private void renameSelectedUser(EditText nameInput, DialogInterface dialogInterface, int which) {
        // The new name is written into the selected session object and then saved asynchronously
        // through the session repository.
        selectedUser.name = nameInput.getText().toString();
        AppContainer.getInstance().sessionRepository.saveSessionAsync(selectedUser);
    }

    public void setSelectedUid(String uid) {
        if (adapter != null) {
            adapter.setSelectedUid(uid);
        }
    }
    
    /**
     * This is reached from the menuChangeName item, so selectedUser is the long-pressed session.
     * The input is prefilled with the session's current name, the positive button applies the
     * rename, and the negative button only closes the dialog.
     */
    public void showRenameDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        View dialogView = View.inflate(activity, LayoutIds.renameLayout, null);
        
        EditText nameInput = dialogView.findViewById(IdRes.renameInput);
        nameInput.setText(this.selectedUser.name);
        
        new DialogBuilder(getActivity())
                .setTitle(ResString.renameTitle)
                .setMessage(getString(ResString.renameMessage, selectedUser.name))
                .setView(dialogView)
                .setPositiveButton(ResString.positive, (dialogInterface, which) -> renameSelectedUser(nameInput, dialogInterface, which))
                .setNegativeButton(ResString.negative, null)
                .show();
    }

    @Override
    public void onRefresh() {
        // The spinner keeps running until the task queued on SLMService calls stopRefreshingOnUi.
        refreshLayout.setRefreshing(true);
        SLMService.runTask(this::stopRefreshingOnUi);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdRes.menuRenameGroup) {
            new GroupNameDialog(selectedGroup, getActivity());
            return true;
        } else if (id == IdRes.menuDeleteGroup) {
            new ChatActionDialog(getActivity(), ChatActionDialog.ConfirmAction.DeleteGroup, selectedGroup.name);
            return true;
        } else if (id == IdRes.menuMoveToGroup) {
            MainActivity activity = (MainActivity)getActivity();
            if (activity != null) {
                new MoveToGroupDialog(activity, selectedUser);
            }
            return true;
        } else if (id == IdRes.menuDeleteHistory) {
            new ChatActionDialog(getActivity(), ChatActionDialog.ConfirmAction.DeleteHistory, selectedUser.name, selectedUser.sessionId);
            return true;
        } else if (id == IdRes.menuInfo) {
            new ConversationInfoDialog(getActivity(), selectedUser.sessionId);
            return true;
        } else if (id == IdRes.menuDeleteUser || id == IdRes.menuRemoveUser) {
            new ChatActionDialog(getActivity(), ChatActionDialog.ConfirmAction.DeleteUser, selectedUser.name, selectedUser.sessionId);
            return true;
        } else if (id == IdRes.menuChangeName) {
            showRenameDialog();
            return true;
        } else if (id == IdRes.menuGroupMembers) {
            new GroupMembersDialog(getActivity(), selectedUser.sessionId);
            return true;
        } else if (id == IdRes.menuLeaveConversation) {
            new ChatActionDialog(getActivity(), ChatActionDialog.ConfirmAction.LeaveConversation, selectedUser.sessionId);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppContainer container = AppContainer.getInstance();

        // The observers are bound to this fragment's lifecycle, so updates stop arriving once it
        // is destroyed.
        container.groups().observe(this, this::updateGroups);
        container.users().observe(this, this::updateUsers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.fragmentLayout, container, false);

        final MaterialToolbar toolbar = view.findViewById(IdRes.toolbar);
        BaseNavigationActivity activity = (BaseNavigationActivity) getActivity();
        if (toolbar != null && activity != null) {
            activity.setupToolbar(toolbar);
        }

        emptyView = view.findViewById(IdRes.emptyView);
        refreshLayout = view.findViewById(IdRes.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // A new adapter is made on every view creation, and it reads the saved selection itself in
        // its constructor.
        adapter = new UserGroupAdapter(this);
        listView = view.findViewById(IdRes.userList);
        listView.setOnCreateContextMenuListener(this::buildContextMenu);
        listView.setOnChildClickListener(this::onChildClicked);
        listView.setAdapter(adapter);

        // Seeds the adapter from the current LiveData values, so a recreated view is filled
        // without waiting for the next emission. Groups are set first: on a fresh adapter,
        // setGroups' rebuild returns early because users is still null, and the rebuild from
        // setUsers then sees both lists.
        final AppContainer appContainer = AppContainer.getInstance();
        final List<ChatSession> chatSessions = appContainer.users().getValue();
        if (chatSessions != null) {
            adapter.setGroups(appContainer.groups().getValue());
            adapter.setUsers(chatSessions);
            emptyView.setVisibility(chatSessions.size() > 1 ? View.GONE : View.VISIBLE);
        }

        return view;
    }
}
