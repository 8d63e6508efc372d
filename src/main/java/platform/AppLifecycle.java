/*
 * Keeps a list of live activities, filled from the create, start and resume callbacks and emptied
 * on destroy, always under the class lock. clear stops tracking, copies and empties the list, and
 * then finishes the copied activities on the main thread. After clear, init can register the
 * callbacks again.
 */
package platform;

import com.norbevo.softroslanmessenger.App;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the app's live activities while the service runs, so that logging out can close
 * every screen before the process ends.
 */
public final class AppLifecycle {

  static final List<Activity> activities = new ArrayList<>();
  static Application.ActivityLifecycleCallbacks callbacks;

  private AppLifecycle() { }

  /** Starts tracking activities. A second call while tracking does nothing. */
  public static synchronized void init() {
    if (callbacks != null)
      return;
    callbacks = new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        track(activity);
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        synchronized (AppLifecycle.class) {
          activities.remove(activity);
        }
      }

      @Override
      public void onActivityStarted(Activity activity) {
        // Activities created before init() are picked up when they come to the front again.
        track(activity);
      }

      @Override
      public void onActivityResumed(Activity activity) {
        track(activity);
      }

      @Override
      public void onActivityPaused(Activity activity) { }

      @Override
      public void onActivityStopped(Activity activity) { }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    };
    ((Application) App.appContext).registerActivityLifecycleCallbacks(callbacks);
  }

  static synchronized void track(Activity activity) {
    // Started and resumed fire again and again for the same activity, so it is added only when it
    // is not yet in the list.
    if (!activities.contains(activity))
      activities.add(activity);
  }

  /** Finishes every tracked activity on the main thread and stops tracking. */
  public static synchronized void clear() {
    if (callbacks != null) {
      ((Application) App.appContext).unregisterActivityLifecycleCallbacks(callbacks);
      // Unregistered first, so the destroy callbacks of the activities finished below no longer
      // touch the list.
      callbacks = null;
    }
    List<Activity> open = new ArrayList<>(activities);
    activities.clear();
    // finish is posted to the main thread because clear can be called from any thread; the copy
    // holds the activities to close after the list is emptied.
    new Handler(Looper.getMainLooper()).post(() -> {
      for (Activity a : open) {
        if (!a.isFinishing())
          a.finish();
      }
    });
  }
}
