/*
 * Opens EntryPositionActivity with a stored word and place, drags the entry by a known offset and
 * checks that Keep returns result code 7 with the new place as fractions of the view's size.
 */
package com.dalravio.steven.amalgamationlwplite;

import static com.dalravio.steven.amalgamationlwplite.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job P1: dragging the entry and keeping its new place. */
@RunWith(RobolectricTestRunner.class)
public class EntryPositionActivityTest {

    @Test
    public void draggingTheEntryReturnsItsNewPlace() throws Exception {
        TestSupport.freshApp();
        prefs().edit().putString("word", "ZENITH").putFloat("xPercent", 0.25f).putFloat("yPercent", 0.5f).commit();
        EntryPositionActivity activity = Robolectric.buildActivity(EntryPositionActivity.class).setup().get();
        // Runs what is queued on the main looper, so the view is laid out before its size is read.
        TestSupport.idle(0);
        View view = activity.findViewById(R.id.entry_position);
        int w = view.getWidth();
        int h = view.getHeight();
        assertEquals("ZENITH", EntryPositionActivity.amal.word);
        // The stored xPercent of 0.25 puts the entry a quarter of the way across the view.
        assertEquals(w * 0.25f, EntryPositionActivity.amal.getBaseX(), 0.01f);

        // A press at (100, 100) that moves to (150, 130) is a drag of 50 right and 30 down.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 130, 0));
        view.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 130, 0));
        activity.findViewById(R.id.keep).performClick();

        assertEquals(7, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // Expected value is the start plus the drag over the size: with w = 1000, (250 + 50) /
        // 1000 = 0.3.
        assertEquals((w * 0.25f + 50) / w, data.getFloatExtra("xPercent", 0f), 0.001f);
        assertEquals((h * 0.5f + 30) / h, data.getFloatExtra("yPercent", 0f), 0.001f);
        // Keep also finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
