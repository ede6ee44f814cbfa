/*
 * Displays a help page full-screen in landscape in a WebView with JavaScript and pinch zoom, after
 * storing a cookie for its URL.
 */
package com.milarix.ydcw

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class HelpPageActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.FullScreenTheme)
        setContentView(R.layout.activity_help_page)

        // 设置屏幕方向为横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        // System bar sizes become the root view's padding, and the insets are passed on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // 初始化 WebView
        webView = findViewById(R.id.webview)
        // With a WebViewClient set, links opened from the page load inside this WebView instead of
        // an external app.
        webView.webViewClient = WebViewClient()

        val webSettings: WebSettings = webView.settings

        // 设置自适应屏幕
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true

        // 开启缩放功能
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false  // 不显示缩放控制按钮

        // 允许使用 JavaScript
        webSettings.javaScriptEnabled = true

        // 获取 CookieManager
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookies are enabled for this WebView.
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // 设置 Cookie（根据您的服务器要求进行设置）
        val url = "https://www.service-site.example/man/help.jsp"
        // The cookie is stored before loadUrl so the first request to this URL can carry it;
        // path=/ covers every path on the host.
        cookieManager.setCookie(url, "device=App; path=/")

        // 加载 URL
        webView.loadUrl(url)
    }
}
