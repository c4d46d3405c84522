/*
 * Moves one word horizontally across a background while its alpha fades in and then out. Each
 * update moves x by speed and deltaTime and grows lifetime toward lifetimeHolder, then shrinks it
 * back, and that ratio becomes the alpha. When lifetime falls to zero, reset picks a new size,
 * row, speed and direction. setWord starts a separate timed fade from the current color, after
 * which the staged word replaces the old one and reset runs.
 */
package com.dalravio.steven.amalgamationlwplite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.Random;

public class BackgroundWord {
    int color;
    String newWord;
    public static Random random = new Random();
    float x;
    float xBound;
    float y;
    float yBound;
    String word;
    int baseColor;
    int size;
    float speed;
    boolean moveRight;
    float lifetime;
    float lifetimeHolder;
    int amount;
    private float multiplier;
    boolean fadeIn = true;
    boolean fadeOut = false;
    private boolean outlineOn;
    boolean changingOut = false;
    int fadeFromColor = 0;
    float fadeOutTimer = 500;


    public BackgroundWord(String word, int width, int height, int color,
                          float multiplier) {
        this.word = word;
        xBound = width;
        yBound = height;
        baseColor = color;

        this.multiplier = multiplier;

        size = random.nextInt(200) + 40;
        // y is a baseline between size and yBound minus one, which keeps the top of the text on
        // screen.
        y = random.nextInt((int) (yBound - size)) + size;
        lifetimeHolder = random.nextInt(2000) + 2000;
        lifetime = 0;
        speed = random.nextFloat() * 5 + 1;
        moveRight = true;

        // Starts just off the left edge, taking the text width as 0.8 × size per character: size
        // 100 and five letters give x = -400.
        x = 0.8f * -size * word.length();
        fadeOut = false;

        Log.d("size" + size, " x:" + x + " moveRight: " + moveRight);
    }

    public void paint(Canvas c, Paint p, float dx) {
        if (outlineOn) {
            p.setShadowLayer(3, 0, 0, Color.BLACK);
        } else {
            p.clearShadowLayer();
        }

        if (x < xBound) {
            p.setColor(color);
            p.setTextSize(size * multiplier);
            // The parallax offset grows with size: size 200 and dx 100 shift the word 90 pixels
            // left.
            c.drawText(word, x - size * 0.9f / 200 * dx, y, p);
        }
    }

    public void update(float deltaTime) {
        if (moveRight) {
            x += speed * 0.22 * deltaTime;
        } else {
            x -= speed * 0.22 * deltaTime;
        }

        if (!changingOut) {
            if (fadeOut) {
                // speed lies in 1 to 6, so lifetime changes by 2 to 12 per time unit and slower
                // words age faster; at zero, reset clears fadeOut and restarts the cycle.
                lifetime -= ((7 - speed) * 2) * deltaTime;
                if (lifetime > 0) {
                    amount = (int) ((lifetime / lifetimeHolder) * 100);
                } else {
                    reset();
                }

            } else {
                lifetime += ((7 - speed) * 2) * deltaTime;
            }

            if (lifetime < lifetimeHolder) {
                amount = (int) ((lifetime / lifetimeHolder) * 100);

            } else {
                fadeOut = true;
            }

            // amount is a 0–99 percentage used directly as the alpha byte, so alpha peaks near 99
            // of 255; lifetime 1500 of 3000 gives 50, which is alpha 0x32.
            color = (amount * 0x01000000) + (baseColor & 0x00ffffff);
        } else {
            // While changingOut, the lifetime cycle pauses and alpha drops linearly over 500 time
            // units from the color captured by setWord.
            fadeOutTimer -= deltaTime;
            if (fadeOutTimer > 0) {
                color = getColor(fadeFromColor, fadeOutTimer, 500);
            } else {
                fadeOutTimer = 500;
                changingOut = false;
                word = newWord;
                reset();
            }
        }
    }

    /**
     * Scales the alpha of defaultColor by timer/maxTimer and keeps the RGB: alpha 80 at 250 of 500
     * gives 40.
     */
    private int getColor(int defaultColor, float timer, float maxTimer) {
        int maxOpacity = (defaultColor >> 24) & 0xFF;
        int temp = (int) (maxOpacity * (timer / maxTimer));

        return (temp << 24) + (defaultColor & 0x00ffffff);
    }

    public void setOutline(boolean toggle) {
        outlineOn = toggle;
    }

    public void reset() {

        // nextInt needs a positive bound, so yBound must exceed the new size.
        size = random.nextInt(200) + 40;
        y = random.nextInt((int) (yBound - size)) + size;
        lifetimeHolder = random.nextInt(2000) + 2000;
        lifetime = 0;
        speed = random.nextFloat() * 5 + 1;
        moveRight = random.nextInt(2) == 0;

        // Leftward words start at xBound, and paint skips a word while x is at or beyond xBound.
        x = (moveRight) ? 0.8f * -size * word.length() : xBound;
        fadeOut = false;
    }

    public void setMult(float mult) {
        multiplier = mult;
    }


    public void setWord(String word) {
        fadeFromColor = color;
        changingOut = true;
        newWord = word;
    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
    }
}
