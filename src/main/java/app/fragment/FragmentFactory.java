/*
 * Abstract fragment host hook: subclasses report whether a host view exists and find views by id,
 * while instantiate defaults to Fragment.instantiate's reflective creation.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class FragmentFactory {

    public abstract boolean hasHostView();

    public abstract View findViewById(int id);

    public Fragment instantiate(Context context, String className, Bundle args) {
        return Fragment.instantiate(context, className, args);
    }
}
