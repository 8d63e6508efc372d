/*
 * Dagger module that provides the SettingsView given at construction to whatever injects it, such
 * as SettingsPresenter.
 */
package settingsmvp;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the settings screen to its presenter.
 */
@Module
public class SettingsModule {
    private final SettingsView view;

    public SettingsModule(SettingsView view) {
        this.view = view;
    }

    @Provides
    SettingsView provideView() {
        return view;
    }
}
