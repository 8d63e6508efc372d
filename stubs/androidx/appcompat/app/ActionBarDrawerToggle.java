// Stand-in for androidx.appcompat.app.ActionBarDrawerToggle (AndroidX is not served here): puts a
// drawer indicator (three bars that turn into an arrow as the drawer opens) on a Toolbar's
// navigation button, opens or closes the start drawer when it is tapped, and follows the drawer
// as a DrawerListener.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toolbar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Toolbar mToolbar;
    private final DrawerLayout mDrawerLayout;
    private final DrawerArrowDrawable mSlider;
    private final Drawable mHomeAsUpIndicator;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;
    private boolean mDrawerIndicatorEnabled = true;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mToolbar = toolbar;
        mDrawerLayout = drawerLayout;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        mHomeAsUpIndicator = toolbar.getNavigationIcon();
        mSlider = new DrawerArrowDrawable(toolbar.getContext());
        // A tap while the indicator is off does nothing here; the library passes such a tap to a
        // listener set with setToolbarNavigationClickListener, which this stub does not have.
        toolbar.setNavigationOnClickListener(v -> {
            if (mDrawerIndicatorEnabled) {
                toggle();
            }
        });
    }

    /** Sets the indicator and its description from whether the start drawer is open now. */
    public void syncState() {
        final boolean open = mDrawerLayout.isDrawerOpen(GravityCompat.START);
        mSlider.setProgress(open ? 1f : 0f);
        if (mDrawerIndicatorEnabled) {
            setActionBarUpIndicator(mSlider, open ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
        }
    }

    /** Shows the drawer indicator, or else the toolbar's own navigation icon, which then does nothing. */
    public void setDrawerIndicatorEnabled(boolean enable) {
        if (enable != mDrawerIndicatorEnabled) {
            if (enable) {
                setActionBarUpIndicator(mSlider, mDrawerLayout.isDrawerOpen(GravityCompat.START)
                        ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
            } else {
                setActionBarUpIndicator(mHomeAsUpIndicator, 0);
            }
            mDrawerIndicatorEnabled = enable;
        }
    }

    /**
     * Chooses open or close from isDrawerOpen alone and ignores the drawer's lock mode; the
     * library's toggle checks whether the drawer is visible and will not close a drawer locked
     * open or open one locked closed.
     */
    private void toggle() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
        mToolbar.setNavigationIcon(upDrawable);
        setActionBarDescription(contentDescRes);
    }

    private void setActionBarDescription(int contentDescRes) {
        if (contentDescRes == 0) {
            mToolbar.setNavigationContentDescription(null);
        } else {
            mToolbar.setNavigationContentDescription(contentDescRes);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Always follows the slide; the library can be told with
        // setDrawerSlideAnimationEnabled(false) to keep the indicator at the three bars while the
        // drawer moves.
        mSlider.setProgress(Math.min(1f, Math.max(0f, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        mSlider.setProgress(1f);
        if (mDrawerIndicatorEnabled) {
            setActionBarDescription(mCloseDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        mSlider.setProgress(0f);
        if (mDrawerIndicatorEnabled) {
            setActionBarDescription(mOpenDrawerContentDescRes);
        }
    }

    /** Three bars at progress 0; the outer bars fold into an arrow head pointing to the start at 1. */
    private static final class DrawerArrowDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mSize;
        private final float mBarLength;
        private final float mBarGap;
        private final float mArrowHeadLength;
        private final float mArrowShaftLength;
        private float mProgress;

        DrawerArrowDrawable(Context context) {
            final float density = context.getResources().getDisplayMetrics().density;
            mSize = Math.round(24 * density);
            mBarLength = 18 * density;
            mBarGap = 5 * density;
            mArrowHeadLength = 9 * density;
            mArrowShaftLength = 16 * density;
            final TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorControlNormal});
            mPaint.setColor(a.getColor(0, 0xff000000));
            a.recycle();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * density);
            mPaint.setStrokeCap(Paint.Cap.BUTT);
        }

        void setProgress(float progress) {
            if (mProgress != progress) {
                mProgress = progress;
                invalidateSelf();
            }
        }

        private float lerp(float a, float b, float t) {
            return a + (b - a) * t;
        }

        /**
         * The bars only slide into the arrow here; in its default style the library's drawable
         * also spins them as progress goes from 0 to 1.
         */
        @Override
        public void draw(Canvas canvas) {
            final Rect bounds = getBounds();
            final boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            canvas.save();
            canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
            if (rtl) {
                canvas.scale(-1f, 1f);
            }
            final float p = mProgress;
            final float shaft = lerp(mBarLength, mArrowShaftLength, p);
            final float tipX = -shaft / 2f;
            final float headEnd = (float) (mArrowHeadLength / Math.sqrt(2));
            canvas.drawLine(-shaft / 2f, 0f, shaft / 2f, 0f, mPaint);
            for (int sign = -1; sign <= 1; sign += 2) {
                final float startX = lerp(-mBarLength / 2f, tipX, p);
                final float startY = lerp(sign * mBarGap, 0f, p);
                final float endX = lerp(mBarLength / 2f, tipX + headEnd, p);
                final float endY = lerp(sign * mBarGap, sign * headEnd, p);
                canvas.drawLine(startX, startY, endX, endY, mPaint);
            }
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            if (alpha != mPaint.getAlpha()) {
                mPaint.setAlpha(alpha);
                invalidateSelf();
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
