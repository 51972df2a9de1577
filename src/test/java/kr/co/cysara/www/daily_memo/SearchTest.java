/*
 * Checks the memo search screen of MainActivity under Robolectric on a small phone screen. Memos
 * are written straight into the database before the activity opens, and the search tab is reached
 * by a click. The main looper's clock is then moved forward in set steps, so the delayed query,
 * paging, clearing, deletion from a viewer and the column toggle can each be checked at a known
 * moment. The helpers keep no state between calls; idle is the only way posted work gets to run.
 */
package kr.co.cysara.www.daily_memo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    /** Job 12: debounced search by metaData with the total, pages of 10 loaded while scrolling, clear. */
    @Test
    public void typedTextFindsMemosByMetaDataPageByPage() {
        // 25 memos match "apple" and 3 do not, so the unfiltered total is 28 and the filtered one
        // is 25.
        addMemos(25, "apple pie");
        addMemos(3, "banana");
        MainActivity a = openSearch();
        EditText search = a.findViewById(R.id.et_search);
        TextView total = a.findViewById(R.id.result_count_text_view);
        RecyclerView grid = a.findViewById(R.id.re_memo_search_grid);
        // An empty query lists every memo.
        assertEquals("28", total.getText().toString());

        search.setText("apple");
        idle(400);
        // 400 ms after typing, the search has not run yet, so the old total still shows.
        assertEquals("28", total.getText().toString());
        idle(200);
        // By 600 ms in all, the delayed search has run, so its delay is over 400 ms and at most
        // 600 ms.
        assertEquals("25", total.getText().toString());
        assertEquals(10, grid.getAdapter().getItemCount());
        // Each scroll to the last card loads one more page of 10: 10 to 20, then 20 to 25. A third
        // scroll finds nothing left and stays at 25.
        for (int expected : new int[] {20, 25, 25}) {
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            idle(100);
            assertEquals(expected, grid.getAdapter().getItemCount());
        }

        a.findViewById(R.id.btn_clear).performClick();
        idle(100);
        assertEquals("", search.getText().toString());
        // Clearing the text brings back the full list of 28.
        assertEquals("28", total.getText().toString());

        // Leaving the tab within the delay: the waiting search must not run on the closed database.
        search.setText("banana");
        a.findViewById(R.id.menu_home).performClick();
        // The 600 ms lets the pending search come due after the tab has closed; the test passes as
        // long as nothing throws.
        idle(600);
    }

    /** Job 12: a memo deleted from a card's viewer leaves the results, and the query stays. */
    @Test
    public void memoDeletedFromACardsViewerLeavesTheResults() {
        addMemos(2, "parcel");
        MainActivity a = openSearch();
        EditText search = a.findViewById(R.id.et_search);
        RecyclerView grid = a.findViewById(R.id.re_memo_search_grid);
        search.setText("parcel");
        idle(600);
        // Tapping the web view of the first card is what opens the memo viewer for that result.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.memo_webview).performClick();
        Intent viewIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        // The viewer is built from the captured intent, so it receives the same extras the search
        // screen sent.
        MemoViewActivity view = Robolectric.buildActivity(MemoViewActivity.class, viewIntent).setup().get();
        view.findViewById(R.id.fab_delete).performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Sends the viewer's result back to the search screen, the same way returning from the
        // viewer would.
        shadowOf(a).receiveResult(viewIntent, Activity.RESULT_OK, shadowOf(view).getResultIntent());
        idle(100);
        assertEquals("parcel", search.getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.result_count_text_view)).getText().toString());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** Job 12: the 1/2-column toggle is stored in GridPrefs and a new Search view starts with it. */
    @Test
    public void columnToggleIsKeptForTheNextSearchView() {
        MainActivity a = openSearch();
        a.findViewById(R.id.btn_toggle).performClick();
        // The first toggle goes from the starting layout to one column.
        assertEquals(1, spans(a));
        // A default of 0 in the read means a 1 can only come from a stored value.
        assertEquals(1, a.getSharedPreferences("GridPrefs", Context.MODE_PRIVATE).getInt("spanCount", 0));

        a.findViewById(R.id.menu_home).performClick();
        idle(100);
        a.findViewById(R.id.menu_search).performClick();
        idle(100);
        // The search view that is built again reads the stored count and keeps one column.
        assertEquals(1, spans(a));

        a.findViewById(R.id.btn_toggle).performClick();
        assertEquals(2, spans(a));
        assertEquals(2, a.getSharedPreferences("GridPrefs", Context.MODE_PRIVATE).getInt("spanCount", 0));
    }

    private static int spans(MainActivity a) {
        RecyclerView grid = a.findViewById(R.id.re_memo_search_grid);
        return ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
    }

    /**
     * Writes count memos whose metadata is metaData followed by a space and the index, so "apple
     * pie 0" through "apple pie 24" all contain "apple".
     */
    private static void addMemos(int count, String metaData) {
        DataBaseAdapter db = new DataBaseAdapter(RuntimeEnvironment.getApplication()).createDatabase().open();
        for (int i = 0; i < count; i++) {
            // Each memo in one call gets its own day, 1 to count. Seq is the length of the text: 9
            // for "apple pie", 6 for "banana".
            int day = 1 + i, seq = metaData.length();
            // The body is a quoted JSON string whose single insert holds the text and a newline.
            db.insertMemo(1, 2026, day, seq, "", "\"{\\\"ops\\\":[{\\\"insert\\\":\\\"" + metaData + "\\\\n\\\"}]}\"", "", 0, "N");
            db.updateMemoMetaData(1, 2026, day, seq, metaData + " " + i);
        }
        db.close();
    }

    private static MainActivity openSearch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.menu_search).performClick();
        idle(100);
        return a;
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task that falls due,
        // which is how the timed search is stepped through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
