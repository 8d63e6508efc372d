package app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface FragmentAttachListener {
    /**
     * Passed the FragmentManager and the fragment being attached.
     */
    void onAttachFragment(FragmentManager fragmentManager, Fragment fragment);
}
