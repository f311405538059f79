package com.prirara.funracecaractivitygames.activities.Membership

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.parent.LoginActivity
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The full-version purchase screen: the product, its store price when billing answers,
 * and a Buy button. A finished purchase goes on to register the account and closes the screen.
 */
class MembershipActivity : BaseActivity(), IItemPurchased {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_membership)
        // Registered before Buy can be tapped, so a finished purchase reaches
        // OnItemSuccessfullyPurchased.
        setOnIItemPurchased(this)
        findViewById<Button>(R.id.btn_membership_buy).setOnClickListener { billingUtility.purchaseItem() }
        findViewById<TextView>(R.id.tv_membership_close).setOnClickListener { finish() }
        val priceView = findViewById<TextView>(R.id.tv_membership_price)
        // Billing is queried off the main thread, and the price is set back on the UI thread.
        CoroutineScope(Dispatchers.IO).launch {
            // Without a store connection there are no details and the price text stays as is.
            val price = runCatching { billingUtility.getTransactionDetails().first }.getOrNull()
            // An empty price or the text "null" also leaves the layout's text.
            if (!price.isNullOrEmpty() && price != "null") runOnUiThread { priceView.text = price }
        }
    }

    override fun OnItemSuccessfullyPurchased() {
        // Registration opens first, then this screen closes so Back does not return to it.
        LoginActivity.navigateToMe(this, LoginActivity.LoginType.REGISTER.ordinal)
        finish()
    }
}
