/*
 * Arranges the visible children in a grid of equal cells, at most four columns wide. onMeasure
 * finds the largest child width and height, sets the column and row counts and forces every child
 * to that cell size. onLayout then places the visible children in reading order and records each
 * one's width and column for getMenuGroupParams.
 */
package com.selvora.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Lays its visible children in rows of at most maxCols equal cells.
 */
public class FlowRadioGroup extends RadioGroup {
    private static final int MAX_COLS = 4;
    /**
     * Filled only by onLayout, so it is empty until the first layout and is cleared and rebuilt on
     * each one.
     */
    private final Map<View, GroupParams> groupParams = new HashMap<>();
    private int cols;
    private int rows;

    /**
     * A child's cell width and its column, counted from 1.
     */
    public static class GroupParams {
        public int width;
        public int column;

        GroupParams(int width, int column) {
            this.width = width;
            this.column = column;
        }
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cellWidth = 0, cellHeight = 0, count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // UNSPECIFIED lets each child report its natural size, so the widest and tallest
            // children decide the cell size.
            measureChild(child, MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
            cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
            count++;
        }
        // For example, 6 visible children give cols 4 and rows 2, and 3 give cols 3 and rows 1.
        // None give cols 1 and rows 0, so the measured height is padding alone.
        cols = Math.max(1, Math.min(MAX_COLS, count));
        rows = (count + cols - 1) / cols;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(cols * cellWidth + getPaddingLeft() + getPaddingRight(),
                rows * cellHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        groupParams.clear();
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int width = child.getMeasuredWidth(), height = child.getMeasuredHeight();
            // With cols 4, the sixth visible child (index 5) sits in row 1, column 1 counted from
            // zero, and is recorded with column 2.
            int left = getPaddingLeft() + (index % cols) * width;
            int top = getPaddingTop() + (index / cols) * height;
            child.layout(left, top, left + width, top + height);
            groupParams.put(child, new GroupParams(width, index % cols + 1));
            index++;
        }
    }

    public Map<View, GroupParams> getMenuGroupParams() {
        return groupParams;
    }

    public int getCols() {
        return cols;
    }

    public int getRows() {
        return rows;
    }
}
