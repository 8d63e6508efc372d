package com.google.android.material.internal;

import N.G_2;
import N.U0_2;
import N.U_2;
import N.v0_2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

/**
 * Static view helpers built on the U_2 calls: a window-insets hook that also receives the view's
 * padding from registration time, dp-to-pixel scaling, background and elevation lookups, layout
 * direction, tint mode mapping and keyboard display. doOnApplyWindowInsets ends by calling
 * requestApplyInsetsWhenAttached, and requestFocusAndShowKeyboard posts showKeyboard so it runs
 * after the focus request.
 */
public abstract class ViewUtils {

  /**
   * Called on each insets change with the view, the insets and a copy of the padding captured when
   * the listener was set.
   */
  public interface OnApplyWindowInsetsListener {
    v0_2 onApplyWindowInsets(View view, v0_2 insets, RelativePadding initialPadding);
  }

  // Start, top, end and bottom padding of a view.
  public static class RelativePadding {
    /**
     * Fields are public and mutable; a listener may edit its own copy freely.
     */
    public int start;
    public int top;
    public int end;
    public int bottom;

    public RelativePadding(int start, int top, int end, int bottom) {
      this.start = start;
      this.top = top;
      this.end = end;
      this.bottom = bottom;
    }

    /**
     * Copy constructor; doOnApplyWindowInsets uses it to hand each call its own instance.
     */
    public RelativePadding(RelativePadding other) {
      this.start = other.start;
      this.top = other.top;
      this.end = other.end;
      this.bottom = other.bottom;
    }
  }

  // Passes each insets change to the listener together with a copy of the view's initial padding.
  public static void doOnApplyWindowInsets(
      View view, OnApplyWindowInsetsListener listener) {
    // Captured once, at registration, so later padding changes on the view are not reflected; the
    // start and end slots take U_2.H and U_2.G.
    RelativePadding initialPadding =
        new RelativePadding(
            U_2.H(view),
            view.getPaddingTop(),
            U_2.G(view),
            view.getPaddingBottom());

    U_2.C0(
        view,
        new G_2() {
          @Override
          public v0_2 a(
              View v, v0_2 insets) {
            // Each call gets a fresh copy, so edits made by the listener never change the padding
            // captured at registration.
            return listener.onApplyWindowInsets(v, insets, new RelativePadding(initialPadding));
          }
        });

    // Requests insets at once, or on the first attach, after the hook is in place.
    requestApplyInsetsWhenAttached(view);
  }

  /**
   * Scales dp by the display density, so 8 dp at density 2.0 gives 16 px.
   */
  public static float dpToPx(Context context, int dp) {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  public static Integer getBackgroundColor(View view) {
    // This returns null when the background yields no color state list.
    ColorStateList colorStateList = com.google.android.material.drawable.f_2.g(view.getBackground());
    // getDefaultColor gives the list's default color, not the color for any particular state.
    return colorStateList != null ? colorStateList.getDefaultColor() : null;
  }


  private static InputMethodManager getInputMethodManager(View view) {
    return (InputMethodManager) D.a_2.g(view.getContext(), InputMethodManager.class);
  }

  public static float getParentAbsoluteElevation(View view) {
    // A view with no parent, or whose parent is not a View, gives 0.
    float sum = 0;
    ViewParent parent = view.getParent();
    // Sums U_2.w over every View ancestor and stops at the first parent that is not a View.
    while (parent instanceof View) {
      sum += U_2.w((View) parent);
      parent = parent.getParent();
    }

    return sum;
  }

  public static boolean isLayoutRtl(View view) {
    // Compares U_2.C(view) with View.LAYOUT_DIRECTION_RTL; any other value returns false.
    return U_2.C(view) == View.LAYOUT_DIRECTION_RTL;
  }

 
  
  // Maps a tint mode attribute value to a PorterDuff mode.
  public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
	    // Any other value, including unknown ones, falls back to defaultMode.
	    switch (value) {
	      // For example, 14 returns MULTIPLY and 4 returns defaultMode.
	      case 3:
	        return PorterDuff.Mode.SRC_OVER;
	      case 5:
	        return PorterDuff.Mode.SRC_IN;
	      case 9:
	        return PorterDuff.Mode.SRC_ATOP;
	      case 14:
	        return PorterDuff.Mode.MULTIPLY;
	      case 15:
	        return PorterDuff.Mode.SCREEN;
	      case 16:
	        return PorterDuff.Mode.ADD;
	      default:
	        return defaultMode;
	    }
	  }

  // Requests insets now if the view is attached, otherwise once it gets attached.
  public static void requestApplyInsetsWhenAttached(View view) {
    if (U_2.U(view)) {
      U_2.n0(view);
    } else {
      // Used only when the view is not attached yet; the listener stays registered until the first
      // attach.
      view.addOnAttachStateChangeListener(
          new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
              // The listener removes itself first, so it acts only on the first attach.
              v.removeOnAttachStateChangeListener(this);
              U_2.n0(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {}
          });
    }
  }

  public static void requestFocusAndShowKeyboard(final View view, final boolean focus) {
    view.requestFocus();
    // Posting defers the call to a later pass of the view's message queue, after requestFocus has
    // run.
    view.post(() -> {showKeyboard(view, focus);});
  }

  // Shows the keyboard through the insets controller if asked and available, else through the input method manager.
  public static void showKeyboard(View view, boolean focus) {
    if (focus) {
     // A null controller falls through to the input method manager below.
     U0_2 windowInsetsController = U_2.N(view);
      if (windowInsetsController != null) {
        windowInsetsController.d(v0_2.m_2.a());
        return;
      }
    }
    InputMethodManager imm = getInputMethodManager(view);
    // SHOW_IMPLICIT marks the request as one the user did not make directly.
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }
}
