// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX is not served here): lays out a
// RecyclerView's items as a vertical list, binding only the visible ones. It keeps one anchor item in
// place across layouts (the first visible one, or with setStackFromEnd(true) the last visible one
// measured from the bottom, so a short list sits at the bottom and the end stays in view when the list
// shrinks), leaves no gap at either end, and reports the last visible position.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

/**
 * Only a vertical, top-to-bottom list: unlike the library, there is no setOrientation,
 * setReverseLayout, findFirstVisibleItemPosition, scrollToPositionWithOffset or
 * smoothScrollToPosition.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    private boolean stackFromEnd;

    // State of one layout pass: the shown holders in order, their positions and outer edges.
    private ArrayDeque<RecyclerView.ViewHolder> shown;
    private SparseArray<RecyclerView.ViewHolder> scrap;
    private int first;
    private int last;
    private int top;
    private int bottom;

    /**
     * The library's LinearLayoutManager saves its anchor with the view state, so the scroll
     * position survives recreation; here the anchor lives only in this object.
     */
    public LinearLayoutManager(Context context) {
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        this.stackFromEnd = stackFromEnd;
        if (mRecyclerView != null) {
            mRecyclerView.requestLayout();
        }
    }

    public int findLastVisibleItemPosition() {
        if (mRecyclerView == null || mRecyclerView.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        return RecyclerView.getChildViewHolderInt(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1)).mPosition;
    }

    // -1 or 1 when the content must move towards earlier or later items to show the position fully, else 0.
    private int directionToShow(RecyclerView rv, int position) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            int childPosition = RecyclerView.getChildViewHolderInt(child).mPosition;
            if (childPosition == position) {
                if (child.getTop() < rv.getPaddingTop()) {
                    return -1;
                }
                return child.getBottom() > rv.getHeight() - rv.getPaddingBottom() ? 1 : 0;
            }
            if (childPosition != RecyclerView.NO_POSITION) {
                min = Math.min(min, childPosition);
                max = Math.max(max, childPosition);
            }
        }
        if (min == Integer.MAX_VALUE) {
            return 0;
        }
        return position < min ? -1 : position > max ? 1 : 0;
    }

    @Override
    int layoutChildren(RecyclerView rv, int dy) {
        int count = rv.mAdapter.getItemCount();
        int space = rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom();
        // The anchor is measured from the bottom edge when fromEnd, else from the top edge.
        boolean fromEnd = stackFromEnd;
        if (pendingScrollPosition != RecyclerView.NO_POSITION && count > 0) {
            int target = Math.min(pendingScrollPosition, count - 1);
            // Scrolls only as far as needed: to the top edge when above, to the bottom edge when below.
            int direction = rv.getChildCount() == 0 ? (stackFromEnd ? 1 : -1) : directionToShow(rv, target);
            if (direction != 0) {
                anchorPosition = target;
                anchorOffset = 0;
                fromEnd = direction > 0;
            }
            pendingScrollPosition = RecyclerView.NO_POSITION;
        }
        int referencePosition = RecyclerView.NO_POSITION;
        int referenceTop = 0;
        if (rv.getChildCount() > 0) {
            referencePosition = RecyclerView.getChildViewHolderInt(rv.getChildAt(0)).mPosition;
            referenceTop = rv.getChildAt(0).getTop();
        }

        scrap = rv.scrapChildren();
        shown = new ArrayDeque<>();
        if (count == 0) {
            anchorPosition = RecyclerView.NO_POSITION;
        } else if (space > 0) {
            if (anchorPosition == RecyclerView.NO_POSITION) {
                anchorPosition = stackFromEnd ? count - 1 : 0;
                anchorOffset = 0;
            }
            anchorPosition = Math.min(anchorPosition, count - 1);
            anchorOffset += fromEnd ? dy : -dy;
            RecyclerView.ViewHolder anchor = obtain(rv, anchorPosition);
            shown.add(anchor);
            first = last = anchorPosition;
            top = fromEnd ? space - anchorOffset - anchor.mLaidOutHeight : anchorOffset;
            bottom = top + anchor.mLaidOutHeight;

            fillDown(rv, count, space);
            fillUp(rv);
            // The end was reached: no gap below the last item.
            if (bottom < space) {
                shift(space - bottom);
                fillUp(rv);
            }
            // The start was reached: no gap above the first item.
            if (top > 0) {
                shift(-top);
                fillDown(rv, count, space);
            }
            // A list shorter than the view sits at the bottom when stacked from the end.
            if (stackFromEnd && bottom < space) {
                shift(space - bottom);
            }
            // Items pushed out of view by the corrections are not shown.
            while (shown.size() > 1 && top + shown.peekFirst().mLaidOutHeight <= 0) {
                top += shown.peekFirst().mLaidOutHeight;
                first++;
                rv.recycleScrap(shown.removeFirst());
            }
            while (shown.size() > 1 && bottom - shown.peekLast().mLaidOutHeight >= space) {
                bottom -= shown.peekLast().mLaidOutHeight;
                last--;
                rv.recycleScrap(shown.removeLast());
            }

            int y = rv.getPaddingTop() + top;
            for (RecyclerView.ViewHolder holder : shown) {
                rv.addHolderView(holder);
                View view = holder.itemView;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int left = rv.getPaddingLeft() + lp.leftMargin;
                view.layout(left, y + lp.topMargin, left + view.getMeasuredWidth(), y + lp.topMargin + view.getMeasuredHeight());
                y += holder.mLaidOutHeight;
            }
            anchorPosition = stackFromEnd ? last : first;
            anchorOffset = stackFromEnd ? space - bottom : top;
        }
        for (int i = 0; i < scrap.size(); i++) {
            rv.recycleScrap(scrap.valueAt(i));
        }
        scrap = null;
        shown = null;

        if (dy == 0) {
            return 0;
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (RecyclerView.getChildViewHolderInt(child).mPosition == referencePosition) {
                return referenceTop - child.getTop();
            }
        }
        return dy;
    }

    private void fillDown(RecyclerView rv, int count, int space) {
        while (bottom < space && last < count - 1) {
            RecyclerView.ViewHolder holder = obtain(rv, ++last);
            shown.addLast(holder);
            bottom += holder.mLaidOutHeight;
        }
    }

    private void fillUp(RecyclerView rv) {
        while (top > 0 && first > 0) {
            RecyclerView.ViewHolder holder = obtain(rv, --first);
            shown.addFirst(holder);
            top -= holder.mLaidOutHeight;
        }
    }

    private void shift(int distance) {
        top += distance;
        bottom += distance;
    }

    // A bound holder for the position, measured at the list's width.
    private RecyclerView.ViewHolder obtain(RecyclerView rv, int position) {
        RecyclerView.ViewHolder holder = rv.getViewHolderForPosition(position, scrap);
        View view = holder.itemView;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.resolveLayoutDirection(rv.getLayoutDirection());
        int widthSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                rv.getPaddingLeft() + rv.getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int heightSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, lp.height);
        view.measure(widthSpec, heightSpec);
        holder.mLaidOutHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        return holder;
    }
}
