/*
 * Tests SavedEntryActivity against rows written straight into the saved entry table through
 * DbUtils. The rows are inserted out of order, so any sort must reorder them. Helpers read the
 * text that the list's adapter binds, the cards that the RecyclerView lays out and the row count
 * of the table. Private fields are reached with TestSupport.get to fire a swipe and press the
 * snackbar's Undo. The tests cover newest-first order, commas restored from "@", refreshing on
 * resume, the sort menu, delayed deletion with Undo, the long-press actions and the hint shown
 * once.
 */
package com.dalravio.steven.amalgamationlwplite;

import static com.dalravio.steven.amalgamationlwplite.TestSupport.context;
import static com.dalravio.steven.amalgamationlwplite.TestSupport.get;
import static com.dalravio.steven.amalgamationlwplite.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.dalravio.steven.amalgamationlwplite.util.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs E1 to E5 of the saved entries screen. */
@RunWith(RobolectricTestRunner.class)
public class SavedEntryActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        // Rows as the engines' saveEntry writes them: commas stored as "@".
        save("BRAVO", "Well done@ really.", 2000);
        save("ZENITH", "The top.", 3000);
        save("ALAS", "Sadly.", 1000);
    }

    /**
     * entryid and date both hold the given number as a String; pos also carries a stored comma as
     * "@".
     */
    private static void save(String word, String definition, long date) {
        ContentValues values = new ContentValues();
        values.put("entryid", String.valueOf(date));
        values.put("word", word);
        values.put("definition", definition);
        values.put("phonosyllabic", "syl  pro");
        values.put("pos", "noun@ verb");
        values.put("date", String.valueOf(date));
        DbUtils.getSavedEntryDb(context()).insert("entry", null, values);
    }

    private static SavedEntryActivity open() {
        SavedEntryActivity activity = Robolectric.buildActivity(SavedEntryActivity.class).setup().get();
        idle(0);
        return activity;
    }

    private static RecyclerView list(SavedEntryActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.list);
    }

    /** A card's text as the list's adapter binds it, on screen or not. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String text(SavedEntryActivity activity, int position, int id) {
        RecyclerView.Adapter adapter = list(activity).getAdapter();
        // The view type comes from the adapter for this position, so the holder matches what the
        // list would create for it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(activity), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static List<String> cards(SavedEntryActivity activity) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            words.add(text(activity, i, R.id.entry));
        }
        return words;
    }

    /** The words of the cards that the list lays out. */
    private static List<String> shown(SavedEntryActivity activity) {
        List<String> words = new ArrayList<>();
        // Only cards that have been laid out are counted, so the result depends on screen height.
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            words.add(((TextView) list(activity).getChildAt(i).findViewById(R.id.entry)).getText().toString());
        }
        return words;
    }

    private static int rows() {
        // Counts rows in the table itself, which still holds a swiped entry until its undo time
        // has passed.
        return DbUtils.getSavedEntryDb(context()).rawQuery("select * from entry", null).getCount();
    }

    private static void swipe(SavedEntryActivity activity, int position) throws Exception {
        RecyclerView list = list(activity);
        // The list's first item decoration is taken to be the ItemTouchHelper, and its callback is
        // called directly with a left swipe instead of a simulated drag.
        ItemTouchHelper helper = (ItemTouchHelper) ((List<?>) get(list, "mItemDecorations")).get(0);
        ItemTouchHelper.Callback callback = get(helper, "mCallback");
        callback.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        idle(0);
    }

    private static void undo(SavedEntryActivity activity) throws Exception {
        // Presses the action button of the activity's current snackbar, which is Undo.
        Snackbar snackbar = get(activity, "snackbar");
        snackbar.getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle(0);
    }

    @Test
    public void listsSavedEntriesNewestFirstWithCommasRestored() {
        SavedEntryActivity activity = open();
        // ZENITH has the newest date, 3000, and ALAS the oldest, 1000.
        assertEquals(Arrays.asList("ZENITH", "BRAVO", "ALAS"), cards(activity));
        // "@" in the stored definition and pos comes back as a comma.
        assertEquals("Well done, really.", text(activity, 1, R.id.definition));
        assertEquals("noun, verb", text(activity, 1, R.id.pos));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void resumingShowsTheEntriesAsTheyAreNow() {
        ActivityController<SavedEntryActivity> screen = Robolectric.buildActivity(SavedEntryActivity.class).setup();
        idle(0);
        // ECHO is written after the activity opened, so only the pause and resume can bring it
        // into the list.
        save("ECHO", "A sound.", 4000);
        screen.pause().resume();
        idle(0);
        assertEquals(Arrays.asList("ECHO", "ZENITH", "BRAVO", "ALAS"), shown(screen.get()));

        // The row is deleted outside the activity, so the resume must drop the card.
        DbUtils.getSavedEntryDb(context()).delete("entry", "word = ?", new String[] {"ZENITH"});
        screen.pause().resume();
        idle(0);
        assertEquals(Arrays.asList("ECHO", "BRAVO", "ALAS"), shown(screen.get()));
    }

    @Test
    public void menuSortsByWordAndByDate() {
        SavedEntryActivity activity = open();
        // Date sorts give the same order as word sorts because the dates 1000, 2000 and 3000
        // belong to ALAS, BRAVO and ZENITH.
        Object[][] sorts = {{R.id.action_alpha_asc, Arrays.asList("ALAS", "BRAVO", "ZENITH")},
                {R.id.action_alpha_dec, Arrays.asList("ZENITH", "BRAVO", "ALAS")},
                {R.id.action_date_asc, Arrays.asList("ALAS", "BRAVO", "ZENITH")},
                {R.id.action_date_dec, Arrays.asList("ZENITH", "BRAVO", "ALAS")}};
        for (Object[] sort : sorts) {
            activity.onOptionsItemSelected(new RoboMenuItem((Integer) sort[0]));
            idle(0);
            assertEquals(sort[1], cards(activity));
        }
    }

    @Test
    public void swipeDeletesAfterTheUndoTimeAndUndoKeepsTheRow() throws Exception {
        SavedEntryActivity activity = open();
        swipe(activity, 0);
        // The card leaves the adapter at once, but the row stays in the table until the undo time
        // has passed within 3600 ms.
        assertEquals(Arrays.asList("BRAVO", "ALAS"), cards(activity));
        assertEquals(3, rows());
        idle(3600);
        assertEquals(2, rows());

        swipe(activity, 0);
        undo(activity);
        // Swiping BRAVO and pressing Undo brings its card back, and after the wait it is still in
        // the table.
        assertEquals(Arrays.asList("BRAVO", "ALAS"), cards(activity));
        idle(3600);
        assertEquals(2, rows());

        // A swipe after an Undo still reaches the database.
        swipe(activity, 1);
        // Position 1 is ALAS here, so one row remains.
        idle(3600);
        assertEquals(1, rows());
    }

    @Test
    public void longPressSearchesTheWordAndSharesTheCard() {
        SavedEntryActivity activity = open();
        // Position 1 is BRAVO. In the dialog, item 0 is the web search and item 1 is the share.
        list(activity).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The search uses the word in lower case.
        assertEquals("http://www.google.com/#q=bravo", search.getDataString());

        list(activity).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The share intent sits inside the started intent under EXTRA_INTENT, as
        // Intent.createChooser wraps it.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the word, two tabs and the parts of speech, then the phonosyllabic line and
        // the definition, with commas restored.
        assertEquals("BRAVO\t\tnoun, verb\nsyl  pro\nWell done, really.", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void hintShowsOnTheFirstVisitOnly() {
        open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        open();
        // The second open is a new activity on the same preferences; the count stays at 1 because
        // the first visit was recorded.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
