/*
 * Robolectric tests of the memo editor's image flows. A button opens a camera-or-gallery dialog,
 * and the chosen picture goes to a uCrop activity whose request code depends on the flow. The
 * cropped result is then put into the Quill page as a base64 PNG, as recognised text, or as both.
 * The tests drive this by answering started activities and WebView script callbacks by hand,
 * running the main looper, and reading back the scripts, preferences and database rows. Each
 * picture is a PNG of large black text drawn by the test, so the text to be recognised is known.
 * Two more tests cover dragging the floating button group and saving when the editor pauses.
 */
package kr.co.cysara.www.daily_memo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.yalantis.ucrop.UCrop;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics mode makes bitmaps and text really render. The fixed 411x891 dp screen gives the
 * button group a known default position. The shadows entry installs MediaReadsTheFile for every
 * test here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = MemoEditorTest.MediaReadsTheFile.class)
public class MemoEditorTest {
    /**
     * Robolectric's own shadow of MediaStore.Images.Media.getBitmap never reads the Uri (it gives a blank
     * 100x100 bitmap); this one does what Android's getBitmap does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaReadsTheFile {
        /**
         * Replaces the static getBitmap while these tests run. BitmapFactory.decodeStream returns
         * null when the stream holds no decodable image.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * This is the start of the script the editor runs to put recognised text at the Quill cursor.
     * The tests count scripts that hold this prefix followed by the text wrapped in escaped
     * newlines.
     */
    private static final String OCR_TEXT = "quill.insertText(quill.getSelection(), '";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Year and day are read when the test instance is built. They go into editor intents and
     * database lookups, so they must match the date the app gives a new memo.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    private final int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

    @Test
    public void galleryImageIsCroppedInsertedAndSaved() throws Exception {
        Intent editorIntent = editorIntentFromHome();
        MemoEditor editor = Robolectric.buildActivity(MemoEditor.class, editorIntent).setup().get();
        // Option 1 is the gallery, and that pick must allow several images at once.
        IntentForResult pick = pickFrom(editor, R.id.fab_image, 1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri picked = textPng("picked.png", "PICK");
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The image flow crops with request code 1001, and the crop's input is the picked Uri
        // itself.
        IntentForResult crop = nextCrop(editor, 1001, picked);
        finishCrop(editor, crop, "IMAGE");
        idle();
        WebView web = editor.findViewById(R.id.webView);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js.contains("quill.insertEmbed(") && js.contains("'image', 'data:image/png;base64,"));
        // The payload runs from "base64," to the next quote. A decoded width of 640 shows the
        // 640x200 crop went into the page at its own width.
        byte[] image = Base64.decode(js.split("base64,")[1].split("'")[0], Base64.DEFAULT);
        assertEquals(640, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        // Answering the insert script's callback with "{}" makes the editor ask for
        // getEditorContent(). Answering that with a Delta is what stores the memo under the seq
        // the home screen chose.
        answer(web, "{}");
        assertEquals("javascript:getEditorContent()", shadowOf(web).getLastEvaluatedJavascript());
        // Traced through content(), this sends "{\"ops\":[{\"insert\":\"Hi\\n\"}]}", a JSON string
        // literal whose value is {"ops":[{"insert":"Hi\n"}]}.
        answer(web, content("\\\"Hi\\\\n\\\""));
        assertTrue(db().isMemoExist(1, year, day, editorIntent.getIntExtra("seq", 0)));

        // A camera that wrote its photo to EXTRA_OUTPUT may hand back an Intent without a Uri.
        ResolveInfo camera = new ResolveInfo();
        // Registering this activity means a lookup for ACTION_IMAGE_CAPTURE finds an app, so
        // choosing option 0 starts the capture.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Robolectric keeps public folders apart from external storage; on a device Pictures is in it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        IntentForResult shot = pickFrom(editor, R.id.fab_image, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The result Intent is empty, so the crop that follows must start from the file the editor
        // passed as EXTRA_OUTPUT.
        shadowOf(editor).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        nextCrop(editor, 1001, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void ocrAndImageTextPutInTheRecognisedText() throws Exception {
        // editorIntent(1) builds the intent directly with seq 1 and skips the home screen.
        MemoEditor editor = Robolectric.buildActivity(MemoEditor.class, editorIntent(1)).setup().get();
        WebView web = editor.findViewById(R.id.webView);
        IntentForResult pick = pickFrom(editor, R.id.fab_ocr, 1);
        Uri picked = textPng("ocr.png", "HELLO 42");
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        finishCrop(editor, nextCrop(editor, 1002, picked), "HELLO 42");
        // Recognition may finish off the main thread before it posts its script, so jsUntil polls.
        // The OCR flow must give exactly one script with the drawn text and no image embed.
        List<String> js = jsUntil(web, OCR_TEXT, 1);
        assertEquals(1, count(js, OCR_TEXT + "\\nHELLO 42\\n')"));
        assertEquals(0, count(js, "insertEmbed"));

        // image+text with two pictures: each is cropped in turn, each crop puts in image and text
        pick = pickFrom(editor, R.id.fab_image_text, 1);
        Uri first = textPng("first.png", "CAT 17"), second = textPng("second.png", "DOG 58");
        // A multiple pick comes back as ClipData holding both Uris and no data Uri.
        ClipData clip = ClipData.newRawUri("", first);
        clip.addItem(new ClipData.Item(second));
        Intent multi = new Intent();
        multi.setClipData(clip);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, multi);
        // Crops run one at a time: the second crop intent only appears after the first is
        // answered. The later null check shows no third crop starts.
        finishCrop(editor, nextCrop(editor, 1003, first), "CAT 17");
        finishCrop(editor, nextCrop(editor, 1003, second), "DOG 58");
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        js = jsUntil(web, OCR_TEXT, 2);
        assertEquals(2, count(js, "'image', 'data:image/png;base64,"));
        assertEquals(1, count(js, OCR_TEXT + "\\nCAT 17\\n')"));
        assertEquals(1, count(js, OCR_TEXT + "\\nDOG 58\\n')"));
    }

    @Test
    public void draggedButtonGroupKeepsItsPlace() {
        MemoEditor editor = Robolectric.buildActivity(MemoEditor.class, editorIntent(1)).setup().get();
        idle();
        View group = editor.findViewById(R.id.fab_group);
        float x = group.getX(), y = group.getY();
        assertTrue(x > 150 && y > 200);
        // Down at (300,400), then move and up at (200,350), gives a delta of (-100,-50). The group
        // must shift by that much, and on release its new position is stored in FAB_Prefs.
        touch(group, MotionEvent.ACTION_DOWN, 300, 400);
        touch(group, MotionEvent.ACTION_MOVE, 200, 350);
        touch(group, MotionEvent.ACTION_UP, 200, 350);
        assertEquals(x - 100, group.getX(), 0.5f);
        assertEquals(y - 50, group.getY(), 0.5f);
        assertEquals(x - 100, app.getSharedPreferences("FAB_Prefs", 0).getFloat("FAB_X", -1), 0.5f);
        assertEquals(y - 50, app.getSharedPreferences("FAB_Prefs", 0).getFloat("FAB_Y", -1), 0.5f);

        // A fresh editor for another memo must read FAB_X and FAB_Y at startup and place the group
        // there.
        MemoEditor again = Robolectric.buildActivity(MemoEditor.class, editorIntent(2)).setup().get();
        idle();
        assertEquals(x - 100, again.findViewById(R.id.fab_group).getX(), 0.5f);
        assertEquals(y - 50, again.findViewById(R.id.fab_group).getY(), 0.5f);
    }

    @Test
    public void pausedEditorSavesTextAndImageTextForSearch() throws Exception {
        Intent editorIntent = editorIntentFromHome();
        ActivityController<MemoEditor> controller = Robolectric.buildActivity(MemoEditor.class, editorIntent).setup();
        WebView web = controller.get().findViewById(R.id.webView);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        textBitmap("PHOTO 77").compress(Bitmap.CompressFormat.PNG, 100, png);
        // Decoded, the Delta has two ops: the text say "typed words" with a newline, and an image
        // embed of a PNG showing PHOTO 77.
        String memo = content("\\\"say \\\\\\\"typed words\\\\\\\"\\\\n\\\"},{\\\"insert\\\":{\\\"image\\\":\\\"data:image/png;base64,"
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\\\"}");
        controller.get().findViewById(R.id.fab_save).performClick();
        answer(web, memo);
        // The save callback is kept so the test can show that pausing starts a new script with a
        // new callback.
        Object saveCallback = shadowOf(web).getLastEvaluatedJavascriptCallback();
        // Pausing makes the editor ask for the content again, and the answer to that fresh
        // callback is saved a second time.
        controller.pause();
        assertNotSame(saveCallback, shadowOf(web).getLastEvaluatedJavascriptCallback());
        assertEquals("javascript:getEditorContent()", shadowOf(web).getLastEvaluatedJavascript());
        answer(web, memo);

        DataBaseAdapter db = db();
        // Text inside the embedded image is recognised in the background, so the test polls for up
        // to 20 seconds until that text is searchable. The typed words need no such wait.
        for (long end = System.currentTimeMillis() + 20000; db.countMemos("PHOTO 77") == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertEquals(1, db.countMemos("typed words"));
        assertEquals(1, db.countMemos("PHOTO 77"));
        // A lower-case query that finds "PHOTO 77" shows the search ignores case.
        Memo found = db.searchMemos("photo 77").get(0);
        assertEquals(editorIntent.getIntExtra("seq", 0), found.getSeq());
        // The metadata is used as the failure message, so a miss shows what was stored.
        assertTrue(found.getMetaData(), found.getMetaData().contains("typed words"));
    }

    private Intent editorIntentFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's new-memo button starts the editor for a result, with year, day and seq
        // in the intent.
        main.findViewById(R.id.btn_new).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MemoEditor.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Intent editorIntent(int seq) {
        return new Intent(app, MemoEditor.class).putExtra("year", year).putExtra("dayOfYear", day).putExtra("seq", seq);
    }

    /** Clicks the button, checks the dialog offers camera and gallery, and chooses option 0 (camera) or 1 (gallery). */
    private IntentForResult pickFrom(MemoEditor editor, int button, int option) {
        editor.findViewById(button).performClick();
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Items must be camera then gallery, since callers pass 0 and 1 as those positions.
        assertEquals(app.getString(R.string.multi_camera), list.getAdapter().getItem(0));
        assertEquals(app.getString(R.string.multi_gallery), list.getAdapter().getItem(1));
        // performItemClick with a null view still fires the dialog list's click listener for that
        // position.
        list.performItemClick(null, option, option);
        idle();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    private IntentForResult nextCrop(MemoEditor editor, int requestCode, Uri source) {
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        assertEquals(requestCode, crop.requestCode);
        assertEquals(source, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        return crop;
    }

    /** Does what uCrop does: writes the cropped picture to the output Uri it was given, and returns it. */
    private void finishCrop(MemoEditor editor, IntentForResult crop, String text) throws Exception {
        // The output Uri is a file Uri, so its path can be written to directly.
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        write(new File(out.getPath()), text);
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    /** Runs the main looper task by task, noting each script the WebView is given, until needle was seen n times. */
    private static List<String> jsUntil(WebView web, String needle, int n) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each pass runs queued main-looper tasks one at a time and records the newest script
        // after each task, since a later task may replace it. Only a repeat of the previous entry
        // is skipped. Passes are 100 ms apart so background work can post, and the method fails
        // after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            while (!main.isIdle()) {
                main.runOneTask();
                String js = shadowOf(web).getLastEvaluatedJavascript();
                if (js != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(js))) {
                    seen.add(js);
                }
            }
            if (count(seen, needle) >= n) {
                return seen;
            }
        }
        fail("no " + needle + " in " + seen);
        return seen;
    }

    private static int count(List<String> scripts, String part) {
        // This counts matching scripts, not how often part occurs within one script.
        return (int) scripts.stream().filter(s -> s.contains(part)).count();
    }

    /** Answers the last script as the page would; ops is the Delta's inner text, escaped as a JSON string literal. */
    private static void answer(WebView web, String value) {
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        idle();
    }

    private static String content(String firstInsert) {
        // firstInsert is wrapped as the only op of a Delta and escaped twice, because
        // evaluateJavascript hands back the JSON as a JSON string literal.
        return "\"{\\\"ops\\\":[{\\\"insert\\\":" + firstInsert + "}]}\"";
    }

    private Uri textPng(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        write(file, text);
        return Uri.fromFile(file);
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            textBitmap(text).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap textBitmap(String text) {
        // A 640x200 white canvas with 90 px black text on the baseline y=140 from x=30 keeps the
        // text inside the picture.
        Bitmap bitmap = Bitmap.createBitmap(640, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(90);
        new Canvas(bitmap).drawText(text, 30, 140, paint);
        return bitmap;
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        // obtain sets no location offset, so the raw coordinates equal these x and y values, which
        // the drag arithmetic relies on.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private DataBaseAdapter db() {
        // Each call opens another adapter on the app's database.
        return new DataBaseAdapter(app).createDatabase().open();
    }

    private static void idle() {
        // This runs only tasks already due; delayed tasks wait until the looper clock is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
