/*
 * Draws a dictionary entry as one styled StaticLayout at a base position: the word, its part of
 * speech, its syllables with pronunciation, and its definition. Content changes fade between
 * values. Setters store values in the new* fields, and setPartOfSpeech calls fadeOut, which runs
 * vaDown from 255 to 0 over 1000 ms. When vaDown ends, its listener sets applyPending and starts
 * vaUp. The next update then calls apply, which copies the staged values and rebuilds the layout,
 * so staged values appear only when a fade started through setPartOfSpeech finishes. update also
 * works out solidColor from whichever animator is running and the dx-shifted x that paint uses.
 */
package com.dalravio.steven.amalgamationlwplite;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.dalravio.steven.amalgamationlwplite.util.CustomTypefaceSpan;

public class DictionaryEntry {
    public String word;
    public String newWord;
    private int solidColor = 0xFFFFFFFF;
    private int transparentColor = 0xAAFFFFFF;
    public String definition;
    public String newDefinition;
    public String phonoSyllabic;
    public String newPhonoSyllabic;
    public String partOfSpeech = "";
    public String newPartOfSpeech = "";
    private boolean fadingOut = false;
    private boolean setWords = false;

    /**
     * The StaticLayout is built with tp, so the color, typeface, size and shadow of tp decide how
     * the entry is drawn.
     */
    private TextPaint tp = new TextPaint();
    private int alignment = 1;
    private Layout.Alignment alignObject = Layout.Alignment.ALIGN_NORMAL;
    int maxOpacity;
    float scaledPercent;
    int temp;
    boolean applyPending = false;

    private SpannableString mText;

    private StaticLayout staticLayout;

    boolean addLeftSpacer = false;
    boolean addRightSpacer = false;

    private boolean outlineOn;
    private boolean remeasure;

    private float baseX;
    private float baseY;
    private float shiftedX;
    public String syllabic;
    public String newSyllabic;
    public String pronunciation;
    public String newPronunciation;

    private TextPaint p;
    float titleTextSize;
    float bodyTextSize;
    private float multiplier;
    float maxWidth;
    private float scalingFactor;
    private float pad;
    ValueAnimator vaDown;
    ValueAnimator vaUp;

    Typeface titleFont;
    Typeface bodyFont;

    private int baseColor;

    private SpannableStringBuilder ssb;

    public DictionaryEntry(String word, String syllabic,
                           String pronounciation, String definition,
                           String partOfSpeech, int baseX, int baseY,
                           float scalingFactor, Typeface titleFont,
                           Typeface bodyFont, float titleTextSize,
                           float bodyTextSize, int baseColor,
                           float multiplier, float maxWidth, int alignment) {

        this.word = word;
        newWord = word;
        this.syllabic = syllabic;
        newSyllabic = syllabic;
        this.pronunciation = pronounciation;
        newPronunciation = pronounciation;
        this.definition = definition;
        newDefinition = definition;
        this.phonoSyllabic = syllabic + "   " + pronounciation;
        newPhonoSyllabic = syllabic + "   " + pronounciation;
        this.partOfSpeech = partOfSpeech;
        newPartOfSpeech = partOfSpeech;
        this.scalingFactor = scalingFactor;
        this.baseX = baseX;
        this.baseY = baseY;
        shiftedX = baseX;
        this.titleTextSize = titleTextSize;
        this.bodyTextSize = bodyTextSize;
        this.titleFont = titleFont;
        this.bodyFont = bodyFont;
        this.baseColor = baseColor;
        solidColor = baseColor;
        // Same RGB as baseColor, with the alpha set to 0xAA.
        transparentColor = (0x00FFFFFF & baseColor) + 0xAA000000;
        this.multiplier = multiplier;
        this.maxWidth = maxWidth;

        p = new TextPaint();
        p.setTextSize(bodyTextSize * multiplier);
        p.setAntiAlias(true);
        p.setColor(0xFFFFFFFF);
        p.setTypeface(bodyFont);

        // The alignment chooses the spacers and layout alignment that resetSpannable reads, so it
        // has to run before the first build.
        setAlignment(alignment);

        tp.set(p);

        // A first guess at the title width; update and apply replace it with a measured width.
        pad = word.length() * titleTextSize * scalingFactor * 1.1f;

        vaDown = ValueAnimator.ofInt(255, 0);
        vaUp = ValueAnimator.ofInt(0, 255);

        vaDown.setDuration(1000);
        vaUp.setDuration(1000);

        vaDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // apply needs the caller's Paint to measure the word, so the change waits for the
                // next update instead of being applied here.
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

        resetSpannable();

    }

    public float getBaseY() {
        return baseY;
    }

    public float getBaseX() {
        return baseX;
    }

    public SpannableStringBuilder getSsb() {
        return ssb;
    }

    public void setTitleFont(Typeface typeface) {
        remeasure = true;
        titleFont = typeface;
    }

    public void setBodyFont(Typeface typeface) {
        bodyFont = typeface;
        tp.setTypeface(bodyFont);
    }

    /**
     * 1 is normal, 2 is centered and 3 is opposite; any other value changes only the stored
     * number. The new alignment shows once resetSpannable rebuilds the layout.
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;

        switch (alignment) {
            case 1:
                alignObject = Layout.Alignment.ALIGN_NORMAL;
                addLeftSpacer = true;
                addRightSpacer = false;
                break;
            case 2:
                alignObject = Layout.Alignment.ALIGN_CENTER;
                addLeftSpacer = false;
                addRightSpacer = false;
                break;
            case 3:
                alignObject = Layout.Alignment.ALIGN_OPPOSITE;
                addLeftSpacer = false;
                addRightSpacer = true;
                break;
        }
    }

    /**
     * Builds the word at 1.4× in the title font, then the part of speech on the same line and the
     * syllable and pronunciation line at 0.9×, then the definition at body size. Sizes are
     * relative to the size of tp: body 20 with multiplier 1 gives a 28-pixel word and an 18-pixel
     * pronunciation line.
     */
    public void resetSpannable() {

        ssb = new SpannableStringBuilder();

        // ssb.length() is read after append returns, so the span covers exactly the word.
        ssb.append(word)
                .setSpan(new RelativeSizeSpan(1.40f), 0, ssb.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new CustomTypefaceSpan("", titleFont), 0,
                ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start;
        start = ssb.length();

        ssb.append("  ")
                .append(partOfSpeech).append("\n");

        // The spacers indent the second line for left alignment or pad its end for opposite
        // alignment.
        ssb.append((addLeftSpacer) ? "   " : "")
                .append(phonoSyllabic)
                .append((addRightSpacer) ? "    " : "").append("\n");

        ssb.setSpan(new RelativeSizeSpan(0.9f),
                start,
                ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(definition);

        String temp = ssb.toString();

        // Shrink everything from the attribution marker to the end
        if (temp.contains("➥")) {
            // indexOf on toString gives the same offset as in ssb, since the string holds the same
            // characters.
            int attrSt = temp.indexOf("➥");
            int attrEnd = ssb.length();
            ssb.setSpan(new RelativeSizeSpan(0.65f), attrSt, attrEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Line breaks are fixed here from maxWidth and the current size of tp, so later width,
        // size or font changes need another resetSpannable.
        staticLayout = new StaticLayout(ssb, tp, (int) maxWidth,
                alignObject, 1, 0, true);
    }

    public void update(float deltaTime, float dx, Paint p) {
        // After setTitleFont, the word width is measured again in the new title font at title
        // size.
        if (remeasure) {
            p.setTypeface(titleFont);
            p.setTextSize(titleTextSize * multiplier);

            pad = p.measureText(word);
            remeasure = false;
        }

        // dx shifts the drawn position horizontally without changing baseX.
        shiftedX = baseX + dx;

        // Leaves p at title size, so apply below measures the word at that size.
        p.setTextSize(titleTextSize * multiplier);

        if (applyPending) {
            apply(p);
            applyPending = false;
        }

        // ofInt animators give Integer values; each running phase scales the base alpha by
        // value/255, and when neither animator runs the full base color returns.
        if (vaDown.isRunning()) {
            setWords = true;
            solidColor = getColor(baseColor, (int) vaDown.getAnimatedValue());
            transparentColor = getColor((baseColor & 0x00FFFFFF) + 0xAA000000,
                    (int) vaDown.getAnimatedValue());
        } else if (vaUp.isRunning()) {
            solidColor = getColor(baseColor, (int) vaUp.getAnimatedValue());
            transparentColor = getColor((baseColor & 0x00FFFFFF) + 0xAA000000,
                    (int) vaUp.getAnimatedValue());
        } else {
            solidColor = baseColor;
            transparentColor = (baseColor & 0x00FFFFFF) + 0xAA000000;
        }

    }

    public void paint(Canvas c, Paint p) {
        // Setting the color of tp here recolors the layout, since the layout draws with tp.
        tp.setColor(solidColor);

        // The translation is not undone, so the caller's canvas stays shifted after drawing.
        c.translate(shiftedX, baseY);

        staticLayout.draw(c);

    }

    public void apply(Paint p) {
        word = newWord;
        // Measures with whatever size and typeface p carries; update sets title size before
        // calling this.
        pad = p.measureText(word);
        partOfSpeech = newPartOfSpeech;
        definition = newDefinition;
        // Rebuilds the second line from the staged syllables and pronunciation, joined by two
        // spaces.
        phonoSyllabic = newSyllabic + "  " + newPronunciation;
        setWords = false;
        Log.d("WordOfTheDayAsyncTask", "Changing");
        resetSpannable();
    }

    /**
     * Draws at baseX and baseY plus the given offset and ignores dx; it also leaves p set to the
     * title font, title size and current color, and leaves the canvas translated.
     */
    public void paintWithOffset(Canvas c, Paint p, int x, int y) {

        p.setTypeface(titleFont);
        p.setTextSize(titleTextSize * multiplier);
        p.setColor(solidColor);

        tp.setColor(solidColor);

        c.translate(baseX + x, baseY + y);

        staticLayout.draw(c);

    }

    public void setWord(String word) {
        newWord = word;
    }

    public void setDefinition(String definition) {
        newDefinition = definition;
    }

    public void setPartOfSpeech(String partOfSpeech) {
        // Staging the part of speech starts the fade, so this call triggers the whole pending
        // change.
        setWords = false;
        newPartOfSpeech = partOfSpeech;
        fadeOut();
    }

    public void setPronunciation(String pronunciation) {
        newPronunciation = pronunciation;
    }

    public void setSyllabic(String syllabic) {
        newSyllabic = syllabic;
    }

    /**
     * Adds a delta to the base position, while the setH variants set the position outright.
     */
    public void setBaseX(float change) {
        baseX += change;
    }

    public void setBaseY(float change) {
        baseY += change;
    }

    public void setHBaseX(float x) {
        baseX = x;
    }

    public void setHBaseY(float y) {
        baseY = y;
    }

    /**
     * One '@'-separated record ending in a newline, stamped with the current time in milliseconds.
     */
    public String getEntry() {
        return word + "@" + definition + "@" + phonoSyllabic + "@" +
                partOfSpeech + "@" + System.currentTimeMillis() + "\n";
    }

    public void setOutline(boolean toggle) {
        outlineOn = toggle;

        if (outlineOn) {
            // The shadow is set on tp, so it outlines every draw of the layout.
            tp.setShadowLayer(3, 0, 0, Color.BLACK);
        } else {
            tp.clearShadowLayer();
        }
    }

    /**
     * Scales the alpha of defaultColor by timer/255 and keeps the RGB: alpha 0xAA at timer 128
     * gives 85.
     */
    private int getColor(int defaultColor, int timer) {
        int maxOpacity = (defaultColor >> 24) & 0xFF;
        double percent = timer / 255.0;
        int temp = (int) (percent * maxOpacity);

        return (temp << 24) + (defaultColor & 0x00ffffff);
    }

    public void fadeOut() {
        fadingOut = true;
        vaDown.start();
    }

    /**
     * True when no staged word is waiting, that is, when newWord matches the displayed word.
     */
    public boolean isUpdated() {
        return newWord.equals(word);
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Updates the body size in tp, but the layout keeps its old line breaks until it is rebuilt.
     */
    public void setMult(float mult) {
        multiplier = mult;
        tp.setTextSize(bodyTextSize * multiplier);
    }

    /**
     * Takes effect on the next update, which works out solidColor from it again.
     */
    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
    }


}
