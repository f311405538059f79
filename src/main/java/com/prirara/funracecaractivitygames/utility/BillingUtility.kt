/*
 * Wraps the Play Billing client for a single in-app product. Building the object connects to the
 * billing service. A successful connection loads that product's SkuDetails into mSkuDetails, which
 * purchaseItem and consumeItem need before they do anything. Purchase results arrive in
 * onPurchasesUpdated, which acknowledges and consumes each purchase and sets isPurchasedApp; a
 * finished consume calls onPurchased. getTransactionDetails fetches price and currency separately
 * as a suspend call, and cancel ends the connection.
 */
package com.prirara.funracecaractivitygames.utility

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.querySkuDetails
import com.prirara.funracecaractivitygames.activities.Membership.MembershipActivity
import com.prirara.funracecaractivitygames.helper.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BillingUtility constructor(
    val context: Activity,
    val onPurchased: () -> Unit
) :
    PurchasesUpdatedListener {

    private var mSkuDetails: SkuDetails? = null

    private var billingClient: BillingClient? = null

    /**
     * The list always holds exactly one product ID, chosen by Constants with a flag that is true
     * only when the hosting Activity is a MembershipActivity; code below reads only its first
     * entry.
     */
    private val skuList: List<String> = listOf(
        Constants.getInAppProductID("com.prirara.mathaddition", context is MembershipActivity)
    )

    var isMembershipInApp: Boolean = false
    var isPurchasedApp: Boolean = false

    init {
        // Setup starts as soon as the object is built, but the SKU load waits for
        // onBillingSetupFinished, so purchaseItem has no effect until both that callback and the
        // async query have completed.
        setupBillingClient()
    }

    private fun setupBillingClient() {
        billingClient =
            BillingClient.newBuilder(context).enablePendingPurchases().setListener(this)
                .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only an OK setup result triggers loading; any other result leaves mSkuDetails
                // null, so purchaseItem and consumeItem stay no-ops.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    loadAllSKUs()
                    isPurchasedApp = isPurchased()
                    isPurchased()
                }
            }

            override fun onBillingServiceDisconnected() {

            }
        })
    }

    /**
     * If the client is not ready, this only prints a message and no SKU details are loaded.
     */
    private fun loadAllSKUs() = if (billingClient?.isReady == true) {
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()
        billingClient?.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            // Process the result.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                if (skuDetailsList.isNotEmpty()) {
                    // Each entry overwrites mSkuDetails, so the last entry in the returned list is
                    // the one kept.
                    for (skuDetails in skuDetailsList) {
                        mSkuDetails = skuDetails
                    }
                }
            }
        }
    } else {
        println("Billing Client not ready")
    }

    private fun isPurchased(): Boolean {
        var isPurchased = false
        billingClient?.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purchaseList ->
            for (purchase in purchaseList) {
                if (purchase.packageName == skuList[0])
                    isPurchased = true
            }
        }
        return isPurchased
    }

    private fun acknowledgePurchase(purchaseToken: String) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient?.acknowledgePurchase(params) { }
    }

    fun purchaseItem() {
        // While the SKU details have not loaded, this returns without showing the purchase screen.
        if (mSkuDetails != null) {
            val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails!!)
                .build()
            billingClient?.launchBillingFlow(context, billingFlowParams)
        }
    }

    fun consumeItem(token: String) {
        // Consuming also needs mSkuDetails to be loaded. onPurchased runs in the consume callback
        // whatever the result, because both callback arguments are ignored.
        if (mSkuDetails != null) {
            val consumeParams =
                ConsumeParams.newBuilder().setPurchaseToken(token).build()
            billingClient?.consumeAsync(consumeParams) { _, _ ->
                onPurchased()
            }
        }
    }

    suspend fun getTransactionDetails(): Pair<String, String> {
        var price = ""
        var currency = ""
        val params = SkuDetailsParams.newBuilder()
            .setType(BillingClient.SkuType.INAPP).setSkusList(skuList).build()
        val skuDetailsResult: SkuDetailsResult? =
            withContext(Dispatchers.IO) {
                billingClient?.querySkuDetails(params)
            }
        // A null client, result or list makes the safe calls yield null, and toString then gives
        // the text "null" for both values.
        price = skuDetailsResult?.skuDetailsList?.get(0)?.price.toString()
        currency = skuDetailsResult?.skuDetailsList?.get(0)?.priceCurrencyCode.toString()

        return Pair(price, currency)
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // On OK with a purchase list, every token is acknowledged and then consumed.
        // ITEM_ALREADY_OWNED sets the flag without touching any token, and every other code leaves
        // state unchanged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                acknowledgePurchase(purchase.purchaseToken)
                consumeItem(purchase.purchaseToken)
            }
            isPurchasedApp = true
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            isPurchasedApp = true
        } else {
            // Other response codes are ignored.
        }
    }

    fun cancel() {
        // Ends the service connection. This class never reconnects afterwards, so the instance is
        // unusable for billing after cancel.
        billingClient?.endConnection()
    }

}
