/*
 * Collects the app's drawable ids in one class, so code in other packages names them as
 * DrawableIds fields instead of using the generated R class. Each field is a static final copied
 * from R when the class loads, and the private constructor prevents instances. Because every
 * constant reads a field of R, removing or renaming a drawable breaks compilation here rather than
 * at run time.
 */
package res;

import com.norbevo.softroslanmessenger.R;

/** The app's drawable resources, as aapt numbers them in R. */
public final class DrawableIds {
    private DrawableIds() {
    }

    public static final int defaultGroupIcon = R.drawable.default_group_icon;
    public static final int groupIcon = R.drawable.group_icon;
    public static final int icEditMembers = R.drawable.ic_edit_members;
    public static final int icLeaveConversation = R.drawable.ic_leave_conversation;
    public static final int icMoveToGroup = R.drawable.ic_move_to_group;
    /**
     * AppUtils.setupToolbar uses this as the toolbar's navigation icon.
     */
    public static final int icMenu = R.drawable.ic_menu;
    public static final int ic_arrow_drop_down = R.drawable.ic_arrow_drop_down;
    public static final int ic_status_away = R.drawable.ic_status_away;
    public static final int ic_status_busy = R.drawable.ic_status_busy;
    public static final int ic_status_online = R.drawable.ic_status_online;
    public static final int iconStatus1 = R.drawable.icon_status1;
    public static final int iconStatus10 = R.drawable.icon_status10;
    public static final int iconStatus2 = R.drawable.icon_status2;
    public static final int iconStatus4 = R.drawable.icon_status4;
    public static final int iconStatusDefault = R.drawable.icon_status_default;
    public static final int mediaPlaceholder = R.drawable.media_placeholder;
    public static final int notification_icon = R.drawable.notification_icon;
    /**
     * Shown while a sent message waits for its reply; ReplyHandler's delivery status 1 switches it
     * to sent.
     */
    public static final int pending = R.drawable.pending;
    public static final int recordModeIcon = R.drawable.record_mode_icon;
    public static final int reply_icon = R.drawable.reply_icon;
    public static final int sendIcon = R.drawable.send_icon;
    public static final int sent = R.drawable.sent;
    public static final int warning = R.drawable.warning;
}
