/*
 * Lays out an adapter's views in one row, with no scrolling and no recycling pool. Any adapter or
 * data change sets a flag and requests layout. The next onMeasure then rebuilds every child from
 * the adapter, measures each at its natural width and sums the widths. onLayout places the
 * children left to right at the top padding.
 */
package com.elmetia.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal strip: the adapter's views side by side, from the left, in adapter order. The rows
 * are rebuilt only when the adapter or its data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int selection;
    /**
     * Starts true so the first measure pass builds the children.
     */
    private boolean dataChanged = true;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the data as changed and requests layout; the rebuild itself waits for the
            // next onMeasure.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering stops the old adapter's changes from triggering rebuilds of this view.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // ViewGroup.getChildAt returns null when selection is out of range, for example after the
        // data shrank.
        return getChildAt(selection);
    }

    @Override
    public void setSelection(int position) {
        selection = position;
    }

    /**
     * Asks the adapter for every view again, handing back the old child at that position.
     */
    private void rebuildChildren() {
        // Old children are kept so that position i is offered the child that was at i as its
        // convertView; with 3 old and 5 new rows, positions 3 and 4 get null.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            // Index -1 appends; passing true avoids requesting another layout while this one is
            // being measured.
            addViewInLayout(child, -1, params, true);
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            rebuildChildren();
        }
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        // Width is measured as unspecified, so each child takes its own width regardless of the
        // strip's width; exact layout widths still apply.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            child.measure(getChildMeasureSpec(unspecified, 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize clamps the summed size: children 100 and 120 wide with 10 padding on each
        // side need 240, and an AT_MOST 200 spec gives 200, so the last child extends past the
        // right edge.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}
