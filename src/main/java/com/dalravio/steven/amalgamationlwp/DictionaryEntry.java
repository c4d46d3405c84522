/*
 * Draws a dictionary-style card: the title word with its part of speech to the right, a dimmer
 * syllabic and pronunciation line below, and a wrapped definition under that. Setters stage text
 * in the new* fields. That text appears only after a fade run by fadeOut() or setPartOfSpeech()
 * takes vaDown to zero. The end listener then starts vaUp and sets applyPending, so the next
 * update() calls apply(). update() recomputes positions and alpha each frame and must run before
 * paint() or paintWithOffset().
 */
package com.dalravio.steven.amalgamationlwp;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

public class DictionaryEntry {
    /**
     * apply() copies the staged word, part of speech and definition into the shown fields, and it
     * rebuilds phonoSyllabic from the staged syllabic and pronunciation.
     */
    public String word, newWord, syllabic, newSyllabic, pronunciation, newPronunciation, definition, newDefinition, phonoSyllabic, newPhonoSyllabic, partOfSpeech = "";
    private float baseY, baseX;
    private float scalingFactor;
    private int solidColor = 0xffffffff, transparentColor = 0xAAFFFFFF, baseColor;
    private StaticLayout staticLayout;
    Typeface titleFont;
    Typeface bodyFont;
    float titleTextSize, bodyTextSize;
    private TextPaint tp;
    private float multiplier, maxWidth;
    private float titleX, titleY, bodyX, bodyY, subtitleX, subtitleY;
    private float pad, posX, posY;
    public float wordTimer = -1000, syllabicTimer = -1000, pronunciationTimer = -1000, definitionTimer = -1000, phonoSyllabicTimer = -1000, partOfSpeechTimer = -1000;
    public String newPartOfSpeech = "";
    private boolean fadingOut = false, remeasure, setWords = false, outlineOn;

    ValueAnimator vaDown;
    ValueAnimator vaUp;

    /**
     * Staged and shown values start equal, so isUpdated() returns true until setWord() stages a
     * different word.
     */
    public DictionaryEntry(String word, String syllabic, String pronounciation, String definition, String partOfSpeech, int baseX, int baseY, float scalingFactor, Typeface titleFont, Typeface bodyFont, float titleTextSize, float bodyTextSize, int baseColor, float multiplier, float maxWidth) {
        this.word = word; newWord = word;
        this.syllabic = syllabic; newSyllabic = syllabic;
        this.pronunciation = pronounciation; newPronunciation = pronounciation;
        this.definition = definition; newDefinition = definition;
        this.phonoSyllabic = syllabic + "   " + pronounciation; newPhonoSyllabic = syllabic + "   " + pronounciation;
        this.partOfSpeech = partOfSpeech; newPartOfSpeech = partOfSpeech;
        this.scalingFactor = scalingFactor;
        this.baseX = baseX;
        this.baseY = baseY;
        this.titleTextSize = titleTextSize;
        this.bodyTextSize = bodyTextSize;
        this.titleFont = titleFont;
        this.bodyFont = bodyFont;
        this.baseColor = baseColor;
        solidColor = baseColor;
        // Subtracting 0x56000000 from the bare RGB wraps in int arithmetic to alpha 0xAA, so white
        // gives 0xAAFFFFFF.
        transparentColor = (baseColor & 0xFFFFFF) - 0x56000000;
        this.multiplier = multiplier;
        this.maxWidth = maxWidth;
        tp = new TextPaint();
        TextPaint p = new TextPaint();
        p.setTextSize(bodyTextSize * multiplier);
        p.setTextAlign(Paint.Align.LEFT);
        p.setAntiAlias(true);
        p.setColor(0xffffffff);
        p.setTypeface(bodyFont);
        tp.set(p);
        // A rough title width that places the part of speech until a remeasure or apply() stores a
        // measured width.
        pad = word.length() * titleTextSize * scalingFactor * 1.1f;

        vaDown = ValueAnimator.ofInt(255, 0);
        vaUp = ValueAnimator.ofInt(0, 255);

        vaDown.setDuration(1000);
        vaUp.setDuration(1000);

        // When the fade-down ends, applyPending makes the next update() swap in the staged text.
        // vaUp starts fading back in at once.
        vaDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                applyPending = true;
                vaUp.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Wraps the definition to maxWidth, truncated to whole pixels, using the body paint tp.
        staticLayout = new StaticLayout(definition, tp, (int) maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
    }

    public float getBaseY(){
        return baseY;
    }

    public float getBaseX(){
        return baseX;
    }

    /**
     * Sets only a flag, and pad is measured in the new font on the next update().
     */
    public void setTitleFont(Typeface font){
        remeasure = true;
        titleFont = font;
    }

    public void setBodyFont(Typeface font){
        bodyFont = font;
        tp.setTypeface(bodyFont);
        // Rebuilds the layout so its line breaks are measured in the new font.
        staticLayout = new StaticLayout(definition, tp, (int) maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
    }

    boolean applyPending = false;

    public void update(float deltaTime, float dx, Paint p){

        if (remeasure){
            p.setTypeface(titleFont);
            p.setTextSize(titleTextSize * multiplier);
            pad = p.measureText(word);
            remeasure = false;
        }

        titleX = baseX + dx;
        p.setTextSize(titleTextSize * multiplier);
        // The part of speech sits one title width (pad) plus the scaled pad40 offset right of the
        // title, and every x follows baseX plus the parallax dx.
        posX = baseX + pad + dx + AmalgamationWallpaperService.pad40 * multiplier;
        subtitleX = baseX + AmalgamationWallpaperService.pad20 * multiplier + dx;
        subtitleY = baseY + AmalgamationWallpaperService.pad40 * multiplier;
        bodyX = baseX + dx;
        bodyY = baseY + AmalgamationWallpaperService.pad50 * multiplier;

        // Runs once after vaDown ends, with p already set to the title size just above.
        if (applyPending){
            apply(p);
            applyPending = false;
        }

        // Alpha scales with the animated value: 128 turns alpha 0xFF into 128 and the subtitle's
        // 0xAA into 85. With no animator running, full colors are restored, so setBaseColor()
        // shows on the next update().
        if (vaDown.isRunning()) {
            setWords = true;
            solidColor = getColor(baseColor, (int) vaDown.getAnimatedValue());
            transparentColor = getColor((baseColor & 0xFFFFFF) - 0x56000000, (int) vaDown.getAnimatedValue());
        } else if (vaUp.isRunning()){
            solidColor = getColor(baseColor, (int) vaUp.getAnimatedValue());
            transparentColor = getColor((baseColor & 0xFFFFFF) - 0x56000000, (int) vaUp.getAnimatedValue());
        } else {
            solidColor = baseColor;
            transparentColor = (baseColor & 0xFFFFFF) - 0x56000000;
        }
    }

    int temp;
    float scaledPercent;
    int maxOpacity;

    /**
     * The canvas stays translated to the body origin, so later drawing on it is offset unless the
     * caller restores it.
     */
    public void paint(Canvas c, Paint p){
            p.setTypeface(titleFont);
            p.setTextSize(titleTextSize * multiplier);
            p.setColor(solidColor);
            c.drawText(word, titleX, baseY, p);
            p.setTypeface(bodyFont);
            p.setTextSize(bodyTextSize * multiplier);
            c.drawText(partOfSpeech, posX, baseY, p);
            p.setColor(transparentColor);
            p.setTextSize(bodyTextSize * multiplier);
            c.drawText(phonoSyllabic, subtitleX, subtitleY, p);
            p.setColor(solidColor);
            // The definition layout draws with tp, so its color is set there.
            tp.setColor(solidColor);
            c.translate(bodyX, bodyY);
            staticLayout.draw(c);
    }

    public void apply(Paint p){
        word = newWord;
        // This measures in the title font, at the title text size that update() left on p.
        p.setTypeface(titleFont);
        pad = p.measureText(word);
        partOfSpeech = newPartOfSpeech;
        definition = newDefinition;
        // A width given to setMaxWidth() takes effect here.
        staticLayout = new StaticLayout(definition, tp, (int) maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        phonoSyllabic = newSyllabic + "  " + newPronunciation;
        setWords = false;
        Log.d("WordOfTheDayAsyncTask", "Changing");
    }

    /**
     * Draws as paint() does, with every position, body translation included, shifted by (x, y).
     */
    public void paintWithOffset(Canvas c, Paint p, int x, int y){
        Log.d("drawing", "" + baseX);

            p.setTypeface(titleFont);
            p.setTextSize(titleTextSize * multiplier);
            p.setColor(solidColor);
            c.drawText(word, titleX + x, baseY + y, p);
            p.setTypeface(bodyFont);
            p.setTextSize(bodyTextSize * multiplier);
            c.drawText(partOfSpeech, posX + x, baseY + y, p);
            p.setColor(transparentColor);
            p.setTextSize(bodyTextSize * multiplier);
            c.drawText(phonoSyllabic, subtitleX + x, subtitleY + y, p);
            p.setColor(solidColor);
            tp.setColor(solidColor);
            c.translate(bodyX + x, bodyY + y);
            staticLayout.draw(c);
    }

    public void setWord(String word){
        // Stages the word only, and it appears after the next fade completes.
        wordTimer = 1000;
        newWord = word;
    }

    public void setDefinition(String definition){
        definitionTimer = 1000;
        newDefinition = definition;
    }

    /**
     * Starts the fade whose end applies all staged values, so values staged after it ends wait for
     * the next fade.
     */
    public void setPartOfSpeech(String partOfSpeech){
        setWords = false;
        partOfSpeechTimer = 200;
        newPartOfSpeech = partOfSpeech;
        fadeOut();
    }

    public void setPronunciation(String pronunciation){
        pronunciationTimer = 1000;
        newPronunciation = pronunciation;
    }

    public void setSyllabic(String syllabic){
        syllabicTimer = 1000;
        newSyllabic = syllabic;
    }

    public void setBaseX(float x){
        // Adds to baseX, while setHBaseX assigns it outright.
        baseX += x;
    }

    public void setBaseY(float y){
        baseY += y;
    }

    public void setHBaseX(float x){
        baseX = x;
    }

    public void setHBaseY(float y){
        baseY = y;
    }

    /**
     * The shadow goes only on tp, so only the definition body is outlined.
     */
    public void setOutline(boolean toggle){
        outlineOn = toggle;
        if (outlineOn) {
            tp.setShadowLayer(3, 0.0f, 0.0f, Color.BLACK);
        }else{
            tp.clearShadowLayer();
        }
    }

    private int getColor(int defaultColor, int timer){
        return (((int) (timer / 255.0 * ((defaultColor >> 24) & 0xff))) << 24) + (defaultColor & 0x00ffffff);
    }

    public void fadeOut(){
        fadingOut = true;
        vaDown.start();
    }

    public void setMaxWidth(float maxWidth){
        this.maxWidth = maxWidth;
    }

    public void setMult(float mult){
        multiplier = mult;
        // The body size follows the multiplier, so the definition is laid out again at the new
        // size.
        tp.setTextSize(bodyTextSize * multiplier);
        staticLayout = new StaticLayout(definition, tp, (int) maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
    }

    public void setBaseColor(int baseColor){this.baseColor = baseColor;}

    public boolean isUpdated(){
        return newWord.equals(word);
    }

    public String getEntry(){
        // Joins the shown fields into one '@'-separated line, ending with the current time in
        // milliseconds and a newline.
        return word + "@" + definition + "@" + phonoSyllabic + "@" + partOfSpeech + "@" + System.currentTimeMillis() + "\n";
    }
}
