/*
 * A FrameLayout whose height is derived from the width it is given: height = (width − addWidth) ×
 * ratio + addHeight, and both sizes are passed on as exact. The ratio is height over width,
 * defaults to 1, and comes from XML attributes or from setRatio at runtime.
 */
package com.bravalin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galtetia.vcom.R;

public class ScaleWidget extends FrameLayout {

    private static final float DEFAULT_HEIGHT_BY_WIDTH = 1.0f;
    private Context context;
    private int layoutHeight;
    private int addWidth;
    private int addHeight;
    private float ratio;

    public ScaleWidget(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ScaleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ScaleWidget(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        ratio = DEFAULT_HEIGHT_BY_WIDTH;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.AutoHeightByWidth, defStyle, 0);
            int width = a.getInteger(R.styleable.AutoHeightByWidth_ratioX, 0);
            int height = a.getInteger(R.styleable.AutoHeightByWidth_ratioY, 0);

            addWidth = Math.round(a.getDimension(R.styleable.AutoHeightByWidth_addWidth, 0));
            addHeight = Math.round(a.getDimension(R.styleable.AutoHeightByWidth_addHeight, 0));

            // ratioX and ratioY set height over width only when both are non-zero; for example, 16
            // and 9 give 0.5625. An explicit ratio attribute then overrides this value.
            if (width != 0 && height != 0) {
                ratio = (float) height / width;
            }
            ratio = a.getFloat(R.styleable.AutoHeightByWidth_ratio, ratio);
            a.recycle();
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 400, addWidth 40, ratio 0.5 and addHeight 20 give 360 × 0.5 + 20 = 200.
        // The incoming width mode is ignored and only its size is used.
        int height = Math.round((width - addWidth) * ratio + addHeight);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * The new ratio applies at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setRatio(int width, int height) {
        this.ratio = (float) height / width;
    }
}
