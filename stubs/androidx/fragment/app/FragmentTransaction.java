// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX is not served here): a list of
// replace/remove operations that its FragmentManager runs after commit; with addToBackStack it is
// kept on the back stack (as the operations actually done) so that a pop undoes it.
package androidx.fragment.app;

import android.view.View;

import java.util.ArrayList;

/**
 * The library's FragmentTransaction also has add, hide, show, attach, detach, setReorderingAllowed
 * and commitNow; this stub has only replace and remove.
 */
public class FragmentTransaction {
    static final int OP_ADD = 1;
    static final int OP_REPLACE = 2;
    static final int OP_REMOVE = 3;

    static final class Op {
        final int mCmd;
        final Fragment mFragment;

        Op(int cmd, Fragment fragment) {
            mCmd = cmd;
            mFragment = fragment;
        }
    }

    private final FragmentManager mManager;
    ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    String mName;
    int mIndex = -1;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** Replaces every fragment in the container with this one. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        if (containerViewId == 0) {
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        // Unlike the library, which throws IllegalStateException for a fragment whose class is
        // anonymous, not public, or a non-static member class, this stub accepts any fragment
        // class here.
        checkManager(fragment, "add");
        if (tag != null) {
            if (fragment.mTag != null && !tag.equals(fragment.mTag)) {
                throw new IllegalStateException("Can't change tag of fragment " + fragment + ": was " + fragment.mTag
                        + " now " + tag);
            }
            fragment.mTag = tag;
        }
        if (containerViewId == View.NO_ID) {
            throw new IllegalArgumentException("Can't add fragment " + fragment + " with tag " + tag
                    + " to container view with no id");
        }
        if (fragment.mContainerId != 0 && fragment.mContainerId != containerViewId) {
            throw new IllegalStateException("Can't change container ID of fragment " + fragment + ": was "
                    + fragment.mContainerId + " now " + containerViewId);
        }
        fragment.mContainerId = containerViewId;
        mOps.add(new Op(OP_REPLACE, fragment));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        checkManager(fragment, "remove");
        mOps.add(new Op(OP_REMOVE, fragment));
        return this;
    }

    private void checkManager(Fragment fragment, String op) {
        if (fragment.mFragmentManager != null && fragment.mFragmentManager != mManager) {
            throw new IllegalStateException("Cannot " + op + " Fragment attached to a different FragmentManager. Fragment "
                    + fragment + " is already attached to a FragmentManager.");
        }
    }

    /** Remembered on the back stack under this name (may be null) once committed. */
    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        mName = name;
        return this;
    }

    /**
     * Runs the transaction on the main thread soon (at the latest when the activity starts);
     * not allowed once the activity's state is saved.
     *
     * @return the back stack index, or -1 without addToBackStack
     */
    public int commit() {
        return commitInternal(false);
    }

    /** As commit, but also after the activity's state was saved (the change may then be lost). */
    public int commitAllowingStateLoss() {
        return commitInternal(true);
    }

    private int commitInternal(boolean allowStateLoss) {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mIndex = mAddToBackStack ? mManager.allocBackStackIndex() : -1;
        mManager.enqueueAction(() -> mManager.executeTransaction(this), allowStateLoss);
        return mIndex;
    }
}
