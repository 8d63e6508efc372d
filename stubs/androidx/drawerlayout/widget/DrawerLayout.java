// Stand-in for androidx.drawerlayout.widget.DrawerLayout (AndroidX is not served here): a
// ViewGroup whose child without layout_gravity is the full-size content and whose children with
// layout_gravity start/end (left/right) are drawers that slide in over it. Drawers open and close
// at once (no drag or fling), tell the DrawerListeners, dim the content with a scrim that closes
// them when tapped, close on Back, and stay open across a saved and restored state.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends ViewGroup {
    private static final int MIN_DRAWER_MARGIN_DP = 64;
    private static final int DRAWER_ELEVATION_DP = 10;
    /**
     * Fixed here, while AndroidX lets setScrimColor change the scrim color.
     */
    private static final int SCRIM_COLOR = 0x99000000;

    private final List<DrawerListener> mListeners = new ArrayList<>();
    private final int mMinDrawerMargin;
    private final float mDrawerElevation;
    private float mScrimOpacity;

    /**
     * Lacks onDrawerStateChanged, which the AndroidX listener also has for idle, dragging and
     * settling states.
     */
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    /** A DrawerListener that ignores every event; subclasses override the ones they need. */
    public abstract static class SimpleDrawerListener implements DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;
        mMinDrawerMargin = (int) (MIN_DRAWER_MARGIN_DP * density + 0.5f);
        mDrawerElevation = DRAWER_ELEVATION_DP * density;
        setFocusableInTouchMode(true);
        setWillNotDraw(false);
    }

    /**
     * Listeners can only be added here; AndroidX also has removeDrawerListener.
     */
    public void addDrawerListener(DrawerListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void openDrawer(int gravity) {
        moveDrawerToOffset(requireDrawerWithGravity(gravity), 1f);
    }

    public void closeDrawer(int gravity) {
        moveDrawerToOffset(requireDrawerWithGravity(gravity), 0f);
    }

    public void closeDrawers() {
        View drawer;
        while ((drawer = findOpenDrawer()) != null) {
            moveDrawerToOffset(drawer, 0f);
        }
    }

    public boolean isDrawerOpen(int drawerGravity) {
        final View drawerView = findDrawerWithGravity(drawerGravity);
        return drawerView != null && ((LayoutParams) drawerView.getLayoutParams()).isOpen;
    }

    private void moveDrawerToOffset(View drawerView, float slideOffset) {
        final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
        if (lp.onScreen != slideOffset) {
            lp.onScreen = slideOffset;
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                mListeners.get(i).onDrawerSlide(drawerView, slideOffset);
            }
        }
        // AndroidX also hides the content from accessibility services and sends a window-state
        // event when a drawer opens; this stub does neither.
        if (slideOffset == 1f && !lp.isOpen) {
            lp.isOpen = true;
            drawerView.setVisibility(VISIBLE);
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                mListeners.get(i).onDrawerOpened(drawerView);
            }
            drawerView.requestFocus();
        } else if (slideOffset == 0f && lp.isOpen) {
            lp.isOpen = false;
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                mListeners.get(i).onDrawerClosed(drawerView);
            }
        }
        updateScrim();
        requestLayout();
        invalidate();
    }

    private void updateScrim() {
        float opacity = 0f;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawerView(child)) {
                opacity = Math.max(opacity, ((LayoutParams) child.getLayoutParams()).onScreen);
            }
        }
        mScrimOpacity = opacity;
    }

    private View requireDrawerWithGravity(int gravity) {
        final View drawerView = findDrawerWithGravity(gravity);
        if (drawerView == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravityToString(gravity));
        }
        return drawerView;
    }

    private View findDrawerWithGravity(int gravity) {
        final int absHorizGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawerView(child) && getDrawerViewAbsoluteGravity(child) == absHorizGravity) {
                return child;
            }
        }
        return null;
    }

    private View findOpenDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawerView(child) && ((LayoutParams) child.getLayoutParams()).onScreen > 0f) {
                return child;
            }
        }
        return null;
    }

    private int getDrawerViewAbsoluteGravity(View drawerView) {
        final int gravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isContentView(View child) {
        return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
    }

    private boolean isDrawerView(View child) {
        final int absGravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                child.getLayoutDirection());
        return (absGravity & (Gravity.LEFT | Gravity.RIGHT)) != 0;
    }

    private static String gravityToString(int gravity) {
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "LEFT";
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "RIGHT";
        }
        return Integer.toHexString(gravity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Any measure mode is taken as is; AndroidX throws an IllegalArgumentException unless both
        // specs are EXACTLY, outside edit mode.
        setMeasuredDimension(widthSize, heightSize);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (isContentView(child)) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
            } else if (isDrawerView(child)) {
                // Only an unset elevation is filled in; AndroidX sets every drawer to the drawer
                // elevation, which setDrawerElevation can change.
                if (child.getElevation() == 0f) {
                    child.setElevation(mDrawerElevation);
                }
                // Two drawers on the same edge pass here, whereas AndroidX throws an
                // IllegalStateException for a second drawer along an edge.
                child.measure(
                        getChildMeasureSpec(widthMeasureSpec, mMinDrawerMargin + lp.leftMargin + lp.rightMargin, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
            } else {
                throw new IllegalStateException("Child " + child + " at index " + i
                        + " does not have a valid layout_gravity - must be Gravity.LEFT, Gravity.RIGHT or Gravity.NO_GRAVITY");
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            if (isContentView(child)) {
                child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + childWidth, lp.topMargin + childHeight);
                continue;
            }
            final int childLeft = getDrawerViewAbsoluteGravity(child) == Gravity.LEFT
                    ? -childWidth + (int) (childWidth * lp.onScreen)
                    : width - (int) (childWidth * lp.onScreen);
            final int childTop;
            switch (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.BOTTOM:
                    childTop = height - lp.bottomMargin - childHeight;
                    break;
                case Gravity.CENTER_VERTICAL:
                    // Not clamped, unlike AndroidX, which keeps a centred drawer inside its top
                    // and bottom margins.
                    childTop = (height - childHeight) / 2;
                    break;
                default:
                    childTop = lp.topMargin;
                    break;
            }
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            final int newVisibility = lp.onScreen > 0f ? VISIBLE : INVISIBLE;
            if (child.getVisibility() != newVisibility) {
                child.setVisibility(newVisibility);
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean result = super.drawChild(canvas, child, drawingTime);
        // The scrim covers the whole content view; AndroidX clips the content and scrim to the
        // part the drawer leaves uncovered.
        if (mScrimOpacity > 0f && isContentView(child)) {
            final int baseAlpha = (SCRIM_COLOR & 0xff000000) >>> 24;
            final int alpha = (int) (baseAlpha * mScrimOpacity);
            canvas.drawColor((alpha << 24) | (SCRIM_COLOR & 0xffffff));
        }
        return result;
    }

    /** While a drawer is open, touches on the content go to the scrim instead. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return findOpenDrawer() != null && !isTouchInOpenDrawer(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && findOpenDrawer() != null && !isTouchInOpenDrawer(ev)) {
            closeDrawers();
        }
        return true;
    }

    private boolean isTouchInOpenDrawer(MotionEvent ev) {
        final View drawer = findOpenDrawer();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        return drawer != null && x >= drawer.getLeft() && x < drawer.getRight()
                && y >= drawer.getTop() && y < drawer.getBottom();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && findOpenDrawer() != null) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final View openDrawer = findOpenDrawer();
            // There are no lock modes here; AndroidX leaves a drawer open on Back when
            // setDrawerLockMode has locked it.
            if (openDrawer != null) {
                closeDrawers();
            }
            return openDrawer != null;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState state = new SavedState(super.onSaveInstanceState());
        final View openDrawer = findOpenDrawer();
        if (openDrawer != null) {
            state.openDrawerGravity = ((LayoutParams) openDrawer.getLayoutParams()).gravity;
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        if (ss.openDrawerGravity != Gravity.NO_GRAVITY) {
            final View toOpen = findDrawerWithGravity(ss.openDrawerGravity);
            if (toOpen != null) {
                moveDrawerToOffset(toOpen, 1f);
            }
        }
    }

    static class SavedState extends BaseSavedState {
        int openDrawerGravity = Gravity.NO_GRAVITY;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            openDrawerGravity = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(openDrawerGravity);
        }

        public static final Creator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        }
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        float onScreen;
        boolean isOpen;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            final TypedArray a = c.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_gravity});
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            gravity = source.gravity;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
