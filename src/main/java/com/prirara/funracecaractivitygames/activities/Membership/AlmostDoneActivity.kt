package com.prirara.funracecaractivitygames.activities.Membership

import android.os.Bundle
import android.widget.Button
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity

/** Shown after registering: asks the user to verify the account from the e-mail. */
class AlmostDoneActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_almost_done)
        // OK only closes this screen, so the screen beneath it shows again.
        findViewById<Button>(R.id.btn_almost_done_ok).setOnClickListener { finish() }
    }
}
