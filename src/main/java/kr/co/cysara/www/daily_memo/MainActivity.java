/*
 * Hosts the app's three bottom-navigation tabs by swapping a fresh home, search or settings
 * fragment into one frame. It shows an adaptive banner ad unless the stored "purchased" flag in
 * the "AppPrefs" preferences is true. At startup it also connects to Google Play Billing and
 * queries in-app purchases, and the asynchronous result rewrites that flag. Because onCreate reads
 * the flag right after starting the query, the ad decision can rest on the value saved by an
 * earlier run. Back presses return to the home tab before the app is left.
 */
package kr.co.cysara.www.daily_memo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Used only for the first screen; tab selections below build new fragment instances instead of
     * reusing this one.
     */
    private FragmentHome homeFragment = new FragmentHome();
    AdView adView;
    BillingClient billingClient;
    Context mContext;

    Menu bottomMenu;

    MenuItem menuHome;
    MenuItem menuSearch;
    MenuItem menuSetting;
    FrameLayout adContainerView;

    /**
     * Pixels per dp, cached here so loadBanner can turn the ad height from dp into pixels.
     */
    float density;

    BottomNavigationView bottomNavigationView;
    SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate; false, the default when nothing is stored, means ads are shown.
     */
    Boolean purchaseStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        mContext= this;

        bottomNavigationView = findViewById(R.id.menu_bottom);
        bottomMenu = bottomNavigationView.getMenu();
        menuHome = bottomMenu.findItem(R.id.menu_home);
        menuSearch = bottomMenu.findItem(R.id.menu_search);
        menuSetting = bottomMenu.findItem(R.id.menu_setting);

        bottomNavigationView = findViewById(R.id.menu_bottom);

        density = getResources().getDisplayMetrics().density;

        adContainerView = findViewById(R.id.ad_view_container_main);
        // The purchase query runs asynchronously and its callback writes through
        // sharedPreferences, which is assigned just below.
        checkInappPurchaseStatus();

        sharedPreferences=getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        purchaseStatus=sharedPreferences.getBoolean("purchased", false);
        // Ads are set up only without a stored purchase; otherwise adView stays null and
        // loadBanner is never called.
        if(!purchaseStatus) {
            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            // The ad view is built in code, given the banner unit id from resources and added to
            // its container before loadBanner sizes and loads it.
            adView = new AdView(mContext);

            adView.setAdUnitId(getString(R.string.admob_banner1_ad_unit_id));

            adContainerView.addView(adView);
            loadBanner();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.layout_main_frame, homeFragment).commitAllowingStateLoss();


        // Each selection builds a new fragment and replaces the frame's content, so tabs keep no
        // fragment state between visits. Unknown item ids fall back to the home fragment, and
        // returning true marks the item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment selectedFragment;
                int itemId = item.getItemId();
                if (itemId == R.id.menu_home) {
                    selectedFragment = new FragmentHome();
                } else if (itemId == R.id.menu_search) {
                    selectedFragment = new FragmentSearch();
                } else if (itemId == R.id.menu_setting) {
                    selectedFragment = new FragmentSetting();
                } else {
                    selectedFragment = new FragmentHome();
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.layout_main_frame, selectedFragment);
                transaction.commit();
                return true;
            }
        });

    }

    /**
     * Builds a BillingClient with this activity as its purchase listener, connects, and on a
     * successful setup queries owned in-app products. If any purchase lists the product
     * "premium_version", true is stored. An OK response without it stores false, while a failed
     * setup or query leaves the stored value unchanged.
     */
    private void checkInappPurchaseStatus() {

        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready; query in-app purchases.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        boolean purchaseExists=false;
                                        // A null list is treated like an empty one, so the flag
                                        // becomes false.
                                        if (purchases!= null) {
                                            for (Purchase purchase : purchases) {
                                                if (purchase.getProducts().contains("premium_version")) {
                                                    // Premium product found
                                                    purchaseExists=true;
                                                    break;
                                                }
                                            }
                                        }
                                        sharedPreferences.edit().putBoolean("purchased", purchaseExists).apply();
                                    }
                                }
                            }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    /**
     * The selected tab is identified by its menu title. Any title other than "Home" moves to the
     * home tab, which fires the navigation listener and swaps in a new home fragment. On the home
     * tab, finishAffinity finishes this activity and those below it with the same affinity.
     */
    @Override
    public void onBackPressed() {
        // 홈 탭이 아니면 홈 탭으로 이동하고, 홈 탭이면 앱을 종료합니다.
        int iSelectedItemId=bottomNavigationView.getSelectedItemId();
        CharSequence strMenuTitle = bottomNavigationView.getMenu().findItem(iSelectedItemId).getTitle();

        if (!strMenuTitle.equals("Home")) {
            bottomNavigationView.setSelectedItemId(R.id.menu_home);
        } else {
            finishAffinity();
            super.onBackPressed();
        }
    }

    /**
     * Must run only after adView exists. The adaptive size is in dp, so the container height is
     * converted to pixels: a 50 dp height at density 2.75 gives round(137.5) = 138 px, while the
     * width wraps its content.
     */
    private void loadBanner() {
        AdRequest adRequest=new AdRequest.Builder().build();

        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        int adHeight = Math.round(adSize.getHeight() * density);
        ViewGroup.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        adHeight);
        adContainerView.setLayoutParams(layoutParams);

        // Start loading the ad.
        adView.loadAd(adRequest);
    }
    /**
     * Works out the screen width in dp for an anchored adaptive banner in the current orientation.
     * The cast truncates, so a 1080 px screen at density 2.75 gives 392.7 and then 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Return the adaptive banner size for the given width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }

    /**
     * Required by PurchasesUpdatedListener; the body is empty, so the stored flag changes only
     * through the query in checkInappPurchaseStatus.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
    }
}
