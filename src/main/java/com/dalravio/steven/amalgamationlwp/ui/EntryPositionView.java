/*
 * A screen for dragging the item held in EntryPositionActivity.amal to a new position. Each
 * constructor loads the saved "xOff"/"yOff" ints from the default shared preferences into the
 * static xOffset/yOffset, then init builds the paints. onSizeChanged sets amal's H base from the
 * view size and fixes the guide-line anchor, and onDraw draws two guide lines from that anchor
 * before painting amal shifted by the current drag offset. onTouchEvent turns a press, move and
 * release into that offset and, on release, hands it to amal and zeroes it. The offsets are
 * static, so every instance and other classes share them.
 */
package com.dalravio.steven.amalgamationlwp.ui;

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
import com.dalravio.steven.amalgamationlwp.R;

public class EntryPositionView extends View {
    private String mExampleString = "hello"; // TODO: use a default from R.string...
    private int mExampleColor = Color.RED; // TODO: use a default from R.color...
    private float mExampleDimension = 0; // TODO: use a default from R.dimen...
    private Drawable mExampleDrawable;

    private TextPaint mTextPaint;
    private float mTextWidth;
    private float mTextHeight;

    private Paint paint;
    private Canvas canvas;

    private float baseX;
    private float baseY;

    private float startX;
    private float startY;

    //offset x and y
    public static int xOffset;
    public static int yOffset;

    /**
     * The last offset committed by a release, kept after xOffset/yOffset are zeroed so other code
     * can still read it.
     */
    public static int xOff;
    public static int yOff;
    /**
     * Boxed so null can mean the anchor has not been taken yet; onDraw fills it in if it is still
     * null.
     */
    private Float lineX;
    private Float lineY;

    Rect bounds = new Rect();

    public EntryPositionView(Context context) {
        super(context);
        xOffset = PreferenceManager.getDefaultSharedPreferences(context).getInt("xOff", 0);
        yOffset = PreferenceManager.getDefaultSharedPreferences(context).getInt("yOff", 0);

        init(null, 0);
    }

    public EntryPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        xOffset = PreferenceManager.getDefaultSharedPreferences(context).getInt("xOff", 0);
        yOffset = PreferenceManager.getDefaultSharedPreferences(context).getInt("yOff", 0);

        init(attrs, 0);
    }

    public EntryPositionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        xOffset = PreferenceManager.getDefaultSharedPreferences(context).getInt("xOff", 0);
        yOffset = PreferenceManager.getDefaultSharedPreferences(context).getInt("yOff", 0);

        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.EntryPositionView, defStyle, 0);

        //initialize brush
        paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);


        mExampleString = "hello";
        mExampleColor = a.getColor(R.styleable.EntryPositionView_exampleColor, mExampleColor);
        // Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
        // values that should fall on pixel boundaries.
        mExampleDimension = a.getDimension(R.styleable.EntryPositionView_exampleDimension, mExampleDimension);

        if (a.hasValue(R.styleable.EntryPositionView_exampleDrawable)) {
            mExampleDrawable = a.getDrawable(R.styleable.EntryPositionView_exampleDrawable);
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
     * Reapplies size and colour to mTextPaint and re-measures mExampleString; mTextHeight is the
     * font's bottom metric, the depth below the baseline, not the full line height.
     */
    private void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(mExampleDimension);
        mTextPaint.setColor(mExampleColor);
        mTextWidth = mTextPaint.measureText(mExampleString);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mTextHeight = fontMetrics.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;

        if(lineX == null){
            lineX = EntryPositionActivity.amal.getBaseX();
            lineY = EntryPositionActivity.amal.getBaseY();
        }

        // Read every frame, but the guide lines use lineX/lineY, which change only on a size
        // change.
        baseX = EntryPositionActivity.amal.getBaseX();
        baseY = EntryPositionActivity.amal.getBaseY();

        // TODO: consider storing these as member variables to reduce
        // allocations per draw cycle.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        paint.setColor(0xaaffffff);

        // The height of the first 13 characters of the word sets how far above lineY the guide
        // lines start.
        paint.getTextBounds("SESQUIPEDALITY", 0, 13, bounds);
        // Horizontal guide from the anchor to the right edge, then a vertical one from the same
        // point down to the bottom, forming a corner.
        canvas.drawLine(lineX, lineY-bounds.height(), getWidth(), lineY-bounds.height(), paint);

        canvas.drawLine(lineX, lineY-bounds.height(), lineX, getHeight(), paint);

        EntryPositionActivity.amal.update(0, 0, paint);
        // The live drag offset is passed here, so the item follows the finger before the release
        // commits it.
        EntryPositionActivity.amal.paintWithOffset(canvas, paint, xOffset, yOffset);

    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            startX = me.getX();
            startY = me.getY();

            invalidate();

        } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
            // Offset is measured from the press point: down at (100, 200) then a move to (130,
            // 180) gives (30, -20).
            xOffset = (int) (me.getX() - startX);
            yOffset = (int) (me.getY() - startY);

            invalidate();
        } else if (me.getAction() == MotionEvent.ACTION_UP) {
            // The offset goes to amal and into xOff/yOff, then is zeroed so the next frame and the
            // next drag start from no offset.
            EntryPositionActivity.amal.setBaseX(xOffset);
            xOff = xOffset;
            xOffset = 0;

            EntryPositionActivity.amal.setBaseY(yOffset);
            yOff = yOffset;
            yOffset = 0;

            invalidate();
        }
        // Returning true, ACTION_DOWN included, keeps the move and up events of the gesture coming
        // to this view.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The stored percentages place the H base: a 1080 by 1920 view with the defaults gives 162
        // and 960; the anchor is then read back from amal.
        EntryPositionActivity.amal.setHBaseX(w * PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("xPercent", .15f));
        EntryPositionActivity.amal.setHBaseY(h * PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("yPercent", .5f));

        lineX = EntryPositionActivity.amal.getBaseX();
        lineY = EntryPositionActivity.amal.getBaseY();
    }
}
