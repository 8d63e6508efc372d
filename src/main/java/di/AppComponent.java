/*
 * One provision method that dependent components use to obtain AccountInfo.
 */
package di;

import account.AccountInfo;

/**
 * What the application hands to the screens' Dagger components (App.getAppComponent()).
 */
public interface AppComponent {
    AccountInfo getPreferences();
}
