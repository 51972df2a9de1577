/*
 * Drives the settings screen of MainActivity under Robolectric: links and sharing, Google sign-in,
 * Drive backup and restore, and purchase. Sign-in is faked by taking the started sign-in intent
 * and answering it with a built account. Drive is replaced, through reflection, by a client on an
 * in-test HTTP transport. Work that finishes on other threads is awaited by sleeping and idling
 * the main looper until a visible change appears or 10 seconds pass. The activity field holds the
 * screen the helpers act on; start replaces it, and the After hook signs Firebase out so a user
 * never carries into the next test.
 */
package kr.co.cysara.www.daily_memo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.Drive;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Used both in the faked token and as the expected account text on screen.
     */
    private static final String EMAIL = "tester@example.com";
    /**
     * The http form of the store page: review falls back to it exactly, and sharing expects its
     * https form.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=kr.co.cysara.www.daily_memo";

    private MainActivity activity;

    @After
    public void signOut() {
        // FirebaseAuth.getInstance is shared across the whole process, so without this a signed-in
        // user would leak into the next test.
        FirebaseAuth.getInstance().signOut();
    }

    private static void idle() {
        // Runs every task that is due now on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        // setup takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void openSetting() {
        start();
        click(R.id.menu_setting);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Intent next() {
        // Takes the next recorded started intent off the queue; a second call returns a later one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps Google's button, then hands back the result Play services would give. */
    private void signIn() throws Exception {
        // The clickable part of the sign-in button is its first child view.
        ViewGroup button = activity.findViewById(R.id.signInButton);
        button.getChildAt(0).performClick();
        // Kept so receiveResult can match the answer to this request.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The email goes in a JSON object, encoded as unpadded URL-safe Base64, to form the middle
        // part of a three-part token.
        String payload = Base64.encodeToString(("{\"email\":\"" + EMAIL + "\"}").getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The account carries the token "h.<payload>.s", and its expiry is one hour ahead, in
        // seconds.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", "h." + payload + ".s", EMAIL, "T",
                "T", "T", null, System.currentTimeMillis() / 1000 + 3600, "1", new HashSet<Scope>());
        Intent data = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                .putExtra("googleSignInAccount", account);
        // Delivers the sign-in result to the activity as if the sign-in screen had returned it.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        idle();
    }

    /** Job 15: each link starts its page, review falls back to http, share, license. */
    @Test
    public void linksOpenPagesStoreShareAndLicense() {
        openSetting();
        // Buttons and page names go in pairs by index k.
        int[] buttons = {R.id.btn_request, R.id.btn_error, R.id.btn_qna, R.id.btn_privacy};
        String[] pages = {"request", "error", "qna", "privacy"};
        for (int k = 0; k < buttons.length; k++) {
            click(buttons[k]);
            Intent i = next();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            // Each page address ends in "aos_memo_" followed by the page name.
            assertEquals("https://www.memoapp.example/aos_memo_" + pages[k], i.getDataString());
        }

        click(R.id.btn_review);
        // With activity checks off, the market: intent is recorded as started even though nothing
        // handles it.
        assertEquals("market://details?id=kr.co.cysara.www.daily_memo", next().getDataString());

        click(R.id.btn_share);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the store page over https.
        assertEquals(STORE.replace("http:", "https:"), send.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.btn_license);
        Intent license = next();
        assertEquals(LicenseActivity.class.getName(), license.getComponent().getClassName());
        LicenseActivity l = Robolectric.buildActivity(LicenseActivity.class, license).setup().get();
        assertEquals(l.getString(R.string.license_text),
                ((TextView) l.findViewById(R.id.license_text_view)).getText().toString());

        // No store app: market: resolves to nothing, a browser takes http.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the http store intent resolves, to a browser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        // From here on, starting an intent that nothing resolves throws, so the market: attempt
        // fails and the app has to start the http form.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.btn_review);
        Intent fallback = next();
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        assertEquals(STORE, fallback.getDataString());
    }

    /** Job 13: the Google result signs in through Firebase; sign-out hides the account again. */
    @Test
    public void signInShowsEmailAndSignOutHidesIt() throws Exception {
        openSetting();
        signIn();
        TextView id = activity.findViewById(R.id.tv_googleID);
        assertEquals(View.VISIBLE, id.getVisibility());
        assertEquals(EMAIL, id.getText().toString());
        // Sign-out, upload and download appear only once signed in.
        for (int v : new int[]{R.id.btn_signout, R.id.btn_upload, R.id.btn_download}) {
            assertEquals(View.VISIBLE, activity.findViewById(v).getVisibility());
        }

        // Without Play services the Google sign-out fails (API not available) on Play services'
        // own handler thread, taking turns with the main looper; the app's listener runs either way.
        click(R.id.btn_signout);
        // Waits for up to 10 seconds of wall time, idling every 10 ms so callbacks posted from the
        // other thread can run on the main looper.
        for (long end = System.currentTimeMillis() + 10000;
             id.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.GONE, id.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_signout).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** Job 14: signed out, backup needs a login; signed in, it asks first and "no" cancels. */
    @Test
    public void backupNeedsLoginThenAsksAndNoCancels() throws Exception {
        openSetting();
        String needLogin = activity.getString(R.string.multi_login_need_message);
        for (int b : new int[]{R.id.btn_upload, R.id.btn_download}) {
            // Cleared so the check sees only the toast from this click.
            ShadowToast.reset();
            click(b);
            assertEquals(needLogin, ShadowToast.getTextOfLatestToast());
        }

        signIn();
        for (int b : new int[]{R.id.btn_upload, R.id.btn_download}) {
            ShadowToast.reset();
            click(b);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // No toast before an answer shows that the question comes first.
            assertNull(ShadowToast.getTextOfLatestToast());
            d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(activity.getString(R.string.multi_canceled), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Job 14: Drive answering here; an upload into a folder with no backup yet is kept, a broken
     * download leaves the memos, a whole one restores the backup. */
    @Test
    public void uploadIsKeptAndOnlyAWholeDownloadReplacesTheMemos() throws Exception {
        openSetting();
        signIn();
        DriveHere drive = new DriveHere();
        // Puts a Drive client on the fake transport into the private mDriveService of the fragment
        // now in the main frame, so every Drive call is answered in this test.
        Field service = FragmentSetting.class.getDeclaredField("mDriveService");
        service.setAccessible(true);
        service.set(activity.getSupportFragmentManager().findFragmentById(R.id.layout_main_frame),
                new Drive.Builder(drive, GsonFactory.getDefaultInstance(), null).build());
        // Writes into the same database the app backs up.
        DataBaseAdapter db = new DataBaseAdapter(activity).createDatabase().open();
        db.insertMemo(1, 2026, 5, 1, "", "\"{}\"", "", 0, "N");
        db.updateMemoMetaData(1, 2026, 5, 1, "backed up");
        confirm(R.id.btn_upload, activity.getString(R.string.multi_upload_success));

        db.insertMemo(1, 2026, 6, 1, "", "\"{}\"", "", 0, "N");
        db.updateMemoMetaData(1, 2026, 6, 1, "written later");
        drive.broken = true;
        // The failed download must leave the memo written after the upload in place.
        confirm(R.id.btn_download, "File download failed");
        // A fresh adapter reads what is actually stored now.
        assertEquals(1, new DataBaseAdapter(activity).createDatabase().open().countMemos("written later"));

        drive.broken = false;
        confirm(R.id.btn_download, activity.getString(R.string.multi_download_success));
        DataBaseAdapter restored = new DataBaseAdapter(activity).createDatabase().open();
        assertEquals(1, restored.countMemos("backed up"));
        // A whole download replaces the database with the backup, which was made before this memo
        // was written.
        assertEquals(0, restored.countMemos("written later"));
    }

    /** Says yes to the button's question and waits for the worker's toast. */
    private void confirm(int button, String toast) throws InterruptedException {
        // After a reset, a null latest toast means the worker has not reported yet.
        ShadowToast.reset();
        click(button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls for up to 10 seconds for the worker's toast, idling so a toast posted to the main
        // looper gets shown.
        for (long end = System.currentTimeMillis() + 10000;
             ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Drive as the app uses it: the folder is there with no backup in it, an upload is kept, and a
     * download gives it back or, when broken, fails. */
    private static class DriveHere extends MockHttpTransport {
        /**
         * The body of the last upload; a download returns it.
         */
        byte[] backup;
        /**
         * When set, downloads answer with HTTP 500.
         */
        boolean broken;

        @Override
        public LowLevelHttpRequest buildRequest(String method, String url) {
            return new MockLowLevelHttpRequest(url) {
                @Override
                public LowLevelHttpResponse execute() throws IOException {
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                    // Checked before the resumable case because the second upload request's URL
                    // contains both markers.
                    if (url.contains("upload_id=1")) {
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        // Stores the uploaded body so a later download can return it.
                        getStreamingContent().writeTo(content);
                        backup = content.toByteArray();
                        return response.setContent("{\"id\":\"b\"}");
                    } else if (url.contains("uploadType=resumable")) {
                        // Points the resumable session at the same URL plus "&upload_id=1", so the
                        // next request lands in the branch above.
                        return response.addHeader("Location", url + "&upload_id=1");
                    } else if (url.contains("alt=media")) {
                        return broken ? response.setStatusCode(500) : response.setContent(backup);
                    } else if (url.contains("Daily_Memo")) {
                        // A query naming Daily_Memo finds one folder, id "f".
                        return response.setContent("{\"files\":[{\"id\":\"f\"}]}");
                    }
                    // A search inside a parent finds no files, so the folder starts with no
                    // backup. Any other request gets a list holding file "b".
                    return response.setContent(url.contains("parents") ? "{}" : "{\"files\":[{\"id\":\"b\"}]}");
                }
            };
        }
    }

    /** Job 16: purchase opens billing; unpaid stays unpaid; a bought premium_version removes ads and credit. */
    @Test
    public void purchaseOpensBillingAndBoughtPremiumRemovesAdsAndCredit() throws Exception {
        openSetting();
        signIn();
        Button purchase = activity.findViewById(R.id.btn_purchase);
        // The button reads as a purchase offer before anything has been bought.
        assertEquals(activity.getString(R.string.multi_purchase), purchase.getText().toString());
        click(R.id.btn_purchase);
        Intent billing = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BillingManagerActivity.class.getName(), billing.getComponent().getClassName());
        // The extra is the part of the signed-in email before the @.
        assertEquals("tester", billing.getStringExtra("googleID"));

        BillingManagerActivity b = Robolectric.buildActivity(BillingManagerActivity.class, billing).setup().get();
        idle();
        // Tapping purchase here does not complete a purchase, so the flag stays false.
        b.findViewById(R.id.btnPurchase).performClick();
        idle();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("purchased", false));

        // A purchase of premium_version, acknowledged, with purchase state 0.
        Purchase bought = new Purchase("{\"productIds\":[\"premium_version\"],\"purchaseState\":0,"
                + "\"acknowledged\":true,\"purchaseToken\":\"t\"}", "sig");
        // Calls the purchase listener directly with an OK result, as a finished checkout would.
        b.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(bought));
        assertTrue(prefs.getBoolean("purchased", false));

        // A new MainActivity reads the stored flag at start.
        start();
        // With the purchase stored, no ad view is added to the container and the memo count stays
        // hidden.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_view_container_main)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.memo_count_text_view).getVisibility());
        click(R.id.menu_setting);
        assertEquals(activity.getString(R.string.multi_purchase_user),
                ((Button) activity.findViewById(R.id.btn_purchase)).getText().toString());
    }
}
