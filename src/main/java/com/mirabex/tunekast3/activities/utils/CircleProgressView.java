/*
 * Draws a progress arc that sweeps clockwise from the top of the view. setProgress converts a
 * value into a sweep angle of 360 × value / maxValue and requests a redraw. onLayout fits the
 * arc's bounds to the view, inset on each side by twice the stroke width. The colour defaults to a
 * resource red and can be changed with setColor.
 */
package com.mirabex.tunekast3.activities.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mirabex.tunekast3.R;

public class CircleProgressView extends View{

    private float progress;
    private float maxValue;
    private float angle;

    private float strokeWidth;
    private Paint circlePaint;
    private RectF progressCircle;

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        createCircle();

    }

    public CircleProgressView(Context context, AttributeSet attrs) {

        super(context, attrs);
        createCircle();

    }

    public CircleProgressView(Context context) {

        super(context);
        createCircle();

    }

    public void setColor(int color){

        circlePaint.setColor(color);

    }

    private void createCircle(){

        maxValue = 100f;
        progress = 0f;
        angle = 0;
        // The stroke width comes from a dimension resource, and twice that width is used as the
        // inset on every side.
        strokeWidth = getResources().getDimension(R.dimen.player_download_circle_size);

        float margin = 2f * strokeWidth;

        // getWidth and getHeight are still 0 during construction, so these bounds are only
        // placeholders until onLayout replaces them.
        progressCircle = new RectF(margin, margin,
                                   getWidth() - margin,
                                   getHeight() - margin);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(getContext().getResources().getColor(R.color.color_main_red));

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The 270° start angle is the 12 o'clock position, and a positive sweep runs clockwise.
        // useCenter is false, so only the outline arc is stroked.
        canvas.drawArc(progressCircle,
                       270f,
                       angle,
                       false,
                       circlePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        float margin = 2f * strokeWidth;

        // Example: a 100 × 100 view with stroke width 4 gives a margin of 8 and bounds from 8,8 to
        // 92,92.
        progressCircle.set(margin,
                           margin,
                           (float) (right - left) - margin,
                           (float) (bottom - top) - margin);

        postInvalidate();
    }

    public void setProgress(float value){

        if (value > maxValue){
            progress = maxValue;
        }
        else{
            progress = value;
        }

        // Example: with maxValue 100, a value of 25 gives a sweep of 90°, a quarter circle.
        angle = (float)360f * value/maxValue;

        postInvalidate();

    }

    public float getProgress(){
        return progress;
    }

    /**
     * Changing the maximum does not recompute the current angle; it only affects the next
     * setProgress call.
     */
    public void setMaxValue(int maxValue){

        this.maxValue = maxValue;

    }

    public float getMaxValue(){

        return maxValue;

    }

}
