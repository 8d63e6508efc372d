/*
 * Builds a two-level list for an ExpandableListView, with each Group as a header row and the
 * ChatSession objects whose groupName equals that group's name as its child rows. setGroups and
 * setUsers store their lists and call rebuild, which regroups only once both lists are set and
 * then notifies the view. Child rows show a name, the last message or a status label, an unread
 * badge and a status icon. The row whose sessionId matches selectedUid gets the theme's selectable
 * background. Each group's expanded flag is written back to its Group on expand and collapse, and
 * reapplied whenever its header is drawn.
 */
package chats.ui;

import account.AccountInfo;
import app.chat.store.ChatSession;
import app.group.Group;
import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;
import res.ResString;
import res.ThemeAttrs;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserGroupAdapter extends BaseExpandableListAdapter {
    
    /**
     * Pairs a group with the sessions rebuild assigned to it; rebuild fills children in place, so
     * the list it receives must be mutable.
     */
    public static class GroupItem {
        public final Group group;
        public final List children;
        
        public GroupItem(Group group, List children) {
            this.group = group;
            this.children = children;
        }
    }

    Fragment fragment;
    /**
     * Raw inputs from setUsers and setGroups; both stay null until their setter runs, and rebuild
     * does nothing while either is null.
     */
    List users, groups;
    /**
     * Derived GroupItem list with one entry per group, in groups order; it stays null until the
     * first successful rebuild, and getGroupCount reports zero groups until then.
     */
    ArrayList items;
    View selectedView = null;
    /**
     * Session id of the row to highlight, first loaded from the value AccountInfo holds under
     * saved_selected_uid.
     */
    String selectedUid;

    UserGroupAdapter(Fragment fragment) {
        this.fragment = fragment;
        selectedUid = AccountInfo.getInstance().getString("saved_selected_uid");
    }
    
    /**
     * The selection background is resolved from ThemeAttrs.selectableBackground in the view's own
     * theme, and the highlighted view is then kept in selectedView.
     */
    private void highlightView(View view, boolean highlighted) {
        if (!highlighted) {
            view.setBackground(null);
        } else {
            if (view == null) {
                return;
            }
            TypedValue typedValue = new TypedValue();
            view.getContext().getTheme().resolveAttribute(ThemeAttrs.selectableBackground, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
            selectedView = view;
        }
    }
    
    @Override
    public ChatSession getChild(int groupPosition, int childPosition) {
        GroupItem item = (GroupItem) items.get(groupPosition);
        
        return (ChatSession) item.children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        GroupItem item = (GroupItem) items.get(groupPosition);
        ChatSession user = (ChatSession) item.children.get(childPosition);
        
        // The id is derived from sessionId, so it follows the session rather than its row position
        // when a rebuild reorders rows.
        return user.sessionId.hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so a new row is inflated only when the list offers none, and
            // every field below is rewritten so nothing from an earlier session lingers.
            convertView = View.inflate(parent.getContext(), LayoutIds.childLayout, null);
        }
        
        GroupItem item = (GroupItem) items.get(groupPosition);
        ChatSession user = (ChatSession) item.children.get(childPosition);
        
        TextView textView = convertView.findViewById(IdRes.childName);
        textView.setText(user.name);
        
        // The user's own session is drawn at 70% opacity; other rows are set back to full opacity
        // because a recycled view keeps its old alpha.
        float alpha = 1.f;
        if (user.isMe) {
            alpha = .7f;
        }
        convertView.setAlpha(alpha);
        
        TextView statusView = convertView.findViewById(IdRes.childStatus);
        // The last message is shown when present; otherwise the status's label is used.
        if (TextUtils.isEmpty(user.lastMessage)) {
            statusView.setText(ChatSession.labelIdFor(user.status));
        } else {
            statusView.setText(user.lastMessage);
        }
        
        TextView countView = convertView.findViewById(IdRes.unreadBadge);
        // The badge is hidden at zero unread; for example, an unreadCount of 3 shows "3",
        // formatted with the default locale's digits.
        countView.setVisibility(user.unreadCount == 0 ? View.GONE : View.VISIBLE);
        countView.setText(String.format(Locale.getDefault(), "%d", user.unreadCount));

        ImageView iconView = convertView.findViewById(IdRes.childIcon);
        iconView.setImageResource(ChatSession.iconIdFor(user.status));
        iconView.setContentDescription(ChatSession.labelFor(user.status, parent.getContext()));
        
        // This runs for every row, so a recycled row that was highlighted loses the background
        // when it now shows another session.
        highlightView(convertView, user.sessionId.equals(selectedUid));
        
        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        GroupItem item = (GroupItem) items.get(groupPosition);
        
        return item.children.size();
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        return (GroupItem) items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        GroupItem item = (GroupItem) items.get(groupPosition);
        
        // Group ids come straight from Group.id, and hasStableIds returning true relies on them
        // being unique.
        return item.group.id;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        TextView groupView;
        if (convertView == null) {
            groupView = (TextView) View.inflate(parent.getContext(), LayoutIds.groupLayout, null);
        } else {
            groupView = (TextView) convertView;
        }
        
        GroupItem item = (GroupItem) items.get(groupPosition);
        
        Group group = item.group;
        String groupName = group.name;
        groupView.setText(groupName);
        // The group whose name equals the localized default-group string gets its own icon; every
        // other group gets the generic group icon.
        String defaultGroupName = parent.getContext().getString(ResString.groupDefault);
        groupView.setCompoundDrawablesRelativeWithIntrinsicBounds(group.name.equals(defaultGroupName) ? DrawableIds.defaultGroupIcon : DrawableIds.groupIcon, 0, 0, 0);
        
        // Drawing a header syncs the list with the Group's stored flag, so expansion survives
        // rebuilds and recycled views; onGroupExpanded and onGroupCollapsed keep that flag
        // current.
        if (group.isExpanded()) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        } else {
            ((ExpandableListView) parent).collapseGroup(groupPosition);
        
        }
        
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        GroupItem item = (GroupItem) items.get(groupPosition);
        
        Group group = item.group;
        
        // Storing the collapse on the Group lets getGroupView restore it the next time the header
        // is drawn.
        group.setExpanded(false);

    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        GroupItem item = (GroupItem) items.get(groupPosition);
        
        Group group = item.group;
        
        group.setExpanded(true);

    }

    /**
     * Recreates items on each call: for every group, it scans all users and keeps those whose
     * groupName equals the group's name, so the work is groups times users. A user whose groupName
     * matches no group appears under none. TextUtils.equals matches a null groupName only against
     * a null group name.
     */
    public void rebuild() {
        if ((groups == null) || (users == null)) {
            return;
        }
        
        items = new ArrayList();
        for (Group group : (List<Group>) groups) {
            GroupItem item = new GroupItem(group, new ArrayList());
            for (ChatSession user : (List<ChatSession>) users) {
                // Re-read for every user, so a change to hideOffline takes effect on the next
                // rebuild. Status 10 users are the ones it skips.
                if (AccountInfo.getInstance().hideOffline && user.status == 10) continue;
                if (TextUtils.equals(user.groupName, group.name)) {
                    item.children.add(user);
                }
            }
            items.add(item);
        }
        
        notifyDataSetChanged();
    }

    public void setGroups(List groups) {
        this.groups = groups;
        rebuild();
    }
    
    public void setSelectedUid(String selectedUid) {
        // Skips the redraw when the id has not changed; TextUtils.equals treats two nulls as
        // equal.
        if (TextUtils.equals(this.selectedUid, selectedUid)) {
            return;
        }
        this.selectedUid = selectedUid;
        notifyDataSetChanged();
    }

    public void setUsers(List users) {
        this.users = users;
        rebuild();
    }
}
