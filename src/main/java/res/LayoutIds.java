/*
 * Gathers the app's layout resource ids as static final constants read from R, so screens and
 * dialogs in other packages refer to LayoutIds instead of R. Because each field reads R directly,
 * deleting or renaming a layout file breaks compilation here. The field names keep a mix of camel
 * case and the resources' own snake case, and a new layout needs its own line. The private
 * constructor prevents instances.
 */
package res;

import com.norbevo.softroslanmessenger.R;

/** The app's layout resources, as aapt numbers them in R. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int activityMain = R.layout.activity_main;
    public static final int attachmentSheet = R.layout.attachment_sheet;
    public static final int childLayout = R.layout.child_layout;
    public static final int dialogInfo = R.layout.dialog_info;
    public static final int dialogMoveToGroup = R.layout.dialog_move_to_group;
    public static final int dialog_confirm = R.layout.dialog_confirm;
    public static final int dialog_file_info = R.layout.dialog_file_info;
    public static final int dialog_folder_copy = R.layout.dialog_folder_copy;
    public static final int dialog_group_name = R.layout.dialog_group_name;
    public static final int dialog_status = R.layout.dialog_status;
    public static final int fileMessage = R.layout.file_message;
    public static final int fragmentChat = R.layout.fragment_chat;
    public static final int fragmentIncomingFiles = R.layout.fragment_incoming_files;
    public static final int fragmentLayout = R.layout.fragment_layout;
    public static final int groupLayout = R.layout.group_layout;
    public static final int itemIncomingFile = R.layout.item_incoming_file;
    public static final int layout_ip_range_dialog = R.layout.layout_ip_range_dialog;
    public static final int popup_status_menu = R.layout.popup_status_menu;
    public static final int preloader = R.layout.preloader;
    public static final int renameLayout = R.layout.rename_layout;
    public static final int textMessage = R.layout.text_message;
}
