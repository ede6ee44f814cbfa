/*
 * Shows the main page in a landscape WebView, signed in with cookies that the caller passes in the
 * "Cook" intent extra. onCreate sets up the WebView, splits that extra into separate cookie
 * strings and stores them in the shared CookieManager, then loads the page. Every touch goes
 * through a listener that records the latest position and feeds a GestureDetector. On a long
 * press, that position becomes page coordinates using the scale tracked by the WebViewClient, and
 * simulateDoubleClick fires click and dblclick there. Pressing back twice within two seconds sends
 * the task to the background.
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

class MainPageActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    /**
     * Time in milliseconds of the last back press that showed the toast; because it starts at 0,
     * the first press always falls outside the two-second window.
     */
    private var exitTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //屏蔽边栏
        setTheme(R.style.FullScreenTheme)
        // This runs after setTheme so the inflated layout uses that theme.
        setContentView(R.layout.activity_main_page)
        //设置方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        // Pads the root view by the system bar insets, which moves the WebView inside it, and
        // passes the insets on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_page)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        //接收数据
        val cook :String = intent?.getStringExtra("Cook") ?: ""
        // 初始化 WebView
        webView = findViewById(R.id.mainpageview)
        // 设置网页自适应
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // 其他可选设置
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        // JavaScript must stay enabled or the evaluateJavascript call in simulateDoubleClick does
        // nothing.
        webView.settings.javaScriptEnabled = true
        // This local is captured by both the WebViewClient and the gesture listener, so scale
        // updates reach the long-press conversion.
        var currentZoom = resources.displayMetrics.density
        webView.webViewClient = object : WebViewClient() {
            // Keeps the latest WebView scale for the long-press conversion; it is the screen density
            // until the first scale change.
            override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
                super.onScaleChanged(view, oldScale, newScale)
                // 获取当前缩放值
                currentZoom = newScale
            }
        }

        // The touch listener overwrites these on every event, and onLongPress reads them.
        var realX = 0f
        var realY = 0f
        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {

            // Uses the position of the most recent touch event, not e. Example: x 500, paddingLeft
            // 20, zoom 2.0 gives webX 480 / 2 = 240.
            override fun onLongPress(e: MotionEvent) {
                val paddingLeft = webView.paddingLeft.toFloat()
                val paddingTop = webView.paddingTop.toFloat()

                val offsetX = realX - paddingLeft
                val offsetY = realY - paddingTop

                // Dividing by the scale turns view pixels into page coordinates; a press inside
                // the padding gives a negative value, where elementFromPoint finds no element.
                val webX = (offsetX /currentZoom).toInt()
                val webY = (offsetY / currentZoom).toInt()

                // 模拟双击
                simulateDoubleClick(webX, webY)
            }
        })

        // Every event reaches the GestureDetector, which needs the whole down, move and up stream
        // to detect a long press.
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
        // 配置 CookieManager 接受 Cookie，并允许第三方 Cookie
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookie acceptance is set per WebView, so this instance must be passed.
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // 拆分 Cook 并注入到对应的域名
        var startIndex = 0
        // Finds up to seven occurrences of "cookie = " in cook, each search starting one character
        // past the previous match; the first search starts at index 1, and a result of 1 or less,
        // including -1 for no match, ends the loop, so an empty cook sets no cookies.
        for (i in 1 until 8) {
            startIndex = cook.indexOf("cookie = ", startIndex + 1)
            if (startIndex > 1) {
                val endIndex = cook.indexOf("path=/", startIndex) + "path=/".length

                // The cookie starts 10 characters after the marker's start and runs through the
                // next "path=/". Example: in "x cookie = 'a=1; path=/'" the marker is at 2, giving
                // "a=1; path=/".
                val cookie = cook.substring(startIndex+7+3, endIndex)
                val url_main = "https://www.ledgerhost.example/man/main.jsp?message=00"
                // All parsed cookies are stored against this same URL.
                cookieManager.setCookie(url_main,cookie)
            } else {
                break
            }
        }
        // The page loads only after the cookies are stored, so the first request can carry them.
        webView.loadUrl("https://www.ledgerhost.example/man/main.jsp?message=00")
    }
    override fun onBackPressed() {
        if (System.currentTimeMillis() - exitTime < 2000) {
            // Moves the task to the background instead of finishing, so this activity stays alive.
            super.moveTaskToBack(true)
        } else {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show()
            exitTime = System.currentTimeMillis()
        }
    }
    /**
     * Dispatches a bubbling click and then a dblclick MouseEvent on the element at the given page
     * coordinates, or does nothing if no element is there; the null callback discards the script's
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
