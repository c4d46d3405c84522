/*
 * Paints a wallpaper background either as a flat colour fill or as a tiled pattern pre-rendered
 * into an offscreen bitmap 200 px wider than the screen. setPatterned tints the tiled pattern by
 * multiplying it with the colour and draws it into that bitmap. fadeToColor runs a 2.5 second
 * colour animation, and update, called each frame, pulls the animated colour, re-renders the
 * pattern and stores the scroll offset. draw then fills or copies the bitmap, shifted by 0.4 × dx
 * when parallax is on. setPatterned must have run before update during a fade, since update uses
 * its drawable and canvas.
 */
package com.dalravio.steven.amalgamationlwp.util;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.view.View;

public class Background {
    /**
     * Type codes for draw; any other value is drawn like FLAT.
     */
    public static final int FLAT = 0;
    public static final int PATTERENED = 1;

    private int type = FLAT;

    private int screenWidth;
    private int screenHeight;

    /**
     * Null is allowed here, but draw and fadeToColor unbox it, so it must be set before either
     * runs.
     */
    private Integer color;
    private Bitmap pattern;
    private boolean isParallax;
    private String patternFileName;

    private float dx;

    ValueAnimator anim;
    private boolean changingColors;

    private Rect srcRect;
    private Rect destRect;

    private Bitmap background;

    private Context context;


    public Background(Context context, int type, int screenWidth, int screenHeight, @Nullable Integer color, @Nullable Bitmap pattern, Boolean isParallax) {
        this.type = type;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.color = color;
        this.pattern = pattern;
        this.isParallax = isParallax;

        srcRect = new Rect(100, 0, screenWidth, screenHeight);
        destRect = new Rect(0, 0, screenWidth, screenHeight);

        // 200 px wider than the screen, matching the tile bounds; RGB_565 stores no alpha.
        background = Bitmap.createBitmap(screenWidth + 200, screenHeight, Bitmap.Config.RGB_565);

        if(type == PATTERENED){
            setPatterned(pattern, color);
        }
    }

    public void setPatterned(Bitmap pattern, int color_bg_chosen) {

        // -1 means keep the current colour, so opaque white (also -1 as an int) can't be chosen
        // through this argument.
        color = (color_bg_chosen == (-1)) ? color : color_bg_chosen;

        this.pattern = pattern;
        // A new bitmap and canvas on every call; update later redraws into this same canvas with
        // this same drawable.
        background = Bitmap.createBitmap(screenWidth + 200, screenHeight, Bitmap.Config.RGB_565);
        temp = new Canvas(background);

        patternD = new BitmapDrawable(pattern);
        patternD.setBounds(0, 0, screenWidth + 200, screenHeight);
        patternD.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        // MULTIPLY tints the pattern: white parts take the colour, black parts stay black.
        patternD.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        patternD.draw(temp);
    }

    Canvas temp;
    BitmapDrawable patternD;
    Rect newBounds;
    View mBackground;

    public void fadeToColor(int newColor){
        // A fade still running stops where it is, so its end can't cut this one short.
        if (anim != null) anim.cancel();
        changingColors = true;

        // Both ends of the fade are fully opaque
        anim = ValueAnimator.ofObject(new ArgbEvaluator(), 0xff000000 | (color & 0x00ffffff), 0xff000000 | (newColor & 0x00ffffff));

        //Make the fade 2.5 seconds
        anim.setDuration(2500);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                changingColors = false;
                color = (Integer)anim.getAnimatedValue();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                changingColors = false;
                color = (Integer)anim.getAnimatedValue();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anim.start();
    }

    /**
     * Replaces the bitmap with a blank one at the current size; the pattern shows again only after
     * setPatterned draws into it.
     */
    public void resetBackground(){
        background = Bitmap.createBitmap(screenWidth + 200, screenHeight, Bitmap.Config.RGB_565);
    }

    public void setParallaxEnabled(boolean isEnabled){
        isParallax = isEnabled;
    }

    public void setType(int type){
        this.type = type;
    }

    /**
     * Only stores the sizes; the bitmap takes them on the next setPatterned or resetBackground.
     */
    public void setBounds(int screenWidth, int screenHeight){
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    public void update(float dx){
        //Need to animate fading if animation exists
        if(changingColors){
            color = (Integer)anim.getAnimatedValue();
            patternD.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            patternD.draw(temp);
        }

        this.dx = dx;
    }

    public void draw(Canvas canvas, Paint paint){
        switch(type){
            case FLAT:
                //Flat colors don't have a special draw, so just fill with the flat color
                canvas.drawColor(color);
                break;
            case PATTERENED:
                // A colour of 0 skips the pattern bitmap and draws the colour instead.
                if(color == 0){
                    canvas.drawColor(color);
                    break;
                }

                if(isParallax){
                    //Simple parallax
                    canvas.save();
                    // The bitmap moves at 0.4 of the scroll offset: dx of -300 shifts it 120 px
                    // left.
                    canvas.translate(0.4f*dx, 0);
                    canvas.drawBitmap(background, 0, 0, null);
                    canvas.restore();
                } else {
                    //No parallax
                    canvas.drawBitmap(background, 0, 0, null);
                }

                break;
            default:
                canvas.drawColor(color);
                break;
        }
    }



}
