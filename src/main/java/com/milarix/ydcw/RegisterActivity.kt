/*
 * Shows the registration page in a landscape WebView, with a device cookie stored for that page
 * before it loads. onCreate sets up the WebView and tracks its scale through the WebViewClient. It
 * also sends every touch through a listener that records the position and feeds a GestureDetector.
 * A long press turns that position into page coordinates, and simulateDoubleClick fires click and
 * dblclick at that spot through JavaScript. Back must be pressed twice within two seconds before
 * the default back handling runs.
 */
package com.milarix.ydcw

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class RegisterActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    /**
     * Time in milliseconds of the last back press that showed the toast; because it starts at 0,
     * the first press always shows the toast.
     */
    private var exitTime = 0L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.FullScreenTheme)
        // This comes after setTheme so the inflated layout uses that theme.
        setContentView(R.layout.activity_register)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        // Pads the root view by the system bar insets and passes the insets on unchanged; the
        // padding shifts the WebView but is not counted in its own padding.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // 获取 WebView 实例
        webView = findViewById(R.id.registview)
        // 设置网页自适应
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // 其他可选设置
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        // JavaScript must stay enabled or simulateDoubleClick's script cannot run.
        webView.settings.javaScriptEnabled = true
        // Captured by the WebViewClient, which updates it, and by onLongPress, which divides by
        // it; it holds the screen density until the first scale change.
        var currentZoom = resources.displayMetrics.density
        webView.webViewClient = object : WebViewClient() {
            override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
                super.onScaleChanged(view, oldScale, newScale)
                // 获取当前缩放值
                currentZoom = newScale
            }
        }

        // The touch listener overwrites these on every event, so they always hold the most recent
        // position.
        var realX = 0f
        var realY = 0f

        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {

            // Uses the latest touch position recorded by the listener below, not e. Example: y
            // 300, paddingTop 40, zoom 0.5 gives webY 260 / 0.5 = 520.
            override fun onLongPress(e: MotionEvent) {
                val paddingLeft = webView.paddingLeft.toFloat()
                val paddingTop = webView.paddingTop.toFloat()

                val offsetX = realX - paddingLeft
                val offsetY = realY - paddingTop

                // A press inside the WebView's padding gives a negative coordinate, and
                // elementFromPoint then finds no element, so nothing is clicked.
                val webX = (offsetX /currentZoom).toInt()
                val webY = (offsetY / currentZoom).toInt()

                // 模拟双击
                simulateDoubleClick(webX, webY)
            }
        })

        // Every event reaches the GestureDetector, because long-press detection needs the full
        // stream of events.
        webView.setOnTouchListener { v, event ->
            // 实时更新触摸点为当前事件位置
            realX = event.x
            realY = event.y

            // 把事件传递给 GestureDetector 处理
            gestureDetector.onTouchEvent(event)

            // 返回 false，让 WebView 正常处理普通点击、滑动等操作
            false
        }

        webView.setOnLongClickListener {
            // 返回 true 表示完全拦截系统默认的长按菜单
            true
        }
        // 启用 Cookie
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookie acceptance is set per WebView instance.
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        val url = "https://www.ledgerhost.example/man/register.jsp?deviceos=Android"
        //设置cookie
        val cookie = "device=App; path=/"
        // With path=/ the cookie applies to every path on the host, not only to register.jsp, and
        // it is stored before loadUrl so the first request can carry it.
        cookieManager.setCookie(url,cookie)

        // 加载指定的 URL
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        if (System.currentTimeMillis() - exitTime < 2000) {
            // The second press within the window goes to the default back handling.
            super.onBackPressed()
        } else {
            Toast.makeText(this, "再按一次返回", Toast.LENGTH_SHORT).show()
            exitTime = System.currentTimeMillis()
        }
    }

    /**
     * Dispatches a bubbling click and then a dblclick MouseEvent on the element at the given page
     * coordinates, or does nothing if there is none; the null callback ignores the script's
     * result.
     */
    private fun simulateDoubleClick(webX: Int, webY: Int) {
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
