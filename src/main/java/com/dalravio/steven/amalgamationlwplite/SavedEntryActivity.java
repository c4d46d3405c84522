/*
 * Shows saved dictionary entries from a SQLite table as cards in a RecyclerView and lets the user
 * reorder them by word or date, swipe one away with a short undo window, or long-press one to
 * search or share it. query() refills the single mSavedEntries list that EntryAdapter wraps, then
 * notifies the adapter; onCreate runs it once and onResume runs it again with the current sort
 * mode. A swipe removes the row from the list at once but only schedules the database delete
 * through remove(), and the snackbar's Undo cancels that scheduled runnable and reinserts the
 * saved row. The context menu listener copies the pressed card's text into fields that
 * onContextItemSelected reads afterwards.
 */
package com.dalravio.steven.amalgamationlwplite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.UiThread;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalravio.steven.amalgamationlwplite.SavedEntryContract.SavedEntry;
import com.dalravio.steven.amalgamationlwplite.util.DbUtils;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class SavedEntryActivity extends AppCompatActivity {

    SharedPreferences prefs;

    /**
     * Filled from the pressed card's text views when its context menu is built, and read by
     * onContextItemSelected to search or share that card.
     */
    private String mSelectedWord;
    private String mSelectedDef;
    private String mSelectedPhono;
    private String mSelectedPos;
    /**
     * The most recently swiped row and its list index, kept so Undo can put it back at the same
     * place; a later swipe overwrites both.
     */
    private String[] mTemp;
    private int mTempPos;

    /**
     * Each element is {word, definition, phonosyllabic, pos}, the order onBindViewHolder indexes
     * as 0 to 3. The adapter holds this same list object, so it is always changed in place and
     * never reassigned.
     */
    private ArrayList<String[]> mSavedEntries = new ArrayList<>();
    private EntryAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ViewGroup mView;
    /**
     * Each constant carries the clause that query() appends to "select * from entry ", e.g.
     * DATE_DEC gives "select * from entry order by date DESC".
     */
    public enum SortMode {
        ALPHA_ASC ("order by word ASC"),
        ALPHA_DEC("order by word DESC"),
        DATE_ASC("order by date ASC"),
        DATE_DEC("order by date DESC");

        public final String query;

        SortMode (String query) {
            this.query = query;
        }
    }
    /**
     * Starts as DATE_DEC to match the first query in onCreate, and is what onResume re-queries
     * with.
     */
    private SortMode mCurrentMode = SortMode.DATE_DEC;

    /**
     * Replaced on every remove() call, so Undo can cancel only the latest scheduled delete.
     */
    private Handler handler;
    private Runnable pendingRemoval;
    private Snackbar snackbar;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saved_entry);

        mView = (ViewGroup) findViewById(R.id.view);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);

        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.fast_scroller);

        fastScroller.setRecyclerView(mRecyclerView);
        // Forwards list scroll events to the fast scroller so its handle follows the list
        // position.
        mRecyclerView.setOnScrollListener(fastScroller.getOnScrollListener());

        // Runs before any adapter is set, so the adapter null checks in query() and reload() make
        // this call only fill the list.
        query(true, SortMode.DATE_DEC.query);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new EntryAdapter(mSavedEntries);

        // Expose the card pop out animation
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(new AlphaInAnimationAdapter(mAdapter));
        // Each card animates in over 600 ms, with the alpha adapter wrapped inside the scale
        // adapter.
        scaleAdapter.setDuration(600);
        mRecyclerView.setAdapter(scaleAdapter);

        // Add swipe listener
        ItemTouchHelper swipeToDismissTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // Returning false refuses drag reordering; only the left and right swipes set
                // above do anything.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                snackbar = Snackbar.make(mView, "Deleted", Snackbar.LENGTH_LONG);
                snackbar.setAction("Undo", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing the callback stops the pending delete; the row is then
                        // reinserted from mTemp.
                        handler.removeCallbacks(pendingRemoval);
                        mSavedEntries.add(mTempPos, mTemp);
                        mRecyclerView.getAdapter().notifyItemInserted(mTempPos);
                    }
                });
                snackbar.setActionTextColor(Color.parseColor("#FFD600"));
                snackbar.show();
                // Read before the row leaves the list, so mTemp holds exactly the entry Undo must
                // restore; swiping the third card gives 2.
                mTempPos = viewHolder.getAdapterPosition();
                Log.d("POS", mTempPos + "");
                mTemp = mSavedEntries.get(mTempPos);
                // Only schedules the database delete; the row is matched by the word column equal
                // to this card's entry text, with its commas stored as '@' again.
                remove(((TextView) viewHolder.itemView.findViewById(R.id.entry)).getText().toString().replaceAll(",", "@"));
                // The card disappears now while the database row stays until the delayed delete
                // runs.
                mSavedEntries.remove(viewHolder.getAdapterPosition());
                mRecyclerView.getAdapter().notifyItemRemoved(viewHolder.getAdapterPosition());
            }
        });
        swipeToDismissTouchHelper.attachToRecyclerView(mRecyclerView);

        // The flag is written right after the hint is shown, so it appears only on the first visit
        // even if it is never dismissed.
        if (! PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("seen_hint", false)) {
            HelpDialogFragment helpDialog = new HelpDialogFragment();
            helpDialog.show(getFragmentManager(), "");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putBoolean("seen_hint", true);
            editor.apply();
        }
    }

    // --------- Query --------- //
    public void query (boolean shouldOrder, String order) {
        // The list is emptied in place rather than replaced, keeping the adapter's reference to it
        // valid.
        if (mSavedEntries != null) {
            mSavedEntries.clear();
        }

        //Read from database
        Cursor cursor = DbUtils.getSavedEntryDb(getApplicationContext())
                .rawQuery("select * from entry " +
                        (shouldOrder ? order : ""), null);
        // When shouldOrder is false no ORDER BY is appended and rows come back in SQLite's own
        // order. i counts rows from 0 and matches each row's list index because the list was just
        // cleared.
        int i = 0;
        if(cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
                // Every column has each '@' turned back into ','; a stored "a@b" is shown as
                // "a,b".
                mSavedEntries.add(new String[] {
                        cursor.getString(cursor.getColumnIndex(SavedEntry.COLUMN_NAME_WORD))
                                .replaceAll("@", ","),
                        cursor.getString(cursor.getColumnIndex(SavedEntry.COLUMN_NAME_DEFINITION))
                                .replaceAll("@", ","),
                        cursor.getString(cursor.getColumnIndex(SavedEntry.COLUMN_NAME_PHONOSYLLABIC))
                                .replaceAll("@", ","),
                        cursor.getString(cursor.getColumnIndex(SavedEntry.COLUMN_NAME_POS))
                                .replaceAll("@", ",")
                });
                // Notifies the row just added at index i, then i advances; during the first call
                // from onCreate there is no adapter yet, so nothing is notified.
                reload(i++);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // The list was refilled and its size may have changed, so the whole set is renotified.
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On first start this reads the table a second time, right after the read in onCreate.
        query(true, mCurrentMode.query);
    }

    // Handle removals
    public void remove(final String word) {
        // A new Handler is created on the calling thread, the UI thread when called from onSwiped.
        // Earlier scheduled deletes still run, since only the newest runnable is kept for Undo.
        handler = new Handler();
        pendingRemoval = new Runnable() {
            @Override
            public void run() {
                // Deletes every row whose word equals the given text, so rows sharing that word
                // all go.
                DbUtils.getSavedEntryDb(getApplicationContext())
                        .delete(
                                SavedEntry.TABLE_NAME,
                                SavedEntry.COLUMN_NAME_WORD + " = ?",
                                new String[]{word}
                        );
            }
        };
        // The delete runs 3.5 s later, which is the window in which Undo can still cancel it.
        handler.postDelayed(pendingRemoval, 3500);
    }

    @UiThread
    public void reload(int pos) {
        // The adapter is null until onCreate sets it, so calls made before then do nothing.
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    // --------- Menu Items --------- //
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_saved_entry, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled;
        int id = item.getItemId();
        // Each branch runs only when the chosen order differs from the current one; picking the
        // current order again falls through to super.
        if (id == R.id.action_alpha_asc && mCurrentMode != SortMode.ALPHA_ASC) {
            query(true, SortMode.ALPHA_ASC.query);
            mCurrentMode = SortMode.ALPHA_ASC;
            handled = true;
        } else if (id == R.id.action_alpha_dec && mCurrentMode != SortMode.ALPHA_DEC) {
            query(true, SortMode.ALPHA_DEC.query);
            mCurrentMode = SortMode.ALPHA_DEC;
            handled = true;
        } else if (id ==  R.id.action_date_asc && mCurrentMode != SortMode.DATE_ASC) {
            query(true, SortMode.DATE_ASC.query);
            mCurrentMode = SortMode.DATE_ASC;
            handled = true;
        } else if (id == R.id.action_date_dec && mCurrentMode != SortMode.DATE_DEC) {
            query(true, SortMode.DATE_DEC.query);
            mCurrentMode = SortMode.DATE_DEC;
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // Handle context menu items
    @Override
    public boolean onContextItemSelected (MenuItem menuItem) {
        boolean handled;
        AdapterView.AdapterContextMenuInfo information;
        information = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        switch (menuItem.getItemId()) {
            case R.id.search:
                // Builds the search URL from the word copied when the menu opened, lowercased.
                Uri uriUrl = Uri.parse("http://www.google.com/#q=" + mSelectedWord.toLowerCase());
                Intent searchWord = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(searchWord);
                handled = true;
                break;
            case R.id.share_card_text:
                Intent send = new Intent();
                // For example word "run", pos "verb", phono "run", def "to move fast" sends
                // "run\t\tverb\nrun\nto move fast".
                send.putExtra(Intent.EXTRA_TEXT, mSelectedWord + "\t\t" + mSelectedPos + "\n"
                        + mSelectedPhono + "\n" + mSelectedDef);
                send.setAction(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_TITLE, mSelectedWord);
                send.setType("text/plain");

                // The chooser lets the user pick which app receives the plain text.
                startActivity(Intent.createChooser(send, "Send to"));
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(menuItem);
                break;
        }
        return handled;
    }

    /**
     * Shown once on the first visit; its Okay button does nothing beyond closing the dialog.
     */
    public static class HelpDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Long press on a card for more options.")
                    .setTitle("Just a hint...")
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.ViewHolder> {
        /**
         * The same list object as mSavedEntries, so changes made by query() and the swipe handler
         * show here once notified.
         */
        private final ArrayList<String[]> mDataset;

        // Provide a reference to the view for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView mCard;
            public TextView mEntry;
            public TextView mPos;
            public TextView mPhonosyllabic;
            public TextView mDef;

            public ViewHolder(CardView itemView) {
                super(itemView);

                mCard = itemView;
                mEntry =(TextView) mCard.findViewById(R.id.entry);
                mPos = (TextView) mCard.findViewById(R.id.pos);
                mPhonosyllabic = (TextView) mCard.findViewById(R.id.phono_syllabic);
                mDef = (TextView) mCard.findViewById(R.id.definition);
            }
        }

        public EntryAdapter(ArrayList<String[]> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public EntryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            CardView v = (CardView) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.include_entry_list_item, viewGroup, false);

            // Copies the four texts of the card that was long-pressed when its menu is built,
            // before any item can be chosen.
            v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu contextMenu, View view,
                                                ContextMenu.ContextMenuInfo contextMenuInfo) {
                    mSelectedWord = ((TextView) view.findViewById(R.id.entry)).getText().toString();
                    mSelectedDef = ((TextView) view.findViewById(R.id.definition)).getText().toString();
                    mSelectedPos = ((TextView) view.findViewById(R.id.pos)).getText().toString();
                    mSelectedPhono = ((TextView) view.findViewById(R.id.phono_syllabic)).getText().toString();

                    getMenuInflater().inflate(R.menu.menu_saved_card, contextMenu);
                }
            });

            v.setClickable(true);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Text from the first '➥' to the end is drawn at 60% size in the secondary text
            // colour. For "to run ➥ he runs" both spans cover index 7 to the end.
            String temp = mDataset.get(i)[1].trim();
            SpannableStringBuilder def = new SpannableStringBuilder(temp);
            if (temp.contains("➥")) {
                def.setSpan(new RelativeSizeSpan(0.6f), temp.indexOf("➥"), temp.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                def.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.secondary_text_default_material_light)), temp.indexOf("➥"),
                        temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            viewHolder.mEntry.setText(mDataset.get(i)[0]);
            viewHolder.mDef.setText(def);
            viewHolder.mPhonosyllabic.setText(mDataset.get(i)[2]);
            viewHolder.mPos.setText(mDataset.get(i)[3]);
        }

        // Returns the size of your dataset
        @Override
        public int getItemCount() {
            // Counts the shared list, so it is correct only after each change to the list is
            // notified.
            return mDataset.size();
        }
    }
}
