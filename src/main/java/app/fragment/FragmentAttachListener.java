package app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.w_2;

public interface FragmentAttachListener {
    /**
     * Passed a w_2 instance and the fragment being attached.
     */
    void onAttachFragment(w_2 fragmentManager, Fragment fragment);
}
