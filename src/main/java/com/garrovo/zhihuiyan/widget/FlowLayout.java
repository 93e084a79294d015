/*
 * Measures and places children in wrapping rows. onMeasure and onLayout apply the same wrap test
 * to the same inner width, so the rows laid out match the size reported. Measuring tracks the
 * widest row and adds up row heights with gaps. Layout moves a running left and top through the
 * children. Children marked GONE take no space in either pass.
 */
package com.garrovo.zhihuiyan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garrovo.zhihuiyan.util.Helper;

/**
 * 流式布局
 * Lays children left to right and starts a new row when the next child does not fit. Children are
 * kept 8dp apart, across and between rows; child margins are not used.
 */
public class FlowLayout extends ViewGroup {

    /**
     * This is the gap in pixels, converted from 8dp once at construction; for example, density 3
     * gives 24.
     */
    private int mSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = Helper.dpToPx(8, context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit everything stays on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        // lineWidth and lineHeight describe the row being built. usedWidth is the widest finished
        // row, and usedHeight is the finished rows' heights plus one gap after each.
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            // measureChild takes this view's padding out of the child's spec but ignores margins.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // lineWidth > 0 keeps the first child on its row even when it is wider than maxWidth.
            // For example, with maxWidth 300, a gap of 24 and children of 150 and 140,
            // 150+24+140=314>300, so the second child starts a new row.
            if (lineWidth > 0 && lineWidth + mSpacing + childWidth > maxWidth) {
                // 换行
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight + mSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? mSpacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // This closes the last row, which the loop never finishes. With no visible children both
        // values stay 0, so only the padding is reported.
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;

        // resolveSize gives the spec size under EXACTLY, the smaller value under AT_MOST, and the
        // content size otherwise.
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is the right limit in this view's own coordinates. It equals paddingLeft plus
        // maxWidth when the width assigned equals the measured spec width.
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                // 换行
                left = getPaddingLeft();
                top += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(left, top, left + childWidth, top + childHeight);
            // left now includes the gap after this child, so the next wrap test left + childWidth
            // > maxRight matches onMeasure's lineWidth + mSpacing + childWidth.
            left += childWidth + mSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
