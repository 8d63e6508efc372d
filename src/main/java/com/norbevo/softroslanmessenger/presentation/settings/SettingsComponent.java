/*
 * Dagger component for the settings screen, built on AppComponent so injected code can receive the
 * AccountInfo it provides.
 */
package com.norbevo.softroslanmessenger.presentation.settings;

import dagger.Component;
import di.AppComponent;
import settingsmvp.SettingsModule;

/**
 * Dagger makes DaggerSettingsComponent from this; SettingsActivity builds it with its module and
 * the application's component.
 */
@Component(dependencies = AppComponent.class, modules = SettingsModule.class)
public interface SettingsComponent {
    void inject(SettingsActivity activity);
}
