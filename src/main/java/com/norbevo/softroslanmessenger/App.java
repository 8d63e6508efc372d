/*
 * Application subclass. At startup it stores the application context in a static field and adds
 * leaked-closeable detection to the current StrictMode VM policy. It then initialises the shared
 * container and the account settings singleton. Screens get an AppComponent backed by that
 * singleton.
 */
package com.norbevo.softroslanmessenger;

import account.AccountInfo;
import core.AppContainer;
import di.AppComponent;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;

public class App extends Application {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    public static volatile Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(StrictMode.getVmPolicy())
                .detectLeakedClosableObjects().build());

        AppContainer.init(this);
        // Loads the account settings instance early.
        AccountInfo.getInstance();
    }

    /**
     * What the screens' Dagger components take from the application (SettingsActivity).
     */
    public AppComponent getAppComponent() {
        // The method reference serves as the single method of AppComponent, so each call returns
        // the current AccountInfo instance.
        return AccountInfo::getInstance;
    }
}
