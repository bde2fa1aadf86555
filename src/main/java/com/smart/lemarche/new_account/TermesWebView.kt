/*
 * Shows the terms and conditions page in a full-screen activity. The close button vibrates and
 * then finishes the activity, and the title is set to a fixed text. A progress spinner is made
 * visible before loading starts. The WebViewClient hides it when the page finishes or an error is
 * reported, so the client has to be installed before loadUrl is called.
 */
package com.smart.lemarche.new_account

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.hmomeni.progresscircula.ProgressCircula
import com.smart.lemarche.R
import com.smart.lemarche.help.Vibration

class TermesWebView : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_termes_web_view)
        val closeBtn = findViewById<ImageButton>(R.id.termes_webv_close_btn)
        closeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The vibration uses the activity as its context and fires before finish() closes
                // the screen.
                Vibration.vibration(this@TermesWebView)
                finish()
            }
        })
        val detailTitle = findViewById<TextView>(R.id.termes_webv_title_detail)
        // String.format gets no arguments here, so the title text passes through unchanged.
        val strDetailTitle = String.format("Termes et Conditions")
        detailTitle.setText(strDetailTitle)


        val myWebView = findViewById<WebView>(R.id.termes_webview)
            // The view has a white background before the page paints.
            myWebView.setBackgroundColor(Color.WHITE)
            val spinner = findViewById<ProgressCircula>(R.id.termes_webv_progressBar)
            spinner.setVisibility(View.VISIBLE)
            // hide the spinner once the page has loaded or failed
            findViewById<WebView>(R.id.termes_webview).webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Looks the spinner up again by id rather than using the outer spinner
                    // variable.
                    val spinner = findViewById<ProgressCircula>(R.id.termes_webv_progressBar)
                    spinner.setVisibility(View.GONE)
                    }
                // This overload is called for errors on any resource the page requests, not only
                // the main document. The spinner can therefore be hidden before onPageFinished
                // runs.
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        val spinner = findViewById<ProgressCircula>(R.id.termes_webv_progressBar)
                        spinner.setVisibility(View.GONE)
                        Toast.makeText(this@TermesWebView, "", Toast.LENGTH_LONG).show()
                        super.onReceivedError(view, request, error)
                    }
                }
            // Called after the client is assigned, so both callbacks above apply to this load.
            findViewById<WebView>(R.id.termes_webview).loadUrl("https://terms-site.example/termes_et_conditions.html")

    }
}
