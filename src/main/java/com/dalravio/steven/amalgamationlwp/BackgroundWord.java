/*
 * Animates one translucent word that drifts sideways across the wallpaper and fades in and then
 * out over a random lifetime. Each frame, update() moves the word and recomputes its color, and
 * paint() draws it with a parallax shift. When a fade-out ends, reset() picks a new random size,
 * row, speed, lifetime and direction. setWord() runs a separate 500-unit fade from the current
 * color, then swaps in the new word and restarts the cycle.
 */
package com.dalravio.steven.amalgamationlwp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.Random;

public class BackgroundWord {
    String word;
    float x;
    float y;
    float lifetime;
    float lifetimeHolder;
    int size;
    float speed;
    boolean moveRight;
    int amount;
    int color;
    float xBound;
    float yBound;
    int baseColor;
    String newWord;
    private boolean outlineOn;
    private float multiplier;

    boolean fadeIn = true;
    boolean fadeOut = false;
    boolean changingOut = false;
    int fadeFromColor = 0;
    float fadeOutTimer = 500;

    public static Random random = new Random();

    /**
     * Size falls in 40..239 and y in [size, yBound), so yBound must exceed size. x starts left of
     * the screen by an estimated text width of 0.8 × size per character, so the word slides in.
     */
    public BackgroundWord(String word, int xBound, int yBound, int baseColor, float multiplier){
        this.word = word;
        this.xBound = xBound;
        this.yBound = yBound;
        this.baseColor = baseColor;
        this.multiplier = multiplier;
        size = random.nextInt(200) + 40;
        y = random.nextInt(yBound - size) + size;
        lifetimeHolder = random.nextInt(2000) + 2000;
        lifetime = 0;
        speed = random.nextFloat() * 5 + 1;
        moveRight = true;
        x = -size*0.8f* word.length();
        fadeOut = false;
        Log.d("size" + size, " x:" + x + " moveRight: " + moveRight);
    }

    /**
     * Larger words shift further for the same dx, which gives depth: size 200 and dx 100 move the
     * word 90 pixels left.
     */
    public void paint(Canvas c, Paint p, float dx){
        if (outlineOn) {
            p.setShadowLayer(3, 0.0f, 0.0f, Color.BLACK);
        }else{
            p.clearShadowLayer();
        }
        if (x < xBound) {
            p.setColor(color);
            p.setTextSize(size * multiplier);
            c.drawText(word, x - (0.9f * size / 200 * dx), y, p);
        }
    }

    public void update(float deltaTime){
        if (moveRight){
            x += speed * 0.22 * deltaTime;
        }else{
            x -= speed * 0.22 * deltaTime;
        }
        // Lifetime grows at (7 - speed) × 2 per time unit, so slow words fade faster than fast
        // ones. Alpha is lifetime / lifetimeHolder × 175, so 1000 of 2000 gives 87. Reaching
        // lifetimeHolder switches to fading out, and dropping to zero calls reset().
        if (!changingOut) {
            if (fadeOut) {
                lifetime -= (7 - speed) * 2 * deltaTime;
                if (lifetime > 0) {
                    amount = (int) (lifetime / lifetimeHolder * 175);
                } else {
                    reset();
                }
            } else {
                lifetime += (7 - speed) * 2 * deltaTime;
            }
            if (lifetime < lifetimeHolder) {
                amount = (int) (lifetime / lifetimeHolder * 175);
            } else {
                fadeOut = true;
            }
            // Multiplying by 0x1000000 puts amount into the alpha byte above the base color's RGB.
            color = (amount * 0x1000000) + (baseColor & 0xFFFFFF);
        }else{
            fadeOutTimer -= deltaTime;
            if (fadeOutTimer > 0) {
                color = getColor(fadeFromColor, fadeOutTimer, 500);
            } else {
                fadeOutTimer=500;
                changingOut = false;
                word = newWord;
                reset();
            }
        }
    }

    /**
     * Scales the alpha of defaultColor by timer / maxTimer: alpha 175 at timer 250 of 500 gives
     * 87.
     */
    private int getColor(int defaultColor, float timer, float maxTimer){
        int maxOpacity = (defaultColor >> 24) & 0xff;
        int temp = (int) (maxOpacity * (timer / maxTimer));
        return (temp << 24) + (defaultColor & 0x00ffffff);
    }

    public void setOutline(boolean toggle){
        outlineOn = toggle;
    }

    public void reset(){
        // nextInt throws unless yBound - size is positive. Keeping y at least the new size leaves
        // room above the baseline for the glyphs.
        size = random.nextInt(200) + 40;
        y = random.nextInt((int) (yBound - size)) + size;
        lifetimeHolder = random.nextInt(2000) + 2000;
        lifetime = 0;
        speed = random.nextFloat() * 5 + 1;
        moveRight = random.nextInt(2) == 0;
        // Words moving left start at the right edge.
        x = moveRight ? -size*0.8f*word.length():xBound;
        fadeOut = false;
    }

    public void setMult(float mult){
        this.multiplier = mult;
    }

    public void setWord(String word){
        // Captures the current color so the fade starts from the word's present brightness.
        fadeFromColor = color;
        changingOut = true;
        newWord = word;
    }

    public void setBaseColor(int baseColor){this.baseColor = baseColor;}
}
