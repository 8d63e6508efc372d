// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX is not served here): a ViewGroup that
// shows an Adapter's items through its LayoutManager, creating, binding and recycling ViewHolders for the
// visible positions only; it follows the adapter's notify* calls, scrolls by touch, fling and
// scrollToPosition, and calls the adapter's detach and recycle callbacks.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Unlike the library, this stub scrolls only vertically and has no item decorations, edge glow or
 * saved scroll state.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    private static final int MAX_POOLED_PER_TYPE = 5;

    Adapter mAdapter;
    LayoutManager mLayout;
    private boolean hasFixedSize;
    private boolean computingLayout;
    private boolean updatePosted;
    // Holders that left the screen, by view type, ready to be bound again.
    private final SparseArray<ArrayList<ViewHolder>> pool = new SparseArray<>();

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    private float downY;
    private float lastY;
    private int lastFlingY;

    private final Runnable updateRunnable = () -> {
        updatePosted = false;
        dispatchLayout();
    };

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                return;
            }
            int dy = scroller.getCurrY() - lastFlingY;
            lastFlingY = scroller.getCurrY();
            // Stops at either end of the list.
            if (scrollVerticallyBy(dy) != dy) {
                scroller.abortAnimation();
                return;
            }
            postOnAnimation(this);
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            removeAndRecycleAllViews();
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.observers.remove(this);
            removeAndRecycleAllViews();
        }
        pool.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.observers.add(this);
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    // A list whose own size does not follow its items lays out item changes without asking its parents.
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    // True while the layout manager is laying out (and binding) children; notify* calls are not allowed then.
    public boolean isComputingLayout() {
        return computingLayout;
    }

    public void scrollToPosition(int position) {
        stopScroll();
        if (mLayout != null) {
            mLayout.pendingScrollPosition = position;
            requestLayout();
        }
    }

    private void stopScroll() {
        scroller.abortAnimation();
        removeCallbacks(flingRunnable);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A wrap_content list takes the whole size its parent offers here, since getDefaultSize
        // uses the spec size for AT_MOST; the library's auto-measure with LinearLayoutManager
        // sizes such a list to its items.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        dispatchLayout();
    }

    void dispatchLayout() {
        if (mLayout == null || mAdapter == null) {
            return;
        }
        computingLayout = true;
        try {
            mLayout.layoutChildren(this, 0);
        } finally {
            computingLayout = false;
        }
    }

    // Moves the content by dy pixels (positive shows later items) and returns how far it moved.
    int scrollVerticallyBy(int dy) {
        if (mLayout == null || mAdapter == null || getChildCount() == 0) {
            return 0;
        }
        computingLayout = true;
        try {
            return mLayout.layoutChildren(this, dy);
        } finally {
            computingLayout = false;
        }
    }

    static ViewHolder getChildViewHolderInt(View child) {
        return ((LayoutParams) child.getLayoutParams()).mViewHolder;
    }

    // Detaches every child (keeping them attached to the window) and returns them by position; holders of
    // removed items are dropped here.
    SparseArray<ViewHolder> scrapChildren() {
        SparseArray<ViewHolder> scrap = new SparseArray<>();
        ArrayList<ViewHolder> removed = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolderInt(getChildAt(i));
            holder.mScrapped = true;
            if (holder.mPosition == NO_POSITION) {
                removed.add(holder);
            } else {
                scrap.put(holder.mPosition, holder);
            }
        }
        detachAllViewsFromParent();
        for (ViewHolder holder : removed) {
            recycleScrap(holder);
        }
        return scrap;
    }

    // A holder for the position: the one already showing it, or one of the pool or a new one, bound. As with
    // the library's default item animator, a changed item gets another holder and its old one is recycled.
    ViewHolder getViewHolderForPosition(int position, SparseArray<ViewHolder> scrap) {
        int type = mAdapter.getItemViewType(position);
        ViewHolder holder = scrap.get(position);
        if (holder != null && holder.mItemViewType == type && !holder.mNeedsBind) {
            scrap.remove(position);
            holder.mScrapped = true;
        } else {
            ArrayList<ViewHolder> pooled = pool.get(type);
            if (pooled != null && !pooled.isEmpty()) {
                holder = pooled.remove(pooled.size() - 1);
            } else {
                holder = mAdapter.onCreateViewHolder(this, type);
                holder.mItemViewType = type;
            }
            holder.mScrapped = false;
            holder.mNeedsBind = true;
        }
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (!(lp instanceof LayoutParams)) {
            holder.itemView.setLayoutParams(lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp));
        }
        ((LayoutParams) holder.itemView.getLayoutParams()).mViewHolder = holder;
        if (holder.mNeedsBind) {
            holder.mPosition = position;
            holder.mNeedsBind = false;
            mAdapter.onBindViewHolder(holder, position);
        }
        return holder;
    }

    void addHolderView(ViewHolder holder) {
        View view = holder.itemView;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (holder.mScrapped) {
            attachViewToParent(view, -1, params);
        } else {
            addViewInLayout(view, -1, params, true);
        }
        holder.mScrapped = false;
    }

    // For a holder that was detached by scrapChildren or taken for a position and not shown.
    void recycleScrap(ViewHolder holder) {
        if (holder.mScrapped) {
            removeDetachedView(holder.itemView, false);
            mAdapter.onViewDetachedFromWindow(holder);
            holder.mScrapped = false;
        }
        recycleViewHolder(holder);
    }

    /**
     * The library keeps the last few holders that left the screen in a small cache and reuses one
     * for the same position without rebinding it or calling onViewRecycled; this stub sends every
     * holder straight to the pool, so one scrolled back in is always bound again.
     */
    private void recycleViewHolder(ViewHolder holder) {
        mAdapter.onViewRecycled(holder);
        holder.mPosition = NO_POSITION;
        ArrayList<ViewHolder> pooled = pool.get(holder.mItemViewType);
        if (pooled == null) {
            pooled = new ArrayList<>();
            pool.put(holder.mItemViewType, pooled);
        }
        if (pooled.size() < MAX_POOLED_PER_TYPE) {
            pooled.add(holder);
        }
    }

    private void removeAndRecycleAllViews() {
        while (getChildCount() > 0) {
            View child = getChildAt(getChildCount() - 1);
            removeViewInLayout(child);
            ViewHolder holder = getChildViewHolderInt(child);
            mAdapter.onViewDetachedFromWindow(holder);
            recycleViewHolder(holder);
        }
    }

    // Adapter changes: holders get their new positions at once, the views follow in the next layout.
    private void onAdapterChanged() {
        if (computingLayout) {
            throw new IllegalStateException("Cannot call this method while RecyclerView is computing a layout or scrolling " + this);
        }
        if (hasFixedSize && isLaidOut() && isAttachedToWindow()) {
            if (!updatePosted) {
                updatePosted = true;
                postOnAnimation(updateRunnable);
            }
        } else {
            requestLayout();
        }
    }

    void onItemRangeChanged(int positionStart, int itemCount) {
        onAdapterChanged();
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolderInt(getChildAt(i));
            if (holder.mPosition >= positionStart && holder.mPosition < positionStart + itemCount) {
                holder.mNeedsBind = true;
            }
        }
    }

    void onItemRangeInserted(int positionStart, int itemCount) {
        onAdapterChanged();
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolderInt(getChildAt(i));
            if (holder.mPosition >= positionStart) {
                holder.mPosition += itemCount;
            }
        }
        if (mLayout != null && mLayout.anchorPosition != NO_POSITION && mLayout.anchorPosition >= positionStart) {
            mLayout.anchorPosition += itemCount;
        }
    }

    void onItemRangeRemoved(int positionStart, int itemCount) {
        onAdapterChanged();
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolderInt(getChildAt(i));
            if (holder.mPosition >= positionStart + itemCount) {
                holder.mPosition -= itemCount;
            } else if (holder.mPosition >= positionStart) {
                holder.mPosition = NO_POSITION;
            }
        }
        if (mLayout != null && mLayout.anchorPosition >= positionStart) {
            mLayout.anchorPosition = Math.max(positionStart, mLayout.anchorPosition - itemCount);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        trackVelocity(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getY();
                dragging = false;
                stopScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(e);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    /**
     * Only the first pointer is followed here; the library switches to another active pointer on
     * multi-touch and passes scroll deltas through nested scrolling to its parents.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        trackVelocity(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getY();
                stopScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(e);
                if (dragging) {
                    scrollVerticallyBy((int) (lastY - e.getY()));
                    lastY = e.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(velocity) >= minFlingVelocity) {
                        lastFlingY = 0;
                        scroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                        postOnAnimation(flingRunnable);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent e) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(e);
    }

    private void startDragIfMoved(MotionEvent e) {
        if (!dragging && Math.abs(e.getY() - downY) > touchSlop) {
            dragging = true;
            // The touch slop is not scrolled.
            lastY = e.getY() > downY ? downY + touchSlop : downY - touchSlop;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder mViewHolder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        // The holder's view was taken off the list.
        public void onViewDetachedFromWindow(VH holder) {
        }

        // The holder left the screen and waits in the pool to be bound again.
        public void onViewRecycled(VH holder) {
        }

        /**
         * The library's Adapter also has notifyDataSetChanged, notifyItemInserted,
         * notifyItemRemoved, notifyItemMoved, stable ids, onViewAttachedToWindow and
         * onAttachedToRecyclerView; this stub offers only these three notify calls.
         */
        public final void notifyItemChanged(int position) {
            for (RecyclerView rv : new ArrayList<>(observers)) {
                rv.onItemRangeChanged(position, 1);
            }
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            // A count below 1 returns here even during a layout; the library runs its
            // computing-layout check first and throws then.
            if (itemCount < 1) {
                return;
            }
            for (RecyclerView rv : new ArrayList<>(observers)) {
                rv.onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount < 1) {
                return;
            }
            for (RecyclerView rv : new ArrayList<>(observers)) {
                rv.onItemRangeRemoved(positionStart, itemCount);
            }
        }
    }

    /**
     * The library's ViewHolder also has getAbsoluteAdapterPosition, getLayoutPosition, getItemId
     * and setIsRecyclable; here only the binding position and the view type can be read.
     */
    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        boolean mNeedsBind = true;
        // Detached by the current layout pass but still attached to the window.
        boolean mScrapped;
        // Height including margins, as measured in the current layout pass.
        int mLaidOutHeight;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        // The adapter position this holder shows, or NO_POSITION once its item is removed or it is recycled.
        public final int getBindingAdapterPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public abstract static class LayoutManager {
        // The item the layout keeps in place, and its offset; which edge it is measured from is up to
        // the layout manager.
        RecyclerView mRecyclerView;
        int anchorPosition = NO_POSITION;
        int anchorOffset;
        int pendingScrollPosition = NO_POSITION;

        // This stand-in runs no item animations.
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        // Lays out the children after moving the content by dy; returns the distance actually moved.
        abstract int layoutChildren(RecyclerView rv, int dy);
    }
}
