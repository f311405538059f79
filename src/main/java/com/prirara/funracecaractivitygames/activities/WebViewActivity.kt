package com.prirara.funracecaractivitygames.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.prirara.funracecaractivitygames.R

/** Shows one web page in the app, with a back label that closes the screen. */
class WebViewActivity : BaseActivity() {

    companion object {
        const val ARG_URL = "url"
        const val ARG_BACK_TITLE = "back_title"

        /**
         * Both extras are read in onCreate: the title for the back label and the page to load.
         */
        fun navigateToMe(context: Context, url: String, backTitle: String) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra(ARG_URL, url)
                    .putExtra(ARG_BACK_TITLE, backTitle)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val back = findViewById<TextView>(R.id.tv_web_back)
        // A missing title leaves the label empty.
        back.text = intent.getStringExtra(ARG_BACK_TITLE)
        back.setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        // Links open inside this view rather than in a browser.
        webView.webViewClient = WebViewClient()
        // Without a URL, an empty string is loaded rather than null.
        webView.loadUrl(intent.getStringExtra(ARG_URL) ?: "")
    }
}
