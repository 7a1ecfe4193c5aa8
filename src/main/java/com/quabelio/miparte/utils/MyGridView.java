/*
 * A grid view that, when its height is wrap_content, measures with an AT_MOST bound far larger
 * than any screen, so every row is counted and the grid takes its full content height. Other
 * heights are measured unchanged.
 */
package com.quabelio.miparte.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class MyGridView extends GridView{
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;

        // With wrap_content, measure all rows so the grid shows at full height
        if(getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
            expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
