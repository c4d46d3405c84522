/*
 * Runs the online word fetch of both wallpaper services, the lite one and the one in the
 * amalgamationlwp package. The JVM's HTTP proxy is pointed at a WordnikStandIn server on this
 * machine, and that server answers from a dictionary file. Each test creates an engine with
 * TestSupport.engine and then checks what was written to the default SharedPreferences under word,
 * syl, pro, pos and def. setUp stores ZENITH, so a fetch that fails can be told apart from one
 * that succeeds. tearDown stops the server and clears the proxy properties so they do not reach
 * later tests.
 */
package com.dalravio.steven.amalgamationlwplite;

import static com.dalravio.steven.amalgamationlwplite.TestSupport.context;
import static com.dalravio.steven.amalgamationlwplite.TestSupport.engine;
import static com.dalravio.steven.amalgamationlwplite.TestSupport.get;
import static com.dalravio.steven.amalgamationlwplite.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WordnikStandIn;

/** Job W3 of both wallpapers, through the real Wordnik client and the Wordnik stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineWordTest {
    /**
     * Most tests loop over both classes so the lite and older engines face the same checks.
     */
    private static final Class<? extends WallpaperService> LITE = AmalgamationWallpaperService.class;
    private static final Class<? extends WallpaperService> OLD =
            com.dalravio.steven.amalgamationlwp.AmalgamationWallpaperService.class;

    /**
     * Stays null until serve runs, which is why tearDown checks it; the refused-port half of
     * failedFetchKeepsTheCurrentWord starts no server.
     */
    private WordnikStandIn standIn;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        prefs().edit().putString("word", "ZENITH").commit();
    }

    @After
    public void tearDown() {
        if (standIn != null) {
            standIn.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Points the client's requests at a port on this machine. */
    private static void proxyTo(int port) {
        // These standard java.net properties send plain http connections to the given host and
        // port, whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private void serve(Path dictionary) throws Exception {
        standIn = new WordnikStandIn(dictionary);
        // The proxy points at whatever port start returns, so the test needs no fixed port.
        proxyTo(standIn.start(0));
    }

    /** A dictionary of one word, whose definitions exercise every rule. */
    private void serveZeugma() throws Exception {
        // Lines starting with @ name a source by letter. The word line holds tab-separated fields:
        // the word, its syllables, a pronunciation, then each definition as part of speech, source
        // letter and text.
        Path file = Files.createTempFile("dictionary", ".tsv");
        Files.write(file, Arrays.asList(
                "@a\tfrom Source A",
                "@b\tfrom Source B",
                "zeugma\tzeug-MA\tZ UW1 G M AH0\tnoun a one word joining two others."
                        + "\tnoun a The quality or state of being yoked."
                        + "\tverb a Two words yoked together here."
                        + "\tnoun b Yoke."
                        + "\tverb b A figure of speech with one verb."
                        + "\tnoun b A definition past the limit."), StandardCharsets.UTF_8);
        serve(file);
    }

    /** The stand-in's line of the stored word. */
    private static String[] standInLine() throws Exception {
        // Lowercased because the dictionary keys words in lower case while the app stores them
        // upper case, as ZEUGMA shows.
        String word = prefs().getString("word", "").toLowerCase();
        for (String line : Files.readAllLines(Paths.get(WordnikStandIn.DICTIONARY), StandardCharsets.UTF_8)) {
            if (line.startsWith(word + "\t")) {
                return line.split("\t");
            }
        }
        // The message names the stored word that the dictionary lacked.
        throw new AssertionError(word);
    }

    @Test
    public void onlineWordIsTheStandInsRandomWordOfTheChosenPart() throws Exception {
        serve(Paths.get(WordnikStandIn.DICTIONARY));
        // With only adverb allowed in parts, the dictionary line of the word that was picked must
        // contain an adverb definition.
        prefs().edit().putBoolean("enable_sat", false)
                .putStringSet("parts", new HashSet<>(Arrays.asList("adverb"))).commit();
        for (Class<? extends WallpaperService> service : Arrays.asList(LITE, OLD)) {
            engine(service);
            String[] line = standInLine();
            assertTrue(line[0], String.join("\t", line).contains("\tadverb "));
            assertTrue(prefs().getString("pos", "").contains("adverb"));
            // line[3] is the first definition field; split on spaces into at most three pieces,
            // piece [2] is its text after the part of speech and source letter.
            assertTrue(prefs().getString("def", "").contains(line[3].split(" ", 3)[2]));
            // Hyphens in the dictionary's syllable field become middle dots, so zeug-MA is stored
            // as zeug·MA.
            assertEquals(line[1].replace("-", "\u00b7"), prefs().getString("syl", null));
        }
    }

    @Test
    public void withWordListOnTheWordComesFromTheWordList() throws Exception {
        serve(Paths.get(WordnikStandIn.DICTIONARY));
        Set<String> listed = new HashSet<>();
        // Each word-list line's first space-separated token, uppercased, forms the set that the
        // stored word must belong to.
        BufferedReader in = new BufferedReader(new InputStreamReader(context().getAssets().open("wordlist.txt")));
        for (String line; (line = in.readLine()) != null; ) {
            listed.add(line.split(" ")[0].toUpperCase());
        }
        for (Class<? extends WallpaperService> service : Arrays.asList(LITE, OLD)) {
            engine(service);
            // No settings are changed in this test, so it runs with the defaults left after
            // freshApp.
            assertTrue(listed.contains(prefs().getString("word", null)));
            assertEquals(standInLine()[1].replace("-", "\u00b7"), prefs().getString("syl", null));
        }
    }

    @Test
    public void liteEntryFollowsTheDefinitionRules() throws Exception {
        serveZeugma();
        // With num_defs at 5 the sixth definition is never examined, so its text cannot appear.
        prefs().edit().putBoolean("enable_sat", false).putString("num_defs", "5").commit();
        WallpaperService.Engine engine = engine(LITE);
        assertEquals("ZEUGMA", prefs().getString("word", null));
        // One attribution line, after the last examined definition.
        assertEquals("1. One word joining two others.\n\n"
                + "2. Two words yoked together here.\n\n"
                + "3. A figure of speech with one verb.\n\u27a5from Source B.\n\n", prefs().getString("def", null));
        // The parts of speech are those of the kept definitions, each listed once in order of
        // first use.
        assertEquals("noun, verb", prefs().getString("pos", null));
        // pro comes out empty even though the dictionary line has a pronunciation field.
        assertEquals("", prefs().getString("pro", null));
        assertEquals("zeug\u00b7MA", prefs().getString("syl", null));
        // TestSupport.get finds the engine's amal field and reads its newWord, which must match
        // the stored word.
        assertEquals("ZEUGMA", get(get(engine, "amal"), "newWord"));

        // None when the last examined definition is skipped as flagged.
        prefs().edit().putString("num_defs", "4").commit();
        // A second engine fetches again with the lower limit, so the fourth definition, Yoke., is
        // the last one examined.
        engine(LITE);
        assertEquals("1. One word joining two others.\n\n2. Two words yoked together here.\n\n",
                prefs().getString("def", null));
    }

    @Test
    public void olderEntryFollowsTheDefinitionRules() throws Exception {
        serveZeugma();
        prefs().edit().putBoolean("enable_sat", false).putString("num_defs", "4").commit();
        engine(OLD);
        // The older service separates each number from its text with a tab rather than a space.
        assertEquals("1.\tOne word joining two others.\n\n2.\tTwo words yoked together here.\n\n",
                prefs().getString("def", null));
        assertEquals("noun, verb", prefs().getString("pos", null));
        assertEquals("", prefs().getString("pro", null));
        assertEquals("zeug\u00b7MA", prefs().getString("syl", null));
    }

    @Test
    public void failedFetchKeepsTheCurrentWord() throws Exception {
        int closed;
        // Binding a socket and closing it at once gives a port with nothing listening, so every
        // request through the proxy is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        proxyTo(closed);
        for (Class<? extends WallpaperService> service : Arrays.asList(LITE, OLD)) {
            engine(service);
            assertEquals("ZENITH", prefs().getString("word", null));
        }

        // The word list's words are unknown to this dictionary.
        serveZeugma();
        // Here the server answers, but with a dictionary that lacks the picked word.
        for (Class<? extends WallpaperService> service : Arrays.asList(LITE, OLD)) {
            engine(service);
            assertEquals("ZENITH", prefs().getString("word", null));
        }
    }
}
