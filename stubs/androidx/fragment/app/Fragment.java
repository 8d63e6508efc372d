// Stand-in for androidx.fragment.app.Fragment (AndroidX is not served here): a piece of an
// activity's screen that its FragmentManager attaches, creates, gives a view in a container,
// starts, resumes and takes down again. It is a LifecycleOwner, has a separate lifecycle for its
// view (getViewLifecycleOwner), saves its state through onSaveInstanceState and registers
// activity-result callbacks on its activity's ActivityResultRegistry.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.activity.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Fragment implements LifecycleOwner {
    // The states a FragmentManager moves a fragment through, in order.
    static final int INITIALIZING = 0;
    static final int ATTACHED = 1;
    static final int CREATED = 2;
    static final int VIEW_CREATED = 3;
    static final int STARTED = 4;
    static final int RESUMED = 5;

    int mState = INITIALIZING;
    String mWho = UUID.randomUUID().toString();
    String mTag;
    int mContainerId;
    boolean mAdded;
    boolean mRemoving;
    FragmentManager mFragmentManager;
    FragmentActivity mHost;
    ViewGroup mContainer;
    View mView;
    Bundle mSavedFragmentState;
    SparseArray<Parcelable> mSavedViewState;
    private LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    private FragmentViewLifecycleOwner mViewLifecycleOwner;
    private final ArrayList<Runnable> mOnPreAttachedListeners = new ArrayList<>();
    private final AtomicInteger mNextLocalRequestCode = new AtomicInteger();

    public Fragment() {
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    /** The lifecycle of the current view: from after onViewCreated to before onDestroyView. */
    public LifecycleOwner getViewLifecycleOwner() {
        if (mViewLifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                    + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        return mViewLifecycleOwner;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public final FragmentActivity requireActivity() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public View getView() {
        return mView;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    /** True once a transaction has removed this fragment from its activity. */
    public final boolean isRemoving() {
        return mRemoving;
    }

    public final String getString(int resId) {
        return requireActivity().getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return requireActivity().getResources().getString(resId, formatArgs);
    }

    /**
     * Registers now when attached, otherwise as soon as the fragment is attached; must happen
     * before the fragment is created, as in the library.
     */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract contract,
            ActivityResultCallback<O> callback) {
        if (mState > CREATED) {
            throw new IllegalStateException("Fragment " + this + " is attempting to registerForActivityResult after"
                    + " being created. Fragments must call registerForActivityResult() before they are created"
                    + " (i.e. initialization, onAttach(), or onCreate()).");
        }
        final String key = "fragment_" + mWho + "_rq#" + mNextLocalRequestCode.getAndIncrement();
        final ArrayList<ActivityResultLauncher<I>> registered = new ArrayList<>(1);
        final Runnable register = () -> registered.add(
                mHost.getActivityResultRegistry().<I, O>register(key, contract, callback));
        if (mState >= ATTACHED) {
            register.run();
        } else {
            mOnPreAttachedListeners.add(register);
        }
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                if (registered.isEmpty()) {
                    throw new IllegalStateException("Operation cannot be started before fragment is in created state");
                }
                registered.get(0).launch(input);
            }
        };
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** No view unless a subclass makes one. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    /** Items of context menus opened in the activity come here; false leaves them to others. */
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    void performAttach(FragmentActivity host) {
        mHost = host;
        for (Runnable listener : mOnPreAttachedListeners) {
            listener.run();
        }
        mOnPreAttachedListeners.clear();
        mState = ATTACHED;
        onAttach(host);
    }

    void performCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
        mState = CREATED;
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    void performCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewLifecycleOwner = new FragmentViewLifecycleOwner();
        mView = onCreateView(inflater, container, savedInstanceState);
        if (mView == null) {
            mViewLifecycleOwner = null;
        }
    }

    void performViewCreated(Bundle savedInstanceState) {
        if (mView != null) {
            onViewCreated(mView, savedInstanceState);
            if (mSavedViewState != null) {
                mView.restoreHierarchyState(mSavedViewState);
                mSavedViewState = null;
            }
            mViewLifecycleOwner.mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        }
        mState = VIEW_CREATED;
    }

    void performStart() {
        onStart();
        mState = STARTED;
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    void performResume() {
        onResume();
        mState = RESUMED;
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }
    }

    void performPause() {
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        mState = STARTED;
        onPause();
    }

    void performStop() {
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        mState = VIEW_CREATED;
        onStop();
    }

    /** Keeps the view's state when the fragment stays (on the back stack) to get a new view later. */
    void performDestroyView(boolean keepViewState) {
        if (mView != null && keepViewState) {
            mSavedViewState = new SparseArray<>();
            mView.saveHierarchyState(mSavedViewState);
        }
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
        mState = CREATED;
        onDestroyView();
        if (mContainer != null && mView != null) {
            mContainer.removeView(mView);
        }
        mContainer = null;
        mView = null;
        mViewLifecycleOwner = null;
    }

    void performDestroy() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        mState = ATTACHED;
        onDestroy();
    }

    void performDetach() {
        mState = INITIALIZING;
        onDetach();
        mHost = null;
    }

    /** Back to a fresh, unattached fragment once its manager has let go of it for good. */
    void initState() {
        mWho = UUID.randomUUID().toString();
        mTag = null;
        mContainerId = 0;
        mAdded = false;
        mFragmentManager = null;
        mHost = null;
        mSavedFragmentState = null;
        mSavedViewState = null;
        mLifecycleRegistry = new LifecycleRegistry(this);
    }

    private static final class FragmentViewLifecycleOwner implements LifecycleOwner {
        final LifecycleRegistry mRegistry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return mRegistry;
        }
    }
}
