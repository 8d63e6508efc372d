/*
 * Implemented by the settings screen and provided by SettingsModule; SettingsPresenter calls
 * showUserInfoSettings while the name is empty.
 */
package settingsmvp;

/**
 * The settings screen as its presenter sees it: one call per settings page.
 */
public interface SettingsView {
    void showUserInfoSettings();

    void showNotificationSettings();

    void showNetworkSettings();

    void showAboutSettings();
}
