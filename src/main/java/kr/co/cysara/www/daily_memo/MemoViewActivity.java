/*
 * Shows one memo read-only in a WebView, identified by the user, year, day-of-year and sequence
 * extras, and offers editing and deletion. The asset page is loaded after the database and the key
 * are ready, and its finish callback pushes the stored content into the page's setEditorContent
 * script. Editing goes to MemoEditor; any result that comes back closes this screen, and RESULT_OK
 * is passed to the caller when the editor saved or the memo was deleted. A banner ad is placed
 * only when the "purchased" preference is false.
 */
package kr.co.cysara.www.daily_memo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MemoViewActivity extends AppCompatActivity {

    /**
     * Memo key taken from the intent extras; each field is -1 when its extra is absent.
     */
    private int userId, year, dayOfYear, seq;
    private DataBaseAdapter dbAdapter;
    private WebView webView;
    Context mContext;
    SharedPreferences sharedPreferences;
    Boolean purchaseStatus;
    AdView adView;
    FrameLayout adContainerView;
    float density;

    /**
     * Set only by deleteMemo; when it is true, onBackPressed reports RESULT_OK to the caller.
     */
    private boolean isContentChanged = false; // 내용이 변경되었는지 추적하는 플래그

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_view);
        mContext = this;

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Enable pinch-to-zoom
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false); // Hide zoom controls
        webSettings.setSupportZoom(true);

        // Add a WebChromeClient to handle JavaScript alerts and enable touch events
        webView.setWebChromeClient(new WebChromeClient());
        // Content can only be injected once the page has loaded, hence the finish callback.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadMemoContent();
            }
        });

        // The database and the memo key are set up before the loadUrl below, since onPageFinished
        // reads both.
        dbAdapter = new DataBaseAdapter(this);
        dbAdapter.createDatabase();
        dbAdapter.open();

        if (getIntent() != null) {
            userId = getIntent().getIntExtra("userID", -1);
            year = getIntent().getIntExtra("year", -1);
            dayOfYear = getIntent().getIntExtra("dayOfYear", -1);
            seq = getIntent().getIntExtra("seq", -1);
        }

        String displayFilePath = "file:///android_asset/display.html";
        webView.loadUrl(displayFilePath);

        FloatingActionButton fabEdit = findViewById(R.id.fab_edit);
        fabEdit.setOnClickListener(v -> {
            Intent intent = new Intent(MemoViewActivity.this, MemoEditor.class);
            intent.putExtra("userID", userId);
            intent.putExtra("year", year);
            intent.putExtra("dayOfYear", dayOfYear);
            intent.putExtra("seq", seq);
            // Request code 1 is matched in onActivityResult, where a saved edit closes this screen
            // with RESULT_OK.
            startActivityForResult(intent, 1);
        });
        FloatingActionButton fabDelete = findViewById(R.id.fab_delete);
        fabDelete.setOnClickListener(v -> showDeleteConfirmationDialog());

        //광고
        density = getResources().getDisplayMetrics().density;
        adContainerView = findViewById(R.id.ad_view_container_view);
        sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // Defaults to false, so ads show until a purchase has been recorded.
        purchaseStatus = sharedPreferences.getBoolean("purchased", false);
        if(purchaseStatus==false){
            // The initialisation result is ignored, and the banner load below does not wait for
            // it.
            MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });
            adView = new AdView(mContext);
            adView.setAdUnitId(getString(R.string.admob_banner3_ad_unit_id));
            adContainerView.addView(adView);
            loadBanner();

        }
    }

    private void showDeleteConfirmationDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage(getString(R.string.multi_delete))
                .setPositiveButton(getString(R.string.multi_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMemo();
                    }
                })
                .setNegativeButton(getString(R.string.multi_no), null)
                .show();
    }

    private void deleteMemo() {
        // Soft delete: the row gets the delete flag "X" instead of being removed.
        dbAdapter.updateDelFlag(userId, year, dayOfYear, seq, "X");
        isContentChanged = true; // 내용이 변경되었음을 표시
        setResult(RESULT_OK, new Intent());
        // Calls the superclass directly, bypassing this class's onBackPressed; the result has
        // already been set above.
        super.onBackPressed();
    }

    private void loadBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // AdSize height is in dp: 50dp at density 2.625 gives 131.25, rounded to 131px, so the
        // container reserves the banner's height.
        int adHeight = Math.round(adSize.getHeight() * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, adHeight);
        adContainerView.setLayoutParams(params);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Screen width in dp, e.g. 1080px / 2.625 = 411, which is the width the adaptive banner
        // size is computed for.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }

    private void loadMemoContent() {
        String content = dbAdapter.loadContent(userId, year, dayOfYear, seq);
        // Null or empty content leaves the page as loaded, with nothing injected.
        if (content != null && !content.isEmpty()) {
            webView.evaluateJavascript("javascript:setEditorContent(" + content + ")", null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful edit under request code 1 forwards RESULT_OK; any other outcome also
        // closes the screen, leaving whatever result was set before.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // MemoEditor에서 수정사항이 저장되었습니다.
            setResult(RESULT_OK, new Intent());
            super.onBackPressed();
        } else{
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (isContentChanged) { // 내용이 변경된 경우에만 RESULT_OK를 반환
            setResult(RESULT_OK, new Intent());
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
