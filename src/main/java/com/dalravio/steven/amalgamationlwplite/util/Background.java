/*
 * Paints a wallpaper background, either one flat colour or a tiled pattern tinted by multiplying
 * with that colour. The tinted tiles are drawn once into an offscreen bitmap that is 200 px wider
 * than the screen; draw copies it to the canvas, shifted for parallax. fadeToColor starts an
 * animator, and each update() call during the fade re-tints the tiles and redraws the bitmap.
 * setPatterned must have run before update() is called during a fade, since it creates the
 * drawable and canvas that update() uses.
 */
package com.dalravio.steven.amalgamationlwplite.util;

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
     * Any type other than PATTERENED, including unknown values, is drawn as a flat colour.
     */
    public static final int FLAT = 0;
    public static final int PATTERENED = 1;

    private int type = FLAT;
    private Context context;
    private Integer color;
    private Bitmap pattern;
    private String patternFileName;
    private boolean isParallax;
    /**
     * Offscreen tile image in RGB_565, which has no alpha channel.
     */
    private Bitmap background;
    private Rect srcRect;
    private Rect destRect;
    private int screenHeight;
    private int screenWidth;
    View mBackground;

    private float dx;

    ValueAnimator anim;
    private boolean changingColors;

    BitmapDrawable patternD;
    Canvas temp;

    /**
     *
     * @param type number representing type of background, use the correct FLAT FINAL, ie Background.FLAT, Background.PATTERENED, etc..
     * @param screenWidth int screen width, in pixels
     * @param screenHeight int screen height, in pixels as well
     * @param color color to paint the background with
     * @param pattern bitmap can be used to set pattern, used with pattern type
     * @param isParallax boolean, set true for parallax in scrolling
     */
    public Background(Context context, int type, int screenWidth, int screenHeight,@Nullable Integer color, @Nullable Bitmap pattern,Boolean isParallax){
        this.type=type;
        this.screenHeight=screenHeight;
        this.screenWidth=screenWidth;
        this.color=color;
        this.pattern=pattern;
        this.isParallax=isParallax;
        this.srcRect=new Rect(100,0,screenWidth,screenHeight);
        this.destRect=new Rect(0,0,screenWidth,screenHeight);
        // The extra 200 px of width leaves room for the bitmap to slide sideways under parallax.
        background=Bitmap.createBitmap(screenWidth+200,screenHeight, Bitmap.Config.RGB_565);
        if(type==PATTERENED)
            setPatterned(pattern, color);
    }

    public void setPatterned(Bitmap pattern, int color_bg_chosen) {
        // -1 keeps the current colour. Opaque white has the int value -1, so it is treated as
        // "keep" here.
        color = color_bg_chosen==-1 ? color : color_bg_chosen;
        this.pattern =pattern;
        background = Bitmap.createBitmap(screenWidth + 200, screenHeight, Bitmap.Config.RGB_565);
        // temp draws into this bitmap; it is kept so update() can redraw the tiles into the same
        // bitmap during a fade.
        temp = new Canvas(background);
        patternD = new BitmapDrawable(pattern);
        patternD.setBounds(0, 0, screenWidth + 200, screenHeight);
        patternD.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // MULTIPLY tints the tiles: white areas take on the colour and black areas stay black.
        patternD.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        patternD.draw(temp);
    }
    public void fadeToColor(int newColor){
        // A fade still running stops where it is, so its end can't cut this one short.
        if(anim!=null) anim.cancel();
        // The flag must be set after cancel(), because the cancelled animator's callbacks clear
        // it. Example of the alpha step: 0x80336699 masks to 0x00336699, and subtracting
        // 0x01000000 gives 0xFF336699.
        changingColors=true;
        // Both endpoints are forced to full opacity
        anim= ValueAnimator.ofObject(new ArgbEvaluator(),(color & 0x00ffffff)-0x01000000,
                (newColor & 0x00ffffff)-0x01000000);
        anim.setDuration(2500);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                changingColors=false;
                // Both end and cancel store the last animated value, so an interrupted fade leaves
                // the colour where it stopped.
                color=(Integer)anim.getAnimatedValue();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                changingColors=false;
                color=(Integer)anim.getAnimatedValue();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Only the bitmap is replaced; temp still draws into the earlier one until setPatterned runs
     * again.
     */
    public void resetBackground() {
        background=Bitmap.createBitmap(screenWidth + 200, screenHeight, Bitmap.Config.RGB_565);
    }

    public void setParallaxEnabled(boolean isEnabled) {
        isParallax=isEnabled;
    }

    public void setType(int type){
        this.type=type;
    }

    /**
     * Stores the sizes only; the bitmap takes the new size on the next setPatterned or
     * resetBackground.
     */
    public void setBounds(int screenWidth, int screenHeight){
        this.screenHeight=screenHeight;
        this.screenWidth=screenWidth;
    }

    /**
     * While a fade runs, this reads the current animated colour, re-tints the tiles and redraws
     * them into the bitmap. dx is stored for draw's parallax shift.
     */
    public void update(float dx){
        if(changingColors) {
            color=(Integer)anim.getAnimatedValue();
            patternD.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            patternD.draw(temp);
        }
        this.dx=dx;
    }
    public void draw(Canvas canvas, Paint paint){
        switch(type){
            case FLAT:
                canvas.drawColor(color);
                break;
            case PATTERENED:
                // Colour 0 is fully transparent, so drawColor leaves the canvas unchanged instead
                // of drawing the pattern.
                if(color==0x00000000){
                    canvas.drawColor(color);
                    break;
                }
                if(isParallax){
                    canvas.save();
                    // The scroll offset moves the bitmap at 0.4 of its value; for example, dx =
                    // -200 shifts it 80 px left.
                    canvas.translate(dx*.4f,0);//TODO multiply by user set parallax ratio
                    canvas.drawBitmap(background,0,0,null);
                    canvas.restore();
                }
                else
                    canvas.drawBitmap(background,0,0,null);
                break;
            default:
                canvas.drawColor(color);
                break;
        }

    }
}
