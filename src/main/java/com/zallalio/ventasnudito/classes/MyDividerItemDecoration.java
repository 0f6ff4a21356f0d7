/*
 * Divider decoration that reserves space after each item in getItemOffsets and paints the theme's
 * list divider into that space in onDraw. Orientation selects whether the divider runs below items
 * or to their right, and the start margin insets the left edge or the top edge accordingly.
 */
package com.zallalio.ventasnudito.classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

//Línea divisoria de las listas (RecyclerView), con un margen (offset, en dp) al inicio
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mOrientation;
    private int margin;

    public MyDividerItemDecoration(Context context, int orientation, int offset) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
        // dp to pixels: offset 16 on a 2.0-density screen gives a 32-pixel margin.
        margin = Math.round(offset * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Any orientation other than DividerItemDecoration.VERTICAL draws a vertical divider
            // on each child's right side.
            if (mOrientation == DividerItemDecoration.VERTICAL) {
                mDivider.setBounds(parent.getPaddingLeft() + margin, child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + mDivider.getIntrinsicHeight());
            } else {
                mDivider.setBounds(child.getRight(), parent.getPaddingTop() + margin,
                        child.getRight() + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mOrientation == DividerItemDecoration.VERTICAL) {
            // Reserving the divider's intrinsic height keeps onDraw's strip, which starts at
            // child.getBottom(), from overlapping the next item.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
