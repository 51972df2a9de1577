/*
 * Robolectric tests of the memo life cycle across the home screen, editor and view screen. They
 * cover credit counting, the rewarded top-up, saving a new memo, reloading the grid and calendar
 * dot, pin ordering, and moving content out of old memo rows into memo_content. Tests seed data
 * through the adapter, or through the helper for old-style rows, then start activities, answer
 * dialogs and WebView callbacks, and check results with raw SQL. One adapter and one helper are
 * opened lazily per test and closed afterwards.
 */
package kr.co.cysara.www.daily_memo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MemoTest {
    /** What evaluateJavascript gives for getEditorContent(): a JSON string literal of the Delta. */
    private static final String PAGE = "\"{\\\"ops\\\":[{\\\"insert\\\":\\\"Hello\\\\n\\\"}]}\"";
    private final Context app = RuntimeEnvironment.getApplication();
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    private final int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    private DataBaseAdapter db;
    private DataBaseHelper helper;

    @Test
    public void firstStartGives30CreditsAndANewMemoUsesOneUnlessPurchased() {
        MainActivity main = start();
        // The raw column is not the plain text "30", yet the adapter reads back 30. The check goes
        // through getMemoCredit, not the stored form.
        String stored = query("SELECT count FROM memo_credit");
        assertNotEquals("30", stored);
        assertEquals(30, db().getMemoCredit());
        assertEquals("30", ((TextView) main.findViewById(R.id.memo_count_text_view)).getText().toString());

        // Without a purchase a new memo costs one credit (30 to 29). After purchase a second memo
        // leaves 29, while two memo rows exist.
        saveInEditor(openNew(main));
        assertEquals(29, db().getMemoCredit());

        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putBoolean("purchased", true).commit();
        saveInEditor(openNew(main));
        assertEquals(29, db().getMemoCredit());
        assertEquals("2", query("SELECT COUNT(*) FROM memo"));
    }

    @Test
    public void noCreditNewAndCounterTapOfferTheRewardedAdWhichAdds30() {
        // Marking the initial credit as set stops startup from granting 30, so the counter really
        // starts at 0.
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putBoolean("isInitialCreditSet", true).commit();
        db().saveMemoCredit(0);
        MainActivity main = start();
        TextView counter = main.findViewById(R.id.memo_count_text_view);
        assertEquals("0", counter.getText().toString());

        main.findViewById(R.id.btn_new).performClick();
        idle();
        // With no credit the new button starts nothing and shows the no-credit dialog instead.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // Saying yes adds 30 (0 to 30). Tapping the counter offers the same ad and adds 30 again
        // (30 to 60), and that value is also stored.
        answerYes(main.getString(R.string.multi_no_credit));
        assertEquals("30", counter.getText().toString());

        counter.performClick();
        idle();
        answerYes(main.getString(R.string.multi_show_ads));
        assertEquals("60", counter.getText().toString());
        assertEquals(60, db().getMemoCredit());
    }

    @Test
    public void newMemoIsSavedAndHomeReloadsGridAndDot() {
        db().insertMemo(1, year, day, 1, "", PAGE, "", 0, "X"); // a deleted memo still holds seq 1
        MainActivity main = start();
        // The only memo is deleted, so the grid is empty and today has no dot, yet the next new
        // memo must take seq 2.
        assertEquals(0, grid(main).getAdapter().getItemCount());
        assertFalse(dotOnToday(main));

        Intent editorIntent = openNew(main);
        assertEquals(MemoEditor.class.getName(), editorIntent.getComponent().getClassName());
        assertEquals(year, editorIntent.getIntExtra("year", -1));
        assertEquals(day, editorIntent.getIntExtra("dayOfYear", -1));
        assertEquals(2, editorIntent.getIntExtra("seq", -1));
        MemoEditor editor = saveInEditor(editorIntent);
        assertEquals("N", query("SELECT delFlag FROM memo WHERE year=" + year + " AND day=" + day + " AND seq=2"));
        // group_concat joins every memo_content row for seq 2, and the result must rebuild PAGE
        // exactly.
        assertEquals(PAGE, query("SELECT group_concat(content, '') FROM memo_content WHERE year=" + year + " AND day=" + day + " AND seq=2"));

        // Back from the editor sets RESULT_OK. Passing that result to the main screen is what
        // reloads the grid and the dot.
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        assertEquals(1, grid(main).getAdapter().getItemCount());
        assertTrue(dotOnToday(main));
    }

    @Test
    public void cardOpensViewWhichShowsEditsAndDeletesTheMemo() {
        db().insertMemo(1, year, day, 1, "", PAGE, "", 0, "N");
        MainActivity main = start();
        assertTrue(dotOnToday(main));
        card(main, 0).findViewById(R.id.linearlayout_toolbar).performClick();
        Intent viewIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MemoViewActivity.class.getName(), viewIntent.getComponent().getClassName());

        MemoViewActivity view = Robolectric.buildActivity(MemoViewActivity.class, viewIntent).setup().get();
        WebView page = view.findViewById(R.id.webView);
        // Nothing loads the page here, so page-finished is fired by hand. The view screen then
        // sends the stored Delta to setEditorContent.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/display.html");
        assertEquals("javascript:setEditorContent(" + PAGE + ")", shadowOf(page).getLastEvaluatedJavascript());

        view.findViewById(R.id.fab_edit).performClick();
        Intent edit = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals(MemoEditor.class.getName(), edit.getComponent().getClassName());
        // The edit intent must carry the same four extras as the view intent; the key is the
        // failure message.
        for (String key : new String[]{"userID", "year", "dayOfYear", "seq"}) {
            assertEquals(key, viewIntent.getIntExtra(key, -1), edit.getIntExtra(key, -2));
        }

        // Confirming the delete must flag the memo with X, return RESULT_OK and finish the view.
        // Passing that result back empties the grid and clears the dot.
        view.findViewById(R.id.fab_delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("X", query("SELECT delFlag FROM memo WHERE seq=1"));
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        assertTrue(view.isFinishing());
        shadowOf(main).receiveResult(viewIntent, Activity.RESULT_OK, shadowOf(view).getResultIntent());
        idle();
        assertEquals(0, grid(main).getAdapter().getItemCount());
        assertFalse(dotOnToday(main));
    }

    @Test
    public void pinTogglesRemarkAndPinnedMemoSortsFirst() {
        db().insertMemo(1, year, day, 1, "", PAGE, "", 0, "N");
        db().insertMemo(1, year, day, 2, "", PAGE, "", 0, "N");
        MainActivity main = start();
        // Pinning the second card sets its remark to X and moves it to the front, so card 0 shows
        // the filled pin and opens seq 2. Unpinning clears remark and restores seq 1 to the front.
        card(main, 1).findViewById(R.id.btn_pin).performClick();
        assertEquals("X", query("SELECT remark FROM memo WHERE seq=2"));
        assertEquals(R.drawable.baseline_push_pin_24, pinIcon(card(main, 0)));
        assertEquals(R.drawable.baseline_push_pin_outline_24, pinIcon(card(main, 1)));
        assertEquals(2, seqOpenedBy(main, 0));

        card(main, 0).findViewById(R.id.btn_pin).performClick();
        assertEquals("", query("SELECT remark FROM memo WHERE seq=2"));
        assertEquals(R.drawable.baseline_push_pin_outline_24, pinIcon(card(main, 0)));
        assertEquals(1, seqOpenedBy(main, 0));
    }

    @Test
    public void oldContentMovesIntoMemoContentOnFirstStart() {
        // The large value is just over 2,097,152 characters. It must end up in two memo_content
        // rows while PAGE takes one, both must load back unchanged, and the old content column
        // must be cleared.
        String large = "a".repeat(2097152) + "b".repeat(10);
        oldMemo(1, PAGE);
        oldMemo(2, large);

        start();
        assertEquals("1", query("SELECT COUNT(*) FROM memo_content WHERE seq=1"));
        assertEquals("2", query("SELECT COUNT(*) FROM memo_content WHERE seq=2"));
        assertNull(query("SELECT content FROM memo WHERE seq=1"));
        assertEquals(PAGE, db().loadContent(1, year, day, 1));
        assertEquals(large, db().loadContent(1, year, day, 2));
    }

    private void oldMemo(int seq, String content) {
        // The content goes straight into the memo table's own column, with no memo_content rows,
        // which is the layout startup moves from.
        ContentValues row = new ContentValues();
        row.put("userID", 1); row.put("year", year); row.put("day", day); row.put("seq", seq);
        row.put("content", content);
        helper().getWritableDatabase().insert("memo", null, row);
    }

    @After
    public void closeDatabase() {
        if (db != null) db.close();
        if (helper != null) helper.close();
    }

    // --- helpers ---

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DataBaseAdapter db() {
        // One adapter is shared across calls in a test and closed by closeDatabase.
        if (db == null) db = new DataBaseAdapter(app).createDatabase().open();
        return db;
    }

    private DataBaseHelper helper() {
        if (helper == null) helper = new DataBaseHelper(app);
        return helper;
    }

    private String query(String sql) {
        // This returns the first column of the first row and fails if there is no row. getString
        // gives null for an SQL NULL, which the old-content test checks.
        try (Cursor c = helper().getReadableDatabase().rawQuery(sql, null)) {
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        }
    }

    private static Intent openNew(MainActivity main) {
        main.findViewById(R.id.btn_new).performClick();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Starts the editor the app asked for, taps Save and answers as the page would. */
    private static MemoEditor saveInEditor(Intent intent) {
        // The editor must ask the page for getEditorContent() on Save, and answering with PAGE
        // stores the memo.
        MemoEditor editor = Robolectric.buildActivity(MemoEditor.class, intent).setup().get();
        editor.findViewById(R.id.fab_save).performClick();
        WebView page = editor.findViewById(R.id.webView);
        assertEquals("javascript:getEditorContent()", shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(PAGE);
        idle();
        return editor;
    }

    private static void answerYes(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor moves the looper clock two seconds, so tasks posted with a delay after the tap
        // run. The following idle() runs whatever they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
    }

    private static RecyclerView grid(MainActivity main) {
        return main.findViewById(R.id.re_memo_grid);
    }

    private static View card(MainActivity main, int position) {
        RecyclerView grid = grid(main);
        // Measuring and laying out at a fixed 1080x1500 px makes the RecyclerView bind child
        // views, and doing it on every call picks up changes such as a new pin order. position is
        // a child index.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1500);
        return grid.getChildAt(position);
    }

    private static int pinIcon(View card) {
        // This is the drawable resource the pin icon was created from.
        return shadowOf(((ImageButton) card.findViewById(R.id.btn_pin)).getDrawable()).getCreatedFromResId();
    }

    /** The seq the card opens, read from the intent its toolbar starts. */
    private static int seqOpenedBy(MainActivity main, int position) {
        card(main, position).findViewById(R.id.linearlayout_toolbar).performClick();
        // -1 means the started intent had no seq extra.
        return shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("seq", -1);
    }

    /** Whether today's calendar cell shows the memo dot. */
    private static boolean dotOnToday(MainActivity main) {
        boolean found = false;
        // Day cells are matched by class simple name and their date is read by reflection. found
        // tells "no dot" apart from "today's cell not shown".
        for (View v : descendants(main.findViewById(R.id.materialCalendarView))) {
            if (!v.getClass().getSimpleName().equals("DayView")) continue;
            try {
                Method getDate = v.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                if (!CalendarDay.today().equals(getDate.invoke(v))) continue;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            found = true;
            CharSequence text = ((TextView) v).getText();
            // A memo mark is a DotSpan on the day cell's text, and the first marked cell for today
            // returns true.
            if (text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0) return true;
        }
        assertTrue("today's cell is shown", found);
        return false;
    }

    private static java.util.List<View> descendants(View root) {
        java.util.List<View> all = new java.util.ArrayList<>();
        all.add(root);
        // An index loop is used because children are appended while walking, which gives a
        // breadth-first list with the root first.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) all.get(i);
                for (int j = 0; j < g.getChildCount(); j++) all.add(g.getChildAt(j));
            }
        }
        return all;
    }
}
