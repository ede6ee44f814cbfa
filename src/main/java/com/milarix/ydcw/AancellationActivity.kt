/*
 * Shows a server page full-screen in landscape inside a WebView with JavaScript and pinch zoom,
 * and turns a long press into a click followed by a double-click on the page element under the
 * finger. The touch listener records each touch point and feeds the gesture detector. onLongPress
 * converts that point to page coordinates using the zoom factor that the WebViewClient keeps
 * current, and simulateDoubleClick sends the DOM events through evaluateJavascript. A cookie is
 * stored for the page URL before it loads, and leaving by Back takes two presses less than two
 * seconds apart.
 */
package com.milarix.ydcw

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class AancellationActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    /**
     * Time in milliseconds of the last Back press that showed the hint; it starts at zero, so the
     * first press always shows it.
     */
    private var exitTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.FullScreenTheme)
        setContentView(R.layout.activity_aancellation)
        // 设置屏幕方向为横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_aancellation)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // 初始化 WebView
        webView = findViewById(R.id.ancellview)
        val webSettings: WebSettings = webView.settings

        // 设置自适应屏幕
        webSettings.loadWithOverviewMode = true
        // Together with loadWithOverviewMode, the page is laid out at its own viewport width and
        // first shown zoomed out to fit the screen width.
        webSettings.useWideViewPort = true

        // 开启缩放功能
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false  // 不显示缩放控制按钮

        // 允许使用 JavaScript
        webSettings.javaScriptEnabled = true

        // 用于记录当前的缩放比例
        var currentScale = resources.displayMetrics.density

        // 监听WebView的缩放变化
        webView.webViewClient = object : WebViewClient() {
            override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
                super.onScaleChanged(view, oldScale, newScale)
                // currentScale is a local captured by this client and by the gesture listener, and
                // holds the latest zoom factor. It starts at the screen density, a page's scale before
                // any zoom change.
                currentScale = newScale  // 记录缩放比例
            }
        }

        // 用于记录长按位置
        var lastLongPressX = 0f
        var lastLongPressY = 0f

// 为WebView设置触摸监听器，手动触发长按事件
        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                // 获取点击位置并转换为网页坐标
                val paddingLeft = webView.paddingLeft
                val paddingTop = webView.paddingTop
                // Example: a long press at x 300 with left padding 0 and scale 2.0 gives 300 / 2.0
                // = 150 in page coordinates.
                val offsetX = lastLongPressX - paddingLeft
                val offsetY = lastLongPressY - paddingTop

                // 根据当前缩放比例调整点击位置
                val adjustedX = offsetX / currentScale
                val adjustedY = offsetY / currentScale

                // elementFromPoint takes viewport coordinates, so the page's scroll is not added.
                val webX = adjustedX.toInt()
                val webY = adjustedY.toInt()

                // 模拟双击事件
                simulateDoubleClick(webX, webY)
            }
        })

// 设置触摸监听
        webView.setOnTouchListener { v, event ->
            lastLongPressX = event.x
            lastLongPressY = event.y
            // The detector sees every event in order, so its long-press timer starts on the down
            // event and is cancelled by a lift or a large move; the two fields above then hold the
            // latest touch position when onLongPress fires.
            gestureDetector.onTouchEvent(event)  // 将触摸事件传给手势识别器
            // Returning false leaves the event unconsumed, so the WebView still scrolls, zooms and
            // handles taps itself.
            false
        }

        // 禁用 WebView 的系统长按弹窗
        webView.setOnLongClickListener { v ->
            true // 返回 true 表示禁用默认长按弹窗
        }


        // 获取 CookieManager
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        // 设置 Cookie（根据您的服务器要求设置）
        val url = "https://www.service-site.example/set/setusedata.jsp"
        // The cookie is stored before loadUrl so it is available to the first request for this
        // URL; path=/ makes it apply to every path on that host.
        cookieManager.setCookie(url, "device=App; path=/")

        // 加载URL
        webView.loadUrl(url)

    }

    override fun onBackPressed() {
        // Example: a press at 10,000 ms shows the hint; one at 11,500 ms is 1,500 ms later and
        // closes the screen, while one at 12,500 ms would show the hint again.
        if (System.currentTimeMillis() - exitTime < 2000) {
            super.onBackPressed()
        } else {
            Toast.makeText(this, "再按一次返回", Toast.LENGTH_SHORT).show()
            exitTime = System.currentTimeMillis()
        }
    }

    // 模拟双击事件的方法
    private fun simulateDoubleClick(webX: Int, webY: Int) {
        // elementFromPoint returns null for a point outside the viewport, and then no event is
        // sent. Both events bubble, so listeners on the element's ancestors also receive them,
        // click first and dblclick second.
        val js = """
        var element = document.elementFromPoint($webX, $webY);
        if (element) {
            var event = new MouseEvent('click', {
                bubbles: true,
                cancelable: true,
                view: window
            });
            element.dispatchEvent(event);
            event = new MouseEvent('dblclick', {
                bubbles: true,
                cancelable: true,
                view: window
            });
            element.dispatchEvent(event);
        }
    """.trimIndent()

        webView.evaluateJavascript(js, null)
    }
}
