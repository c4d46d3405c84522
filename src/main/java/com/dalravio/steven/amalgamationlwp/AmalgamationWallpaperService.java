/*
 * Runs a live wallpaper that draws a dictionary entry (word, syllables, pronunciation, part of
 * speech and definitions) over a patterned, colour-fading background, with copies of the word
 * drifting behind it. The engine rebuilds its settings from shared preferences in reset(), then
 * drives a draw loop through a Handler that reposts drawRunner at the frame rate the user chose.
 * New words come from an AsyncTask that refresh() starts: it calls the word API when a network is
 * active, and otherwise picks a line from the bundled wordlist.txt, using part-of-speech line
 * indexes built in the engine constructor. The task writes the shared word, def, pos, pro and syl
 * fields off the main thread; onPostExecute then pushes them into the DictionaryEntry and the
 * background words and persists them, so the next engine can restore them. Double and triple taps
 * either refresh the word or save the current entry to a local database.
 */
package com.dalravio.steven.amalgamationlwp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalravio.steven.amalgamationlwp.util.Background;
import com.dalravio.steven.amalgamationlwp.util.DbUtils;
import com.dalravio.steven.amalgamationlwp.util.FontManager;
import com.wordnik.client.api.WordApi;
import com.wordnik.client.api.WordsApi;
import com.wordnik.client.model.Definition;
import com.wordnik.client.model.Syllable;
import com.wordnik.client.model.TextPron;
import com.wordnik.client.model.WordObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class AmalgamationWallpaperService extends WallpaperService {

    /**
     * Ratio of the screen height in dp to 640 dp, set in the engine constructor and passed to each
     * new DictionaryEntry. For example, a 1920 px tall screen at 480 dpi is 1920 / 3 = 640 dp,
     * which gives 1.0.
     */
    public static float scalingFactor = 1.0f;
    /**
     * Padding sizes in pixels, loaded from dimension resources in the engine constructor. They are
     * static, so other classes can read them once an engine exists.
     */
    public static int pad20 = 0, pad40 = 0, pad50 = 0;
    /**
     * Index into the current definition list, shared with the async task. The same task reuses it
     * as the loop counter when it joins hyphenation parts.
     */
    private int defIndex;

    @Override
    public Engine onCreateEngine() {
        // Each call returns a fresh engine, and that engine's constructor reads the word list and
        // starts a word fetch.
        return new AmalgamationWallpaperEngine();
    }

    private class AmalgamationWallpaperEngine extends Engine {

        //region VARIABLES
        private final Runnable drawRunner = new Runnable() { //gets activated by handler
            @Override
            public void run() {
                // Elapsed time since the previous frame, in units of 10 ms (nanoseconds / 1e7). A
                // 33 ms frame gives 3.3. Resetting startTime here means compTime in draw()
                // measures only the time this frame took.
                deltaTime = (System.nanoTime() - startTime) /1.0E7f;
                startTime = System.nanoTime();
                draw();
            }
        };
        /**
         * Screen density in dpi. The constructor divides it by 160 to convert screen pixels to dp
         * for scalingFactor.
         */
        float density = getResources().getDisplayMetrics().densityDpi;
        Canvas c = null;
        private final Handler handler = new Handler();
        private final SurfaceHolder holder = getSurfaceHolder();
        private final Paint p = new Paint(), p2 = new Paint();
        /**
         * Horizontal parallax shift in pixels, from 0 down to -200. It is set by onOffsetsChanged
         * and read by every frame.
         */
        float dx = 0;

        //region Begin vars
        long updateInterval;
        /**
         * Milliseconds between random background colour changes. A negative value turns auto
         * colour off.
         */
        long colorInterval;
        /**
         * Target milliseconds per frame, which reset() sets to 1000 / MAX_FPS. At 30 fps this is
         * 33 ms.
         */
        long waitTime = 30;
        /**
         * Time of the last successful word refresh. Both draw() and onPostExecute update it.
         */
        long lastUpdate = System.currentTimeMillis();
        ConnectivityManager cm;
        NetworkInfo activeNetwork;
        boolean isConnected;
        Toast toast;
        boolean updateOnConnection = false;
        /**
         * True when the preference interval is zero or positive. draw() then refreshes the word
         * once updateInterval has passed.
         */
        boolean updatesEnabled = false;
        boolean parallaxEnabled;
        WordOfTheDayAsyncTask wordAT;
        /**
         * All settings come from the default shared preferences. The same store also keeps the
         * last word, so the constructor can restore it.
         */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        private boolean visible = true;
        private int bgType;
        //endregion

        //region Views
        private int screenWidth;
        private int screenHeight;
        private Typeface titleFont;
        private Typeface bodyFont;
        private Typeface bgFont;
        private int bgStyle;
        Background b;
        //endregion

        //region COLORS
        private int COLOR_BG_CHOSEN = Color.BLACK;
        /**
         * Default background colour, used when no background colour preference has been saved.
         */
        private static final int COLOR_ASBESTOS = 0xFF7F8C8D;
        private int COLOR_TEXT_CHOSEN = Color.WHITE;
        //endregion

        //region TEXTSIZE
        private int TEXTSIZE_30 = getResources().getDimensionPixelSize(R.dimen.text_size_small);
        private int TEXTSIZE_50 = getResources().getDimensionPixelSize(R.dimen.text_size_large);
        //endregion

        //region MISC
        private float textMultiplier = 1.0f;
        private float bgMultiplier;
        /**
         * Number of drifting background copies of the word. It comes from the bg_word_count
         * preference, and reset() grows or shrinks the words list to match it.
         */
        int bgWordCount;
        public float blurbWidth = getResources().getDimensionPixelSize(R.dimen.blurb_width);
        /**
         * reset() replaces this with a fraction of the screen width taken from preferences.
         */
        private int BLURB_BASE_X = getResources().getDimensionPixelSize(R.dimen.base_x); //center of blurb
        private int BLURB_BASE_Y = getResources().getDimensionPixelSize(R.dimen.base_y); //center of blurb
        /**
         * When true, the online path also draws its word from the local list and uses the API only
         * for the definitions.
         */
        private boolean useSAT;
        //endregion

        //region STRINGS AND WORDS
        ArrayList<BackgroundWord> words = new ArrayList<>();
        ArrayList<String> flaggedDefinitons = new ArrayList<>(); //definitions that result in word being discarded
        /**
         * Parts of speech the user enabled, copied from the "parts" preference set. If that set is
         * empty, reset() falls back to all six names.
         */
        String[] enabled;
        public DictionaryEntry amal;
        String word, pro, def, pos, syl;
        Set<String> allPos = new HashSet<>();
        Set<String> defValues = new HashSet<>();
        String[] colors; //colors for autochanging colors
        /**
         * Comma-joined enabled parts of speech, such as "noun,verb". It is passed to the API as
         * the include filter, and getRandomPos() scans it to pick index lists.
         */
        String filter = "";
        private int MAX_FPS = 30;
        /**
         * Upper bound on how many returned definitions are examined for each word, from the
         * num_defs preference.
         */
        private int MAX_DEFS = 4;
        /**
         * Zero-based line numbers in wordlist.txt, grouped by the abbreviated part of speech in
         * each line's second field. They are filled once by the constructor and read by
         * getRandomPos().
         */
        private ArrayList<Integer> nounIdxs = new ArrayList<>(), adjIdxs = new ArrayList<>(), advIdxs = new ArrayList<>(),
                verbIdxs = new ArrayList<>(), conjIdxs = new ArrayList<>(), interIdxs = new ArrayList<>();
        //endregion

        //region FONTS
        private static final int FONT_M_PLUS_2P_REG = 0,
                FONT_M_PLUS_2P_LIGHT = 1,
                FONT_KOZMIN_PRO_REG = 2,
                FONT_AMERICAN_TYPEWRITER_REG = 3,
                FONT_ROBOTO_SLAB_LIGHT = 4,
                FONT_POMPIERE_REG = 5,
                FONT_THEANO_DIDOT_REG = 6,
                FONT_UPPER_EAST_SIDE_REG = 7;
        //endregion

        private boolean autoColorEnabled = false;
        /**
         * Time of the last auto colour change, compared with colorInterval in draw().
         */
        private long lastColorUpdate = System.currentTimeMillis();
        /**
         * Becomes true after the first automatic fade. From then on, reset() keeps the faded
         * background colour instead of reloading the saved one while auto colour stays on.
         */
        private boolean colorChanged = false;

        private boolean showBgText;
        private boolean doubleTapEnabled;
        private boolean tripleTapEnabled;
        private float defWidth = 1.0f;
        /**
         * Number of taps in the current tap sequence, 1 to 3. Each tap must land within 250 ms of
         * the previous one to count.
         */
        private int touchCount = 0;
        long touchTime;
        /**
         * Time in milliseconds spent on the current frame, used to shorten the delay before the
         * next frame.
         */
        float compTime;
        long startTime = System.nanoTime();
        float deltaTime;
        /**
         * Total number of lines read from wordlist.txt by the constructor.
         */
        int numLines;

        /**
         * Sorts a word-list line number into the list for its abbreviated part of speech. Any
         * abbreviation other than the six listed is ignored, so that line can never be picked at
         * random.
         */
        public void addIndexOf(String pos, int line) {
            switch (pos) {
                case "n." :
                    nounIdxs.add(line);
                    break;
                case "v." :
                    verbIdxs.add(line);
                    break;
                case "adj." :
                    adjIdxs.add(line);
                    break;
                case "adv." :
                    advIdxs.add(line);
                    break;
                case "inter." :
                    interIdxs.add(line);
                    break;
                case "conj." :
                    conjIdxs.add(line);
                    break;
            }
        }

        BufferedReader br;
        //reader for the offline word list
        //endregion

        //region SERVICE CONSTRUCTOR
        public AmalgamationWallpaperEngine(){
            // Touch events must be enabled, or onTouchEvent never receives the taps used for
            // refresh and save.
            setTouchEventsEnabled(true);
            try {
                br = new BufferedReader(new InputStreamReader(getAssets().open("wordlist.txt")));
                String line;
                int count = 0;
                while ((line = br.readLine()) != null) {
                    // Each line is expected to look like "word pos definition". A limit of 3 keeps
                    // the spaces inside the definition, and split[1] is the part-of-speech
                    // abbreviation.
                    String[] split = line.split(" ", 3);
                    addIndexOf(split[1], count);

                    count++;
                    numLines++;
                }
                br.close();
            } catch (IOException e) {
                Log.d("ERROR", "You're fucked");
            }
            // Default value of the "parts" preference set: all six full part-of-speech names.
            defValues.add("noun");
            defValues.add("adjective");
            defValues.add("adverb");
            defValues.add("verb");
            defValues.add("conjunction");
            defValues.add("interjection");
            // The last shown entry is restored from preferences, with a built-in word as the
            // fallback. This gives the wallpaper something to draw before the first fetch
            // finishes.
            word = prefs.getString("word", "SESQUIPEDALITY");
            pro = prefs.getString("pro", "\\\u02ccse(\u02cc)skwip\u0259\u0307\u02c8dal\u0259t\u0113\\");
            pos = prefs.getString("pos", "noun");
            def = prefs.getString("def", "I don't know what to write but an example of a sesquipedalian word is sesquipedality. Double tap to load a new word.");
            syl = prefs.getString("syl", "ses\u00b7qui\u00b7pe\u00b7dal\u00b7i\u00b7ty");
            colors = getResources().getStringArray(R.array.default_color_choice_values);
            // reset() loads the screen size and all settings and creates the Background and
            // DictionaryEntry. It runs before scalingFactor is computed below, so the first entry
            // gets whatever value the static field held at that point.
            reset();
            Log.d("filter", filter);

            // The connectivity manager must be set before refresh() at the end of the constructor,
            // because refresh() reads the active network from it.
            cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnected();
            toast = Toast.makeText(getApplicationContext(), "No internet connection. Resorting to SAT words.", Toast.LENGTH_SHORT);
            // Uses screenHeight, which reset() has just filled in. For example, at 480 dpi 1920 px
            // becomes 640 dp and gives 1.0.
            scalingFactor = (screenHeight / (density / 160f)) / 640.0f;
            TEXTSIZE_30 = getResources().getDimensionPixelSize(R.dimen.text_size_small);
            TEXTSIZE_50 = getResources().getDimensionPixelSize(R.dimen.text_size_large);
            pad20 = getResources().getDimensionPixelSize(R.dimen.x20);
            pad40 = getResources().getDimensionPixelSize(R.dimen.x40);
            pad50 = getResources().getDimensionPixelSize(R.dimen.x50);

            for (int i = 0; i < bgWordCount; i++) {
                words.add(new BackgroundWord(word, screenWidth, screenHeight, COLOR_TEXT_CHOSEN, bgMultiplier));
            }
            // Definitions are rejected if any of these phrases appears anywhere in them. The match
            // is a case-sensitive substring test, so both capitalised and lower-case forms are
            // listed.
            flaggedDefinitons.add("quality or state of");
            flaggedDefinitons.add("See");
            flaggedDefinitons.add("act or process of");
            flaggedDefinitons.add("participle of");
            flaggedDefinitons.add("Relating to");
            flaggedDefinitons.add("act of");
            flaggedDefinitons.add("Of or");
            flaggedDefinitons.add("of, relating to");
            flaggedDefinitons.add("of, or relating to");
            flaggedDefinitons.add("Alternative");
            flaggedDefinitons.add("quality of being");
            flaggedDefinitons.add("state of being");
            flaggedDefinitons.add("property of being");
            flaggedDefinitons.add("process of");
            flaggedDefinitons.add("One who");
            flaggedDefinitons.add("Variant of");
            flaggedDefinitons.add("one who");
            flaggedDefinitons.add("One that");
            flaggedDefinitons.add("instance of");
            flaggedDefinitons.add("pertaining to");
            flaggedDefinitons.add("Of, or relating to");
            flaggedDefinitons.add("Characteristic of");
            flaggedDefinitons.add("A native or inhabitant");
            flaggedDefinitons.add("That which");
            flaggedDefinitons.add("Of, relating to");
            flaggedDefinitons.add("Capable of");
            flaggedDefinitons.add("Not");
            flaggedDefinitons.add("spelling");
            flaggedDefinitons.add("A person from");
            flaggedDefinitons.add("Pertaining to, or");
            flaggedDefinitons.add("Plural");
            flaggedDefinitons.add("characteristic of being");
            flaggedDefinitons.add("Comparative");

            // Shared Paint for all text. Its typeface is switched per frame between the background
            // font and the entry's fonts.
            p.setTextSize(TEXTSIZE_30);
            p.setTextAlign(Paint.Align.LEFT);
            p.setAntiAlias(false);
            p.setFilterBitmap(true);
            // Starts the first word fetch as soon as the engine is built.
            refresh();
        }

        //endregion

        private Bitmap getPattern(String patternID) {
            // Finds a drawable by its resource name, such as the default "restaurant_icons".
            // getIdentifier returns 0 when no drawable has that name.
            int rid = getResources().getIdentifier(patternID, "drawable",
                    AmalgamationWallpaperService.this.getApplicationContext().getPackageName());
            return BitmapFactory.decodeResource(getApplication().getResources(), rid);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Asks for a 16-bit RGB surface with no alpha channel.
            holder.setFormat(PixelFormat.RGB_565);
        }

        public void refresh() {
            // Re-reads the active network so that doInBackground chooses between online and
            // offline using the current connection. Each call starts a separate task; earlier ones
            // are not cancelled.
            activeNetwork = cm.getActiveNetworkInfo();
            wordAT = new WordOfTheDayAsyncTask();
            wordAT.execute();
        }

        public void saveEntry() {
            // The entry string holds "@"-separated fields: index 0 word, 1 definition, 2 syllables
            // and pronunciation, 3 part of speech, 4 the value stored as both entryid and date.
            String saved = amal.getEntry();

            String[] projection = {
                    "word"
            };

            String sortOrder =
                    "word DESC";
            // Looks for an existing row with the same word, so the same word is saved only once.
            Cursor c = DbUtils.getSavedEntryDb(getApplicationContext()).query(
                    "entry",  // The table to query
                    projection,            // The columns to return
                    "word=?",                              // The columns for the WHERE clause
                    new String[]{amal.word},                          // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    sortOrder                                 // The sort order
            );

            c.moveToFirst();
            boolean exists = false;
            if (c.getCount() > 0) {
                String itemId = c.getString(
                        c.getColumnIndexOrThrow("word"));
                if (amal.word.equals(itemId)) {
                    exists = true;
                }
            }
            c.close();
            if (!exists) {
                // Also records the word as a preference key whose value is the word itself.
                prefs.edit().putString(amal.word, amal.word).apply();

                // Create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();
                values.put("entryid", saved.split("@")[4]);
                // Each field's commas are stored as "@". The field boundaries themselves are "@"
                // in the entry string and were already consumed by split.
                values.put("word", saved.split("@")[0].replaceAll(",", "@"));
                values.put("definition", saved.split("@")[1].replaceAll(",", "@"));
                values.put("phonosyllabic", saved.split("@")[2].replaceAll(",", "@"));
                values.put("pos", saved.split("@")[3].replaceAll(",", "@"));
                values.put("date", saved.split("@")[4]);
                // Insert the new row
                DbUtils.getSavedEntryDb(getApplicationContext()).insert("entry", "null", values);
                Toast.makeText(getApplicationContext(), "Entry saved", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Entry already saved", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Trace of the taps: the first tap sets touchCount to 1. A second tap within 250 ms
            // sets it to 2 and schedules a check 250 ms later. A third tap inside that window sets
            // it to 3. When the check runs, 3 with triple tap enabled saves the entry; otherwise a
            // double-tap setting triggers refresh().
            if (doubleTapEnabled || tripleTapEnabled) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //second tap schedules the action; a third tap within the window turns it into a save
                    if (touchCount == 1 && System.currentTimeMillis() - touchTime <= 250) {
                        touchCount++;
                        touchTime = System.currentTimeMillis();
                        // The Handler binds to the looper of the thread that delivers touch
                        // events, so saveEntry() and refresh() run on that thread.
                        Handler h = new Handler();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                if (touchCount == 3 && tripleTapEnabled) {
                                    saveEntry();
                                } else {
                                    if (doubleTapEnabled)
                                        refresh();
                                }
                            }
                        };
                        h.postDelayed(r, 250);
                    } else if (touchCount == 2 && System.currentTimeMillis() - touchTime <= 250) {
                        touchCount++;
                        touchTime = System.currentTimeMillis();
                    } else {
                        // A tap that is too late, or a fourth quick tap, starts a new sequence.
                        touchCount = 1;
                        touchTime = System.currentTimeMillis();
                    }
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible stops draw() from rescheduling itself if a frame is still in
            // flight.
            visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if(visible) {
                // Settings are reloaded each time the wallpaper becomes visible, so preference
                // changes take effect when the user returns to the home screen.
                reset();
                handler.post(drawRunner);
            } else {
                handler.removeCallbacks(drawRunner);
            }
        }

        //region RESET
        public void reset() {
            // Grows or trims the background word list to this count. For example, going from 5 to
            // 3 removes the last two.
            bgWordCount = Integer.parseInt(prefs.getString("bg_word_count", "3"));
            setScreenSize(getApplicationContext());

            if(bgWordCount > words.size()) {
                for (int i = words.size(); i < bgWordCount; ++i) {
                    words.add(new BackgroundWord(word, screenWidth, screenHeight, COLOR_TEXT_CHOSEN, bgMultiplier));
                }
            } else if(bgWordCount < words.size()) {
                for (int i = words.size(); i > bgWordCount; --i) {
                    words.remove(words.size() - 1);
                }
            }

            showBgText = prefs.getBoolean("enable_bg", true);
            doubleTapEnabled = prefs.getBoolean("enable_dc", true);
            tripleTapEnabled = prefs.getBoolean("enable_save", true);
            // The list preference is in minutes: "1" becomes 60000 ms. A negative value disables
            // timed updates.
            updateInterval = Long.parseLong(prefs.getString("example_list", "1")) * 1000 * 60; //in minutes
            // The default "-1" gives -60000 ms, which turns auto colour off in the next line.
            colorInterval = (long) (Float.parseFloat(prefs.getString("color_interval", "-1")) * 1000 * 60); //in minutes
            autoColorEnabled = colorInterval >= 0;
            updatesEnabled = updateInterval >= 0; //negative to disable
            // After an automatic fade, the faded colour is kept instead of being overwritten by
            // the saved choice.
            if (!colorChanged || !autoColorEnabled) {
                COLOR_BG_CHOSEN = prefs.getInt("colors_bg_color", COLOR_ASBESTOS);
            }
            COLOR_TEXT_CHOSEN = prefs.getInt("colors_text_color", Color.WHITE);
            textMultiplier = Float.parseFloat(prefs.getString("example_text", "1.0f"));
            bgMultiplier = Float.parseFloat(prefs.getString("bg_text", "1.0f"));
            MAX_DEFS = Integer.parseInt(prefs.getString("num_defs", "4"));
            titleFont = FontManager.getTypeface(Integer.parseInt(prefs.getString("fonts_title_font", "6")), getApplicationContext());
            bodyFont = FontManager.getTypeface(Integer.parseInt(prefs.getString("fonts_body_font", "6")), getApplicationContext());
            bgFont = FontManager.getTypeface(Integer.parseInt(prefs.getString("fonts_background_word_font", "1")), getApplicationContext());
            parallaxEnabled = prefs.getBoolean("enable_parallax", true);
            MAX_FPS = Integer.parseInt(prefs.getString("fps", "30"));
            useSAT = prefs.getBoolean("enable_sat", true);
            // Frame budget in whole milliseconds: 30 fps gives 33 ms. MAX_FPS must be non-zero.
            waitTime = 1000 / MAX_FPS;

            for(int i = 0; i < words.size(); i++) {
                words.get(i).setBaseColor(COLOR_TEXT_CHOSEN);
                words.get(i).setMult(bgMultiplier);
            }

            // The Background is created once and then reconfigured in place, so it keeps its state
            // across resets.
            if(b != null) {
                Log.d("DIM: ", "x: " + screenWidth + " y: " + screenHeight);
                b.setBounds(screenWidth, screenHeight);
                b.setType(Integer.parseInt(prefs.getString("bg_style", "0")));
                // When auto colour has already faded the background, -1 is passed as the colour
                // instead of the saved choice.
                if (colorChanged && autoColorEnabled) {
                    b.setPatterned(getPattern(prefs.getString("pattern", "restaurant_icons")), -1);
                } else {
                    b.setPatterned(getPattern(prefs.getString("pattern", "restaurant_icons")), COLOR_BG_CHOSEN);
                }
                b.setParallaxEnabled(parallaxEnabled);
            } else {
                b = new Background(getApplicationContext(), bgType, screenWidth, screenHeight, COLOR_BG_CHOSEN,
                        getPattern(prefs.getString("pattern", "restaurant_icons")), parallaxEnabled);
            }
            defWidth = Float.parseFloat(prefs.getString("def_width", "1.0f"));

            // The blurb anchor is a fraction of the screen size: on a 1080 px wide screen the
            // default 0.15 gives x = 162.
            BLURB_BASE_X = (int) (screenWidth * prefs.getFloat("xPercent", 0.15f));
            BLURB_BASE_Y = (int) (screenHeight * prefs.getFloat("yPercent", 0.5f));

            if(amal != null) {
                amal.setBaseColor(COLOR_TEXT_CHOSEN);
                amal.setHBaseX(BLURB_BASE_X);
                amal.setHBaseY(BLURB_BASE_Y);
                amal.setTitleFont(titleFont);
                amal.setMult(textMultiplier);
                amal.setBodyFont(bodyFont);
                amal.setMaxWidth(blurbWidth * defWidth);

                // Reapplies the stored fields only when the entry reports it has not been updated,
                // so a fetched word is not replaced by the stored one.
                if (!amal.isUpdated()) {
                    word = word.toUpperCase();
                    amal.setSyllabic(syl);
                    amal.setWord(word);
                    amal.setDefinition(def);
                    amal.setPronunciation(pro);
                    amal.setPartOfSpeech(pos);
                }
            } else {
                amal = new DictionaryEntry(word, syl, pro, def, pos, BLURB_BASE_X, BLURB_BASE_Y, scalingFactor,
                            titleFont, bodyFont, TEXTSIZE_50, TEXTSIZE_30, COLOR_TEXT_CHOSEN, textMultiplier, blurbWidth * defWidth);
            }

            // The order of the joined filter follows the set's iteration order, which a HashSet
            // does not fix.
            allPos = prefs.getStringSet("parts", defValues);
            Object[] objectArr = allPos.toArray();

            if (objectArr.length > 0) {
                enabled = Arrays.copyOf(objectArr, objectArr.length, String[].class);
            } else {
                enabled = new String[]{"noun", "verb", "adverb", "adjective", "conjunction", "interjection"};
            }
            filter = TextUtils.join(",", allPos);
        }
        //endregion

        //slide image parallax, slides by up to 200 pixels
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
            // xOffset runs from 0 to 1 across the home-screen pages, so dx goes from 0 to -200.
            // The middle page (0.5) gives -100.
            if(parallaxEnabled) {
                dx = 200 * (-1 * xOffset);
            }
        }

        //update/draw loop
        public void draw() {
            // Each frame does four things in order: a timed word refresh, a timed colour fade, an
            // update of every element, then locking, drawing and posting the canvas.
            try {
                //If updates enabled and update interval is crossed, force update
                if (updatesEnabled && System.currentTimeMillis() - lastUpdate > updateInterval) {
                    refresh();
                    lastUpdate = System.currentTimeMillis();
                }

                //Change color at color interval change
                if (autoColorEnabled && System.currentTimeMillis() - lastColorUpdate > colorInterval) {
                    Random rnd = new Random();
                    // Picks a random colour entry from the resource array and fades to it. Its
                    // first character is dropped and the rest is parsed as base-16.
                    int r = rnd.nextInt(colors.length);
                    //animate fade to new color
                    b.fadeToColor(Integer.parseInt(colors[r].substring(1), 16));
                    colorChanged = true;
                    lastColorUpdate = System.currentTimeMillis();
                }

                //Update background random words
                if (showBgText) {
                    for (int i = 0; i < words.size(); i++) {
                        words.get(i).update(deltaTime);
                    }
                }

                // Update
                amal.update(deltaTime, dx, p);
                b.update(dx);

                // lockCanvas can return null while the surface is unavailable, in which case the
                // frame draws nothing.
                c = holder.lockCanvas();

                // Draw
                if(c != null) {
                    b.draw(c, null);
                    // The background words use their own typeface; amal.paint is given the same
                    // Paint afterwards.
                    p.setTypeface(bgFont);
                    if (showBgText) {
                        for (int i = 0; i < words.size(); i++) {
                            words.get(i).paint(c, p, -dx);
                        }
                    }

                    amal.paint(c, p);
                }
            } finally {
                try {
                    if(c != null) {
                        // Only a canvas that was actually locked may be unlocked and posted.
                        // Exceptions from posting are caught so the loop keeps running.
                        holder.unlockCanvasAndPost(c);
                    }
                } catch (IllegalArgumentException e) {

                } catch (IllegalStateException ie) {
                    Log.d("Canvas state ", "" + (c == null));
                }
            }

            // Reschedule the next redraw
            if(visible) {
                // If the frame took longer than the budget, the next one is posted immediately.
                // Otherwise it waits for the rest: with a 33 ms budget and a 10 ms frame, it waits
                // 23 ms.
                compTime = (System.nanoTime() - startTime) /1.0E6f;

                if(compTime > waitTime) {
                    handler.post(drawRunner);
                } else
                    handler.postDelayed(drawRunner, (long) (waitTime - compTime));
            }
        }

        public void setScreenSize(Context c) {
            // The raw display size is read, so the stored width and height follow the display's
            // current rotation.
            Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            int orientation = c.getResources().getConfiguration().orientation;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //new pleasant way to get real metrics
                d.getRealSize(size);
            } else {
                // Before API 17, getSize is used; it can exclude system decoration areas, so the
                // size may be smaller than the physical screen.
                d.getSize(size);
            }

            screenWidth = size.x;
            screenHeight = size.y;
            Log.d("DIM2: ", "x: " + screenWidth + " y: " + screenHeight);
        }

        /**
         * Returns y for landscape and for any orientation that is neither landscape nor portrait,
         * and x only for portrait. getHeight mirrors this.
         */
        private int getWidth(int x, int y, int orientation) {
            Log.d("ORI: ", "" + orientation);
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    return y;
                case Configuration.ORIENTATION_PORTRAIT:
                    return x;
                default:
                    return y;
            }
        }

        private int getHeight(int x, int y, int orientation) {
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    return x;
                case Configuration.ORIENTATION_PORTRAIT:
                    return y;
                default:
                    return x;
            }
        }

        //region WORDOFTHEDAYASYNCTASK
        class WordOfTheDayAsyncTask extends AsyncTask<Void, Void, WordObject> {

            /**
             * Index lists for the parts of speech that pass the filter, in a fixed order (noun,
             * verb, adverb, adjective, conjunction, interjection). getRandomPos() treats them as
             * one concatenated range.
             */
            private ArrayList<ArrayList<Integer>> accepted;
            WordObject wordObject;
            WordApi apis = new WordApi();
            TextPron pronObject = new TextPron();
            ArrayList<Definition> defObject = new ArrayList<Definition>();

            /**
             * succeeded tells onPostExecute whether to apply the new fields. badEntry keeps the
             * online loop retrying until a word has at least one usable definition.
             */
            boolean succeeded = false, badEntry = true;

            /**
             * True if any flagged phrase appears anywhere inside the definition.
             */
            private boolean isFlagged(String check, ArrayList<String> f) {
                for(int i = 0; i < f.size(); i++) {
                    if(check.contains(f.get(i)))
                        return true;
                }
                return false;
            }

            /**
             * Expands a word-list abbreviation such as "adj." to "adjective". Anything else is
             * returned unchanged.
             */
            private String unabbreviate(String in) {
                switch (in) {
                    case "n." :
                        in = "noun";
                        break;
                    case "v." :
                        in = "verb";
                        break;
                    case "adj." :
                        in = "adjective";
                        break;
                    case "adv." :
                        in = "adverb";
                        break;
                    case "inter." :
                        in = "interjection";
                        break;
                    case "conj." :
                        in = "conjunction";
                        break;
                }
                return in;
            }

            /**
             * Chooses uniformly across every line of every accepted part of speech, so larger
             * lists are picked more often.
             */
            private int getRandomPos() {
                Random rnd = new Random();
                int numChoices = 0;
                // pad with commas so "verb" does not match inside "adverb"
                String parts = "," + filter + ",";
                accepted = new ArrayList<>();
                if(filter.contains("noun")) {
                    accepted.add(nounIdxs);
                    numChoices += nounIdxs.size();
                }
                if(parts.contains(",verb,")) {
                    accepted.add(verbIdxs);
                    numChoices += verbIdxs.size();
                }
                if(filter.contains("adverb")) {
                    accepted.add(advIdxs);
                    numChoices += advIdxs.size();
                }
                if(filter.contains("adjective")) {
                    accepted.add(adjIdxs);
                    numChoices += adjIdxs.size();
                }
                if(filter.contains("conjunction")) {
                    accepted.add(conjIdxs);
                    numChoices += conjIdxs.size();
                }
                if(filter.contains("interjection")) {
                    accepted.add(interIdxs);
                    numChoices += interIdxs.size();
                }

                // nextInt throws IllegalArgumentException when numChoices is 0, and
                // doInBackground's catch turns that into a failed fetch.
                int idx = rnd.nextInt(numChoices);
                Log.d("Idx: ", "" + idx);
                Log.d("NumChoices: ", "" + numChoices);
                //find the list idx falls into and return its line number
                int max = 0, min = 0;
                // Example: 100 nouns and 50 verbs accepted and idx = 120. The noun pass gives max
                // = 100, which is not above 120, so min becomes 100. The verb pass gives max =
                // 150, and the result is verbIdxs.get(20).
                for(ArrayList<Integer> a : accepted){
                    max += a.size();
                    Log.d("Max: ", "" + max);
                    if(idx < max)
                        return a.get(idx - min);
                    min += a.size();
                }
                return 1;
            }

            /**
             * Reopens the asset each time and skips lines until the chosen zero-based line,
             * matching how the constructor counted lines. It reuses the engine's br field.
             */
            private String getRandomLine() {
                String s;
                Random rnd = new Random();
                int randomLine = 1;
                if(enabled.length > 0)
                    randomLine = rnd.nextInt(enabled.length);
                randomLine = getRandomPos();
                try {
                    br = new BufferedReader(new InputStreamReader(getAssets().open("wordlist.txt")));
                    for(int i = 0; i < randomLine; i++) {
                        br.readLine();
                    }
                    s = br.readLine();
                    br.close();
                } catch (IOException e) {
                    Log.d("ERROR", "Cannot find file");
                    s = "Error e. Sorry :(\n Cannot read input";
                }

                return s;
            }

            private String getRandomSATWord() {
                //word list lines are: word pos definition
                return getRandomLine().split(" ", 2)[0];
            }

            private String[] getRandomSATEntry() {
                //word list lines are: word pos definition
                return getRandomLine().split(" ", 3);
            }

            @Override
            protected WordObject doInBackground(Void... params) {
                // Two clients are used: WordsApi for random words and WordApi for details about a
                // given word.
                WordsApi api = new WordsApi();
                WordObject x = new WordObject();
                int validDefCount = 0;
                api.getInvoker().addDefaultHeader("api_key", "YOUR_WORDNIK_API_KEY");
                apis.getInvoker().addDefaultHeader("api_key", "YOUR_WORDNIK_API_KEY");

                try {
                    Log.d("WordOfTheDayAsyncTask", "Building...");
                    // The online path needs an active connection captured by refresh(). Without
                    // one, the task falls back to a random local entry.
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        while(badEntry) {
                            badEntry = true;
                            if (!useSAT) {
                                // The filter limits random words to the enabled parts of speech,
                                // and the second argument lists word types to exclude. The numeric
                                // arguments set the word's frequency and length ranges.
                                x = api.getRandomWord(filter, "proper-noun,proper-noun-plural,noun-plural,proper-noun-posessive,suffix,family-name,idiom,affix,definite-article", "true", 10, 10000, 4, 50, 2, 20);

                                word = x.getWord();
                            } else {
                                word = getRandomSATWord();
                            }

                            // Every later request uses the word chosen here, whether it came from
                            // the API or from the local list.
                            wordObject = apis.getWord(word, "true", "false");

                            //get definitions of w, assign each def to an ArrayList entry
                            defObject = (ArrayList<Definition>) apis.getDefinitions(word, null, null, null, null, "false", null);

                            // The result fields are cleared for each attempt so that text from a
                            // rejected word is not kept.
                            def = "";
                            pos = "";
                            defIndex = 0;

                            // At most MAX_DEFS returned definitions are examined, and each is
                            // checked again by isFlagged.
                            while (defIndex < defObject.size() && defIndex < MAX_DEFS) {
                                String temp = defObject.get(defIndex).getText();
                                String[] wordArray = temp.split("\\s+");
                                // A definition is kept only if it has no flagged phrase and has at
                                // least three whitespace-separated words. Its first letter is then
                                // capitalised.
                                if (!isFlagged(temp, flaggedDefinitons) && wordArray.length >= 3) {
                                    if (temp.charAt(0) == ' ')
                                        temp = temp.substring(1);

                                    if (Character.isLowerCase(temp.charAt(0))) {
                                        temp = Character.toUpperCase(temp.charAt(0)) + temp.substring(1);
                                    }
                                    validDefCount++;
                                    //if more than definition, add numbered bullets to definitions
                                    if (defObject.size() > 1)
                                        def += validDefCount + ".\t";

                                    def += temp + "\n\n";

                                    // Collects each new part of speech followed by ", ". For noun,
                                    // noun, verb this gives "noun, verb, ".
                                    if (!pos.contains(defObject.get(defIndex).getPartOfSpeech()))
                                        pos += defObject.get(defIndex).getPartOfSpeech() + ", ";
                                } else {
                                    Log.d("WordOfTheDayAsyncTask", "Flagged Entry: " + word + ": " + temp);
                                }
                                defIndex++;
                            }

                            // If no definition passed, the loop fetches another word. Only an
                            // exception from a request ends the loop without a usable word.
                            if (validDefCount > 0)
                                badEntry = false;
                        }
                        Log.d("WordOfTheDayAsyncTask", "Done.");

                        //if more than just one definition but valid defs are 1, remove "1.\t" that was added before
                        if(validDefCount == 1 && defObject.size() > 1)
                            def = def.substring(3, def.length());

                        // Drops the trailing ", " left by the collection loop.
                        if(!pos.isEmpty())
                            pos = pos.substring(0, pos.length() -2);

                        // Only the first pronunciation's raw text is used, and it is blanked if it
                        // contains any of the digits 0, 1 or 2.
                        if (apis.getTextPronunciations(word, null, null, "true", null).size() > 0) {
                            pronObject = apis.getTextPronunciations(word, null, null, "true", null).get(0);
                            pro = pronObject.getRaw();
                            //discard pronunciations that contain stress digits
                            if (pro.contains("1") || pro.contains("2") || pro.contains("0"))
                                pro = "";
                        } else {
                            pro = "";
                        }

                        //word API function gethyphenation
                        List<Syllable> hyp = apis.getHyphenation(word, null, "true", null);
                        // Joins the hyphenation parts with middle dots, lower-casing all but the
                        // last. For example "ses", "qui", "pe" gives "ses·qui·pe".
                        syl = "";

                        if (!hyp.isEmpty()) {
                            for (defIndex = 0; defIndex < hyp.size() - 1; defIndex++) {
                                syl += hyp.get(defIndex).getText().toLowerCase() + "\u00b7";
                            }
                            syl += hyp.get(defIndex).getText();
                        }
                        succeeded = true;
                    } else {
                        // Offline, the definition text comes straight from the word list. There
                        // are no syllables or pronunciation, and the part of speech is expanded
                        // from its abbreviation.
                        String[] f = getRandomSATEntry();
                        word = f[0];
                        pos = unabbreviate(f[1]);
                        def = f[2];
                        syl = "";
                        pro = "";
                        succeeded = true;
                        x = null;
                    }
                } catch (Exception e1) {
                    // Any failure, including a request error or no parts of speech to pick from,
                    // marks the task as failed so onPostExecute leaves the current entry in place.
                    Log.d("WordOfTheDayAsyncTask", "" + e1.getMessage());
                    succeeded = false;
                    updateOnConnection = true;
                    x = null;
                }
                return x;
            }

            @Override
            protected void onPostExecute(WordObject d) {
                // Runs on the main thread and applies the fields only if the background work
                // succeeded. The returned object is not used here.
                if (succeeded) {
                    word = word.toUpperCase();
                    amal.setSyllabic(syl);
                    amal.setWord(word);
                    amal.setDefinition(def);
                    amal.setPronunciation(pro);
                    amal.setPartOfSpeech(pos);

                    // Persists the new entry so that a later engine restores it in its constructor
                    // before fetching again.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("word", word);
                    editor.putString("pos", pos);
                    editor.putString("pro", pro);
                    editor.putString("syl", syl);
                    editor.putString("def", def);
                    editor.apply();
                    for(int i = 0; i < words.size(); i++) {
                        words.get(i).setWord(word);
                    }

                    // Counts a manual or automatic refresh as an update, so the timed refresh in
                    // draw() restarts its interval.
                    lastUpdate = System.currentTimeMillis();
                }
            }
        }
        //endregion
    }
}
