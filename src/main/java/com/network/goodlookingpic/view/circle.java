/*
 * A view that draws one circle whose radius setAttrs gives in dp. It is either a white disc
 * outlined in the given color, or a disc filled with that color, flat or fading to white top to
 * bottom or left to right. onMeasure asks for the diameter plus padding, and onDraw centres the
 * circle in the padded area. Both paints are reused across draws, so each branch sets the style,
 * color and shader it depends on before drawing.
 */
package com.network.goodlookingpic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 颜色圆点：纯色或渐变（1 上下渐变，2 左右渐变）；白色用灰色描边画出
 */
public class circle extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Until setAttrs runs, the view draws a flat white disc of 10dp radius with no outline.
     */
    private int color = Color.WHITE;
    private boolean isWhite;
    private int size = 10;
    private int gradientType;

    public circle(Context context) {
        super(context);
    }

    public circle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public circle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param color        颜色，如 "#438edb"；isWhite 为 true 时是描边色
     * @param isWhite      true：白色圆，用 color 描边
     * @param size         半径，dp
     * @param gradientType 0 纯色，1 上下渐变，2 左右渐变（由 color 到白色）
     */
    public void setAttrs(String color, boolean isWhite, int size, int gradientType) {
        // parseColor throws IllegalArgumentException on an unparseable string, before any field
        // changes.
        this.color = Color.parseColor(color);
        this.isWhite = isWhite;
        this.size = size;
        this.gradientType = gradientType;
        // requestLayout is needed because size changes the measured diameter; invalidate redraws
        // with the new colors.
        requestLayout();
        invalidate();
    }

    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. size 10 at density 2.0 gives a 20px radius and a 40px diameter, before padding is
        // added.
        int diameter = dp2px(size) * 2;
        setMeasuredDimension(resolveSize(diameter + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(diameter + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The outline is 1dp wide.
        float strokeWidth = dp2px(1);
        // 半径不超过控件大小
        float radius = Math.min(dp2px(size), Math.min(width, height) / 2f);
        if (isWhite) {
            fillPaint.setShader(null);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);
            // Both circles are inset by half the stroke, so the outline's outer edge stays at
            // radius: with a radius of 20px and a 2px stroke, both are drawn at 19px.
            canvas.drawCircle(cx, cy, radius - strokeWidth / 2, fillPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(color);
            canvas.drawCircle(cx, cy, radius - strokeWidth / 2, strokePaint);
            return;
        }
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        if (gradientType == 1) {
            // The gradient spans the circle's own top and bottom, so the color starts at the top
            // edge and reaches white at the bottom.
            fillPaint.setShader(new LinearGradient(cx, cy - radius, cx, cy + radius, color, Color.WHITE, Shader.TileMode.CLAMP));
        } else if (gradientType == 2) {
            // Same as above, but across the circle from its left edge to its right edge.
            fillPaint.setShader(new LinearGradient(cx - radius, cy, cx + radius, cy, color, Color.WHITE, Shader.TileMode.CLAMP));
        } else {
            // Clearing is needed because the paint may still hold a gradient from an earlier draw.
            fillPaint.setShader(null);
        }
        canvas.drawCircle(cx, cy, radius, fillPaint);
    }
}
