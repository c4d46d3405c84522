/*
 * Lets the user drag the entry to a new spot on screen, drawing guide lines where the entry sat
 * before. onSizeChanged sets the base point from stored width and height fractions and copies it
 * into lineX/lineY. onDraw then draws the guides and paints EntryPositionActivity.amal shifted by
 * the live drag offset. onTouchEvent turns touch-down and move into that offset, and on release
 * hands it to setBaseX/setBaseY and sets it back to zero. The offsets are static, so every
 * instance and other classes see the same values.
 */
package com.dalravio.steven.amalgamationlwplite.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalravio.steven.amalgamationlwplite.EntryPositionActivity;
import com.dalravio.steven.amalgamationlwplite.R;

public class EntryPositionView extends View{
    private String mExampleString="hello"; // TODO: use a default from R.string...
    private int mExampleColor = Color.RED; // TODO: use a default from R.color...
    private float mExampleDimension = 0; // TODO: use a default from R.dimen...
    private Drawable mExampleDrawable;

    private TextPaint mTextPaint;
    /**
     * Width of mExampleString and the font's bottom extent in mTextPaint, both refreshed by
     * invalidateTextPaintAndMeasurements.
     */
    private float mTextWidth;
    private float mTextHeight;

    public EntryPositionView(Context context){
        super(context);
        init(null, 0);
    }
    public EntryPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }
    public EntryPositionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    Rect bounds=new Rect();
    private Paint paint;
    /**
     * xOffset/yOffset hold the live drag distance in pixels from the touch-down point and are zero
     * outside a drag; xOff/yOff keep the offset of the last finished drag.
     */
    public static int xOffset=0, yOffset=0;
    public static int xOff=0, yOff=0;
    private float startX, startY, baseX, baseY;
    /**
     * Boxed so that null means "not yet set"; onDraw fills them from the base point if
     * onSizeChanged has not run first.
     */
    private Float lineX,lineY;
    private Canvas drawCanvas;
    /**
     * Builds the line paint and the text paint. Attributes are read from the styled array before
     * it is recycled.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs,R.styleable.EntryPositionView,defStyle,0);
        paint=new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        mExampleString = "hello";

        mExampleColor = a.getColor(
                R.styleable.EntryPositionView_exampleColor,
                mExampleColor);
        // Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
        // values that should fall on pixel boundaries.
        mExampleDimension = a.getDimension(
                R.styleable.EntryPositionView_exampleDimension,
                mExampleDimension);

        if (a.hasValue(R.styleable.EntryPositionView_exampleDrawable)) {
            mExampleDrawable = a.getDrawable(
                    R.styleable.EntryPositionView_exampleDrawable);
            // Registers this view as the drawable's callback so the drawable can ask for a redraw.
            mExampleDrawable.setCallback(this);
        }
        a.recycle();

        // Set up a default TextPaint object
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        // Update TextPaint and text measurements from attributes
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Must run again whenever the example text, size or colour changes, since the width and height
     * are cached here.
     */
    private void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(mExampleDimension);
        mTextPaint.setColor(mExampleColor);
        mTextWidth = mTextPaint.measureText(mExampleString);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // Only the bottom metric is kept, which is the extent below the baseline, not the full
        // line height.
        mTextHeight = fontMetrics.bottom;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCanvas=canvas;
        if(lineX==null){
            lineX=EntryPositionActivity.amal.getBaseX();
            lineY=EntryPositionActivity.amal.getBaseY();
        }
        // The base is read again on every draw, so a change made by setBaseX/setBaseY on release
        // shows up on the next frame.
        baseX=EntryPositionActivity.amal.getBaseX();
        baseY=EntryPositionActivity.amal.getBaseY();
        // TODO: consider storing these as member variables to reduce
        // allocations per draw cycle.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        // Translucent white: alpha 0xaa over full red, green and blue.
        paint.setColor(0xaaffffff);
        // Measured with whatever text size the paint already has, because setTextSize(50) comes
        // after; on the first draw that is the paint's default size.
        paint.getTextBounds(EntryPositionActivity.amal.getSsb().toString(),
                0, EntryPositionActivity.amal.getSsb().toString().length(), bounds);
        paint.setTextSize(50);
        canvas.drawText("Previous entry boundaries", lineX, lineY-10,
                paint);
        // Two lines run from the old base point to the right edge and to the bottom edge, marking
        // the corner where the entry used to start.
        canvas.drawLine(lineX,lineY,getWidth(),lineY, paint);
        canvas.drawLine(lineX,lineY,lineX,getHeight(), paint);
        EntryPositionActivity.amal.update(0,0, paint);
        // Painted with the live drag offset, so the entry follows the finger while the guides stay
        // put.
        EntryPositionActivity.amal.paintWithOffset(canvas, paint, xOffset,yOffset);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            startX=event.getX();
            startY=event.getY();
            invalidate();
        }else if (event.getAction()==MotionEvent.ACTION_MOVE){
            // Example: down at (100,200) and a move to (160,170) gives xOffset 60 and yOffset -30.
            xOffset=(int)(event.getX()-startX);
            yOffset=(int)(event.getY()-startY);
            invalidate();
        }else if(event.getAction()==MotionEvent.ACTION_UP){
            // On release the offset is handed over, kept in xOff/yOff, and set back to zero so the
            // next draw does not shift the entry a second time.
            EntryPositionActivity.amal.setBaseX(xOffset);
            xOff=xOffset;
            xOffset=0;
            EntryPositionActivity.amal.setBaseY(yOffset);
            yOff=yOffset;
            yOffset=0;
            invalidate();
        }
        // Returning true for every event keeps the MOVE and UP events of the gesture coming to
        // this view.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Base = size × stored fraction, with defaults 0.15 and 0.5; for a 1080×1920 view that
        // gives (162, 960). The guide lines are then set to this fresh base.
        EntryPositionActivity.amal.setHBaseX(w*PreferenceManager
                .getDefaultSharedPreferences(getContext()).getFloat("xPercent",.15f));
        EntryPositionActivity.amal.setHBaseY(h*PreferenceManager
                .getDefaultSharedPreferences(getContext()).getFloat("yPercent", .5f));
        lineX=EntryPositionActivity.amal.getBaseX();
        lineY=EntryPositionActivity.amal.getBaseY();
    }
}
