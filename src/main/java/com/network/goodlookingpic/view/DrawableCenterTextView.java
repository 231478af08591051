/*
 * A TextView that draws its left drawable and its text as one horizontally centred block. Every
 * constructor forces start gravity, and onDraw shifts the canvas right by half the free width
 * before the normal drawing.
 */
package com.network.goodlookingpic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 左侧图标和文字一起水平居中的 TextView
 */
public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context) {
        super(context);
        // Start gravity is required, because onDraw's shift assumes the content begins at the left
        // padding edge.
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 内容按靠左排好，再把画布右移，使 图标+间距+文字 整体居中
        Drawable drawableLeft = getCompoundDrawables()[0];
        // Measures the text as one unbroken line.
        float bodyWidth = getPaint().measureText(getText().toString());
        if (drawableLeft != null) {
            // The drawable's intrinsic width and the drawable padding count as part of the block.
            bodyWidth += drawableLeft.getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (bodyWidth < contentWidth) {
            // E.g. 300px of content width and a 200px block give a 50px shift. A block as wide as
            // the space, or wider, is not shifted and stays start-aligned.
            canvas.translate((contentWidth - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
