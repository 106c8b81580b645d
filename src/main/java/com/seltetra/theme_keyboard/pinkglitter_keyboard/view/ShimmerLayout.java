/*
 * Overlays a moving white highlight on a FrameLayout's children. startShimmer drives bandPosition
 * from -1 to 1 and requests a redraw on each frame. onSizeChanged sizes a horizontal gradient to
 * the view's width, and dispatchDraw paints that gradient over the children, shifted by
 * bandPosition times the width. dispatchDraw relies on the shader that onSizeChanged sets.
 */
package com.seltetra.theme_keyboard.pinkglitter_keyboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Draws its children, then a light band that an endless animator moves across them
public class ShimmerLayout extends FrameLayout {
    public Paint bandPaint = new Paint();
    public Matrix bandMatrix = new Matrix();
    public float bandPosition;
    public ValueAnimator animator;

    public ShimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startShimmer() {
        // One sweep takes 1.5 seconds and then restarts from -1, for as long as the animator runs.
        animator = ValueAnimator.ofFloat(-1f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bandPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        bandPaint.setShader(new LinearGradient(0, 0, width, 0,
                new int[]{0x00FFFFFF, 0x99FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Example: with width 400 and bandPosition -0.5, the gradient is shifted to span
        // -200..200, so its bright middle stop sits at x 0. At -1 and at 1 the band lies wholly
        // past the left or right edge, and CLAMP fills the rest of the rect with the transparent
        // end colour.
        bandMatrix.setTranslate(bandPosition * getWidth(), 0);
        bandPaint.getShader().setLocalMatrix(bandMatrix);
        canvas.drawRect(0, 0, getWidth(), getHeight(), bandPaint);
    }
}
