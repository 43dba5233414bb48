/*
 * Draws a filled, anti-aliased triangle whose colour and direction come from the TriangleView XML
 * attributes and can be changed later through the two setters. The constructor stores both values
 * in fields and copies the colour into the shared Paint. onDraw builds a new Path on every pass
 * from the measured size and the current direction, and each setter asks for a redraw.
 */
package com.albevo.common.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.albevo.common.R;

public class TriangleView extends View {

    public Paint paint;

    public int backgroundColor;
    public int direction;

    public TriangleView(final Context context) {
        this(context, null);
    }

    public TriangleView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Missing attributes fall back to the defaults below: white, and direction 0.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TriangleView, defStyleAttr, 0);
        backgroundColor = array.getColor(R.styleable.TriangleView_drawableColor, Color.WHITE);
        direction = array.getInteger(R.styleable.TriangleView_direction, 0);
        // A TypedArray must be recycled once read, so both values are copied into fields first.
        array.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        Path path = new Path();

        // Because default shares the case 0 branch, any direction other than 1, 2 or 3 draws the
        // downward triangle; direction 7, for example, points down.
        switch (direction) {
            default:
            case 0:
                // pointing down, in the upper half
                path.moveTo(0, 0);
                path.lineTo(getMeasuredWidth(), 0);
                // The apex sits at the centre of the view, so a 100 by 60 view draws the triangle
                // (0,0), (100,0), (50,30).
                path.lineTo(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case 1:
                // pointing up, in the upper half
                path.moveTo(getMeasuredWidth() / 2f, 0);
                path.lineTo(getMeasuredWidth(), getMeasuredHeight() / 2f);
                path.lineTo(0, getMeasuredHeight() / 2f);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case 2:
                // pointing left
                path.moveTo(getMeasuredWidth() / 4f, getMeasuredHeight() / 2f);
                path.lineTo(getMeasuredWidth() * 3f / 4f, 0);
                path.lineTo(getMeasuredWidth() * 3f / 4f, getMeasuredHeight());
                path.close();
                canvas.drawPath(path, paint);
                break;
            case 3:
                // pointing right
                path.moveTo(getMeasuredWidth() / 4f, 0);
                path.lineTo(getMeasuredWidth() / 4f, getMeasuredHeight());
                path.lineTo(getMeasuredWidth() * 3f / 4f, getMeasuredHeight() / 2f);
                path.close();
                canvas.drawPath(path, paint);
                break;
        }
    }

    @Override
    public void setBackgroundColor(final int color) {
        backgroundColor = color;
        paint.setColor(backgroundColor);
        postInvalidate();
    }

    public void setDirection(final int direction) {
        this.direction = direction;
        postInvalidate();
    }
}
