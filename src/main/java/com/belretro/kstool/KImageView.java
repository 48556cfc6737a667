/*
 * An ImageView that sizes itself to keep the shown image's aspect ratio. The setters record the
 * image's natural size in adjustWidth and adjustHeight, set FIT_XY, and use isWidthFixed to choose
 * whether the parent's width or its height is kept. onMeasure then derives the other side from
 * that ratio and sets both sides directly.
 */
package com.belretro.kstool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KImageView extends ImageView {

    public Drawable myDrawable = null;
    /**
     * Last sizes computed by onMeasure, which keep their values between measure passes.
     */
    public int desiredWidth = 0;
    public int desiredHeight = 0;
    /**
     * Natural size of the current image, 0 until a setter has run, so the first measures go to the
     * base class.
     */
    public int adjustWidth = 0;
    public int adjustHeight = 0;
    /**
     * true keeps the measured width and scales the height; false keeps the height and scales the
     * width.
     */
    public boolean isWidthFixed = true;

    public KImageView(Context context) {
        super(context);
    }

    public KImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public KImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null drawable clears the image but leaves the stored size and mode, so onMeasure keeps the
     * previous ratio.
     */
    public void setImageDrawableWidthAjust(Drawable d) {
        if (d == null)
            setImageDrawable(d);
        else {
            adjustWidth = d.getIntrinsicWidth();
            adjustHeight = d.getIntrinsicHeight();
            setScaleType(ScaleType.FIT_XY);
            setAdjustViewBounds(true);
            isWidthFixed = true;
            setImageDrawable(d);
        }

    }

    /**
     * Decodes the resource once to read its pixel size, then shows that same bitmap.
     */
    public void setImageResourceWidthAjust(int id) {

        Bitmap b = BitmapFactory.decodeResource(getResources(), id);
        adjustWidth = b.getWidth();
        adjustHeight = b.getHeight();
        setScaleType(ScaleType.FIT_XY);
        isWidthFixed = true;
        setAdjustViewBounds(true);
        setImageBitmap(b);


    }

    public void setImageBitmapWidthAjust(Bitmap b) {
        if (b == null)
            setImageBitmap(null);
        else {
            isWidthFixed = true;

            adjustWidth = b.getWidth();
            adjustHeight = b.getHeight();
            setScaleType(ScaleType.FIT_XY);
            setAdjustViewBounds(true);
            setImageBitmap(b);
        }
    }

    /**
     * Like setImageDrawableWidthAjust, but keeps the measured height and scales the width.
     */
    public void setImageDrawableWidthAjustFixHeight(Drawable d) {
        if (d == null)
            setImageDrawable(d);
        else {
            adjustWidth = d.getIntrinsicWidth();
            adjustHeight = d.getIntrinsicHeight();
            setScaleType(ScaleType.FIT_XY);
            setAdjustViewBounds(true);
            isWidthFixed = false;

            setImageDrawable(d);
        }

    }

    public void setImageResourceWidthAjustFixHeight(int id) {

        Bitmap b = BitmapFactory.decodeResource(getResources(), id);
        adjustWidth = b.getWidth();
        adjustHeight = b.getHeight();
        setScaleType(ScaleType.FIT_XY);
        isWidthFixed = false;
        setAdjustViewBounds(true);
        setImageBitmap(b);


    }

    /**
     * A null bitmap does nothing here and leaves the old image shown, unlike the other setters
     * that check for null.
     */
    public void setImageBitmapWidthAjustFixHeight(Bitmap b) {
        if (b != null) {
            isWidthFixed = false;
            adjustWidth = b.getWidth();
            adjustHeight = b.getHeight();
            setScaleType(ScaleType.FIT_XY);
            setAdjustViewBounds(true);
            setImageBitmap(b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // keep the image's aspect ratio, fixing either the width or the height
        if (adjustWidth != 0) {
            if (isWidthFixed) {
                desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
                desiredHeight = (int) ((((float) desiredWidth / adjustWidth)) * adjustHeight);
            } else {
                desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
                desiredWidth = (int) ((((float) desiredHeight / adjustHeight)) * adjustWidth);
            }
        }
        if (desiredHeight == 0 || desiredWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else {

            setMeasuredDimension(desiredWidth, desiredHeight);

        }

    }
}
