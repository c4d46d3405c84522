/*
 * Runs a live wallpaper that paints a dictionary entry over a colored or patterned background,
 * with drifting copies of the word behind it. The engine reads its settings from the default
 * SharedPreferences in reset(). reset() runs once during construction and again each time the
 * wallpaper becomes visible. Frames come from a Handler loop paced to a target frame rate. New
 * entries come from WordOfTheDayAsyncTask: it uses the Wordnik client when a network is active and
 * a bundled word list otherwise, then pushes the result to the DictionaryEntry, the background
 * words and the preferences on the UI thread. Two quick taps load a new word, and three quick taps
 * save the current entry to a database.
 */
package com.dalravio.steven.amalgamationlwplite;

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

import com.dalravio.steven.amalgamationlwplite.util.Background;
import com.dalravio.steven.amalgamationlwplite.util.DbUtils;
import com.dalravio.steven.amalgamationlwplite.util.FontManager;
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

/**
 * Hosts the wallpaper. Each onCreateEngine call yields a new engine, while the public static
 * fields below are shared by all engines and readable from other classes.
 */
public class AmalgamationWallpaperService extends WallpaperService {

    /**
     * Ratio of screen height to a 640 dp reference. Each engine constructor writes it, and it is
     * passed into DictionaryEntry.
     */
    public static float scalingFactor = 1;
    /**
     * Padding sizes in pixels, loaded from dimension resources each time an engine is constructed.
     */
    public static int pad20 = 0;
    public static int pad40 = 0;
    public static int pad50 = 0;
    /**
     * Loop counter shared by the definition and syllable loops in doInBackground. After the
     * syllable loop it points at the last syllable, and the line after that loop depends on this.
     */
    private int index;

    public AmalgamationWallpaperService() {
    }

    @Override
    public Engine onCreateEngine() {
        return new AmalgamationWallpaperEngine();
    }

    /**
     * Owns all state for one wallpaper instance. Field initializers run before the constructor
     * body, so prefs and the dimension sizes are ready when the constructor calls reset().
     */
    private class AmalgamationWallpaperEngine extends Engine {
        private static final int COLOR_ASBESTOS = 0xff7f8c8d;
        private static final int FONT_M_PLUS_2P_REG = 0;
        private static final int FONT_M_PLUS_2P_LIGHT = 1;
        private static final int FONT_KOZMIN_PRO_REG = 2;
        private static final int FONT_AMERICAN_TYPEWRITER_REG = 3;
        private static final int FONT_ROBOTO_SLAB_LIGHT = 4;
        private static final int FONT_POMPIERE_REG = 5;
        private static final int FONT_THEANO_DIDOT_REG = 6;
        private static final int FONT_UPPER_EAST_SIDE_REG = 7;
        /**
         * Measures the time since the previous frame, restarts the clock and draws. The clock
         * value set here is also what draw() uses to measure its own cost.
         */
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                // Elapsed time in units of 10 ms: a 33 ms gap gives 33,000,000 / 10,000,000 = 3.3,
                // which is the value passed to every update call.
                deltaTime = (System.nanoTime() - startTime) / 10000000.0f;
                startTime = System.nanoTime();
                draw();
            }
        };
        public DictionaryEntry amal;
        /**
         * Screen density in dots per inch. Dividing it by 160 converts pixels to dp for
         * scalingFactor.
         */
        float density = getResources().getDisplayMetrics().densityDpi;
        Canvas canvas = null;
        int screenWidth;
        int screenHeight;
        String word;
        String pos;
        String pro;
        String def;
        String syl;
        String[] colors;
        long updateInterval;
        long colorInterval;
        boolean parallaxEnabled;
        Background background;
        float compTime;
        int bgWordCount;
        float deltaTime;
        long touchTime;
        int bgType;
        int bgStyle;
        String[] enabled;
        private Typeface titleFont;
        private Typeface bodyFont;
        private Typeface bgFont;
        WordOfTheDayAsyncTask wordAT;
        private boolean useSAT;

        private float bgMultiplier;
        // handler for drawing loop
        private final Handler handler = new Handler();
        private final SurfaceHolder holder = getSurfaceHolder();
        private final Paint paint = new Paint();
        private final Paint paint2 = new Paint();
        float dx = 0;

        /**
         * Target frame period in milliseconds, recomputed in reset() from the fps setting.
         */
        long waitTime = 30;
        BufferedReader br;
        int numLines;

        long lastUpdate = System.currentTimeMillis();
        boolean updateOnConnection = false;
        ConnectivityManager cm;
        NetworkInfo activeNetwork;
        boolean isConnected;
        boolean updatesEnabled = false;
        Toast t_err;

        private boolean doubleTapEnabled;
        private boolean tripleTapEnabled;
        private boolean showBgText;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        private boolean visible = true;

        private int COLOR_BG_CHOSEN = Color.BLACK;
        private int COLOR_TEXT_CHOSEN = Color.WHITE;

        private int TEXTSIZE_30 = getResources().getDimensionPixelSize(R.dimen.text_size_small);
        private int TEXTSIZE_50 = getResources().getDimensionPixelSize(R.dimen.text_size_large);

        private float textMultiplier = 1f;

        public float blurbWidth = getResources().getDimensionPixelSize(R.dimen.blurb_width);

        private int BLURB_BASE_X = getResources().getDimensionPixelSize(R.dimen.base_x);
        private int BLURB_BASE_Y = getResources().getDimensionPixelSize(R.dimen.base_y);
        /**
         * One BackgroundWord per drifting copy of the word. reset() grows or trims this list to
         * match the bg_word_count setting.
         */
        ArrayList<BackgroundWord> words = new ArrayList<>();

        /**
         * Phrases that disqualify a fetched definition. Matching is case-sensitive containment,
         * which is why both capitalised and lower-case forms such as "One who" and "one who" are
         * listed.
         */
        ArrayList<String> flaggedDefinitons = new ArrayList<String>();

        /**
         * Parts of speech chosen in settings. defValues is the six-name default used when the
         * preference is absent, and filter is the same set joined with commas for the word
         * queries.
         */
        Set<String> allPos = new HashSet<>();
        Set<String> defValues = new HashSet<String>();
        String filter = "";

        private int MAX_FPS = 30;
        private int MAX_DEFS = 4;

        /**
         * Zero-based line numbers in wordlist.txt, grouped by the abbreviation in each line's
         * second field and filled once in the constructor.
         */
        private ArrayList<Integer> nounIdxs = new ArrayList<Integer>();
        private ArrayList<Integer> adjIdxs = new ArrayList<Integer>();
        private ArrayList<Integer> advIdxs = new ArrayList<Integer>();
        private ArrayList<Integer> verbIdxs = new ArrayList<Integer>();
        private ArrayList<Integer> conjIdxs = new ArrayList<Integer>();
        private ArrayList<Integer> interIdxs = new ArrayList<Integer>();

        private boolean autoColorEnabled = false;

        private long lastColorUpdate = System.currentTimeMillis();
        private boolean colorChanged = false;
        private float defWidth = 1.0f;

        /**
         * Count of quick successive taps so far, read by onTouchEvent and by the delayed tap
         * handler it schedules.
         */
        private int touchCount = 0;

        long startTime = System.nanoTime();

        public AmalgamationWallpaperEngine() {
            setTouchEventsEnabled(true);
            // index every line of the word list by its part of speech
            try {
                // Each line is read as word, part-of-speech abbreviation and definition separated
                // by spaces. The split limit of 3 keeps spaces inside the definition from
                // splitting it further.
                br = new BufferedReader(new InputStreamReader(getAssets().open("wordlist.txt")));
                int idx = 0;
                for(String line; (line = br.readLine()) != null;) {
                    String parts = line.split(" ", 3)[1];

                    // idx is the zero-based line number, the same numbering getRandomLine uses
                    // when it skips ahead to a line.
                    addIndexOf(parts, idx);
                    idx++;
                    numLines++;
                }
                br.close();
            } catch (IOException e) {
                Log.d("ERROR" , "You're fucked");
            }

            defValues.add("noun");
            defValues.add("adjective");
            defValues.add("adverb");
            defValues.add("verb");
            defValues.add("conjunction");
            defValues.add("interjection");
            // Restores the last entry stored by onPostExecute, so a restart shows the same word
            // until a new fetch finishes. The literal defaults apply only when nothing has been
            // stored yet.
            word = prefs.getString("word","SESQUIPEDALITY");
            pro = prefs.getString("pro","\\\u02ccse(\u02cc)skwip\u0259\u0307\u02c8dal\u0259t\u0113\\");
            pos = prefs.getString("pos", "noun");
            def = prefs.getString("def","I don't know what to write but an example of a sesquipedalian word is sesquipedality. Double tap to load a new word.");
            syl = prefs.getString("syl","ses\u00b7qui\u00b7pe\u00b7dal\u00b7i\u00b7ty");

            colors = getResources().getStringArray(R.array.default_color_choice_values);

            // reset() has to run here for three reasons: it sets the screen size that
            // scalingFactor needs below, it builds the background, and it creates amal, which
            // draw() and onPostExecute use without null checks.
            reset();

            Log.d("filter", filter);

            // cm must be set before the refresh() call at the end of the constructor, because
            // refresh() queries it.
            cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();
            t_err = Toast.makeText(getApplicationContext(), "No internet connection. Resorting to SAT words.", Toast.LENGTH_SHORT);

            // Converts height to dp as height / (dpi / 160), then divides by 640. For example,
            // 1920 px at 480 dpi is 640 dp, which gives 1.0.
            scalingFactor = ((screenHeight/(density/160))/ 640f);

            TEXTSIZE_30 = getResources().getDimensionPixelSize(R.dimen.text_size_small);
            TEXTSIZE_50 = getResources().getDimensionPixelSize(R.dimen.text_size_large);

            pad20 = getResources().getDimensionPixelSize(R.dimen.x20);
            pad40 = getResources().getDimensionPixelSize(R.dimen.x40);
            pad50 = getResources().getDimensionPixelSize(R.dimen.x50);

            for (int i = 0; i < bgWordCount; i++) {
                words.add(new BackgroundWord(word, screenWidth, screenHeight, COLOR_TEXT_CHOSEN, bgMultiplier));
            }

            // doInBackground skips any definition containing one of these phrases, for example
            // anything mentioning "Plural" or "Variant of".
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

            paint.setTextSize(TEXTSIZE_30);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFilterBitmap(true);

            // Starts the first fetch. Its result arrives later through onPostExecute, so the
            // restored entry stays on screen until then.
            refresh();
        }

        /**
         * Abbreviations other than the six cases fall through the switch, so those lines are never
         * chosen by getRandomPos.
         */
        public void addIndexOf(String pos, int idx){
            switch(pos) {
                case "n.":
                    nounIdxs.add(idx);
                    break;
                case "v.":
                    verbIdxs.add(idx);
                    break;
                case "adj.":
                    adjIdxs.add(idx);
                    break;
                case "adv.":
                    advIdxs.add(idx);
                    break;
                case "inter.":
                    interIdxs.add(idx);
                    break;
                case "conj.":
                    conjIdxs.add(idx);
                    break;
            }
        }

        /**
         * Resolves a drawable by its resource name, as stored in the pattern preference, and
         * decodes it to a Bitmap.
         */
        private Bitmap getPattern(String patternID){
            int id = getResources().getIdentifier(patternID,"drawable", getApplicationContext().getPackageName());
            return BitmapFactory.decodeResource(getApplication().getResources(), id);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

            // Requests a 16-bit surface format with no alpha channel for the wallpaper.
            holder.setFormat(PixelFormat.RGB_565);
        }

        /**
         * Re-reads the active network so that doInBackground's connectivity check sees the current
         * state, then replaces any running fetch with a new one. A task cancelled this way does
         * not run onPostExecute, so an older result cannot overwrite a newer one.
         */
        public void refresh() {
            activeNetwork = cm.getActiveNetworkInfo();
            if (wordAT != null) {
                wordAT.cancel(true);

            }

            wordAT = new WordOfTheDayAsyncTask();
            wordAT.execute();

        }

        /**
         * Saves the current entry unless a row with the same word already exists, and shows a
         * toast in either case. The getEntry string is read as '@'-separated fields: word,
         * definition, pronunciation or syllables, part of speech, and then a value used for both
         * entryid and date.
         */
        public void saveEntry() {
            String saved = amal.getEntry();
            boolean found = false;
            String[] projection = new String[] {
                    "word"
            };
            String sortOrder = "word DESC";
            Cursor c = DbUtils.getSavedEntryDb(getApplicationContext()).query("entry", // The table to query
                    projection,                               // The columns to return
                    "word=?",                            // The columns for the WHERE clause
                    new String[] {amal.word},                            // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    sortOrder                                 // The sort order
            );
            // Only the first matching row is compared. The query already filters on word, so any
            // row returned means the entry exists.
            c.moveToFirst();
            int n = c.getCount();
            if (n > 0) {
                String itemId = c.getString(c.getColumnIndexOrThrow("word"));
                found = amal.word.equals(itemId);
            }
            c.close();
            if (!found) {
                // The word is also stored as its own preference key, which marks it as saved
                // outside the database.
                prefs.edit().putString(amal.word, amal.word).apply();

// Create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();
                values.put("entryid", saved.split("@")[4]);
                // In each stored text field, commas are replaced with '@' before the insert.
                values.put("word", saved.split("@")[0].replaceAll(",", "@"));
                values.put("definition", saved.split("@")[1].replaceAll(",", "@"));
                values.put("phonosyllabic", saved.split("@")[2].replaceAll(",", "@"));
                values.put("pos", saved.split("@")[3].replaceAll(",", "@"));
                values.put("date", saved.split("@")[4]);

// Insert the new row
                DbUtils.getSavedEntryDb(getApplicationContext()).insert("entry", "null", values);
                Toast.makeText(getApplicationContext(),"Entry saved", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(),"Entry already saved", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
// Double tap loads a new word, triple tap saves the current entry
            if ((doubleTapEnabled || tripleTapEnabled) && event.getAction() == MotionEvent.ACTION_DOWN) {
                if (touchCount == 1 && (System.currentTimeMillis() - touchTime <= 250)) {
                    touchCount++;
                    touchTime = System.currentTimeMillis();
                    Handler h = new Handler();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if (touchCount == 3 && tripleTapEnabled) {
                                saveEntry();
                            } else if (doubleTapEnabled) {
                                refresh();
                            }
                        }
                    };
                    h.postDelayed(r, 250);

                } else if (touchCount == 2 && (System.currentTimeMillis() - touchTime <= 250)) {
                    touchCount++;
                    touchTime = System.currentTimeMillis();
                } else {
                    // A tap that comes too late, or a fourth tap, starts a new sequence at 1.
                    touchCount = 1;

                    touchTime = System.currentTimeMillis();
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops the loop, because draw() only reschedules itself while visible is true.
            visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;

            if (visible) {
                // Settings may have changed while the wallpaper was hidden, so reset() re-reads
                // them before the loop restarts.
                reset();
                handler.post(drawRunner);
            } else {
                handler.removeCallbacks(drawRunner);
            }
        }

        public void reset() {
            // List preferences store their values as strings, which is why this method calls the
            // parse functions.
            bgWordCount = Integer.parseInt(prefs.getString("bg_word_count","3"));

            setScreenSize(getApplicationContext());

            // Grows or trims the background word list to the chosen count. Existing words are
            // kept, so their motion continues.
            if (bgWordCount > words.size()){
                for (int i = words.size(); i < bgWordCount; i++) {
                    words.add(new BackgroundWord(word, screenWidth, screenHeight, COLOR_TEXT_CHOSEN, bgMultiplier));
                }
            }
            else if (bgWordCount < words.size()){
                while (words.size() > bgWordCount && !words.isEmpty()) {
                    words.remove(words.size()-1);
                }
            }
            showBgText = prefs.getBoolean("enable_bg", true);
            doubleTapEnabled = prefs.getBoolean("enable_dc", true);

            tripleTapEnabled = prefs.getBoolean("enable_save", true);


            // Converts minutes to milliseconds: the default "1" gives 60,000 ms between timed
            // fetches, and a negative setting disables timed fetches.
            updateInterval = Long.parseLong(prefs.getString("example_list","1"))*1000L*60L;
            // The default "-1" gives -60,000 ms, which leaves automatic color changes switched
            // off.
            colorInterval = (long) (Float.parseFloat(prefs.getString("color_interval","-1"))*1000.0f*60.0f);

            autoColorEnabled = colorInterval >= 0;
            updatesEnabled = updateInterval >= 0;

            // Once an automatic fade has happened, the chosen background color is no longer
            // re-read from preferences while auto color stays on.
            if (!colorChanged || !autoColorEnabled) {
// Asbestos is the default custom value
                COLOR_BG_CHOSEN = prefs.getInt("colors_bg_color", COLOR_ASBESTOS);
            }
            COLOR_TEXT_CHOSEN = prefs.getInt("colors_text_color", Color.WHITE);
            // These string defaults carry an 'f' suffix, which Float.parseFloat accepts.
            textMultiplier = Float.parseFloat(prefs.getString("example_text", "1.0f"));
            bgMultiplier = Float.parseFloat(prefs.getString("bg_text","1.0f"));
            MAX_DEFS = Integer.parseInt(prefs.getString("num_defs","4"));
            defWidth = Float.parseFloat(prefs.getString("def_width","1.0f"));
            titleFont = FontManager.getTypeface(Integer.parseInt(prefs.getString("fonts_title_font", "6")), getApplicationContext());
            bodyFont = FontManager.getTypeface(Integer.parseInt(prefs.getString("fonts_body_font", "6")), getApplicationContext());
            bgFont = FontManager.getTypeface(Integer.parseInt(prefs.getString("fonts_background_word_font", "1")), getApplicationContext());
            alignment = Integer.parseInt(prefs.getString("bg_align", "1"));

            parallaxEnabled = prefs.getBoolean("enable_parallax", true);

            MAX_FPS = Integer.parseInt(prefs.getString("fps","30"));
            useSAT = prefs.getBoolean("enable_sat", true);
            // Uses integer division: 30 fps gives 33 ms and 60 fps gives 16 ms.
            waitTime = (1000)/MAX_FPS;

            // update color of all background words
            for (int i = 0; i < words.size(); i++) {
                words.get(i).setBaseColor(COLOR_TEXT_CHOSEN);
                words.get(i).setMult(bgMultiplier);
            }

            if (background != null) {
                Log.d("DIM: ", "x: " + screenWidth + " y: " + screenHeight);

                background.setBounds(screenWidth, screenHeight);
                background.setType(Integer.parseInt(prefs.getString("bg_style","0")));
                // After an automatic color change, the pattern is set with white instead of the
                // chosen background color.
                if (colorChanged && autoColorEnabled) {

                    background.setPatterned(getPattern(prefs.getString("pattern", "restaurant_icons")), Color.WHITE);

                }
                else {
                    background.setPatterned(getPattern(prefs.getString("pattern", "restaurant_icons")),COLOR_BG_CHOSEN);
                }
                background.setParallaxEnabled(parallaxEnabled);

            }
            else {
                // Only the first reset creates the Background; later calls update it in place.
                background = new Background(getApplicationContext(), bgType, screenWidth, screenHeight, COLOR_BG_CHOSEN,
                        getPattern(prefs.getString("pattern", "restaurant_icons")), parallaxEnabled);

            }

            // The blurb anchor is stored as fractions of the screen size. The defaults place it
            // 15% across and halfway down, for example x = 162 on a screen 1080 px wide.
            BLURB_BASE_X = (int) (screenWidth*prefs.getFloat("xPercent",0.15f));
            BLURB_BASE_Y = (int) (screenHeight*prefs.getFloat("yPercent",0.5f));

            if (amal != null ){
                amal.setBaseColor(COLOR_TEXT_CHOSEN);
                amal.setHBaseX(BLURB_BASE_X);
                amal.setHBaseY(BLURB_BASE_Y);
                amal.setTitleFont(titleFont);
                amal.setMult(textMultiplier);
                amal.setBodyFont(bodyFont);
                amal.setMaxWidth(blurbWidth*defWidth);

                // When isUpdated() is false, the text fields are pushed from the engine's current
                // values, which may be the ones restored from preferences.
                if (!amal.isUpdated()) {
                    word = word.toUpperCase();
                    amal.setSyllabic(syl);
                    amal.setWord(word);
                    amal.setDefinition(def);
                    amal.setPronunciation(pro);
                    amal.setPartOfSpeech(pos);
                }
            } else {
                amal = new DictionaryEntry(word, syl, pro, def, pos,
                        BLURB_BASE_X, BLURB_BASE_Y, AmalgamationWallpaperService.scalingFactor,
                        titleFont, bodyFont, TEXTSIZE_50,
                        TEXTSIZE_30, COLOR_TEXT_CHOSEN,
                        textMultiplier, blurbWidth*defWidth, alignment);
            }
            amal.setAlignment(alignment);
            amal.resetSpannable();

            // enabled falls back to all six parts of speech when the saved set is empty. filter is
            // built from the set itself, so in that case it is empty.
            allPos = prefs.getStringSet("parts", defValues);
            Object[] arr = allPos.toArray();
            if (arr.length > 0) {
                enabled = Arrays.copyOf(arr, arr.length, String[].class);
            } else {
                enabled = new String[] {"noun","verb","adverb","adjective","conjunction","interjection"};
            }

            filter = TextUtils.join(",",allPos);

        }

        //roll dx
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep,
                                     int xPixels, int yPixels) {
            if (parallaxEnabled) {
                // xOffset runs from 0 to 1 across the home screens, so dx runs from 0 to -200; for
                // example, 0.5 gives -100. Background words are painted shifted by -dx.
                dx = 200*(-xOffset);
            }
        }


        public void draw() {
            try {
                // Timed fetch: the timer restarts here when the task is started, and onPostExecute
                // restarts it again on success.
                if(updatesEnabled && System.currentTimeMillis()-lastUpdate > updateInterval) {
                    refresh();
                    lastUpdate = System.currentTimeMillis();
                }
                if(autoColorEnabled && System.currentTimeMillis()-lastColorUpdate> colorInterval) {
                    Random rnd = new Random();
                    int r = rnd.nextInt(colors.length);
                    // Drops the first character of the chosen color entry, such as a '#', parses
                    // the rest as hexadecimal and fades the background toward that color.
                    background.fadeToColor(Integer.parseInt(colors[r].substring(1), 16));
                    colorChanged = true;
                    lastColorUpdate = System.currentTimeMillis();
                }
                if(showBgText) {
                    for (int i = 0; i < words.size(); i++) {
                        words.get(i).update(deltaTime);
                    }
                }
                // The entry and background are advanced before the canvas is locked, so only
                // painting happens while the surface is held.
                amal.update(deltaTime, dx, paint);
                background.update(dx);
                // lockCanvas returns null when the surface is not ready. That frame is skipped,
                // but the loop below still reschedules.
                canvas = holder.lockCanvas();
                if (canvas != null) {
// Draw the background first, then the background words, then the entry on top
                    background.draw(canvas, null);

                    paint.setTypeface(bgFont);
                    if(showBgText) {
                        for (int i = 0; i < words.size(); i++) {
                            words.get(i).paint(canvas, paint, -dx);
                        }
                    }
                    amal.paint(canvas, paint);
                }
            } finally {
                // The canvas is posted even if painting threw, so the surface is not left locked.
                // Errors from posting are caught so they do not stop the loop.
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (IllegalArgumentException e) {}
                    catch (IllegalStateException e){
                        Log.d("Canvas state ", (canvas == null) + "");
                    }
                }
            }

            if (visible) {
                // Milliseconds since drawRunner reset the clock, which is the cost of this frame.
                // With waitTime 33 and compTime 12, the next frame is posted 21 ms later; a frame
                // that took longer than 33 ms posts the next one at once.
                compTime = (System.nanoTime() - startTime)/1000000.0f;
                if (compTime > waitTime) {
                    handler.post(drawRunner);
                } else {
                    handler.postDelayed(drawRunner, (long) (waitTime - compTime));
                }
            }
        }
        private int alignment;
        /**
         * Takes the full physical display size on API 17 and above, including the area under the
         * system bars, and the app-usable size on older versions.
         */
        public void setScreenSize(Context context) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            int orient = context.getResources().getConfiguration().orientation;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            }
            else{
                display.getSize(size);
            }
            screenWidth = size.x;
            screenHeight = size.y;
            Log.d("DIM2: ", "x: " + screenWidth + " y: " + screenHeight);
        }
        /**
         * Returns x in portrait and y otherwise. getHeight is its counterpart, so outside portrait
         * the pair swaps the two values.
         */
        private int getWidth(int x, int y, int o) {
            Log.d("ORI: ", "" + o);
            return o == Configuration.ORIENTATION_PORTRAIT ? x : y;
        }

        private int getHeight(int x, int y, int o) {
            return o == Configuration.ORIENTATION_PORTRAIT ? y : x;
        }


        /**
         * Fetches a new entry off the UI thread and writes word, pos, def, pro and syl directly
         * into the engine fields. onPostExecute applies them on the UI thread and does not use the
         * returned WordObject.
         */
        class WordOfTheDayAsyncTask extends AsyncTask<Void, Void, WordObject> {
            WordOfTheDayAsyncTask() {
            }

            WordApi apis = new WordApi();
            WordObject wordObject;
            TextPron pronObject = new TextPron();
            ArrayList<Definition> defObject = new ArrayList<Definition>();
            /**
             * succeeded tells onPostExecute whether the engine fields hold a complete new entry.
             * badEntry keeps the online fetch loop going until a word has at least one usable
             * definition.
             */
            boolean succeeded = false;
            boolean badEntry = true;

            /**
             * Checks the string against each phrase in turn with a case-sensitive substring test
             * and returns true on the first hit.
             */
            private boolean isFlagged(String s, ArrayList<String> a){
                for (int j = 0; j < a.size();j++){
                    if (s.contains(a.get(j))) {
                        return true;
                    }
                }
                return false;
            }

            /**
             * Maps the word-list abbreviations to the full names used elsewhere; any other input
             * is returned unchanged.
             */
            private String unabbreviate(String in) {
                switch (in) {
                    case "n.":
                        in = "noun";
                        break;
                    case "v.":
                        in = "verb";
                        break;
                    case "adj.":
                        in = "adjective";
                        break;
                    case "adv.":
                        in = "adverb";
                        break;
                    case "inter.":
                        in = "interjection";
                        break;
                    case "conj.":
                        in = "conjunction";
                        break;
                }
                return in;
            }

            /**
             * Treats the enabled index lists as one concatenated range, draws a uniform index in
             * it and maps that back to a line number, so every eligible line is equally likely.
             */
            private int getRandomPos() {
                int idx = 1;
                Random rnd = new Random();
                int numChoices = 0;
                // pad with commas so "verb" does not match inside "adverb"
                String parts = "," + filter + ",";
                accepted = new ArrayList<ArrayList<Integer>>();
                if(filter.contains("noun")){
                    accepted.add(nounIdxs);
                    numChoices += nounIdxs.size();
                }
                if(parts.contains(",verb,")){
                    accepted.add(verbIdxs);
                    numChoices += verbIdxs.size();
                }
                if(filter.contains("adverb")){
                    accepted.add(advIdxs);
                    numChoices += advIdxs.size();
                }
                if(filter.contains("adjective")){
                    accepted.add(adjIdxs);
                    numChoices += adjIdxs.size();
                }
                if(filter.contains("conjunction")){
                    accepted.add(conjIdxs);
                    numChoices += conjIdxs.size();
                }
                if(filter.contains("interjection")){
                    accepted.add(interIdxs);
                    numChoices += interIdxs.size();
                }
                // Example: with 100 nouns and 50 verbs enabled, numChoices is 150. If idx2 is 120,
                // it is past the first list's 100, so the result is verbIdxs.get(120 - 100).
                int idx2 = rnd.nextInt(numChoices);

                Log.d("Idx: ", "" + idx2);
                Log.d("NumChoices: ", "" + numChoices);
                int max = 0;
                int min = 0;
                for (ArrayList<Integer> a : accepted) {
                    max += a.size();
                    Log.d("Max: ", "" + max);
                    if (idx2 <  max) {
                        return a.get(idx2 - min);
                    }
                    min += a.size();
                }

                return idx;
            }

            private ArrayList<ArrayList<Integer>> accepted;

            /**
             * Opens wordlist.txt afresh and skips randLn lines, so the result is the line at that
             * zero-based position, matching the constructor's numbering.
             */
            private String getRandomLine() {
                String s;
                int randLn = 1;
                Random rnd = new Random();
                int opt;
                if (enabled.length > 0)
                    opt = rnd.nextInt(enabled.length);
                else
                    opt = rnd.nextInt(4);

                randLn = getRandomPos();
                try {
                    br = new BufferedReader(new InputStreamReader(getAssets().open("wordlist.txt")));

                    for (int i = 0; i < randLn; i ++)
                        br.readLine();
                    s = br.readLine();
                    br.close();
                } catch (IOException e) {
                    Log.d("ERROR" , "Cannot find file");
                    // The fallback text has spaces after its first two tokens, so splitting it
                    // into three parts still yields a word, "e." as the part of speech and a
                    // definition.
                    s = "Error e. Sorry :(\n Cannot read input";
                }
                return s;
            }

            /**
             * Returns the first space-separated field of a word-list line, which is the word
             * itself.
             */
            private String getRandomSATWord() {
                return getRandomLine().split(" ", 2)[0];
            }

            /**
             * Returns the word, the abbreviation, and the rest of the line as the definition.
             */
            private String[] getRandomSATEntry() {
                return getRandomLine().split(" ", 3);
            }

            @Override
            protected WordObject doInBackground(Void... params) {
                WordsApi api = new WordsApi();
                WordObject x = new WordObject();
                int validDefCount = 0;

                api.getInvoker().addDefaultHeader("api_key", "YOUR_WORDNIK_API_KEY");
                apis.getInvoker().addDefaultHeader("api_key", "YOUR_WORDNIK_API_KEY");

                try {
                    Log.d("WordOfTheDayAsyncTask", "Building...");
                    // With a network, words are fetched and defined online. Otherwise a word-list
                    // entry is used directly, with no pronunciation or syllables.
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        // Each pass either asks Wordnik for a random word limited to the enabled
                        // parts of speech or draws one from the word list, then fetches its
                        // definitions.
                        while (badEntry) {
                            badEntry = true;
                            if (!useSAT) {
                                x = api.getRandomWord(filter, "proper-noun,proper-noun-plural,noun-plural,proper-noun-posessive,suffix,family-name,idiom,affix,definite-article", "true", 10, 10000, 4, 50, 2, 20);
                                word = x.getWord();
                            } else {
                                word = getRandomSATWord();
                            }

                            wordObject = apis.getWord(word, "true", "false");

                            defObject = (ArrayList<Definition>) apis.getDefinitions(word, null, null, null, null, "false", null);
                            def = "";
                            pos = "";
                            // Examines at most MAX_DEFS definitions, and skipped ones still use up
                            // a slot. A definition is skipped if it contains a flagged phrase or
                            // has fewer than three words.
                            for (index = 0; index < Math.min(MAX_DEFS, defObject.size()); index++) {
                                String temp = defObject.get(index).getText();
                                String tempAttr = defObject.get(index).getAttributionText();
                                String[] wordArray = temp.split("\\s+");
                                if (isFlagged(temp, flaggedDefinitons) || wordArray.length < 3) {
                                    Log.d("WordOfTheDayAsyncTask", "Flagged Entry: " + word + ": " + temp);
                                    continue;
                                }
                                // Drops one leading space and capitalises the first letter, so " a
                                // small bird" becomes "A small bird".
                                if (temp.charAt(0) == ' ')
                                    temp = temp.substring(1);
                                if (Character.isLowerCase(temp.charAt(0)))
                                    temp = Character.toUpperCase(temp.charAt(0)) + temp.substring(1);
                                // The last definition examined gets its attribution appended on a
                                // new line that starts with an arrow.
                                if (!tempAttr.equals(defObject.get(index).getAttributionText()) || index == Math.min(MAX_DEFS, defObject.size()) - 1) {
                                    temp = temp + "\n\u27a5" + tempAttr + ".";
                                }
                                validDefCount++;
                                // Numbering is applied whenever more than one definition came
                                // back, but the number counts only the definitions kept, giving
                                // "1. ", "2. " and so on.
                                if (defObject.size() > 1)
                                    def = def + (validDefCount) + ". ";
                                def = def + temp + "\n\n";

                                // Appends each new part of speech followed by ", ". The check is
                                // substring containment on the text built so far.
                                if (!pos.contains(defObject.get(index).getPartOfSpeech())) {
                                    pos = pos + defObject.get(index).getPartOfSpeech() + ", ";
                                }
                            }
                            if (validDefCount > 0)
                                badEntry = false;
                        }

                        Log.d("WordOfTheDayAsyncTask", "Done.");

                        // Removes the leading "1. " when numbering was applied but only one
                        // definition survived. For example, "1. Foo\n\n" becomes "Foo\n\n".
                        if (validDefCount == 1 && defObject.size() > 1)
                            def = def.substring(3, def.length());

                        // Strips the trailing ", ", turning "noun, verb, " into "noun, verb".
                        if (!pos.isEmpty())
                            pos = pos.substring(0, pos.length() - 2);
                        // Uses only the first text pronunciation returned.
                        if (apis.getTextPronunciations(word, null, null, "true", null).size() > 0) {
                            pronObject = apis.getTextPronunciations(word, null, null, "true", null).get(0);
                            // raw pronunciations containing 0, 1 or 2 are discarded
                            pro = pronObject.getRaw();
                            if (pro.contains("1") || pro.contains("2") || pro.contains("0"))
                                pro = "";
                        } else {
                            pro = "";
                        }
                        // Joins the syllables with a middle dot and lower-cases all but the last.
                        // Because the loop leaves index on the last syllable, the parts "Ab" and
                        // "sorb" give "ab·sorb".
                        List<Syllable> hyp = apis.getHyphenation(word, null, "true", null);
                        syl = "";
                        if (!hyp.isEmpty()) {
                            for (index = 0; index < hyp.size() - 1; index++) {
                                syl = syl + (hyp.get(index).getText().toLowerCase()) + "\u00b7";
                            }
                            syl = syl + (hyp.get(index).getText());
                        }

                        succeeded = true;
                    } else {
                        // Offline path: the word-list entry is used as it stands, with its
                        // abbreviation expanded, for example "adj." to "adjective".
                        String[] arr = getRandomSATEntry();
                        word = arr[0];
                        pos = unabbreviate(arr[1]);
                        def = arr[2];
                        syl = "";
                        pro = "";
                        succeeded = true;
                        x = null;
                    }
                } catch (Exception e) {
                    Log.d("WordOfTheDayAsyncTask", "" + e.getMessage());
                    succeeded = false;
                    updateOnConnection = true;
                    x = null;
                }

                return x;
            }

            @Override
            protected void onPostExecute(WordObject d) {
                // Runs on the UI thread. The word is upper-cased for display, pushed to the entry,
                // and written to the same preference keys the constructor reads on the next start.
                if (succeeded) {
                    word = word.toUpperCase();
                    amal.setSyllabic(syl);
                    amal.setWord(word);
                    amal.setDefinition(def);
                    amal.setPronunciation(pro);
                    amal.setPartOfSpeech(pos);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("word", word);
                    editor.putString("pos", pos);
                    editor.putString("pro", pro);
                    editor.putString("syl", syl);
                    editor.putString("def", def);

                    editor.apply();

                    // The background words switch to the new word, and the update timer restarts,
                    // which postpones the next timed fetch by a full interval.
                    for (int i = 0; i < words.size(); i ++) {
                        words.get(i).setWord(word);
                    }
                    lastUpdate = System.currentTimeMillis();
                }
            }
        }
    }
}
