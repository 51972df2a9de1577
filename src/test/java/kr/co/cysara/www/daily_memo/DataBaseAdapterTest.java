/*
 * Checks DataBaseAdapter against the Robolectric app database. A memo_credit count that
 * getMemoCredit cannot read must come back as 0. A memo whose delete flag is set must be left out
 * of the by-date list, both searchMemos forms and countMemos.
 */
package kr.co.cysara.www.daily_memo;

import static org.junit.Assert.*;

import android.content.ContentValues;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseAdapterTest {
    private static final String PAGE = "\"{\\\"ops\\\":[{\\\"insert\\\":\\\"Hi\\\\n\\\"}]}\"";

    @Test
    public void unreadableCreditReadsZeroAndDeletedMemosAreLeftOut() {
        DataBaseAdapter db = new DataBaseAdapter(RuntimeEnvironment.getApplication()).createDatabase().open();
        ContentValues garbage = new ContentValues();
        garbage.put("count", "not-a-cipher");
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // Writes through a separate DataBaseHelper, bypassing the adapter, so the stored count is
        // a plain string; the test expects getMemoCredit to return 0 for it rather than throw.
        helper.getWritableDatabase().update("memo_credit", garbage, null, null);
        helper.close();
        assertEquals(0, db.getMemoCredit());

        int year = Calendar.getInstance().get(Calendar.YEAR), day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        db.insertMemo(1, year, day, 1, "", PAGE, "", 0, "N");
        // The "X" sits in the same argument position that updateDelFlag sets to "X" later, so memo
        // 2 is marked both ways.
        db.insertMemo(1, year, day, 2, "", PAGE, "X", 0, "N");
        db.updateMemoMetaData(1, year, day, 1, "shopping list");
        db.updateMemoMetaData(1, year, day, 2, "shopping cart");
        // Only seq 2 is flagged, so every query below must see seq 1 alone. Only seq 2's metadata
        // holds "cart", so countMemos("cart") returning 0 shows that the count also skips flagged
        // memos.
        db.updateDelFlag(1, year, day, 2, "X");

        assertEquals(1, db.getMemosByDate(1, year, day).size());
        assertEquals(1, db.getMemosByDate(1, year, day).get(0).getSeq());
        assertEquals(1, db.searchMemos("shopping").size());
        assertEquals(1, db.searchMemos("shopping", 10, 0).size());
        assertEquals(1, db.countMemos("shopping"));
        assertEquals(0, db.countMemos("cart"));
        db.close();
    }
}
