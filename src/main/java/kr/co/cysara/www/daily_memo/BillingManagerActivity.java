/*
 * Connects a Play Billing client when the screen opens and starts a purchase when the button is
 * tapped. Control runs from the button through a product query and the billing flow, and the
 * client then reports the outcome to onPurchasesUpdated through the listener registered at build
 * time. The connection callbacks take no action, so the query runs on whatever state the
 * connection is in at the time of the tap.
 */
package kr.co.cysara.www.daily_memo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Sells the premium_version in-app product. A completed purchase is acknowledged and stored as
 * "purchased" in AppPrefs, which MainActivity and the screens read on their next start.
 */
public class BillingManagerActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private static final String PRODUCT_ID = "premium_version";
    BillingClient billingClient;
    SharedPreferences sharedPreferences;
    String googleID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_manager);
        googleID = getIntent().getStringExtra("googleID");
        sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);

        // With pending purchases enabled, a purchase not yet paid can come back with state
        // PENDING. The check in onPurchasesUpdated skips such a purchase.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        Button btnPurchase = findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(v -> launchPurchaseFlow());
    }

    private void launchPurchaseFlow() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            // Only the first details entry is used, which is premium_version because that is the
            // only product requested. An error or an empty list does nothing.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetailsList.get(0))
                                .build()))
                        .setObfuscatedAccountId(googleID)
                        .build();
                // The outcome is not returned here. It arrives later in onPurchasesUpdated.
                billingClient.launchBillingFlow(this, flowParams);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // A cancelled or failed flow ends here without touching the stored flag.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Purchases for other products and purchases still pending are skipped.
            if (purchase.getProducts().contains(PRODUCT_ID) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Already acknowledged purchases skip the call. The callback ignores ackResult, so
                // the flag below is set whether or not the acknowledgement succeeds.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build(), ackResult -> {
                    });
                }
                // Writing true again for a repeated update leaves the stored value unchanged.
                sharedPreferences.edit().putBoolean("purchased", true).apply();
                Toast.makeText(this, getString(R.string.multi_thanks_for_purchase), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
