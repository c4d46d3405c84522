/*
 * Runs each test twice through Robolectric, once for the AmalgamationWallpaperService class of the
 * lite package and once for the one of the full package. Before each test, setUp makes a fresh
 * app, switches it offline and stores ZENITH as the current entry. The tests build engines with
 * TestSupport, drive them through visibility, surface, tap and offset callbacks, and advance
 * frames. They then check the engine's private fields, which are read by name with get, along with
 * the shared preferences, toasts and the saved-entry database.
 */
package com.dalravio.steven.amalgamationlwplite;

import static com.dalravio.steven.amalgamationlwplite.TestSupport.context;
import static com.dalravio.steven.amalgamationlwplite.TestSupport.engine;
import static com.dalravio.steven.amalgamationlwplite.TestSupport.frames;
import static com.dalravio.steven.amalgamationlwplite.TestSupport.get;
import static com.dalravio.steven.amalgamationlwplite.TestSupport.idle;
import static com.dalravio.steven.amalgamationlwplite.TestSupport.prefs;
import static com.dalravio.steven.amalgamationlwplite.TestSupport.taps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.TextPaint;
import android.view.WindowManager;

import com.dalravio.steven.amalgamationlwplite.util.DbUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs W1, W2, W4, W5 and W6 of both wallpapers, offline. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperEngineTest {
    /**
     * The wallpaper service class for this run; the runner passes one row of services() to the
     * constructor.
     */
    private final Class<? extends WallpaperService> service;

    public WallpaperEngineTest(Class<? extends WallpaperService> service) {
        this.service = service;
    }

    /**
     * "{0}" names each run after its service class, so a failure report shows which of the two
     * packages broke.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> services() {
        return Arrays.asList(new Object[][] {
                {com.dalravio.steven.amalgamationlwplite.AmalgamationWallpaperService.class},
                {com.dalravio.steven.amalgamationlwp.AmalgamationWallpaperService.class}});
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        TestSupport.offline();
        // Every test starts from this stored entry, so a test that sees ZENITH afterwards knows
        // that no new word replaced it.
        prefs().edit().putString("word", "ZENITH").putString("pos", "noun")
                .putString("def", "The top, the peak.").putString("syl", "ze\u00b7nith").putString("pro", "").commit();
    }

    /** Word list lines by word: {abbreviation, definition}. */
    private static Map<String, String[]> wordList() throws Exception {
        // Keys are upper-cased because the stored word is upper case, for example ZENITH.
        Map<String, String[]> lines = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(context().getAssets().open("wordlist.txt")));
        for (String line; (line = in.readLine()) != null; ) {
            // Splitting on the first two spaces keeps spaces inside the definition: "zenith n. The
            // top, the peak." gives "zenith", "n." and "The top, the peak.". A line with fewer
            // than two spaces makes the next line throw ArrayIndexOutOfBoundsException.
            String[] f = line.split(" ", 3);
            lines.put(f[0].toUpperCase(), new String[] {f[1], f[2]});
        }
        return lines;
    }

    private static void refresh(WallpaperService.Engine engine) throws Exception {
        // getMethod finds public methods only, so refresh must be public on the engine class.
        // setAccessible still lets it be called when that class itself is not public.
        Method refresh = engine.getClass().getMethod("refresh");
        refresh.setAccessible(true);
        refresh.invoke(engine);
        // Lets work queued by the refresh run before the caller reads prefs or engine fields.
        idle(0);
    }

    private static void showAgain(WallpaperService.Engine engine) {
        // Hiding first means showing goes through the engine's becoming-visible path even when the
        // engine is already visible; becomingVisibleRereadsSettings depends on this.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
    }

    private static boolean drawing(WallpaperService.Engine engine) throws Exception {
        // True while drawRunner is queued on the engine's handler, that is, while the draw loop is
        // scheduled.
        return ((Handler) get(engine, "handler")).hasCallbacks(get(engine, "drawRunner"));
    }

    /** Attaches the engine as the system does; its window must take the touches of the taps. */
    private WallpaperService.Engine touchable() throws Exception {
        WallpaperService.Engine engine = TestSupport.attach(service);
        WindowManager.LayoutParams window = get(engine, "mLayout");
        // A set FLAG_NOT_TOUCHABLE would keep the taps of the tap tests from ever reaching the
        // engine.
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        return engine;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void showsStoredEntryAndDrawsOnlyWhileVisible() throws Exception {
        // These are list-preference values, so they are stored as strings and parsed by the
        // engine.
        prefs().edit().putString("bg_word_count", "2").putString("bg_style", "1").putFloat("xPercent", 0.25f).commit();
        // Taken before attach so that the elapsed time bounds how far a word can have drifted.
        long started = System.nanoTime();
        WallpaperService.Engine engine = TestSupport.attach(service);
        Object amal = get(engine, "amal");
        assertEquals("ZENITH", get(amal, "word"));

        engine.onVisibilityChanged(true);
        List<?> words = get(engine, "words");
        assertEquals(2, words.size());
        assertEquals(1, (int) get(get(engine, "Background"), "type"));
        int width = get(engine, "screenWidth");
        // The cast truncates: at w360dp xhdpi the width is 720 px, and 720 * 0.25 gives baseX 180.
        assertEquals((int) (width * 0.25f), (float) get(amal, "baseX"), 0f);
        // On the 640 dp tall screen that the entry is sized for, the scale is 1.
        assertEquals(1f, service.getField("scalingFactor").getFloat(null), 0.01f);

        // A first-cycle word drifts right, at most 1.32 px for each 10 ms since the engine started.
        float x = get(words.get(0), "x");
        frames(3);
        float moved = (float) get(words.get(0), "x") - x;
        // The elapsed nanoseconds divided by 1e7 count 10 ms steps: after 50 ms the word may have
        // moved at most 5 * 1.32 = 6.6 px.
        assertTrue(String.valueOf(moved), moved > 0 && moved <= 1.32f * (System.nanoTime() - started) / 1e7f);
        assertTrue(get(engine, "Canvas") != null);
        assertTrue(drawing(engine));

        // Hiding alone must stop drawing. Destroying the surface while visible must stop it as
        // well.
        engine.onVisibilityChanged(false);
        assertFalse(drawing(engine));
        engine.onVisibilityChanged(true);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertFalse(drawing(engine));
    }

    @Test
    public void offlineWordComesFromWordListOfTheChosenPartOnly() throws Exception {
        // "adverb" alone must not let verbs in.
        prefs().edit().putStringSet("parts", new HashSet<>(Arrays.asList("adverb"))).commit();
        Map<String, String[]> wordList = wordList();
        WallpaperService.Engine engine = engine(service);
        // Twelve refreshes each have to pick an adverb. The stored part, the definition and the
        // amal's newWord must all agree with the word-list line.
        for (int i = 0; i < 12; i++) {
            refresh(engine);
            String word = prefs().getString("word", null);
            assertEquals("adv.", wordList.get(word)[0]);
            assertEquals("adverb", prefs().getString("pos", null));
            assertEquals(wordList.get(word)[1], prefs().getString("def", null));
            assertEquals(word, get(get(engine, "amal"), "newWord"));
        }
    }

    @Test
    public void randomLineSpansEveryChosenList() throws Exception {
        prefs().edit().putStringSet("parts", new HashSet<>(Arrays.asList("noun", "interjection"))).commit();
        WallpaperService.Engine engine = engine(service);
        Set<String> seen = new HashSet<>();
        // Forty refreshes must between them land on both chosen parts. A seen set holding one part
        // shows that picks came from one list only.
        for (int i = 0; i < 40; i++) {
            refresh(engine);
            seen.add(prefs().getString("pos", null));
        }
        assertEquals(new HashSet<>(Arrays.asList("noun", "interjection")), seen);
    }

    @Test
    public void failedFetchKeepsTheCurrentWord() throws Exception {
        // No part of speech chosen leaves nothing to pick from.
        prefs().edit().putStringSet("parts", new HashSet<String>()).commit();
        WallpaperService.Engine engine = engine(service);
        refresh(engine);
        assertEquals("ZENITH", prefs().getString("word", null));
        // The amal's pending word must also stay unchanged, not just the stored preference.
        assertEquals("ZENITH", get(get(engine, "amal"), "newWord"));
    }

    @Test
    public void doubleTapLoadsNewWordUnlessDisabled() throws Exception {
        WallpaperService.Engine engine = touchable();
        // With the word removed, a stored word afterwards can only come from a new fetch caused by
        // the taps.
        prefs().edit().remove("word").commit();
        taps(engine, 2);
        assertTrue(prefs().contains("word"));

        prefs().edit().putBoolean("enable_dc", false).commit();
        // This engine is built after enable_dc is false, so it reads the disabled setting.
        engine = engine(service);
        prefs().edit().remove("word").commit();
        taps(engine, 2);
        assertFalse(prefs().contains("word"));
    }

    @Test
    public void tripleTapSavesTheEntryOnce() throws Exception {
        WallpaperService.Engine engine = touchable();
        taps(engine, 3);
        assertEquals("Entry saved", ShadowToast.getTextOfLatestToast());
        // The second save finds the entry already in the database, so it adds no row and shows a
        // different toast.
        taps(engine, 3);
        assertEquals("Entry already saved", ShadowToast.getTextOfLatestToast());

        Cursor c = DbUtils.getSavedEntryDb(context()).rawQuery("select word, definition, pos from entry", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("ZENITH", c.getString(0));
        // The stored definition has its comma replaced by '@'.
        assertEquals("The top@ the peak.", c.getString(1));
        assertEquals("noun", c.getString(2));
        c.close();
    }

    @Test
    public void becomingVisibleRereadsSettings() throws Exception {
        prefs().edit().putString("bg_word_count", "3").putString("example_list", "-1").commit();
        WallpaperService.Engine engine = engine(service);
        engine.onVisibilityChanged(true);
        assertEquals(3, ((List<?>) get(engine, "words")).size());

        // Removing the word makes any later refresh visible as a stored word again.
        prefs().edit().putString("bg_word_count", "5").putString("fonts_body_font", "5").remove("word").commit();
        showAgain(engine);
        assertEquals(5, ((List<?>) get(engine, "words")).size());
        // The definition is laid out again in the new body font.
        assertSame(get(engine, "bodyFont"), ((TextPaint) get(get(engine, "amal"), "tp")).getTypeface());
        frames(3);
        assertFalse(prefs().contains("word"));

        // An interval of 0 minutes refreshes on every frame.
        prefs().edit().putString("example_list", "0").commit();
        showAgain(engine);
        frames(3);
        // Hiding and idling let the refresh that the frames queued finish before prefs is checked.
        engine.onVisibilityChanged(false);
        idle(0);
        assertTrue(prefs().contains("word"));
    }

    @Test
    public void autoColourFadesToAPaletteColour() throws Exception {
        // A colour interval of 0 lets the automatic colour change start right away.
        prefs().edit().putInt("colors_bg_color", 0xff123456).putString("color_interval", "0").commit();
        WallpaperService.Engine engine = engine(service);
        engine.onVisibilityChanged(true);
        frames(2);
        engine.onVisibilityChanged(false);
        // Drawing stops, and the queue then runs with 3000 passed to idle before the final colour
        // is read.
        idle(3000);

        Set<Integer> palette = new HashSet<>();
        for (String c : context().getResources().getStringArray(R.array.default_color_choice_values)) {
            // Each "#rrggbb" item drops its '#' and parses as a 24-bit int: "#ff0000" gives
            // 0xff0000.
            palette.add(Integer.parseInt(c.substring(1), 16));
        }
        int colour = get(get(engine, "Background"), "color");
        // The alpha byte is masked off because the palette values carry none.
        assertTrue(Integer.toHexString(colour), palette.contains(colour & 0xffffff));
    }

    @Test
    public void parallaxFollowsHomeScreenOffsetsWhenEnabled() throws Exception {
        WallpaperService.Engine engine = engine(service);
        // xOffset 0.5 with an xOffsetStep of 0.25 must put dx at exactly -100 px when parallax is
        // on.
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        assertEquals(-100f, (float) get(engine, "dx"), 0f);

        prefs().edit().putBoolean("enable_parallax", false).commit();
        // A new engine is needed so the disabled parallax setting is read at creation.
        engine = engine(service);
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        assertEquals(0f, (float) get(engine, "dx"), 0f);
    }
}
