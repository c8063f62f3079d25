/*
 * Wraps Play billing around a process-wide context that QuickGameManager.init sets. Every query or
 * purchase builds a new client through connect, so setContext must run first. querySkuDetails
 * answers SKU details, and pay runs a one-item purchase and turns Play's answers into
 * QGPaymentCallback calls keyed by the order's productOrderId.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.listener.QueryGoogleSkuListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Holds the SDK's context and talks to Google Play through the billing library.
 */
public class GoogleBillingManager {
    private static final GoogleBillingManager INSTANCE = new GoogleBillingManager();
    private Context context;

    public static GoogleBillingManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    /**
     * This is package-private, so only code in this package, such as QuickGameManager.init, can
     * set the context.
     */
    void setContext(Context context) {
        this.context = context;
    }

    /**
     * Connects to Google Play; onReady gets the connected client, onError Play's answer when the
     * connection fails.
     */
    private void connect(PurchasesUpdatedListener purchases, Consumer<BillingClient> onReady, Consumer<BillingResult> onError) {
        // Each call gets its own client, and Play delivers its purchase results to the listener
        // given here.
        BillingClient client = BillingClient.newBuilder(context).setListener(purchases).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onReady.accept(client);
                } else {
                    // A failed setup ends the client before reporting, so onError receives only
                    // the result and no live client.
                    client.endConnection();
                    onError.accept(result);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private static SkuDetailsParams skuParams(List<String> skuIds, String skuType) {
        return SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(skuType).build();
    }

    /**
     * Answers the SKU details of the ids; an empty list when Play answers an error.
     */
    public void querySkuDetails(List<String> skuIds, QueryGoogleSkuListener listener) {
        // The purchases listener does nothing because no purchase is launched; queries always use
        // the in-app SKU type, whatever the ids are.
        connect((result, purchases) -> { }, client -> client.querySkuDetailsAsync(skuParams(skuIds, BillingClient.SkuType.INAPP),
                (result, details) -> {
                    // The client is closed once the answer arrives, and a null list is passed on
                    // as an empty one.
                    client.endConnection();
                    if (listener != null) listener.onResult(details == null ? new ArrayList<>() : details);
                }), result -> {
            // A connection failure also answers an empty list, so the listener cannot tell it
            // apart from ids that Play does not know.
            if (listener != null) listener.onResult(new ArrayList<>());
        });
    }

    /**
     * Starts the Google Play purchase of the order's goodsId. Play's answer goes to the callback:
     * success with the purchase, cancel, or failure with Play's code and message.
     */
    void pay(Activity activity, QGOrderInfo order, QuickGameManager.QGPaymentCallback callback) {
        String orderId = order.getProductOrderId();
        // A failure reports Play's numeric response code as text, with Play's debug message, under
        // the order's productOrderId.
        Consumer<BillingResult> fail = result -> callback.onPayFailed(orderId, String.valueOf(result.getResponseCode()), result.getDebugMessage());
        connect((result, purchases) -> {
            // Each purchase in an OK update calls onPaySuccess with Play's own order id as msg and
            // the purchase JSON as subsInfo. An OK update with null purchases is reported as a
            // failure.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    callback.onPaySuccess(orderId, purchase.getOrderId(), order.getSkuType(), purchase.getOriginalJson());
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                callback.onPayCancel(orderId, String.valueOf(result.getResponseCode()), result.getDebugMessage());
            } else {
                fail.accept(result);
            }
        }, client -> client.querySkuDetailsAsync(skuParams(Collections.singletonList(order.getGoodsId()), order.getSkuType()),
                (result, details) -> {
                    // An empty answer fails with the query's own result, so an unknown goodsId can
                    // be reported with code "0" when Play answered OK.
                    if (details == null || details.isEmpty()) {
                        fail.accept(result);
                        return;
                    }
                    BillingResult launched = client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                            .setSkuDetails(details.get(0)).setObfuscatedProfileId(orderId).build());
                    // Only a launch that Play refuses fails here; a flow that launches is reported
                    // later by the listener above.
                    if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) fail.accept(launched);
                }), fail);
    }

    /**
     * The session is no longer valid after a password change, so the user is logged out.
     */
    public void onPasswordChanged(Activity activity) {
        // logout clears the uid and token, stops the heartbeat and tells the game through
        // onLogout.
        QuickGameManager.getInstance().logout(activity);
    }
}
