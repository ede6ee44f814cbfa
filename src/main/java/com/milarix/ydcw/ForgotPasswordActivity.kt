/*
 * Opens a server page full-screen in landscape inside a zoomable WebView with JavaScript, after
 * storing a cookie for its URL. Touches pass through a listener that stores their position and
 * feeds a gesture detector. On a long press, the stored point is corrected for padding and for the
 * current zoom kept by the WebViewClient, and simulateDoubleClick fires click and dblclick at that
 * spot. Back must be pressed twice within two seconds to leave.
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

class ForgotPasswordActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private var exitTime: Long = 0 // 记录上次按下返回键的时间

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.FullScreenTheme)
        setContentView(R.layout.activity_forgot_password)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Applies the system bar sizes as padding on the root view; the insets go on unchanged to
        // the children.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // 初始化 WebView
        webView = findViewById(R.id.ForgotPaView)
        val webSettings: WebSettings = webView.settings

        // 自适应屏幕设置
        webSettings.loadWithOverviewMode = true
        // The page lays out at its viewport width and opens zoomed out to the screen width.
        webSettings.useWideViewPort = true

        // 启用缩放功能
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
                // This value is read by onLongPress to turn screen offsets into page offsets. It
                // is the screen density until the first zoom change.
                currentScale = newScale  // 记录缩放比例
            }
        }

        // 用于记录长按位置
        var lastLongPressX = 0f
        // These hold the last touch position; onLongPress reads them rather than its own event's
        // coordinates.
        var lastLongPressY = 0f

// 为WebView设置触摸监听器，手动触发长按事件
        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                // 获取点击位置并转换为网页坐标
                val paddingLeft = webView.paddingLeft
                val paddingTop = webView.paddingTop
                // Subtract the inset padding, then divide by the zoom. Example: y 500, top padding
                // 20, scale 1.5 gives 480 / 1.5 = 320.
                val offsetX = lastLongPressX - paddingLeft
                val offsetY = lastLongPressY - paddingTop

                // 根据当前缩放比例调整点击位置
                val adjustedX = offsetX / currentScale
                // A smaller scale gives a larger page coordinate: at scale 0.5 an offset of 100
                // becomes 200.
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
            // The detector must see each event in order for its long-press timer to start on the
            // down event and be cancelled by a lift or a large move.
            gestureDetector.onTouchEvent(event)  // 将触摸事件传给手势识别器
            // False keeps the WebView's own touch handling for scrolling, pinch zoom and taps.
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

        // 设置 Cookie（根据您的服务器要求进行设置）
        val url = "https://www.service-site.example/man/login.jsp"
        // The cookie is stored before loadUrl so it is available to the first request for this
        // URL; path=/ covers every path on the host.
        cookieManager.setCookie(url, "device=App; path=/")

        // 加载 URL
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // exitTime starts at 0, so the first press always shows the hint. Example: hint at 5,000
        // ms, then a press at 6,200 ms is within 2,000 ms and leaves.
        if (System.currentTimeMillis() - exitTime >= 2000) {
            // 第一次按返回键，显示 Toast 提示
            Toast.makeText(this, "再按一次返回", Toast.LENGTH_SHORT).show()
            exitTime = System.currentTimeMillis()
        } else {
            // 在短时间内再次按下，执行返回
            super.onBackPressed()
        }
    }
    // 模拟双击事件的方法
    private fun simulateDoubleClick(webX: Int, webY: Int) {
        // When the point is outside the viewport, elementFromPoint returns null and the script
        // does nothing. Otherwise the click is sent before the dblclick, both bubbling and
        // cancelable, to the same element.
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
