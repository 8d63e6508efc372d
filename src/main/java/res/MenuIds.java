/*
 * Holds the menu resource ids for the group, offline-user and online-user menus as constants read
 * from R.
 */
package res;

import com.norbevo.softroslanmessenger.R;

/** The app's menu resources, as aapt numbers them in R. */
public final class MenuIds {
    private MenuIds() {
    }

    public static final int groupMenu = R.menu.group_menu;
    public static final int offlineUserMenu = R.menu.offline_user_menu;
    public static final int onlineUserMenu = R.menu.online_user_menu;
}
