/*
 * Drives each WebView screen under Robolectric and checks the page it loads, the cookies it sets,
 * its landscape orientation, the long-press click it injects and the two-press back. open() builds
 * a screen from an explicit intent, adding a "Cook" extra only when one is given. The main page
 * takes its cookies from "Cook", while the other screens, help included, are expected to set
 * "device=App" for their own URL. The help screen is kept out of screens because it must inject no
 * script on long press, and the back test leaves it out.
 */
package com.milarix.ydcw

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.webkit.CookieManager
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Used both as the URL the main page must load and as the URL its cookies are read back from.
     */
    private val main = "https://www.ledgerhost.example/man/main.jsp?message=00"

    // Each screen, the WebView it looks up, and the page that it loads.
    private val screens = listOf(
        Triple(MainPageActivity::class.java, R.id.mainpageview, main),
        Triple(RegisterActivity::class.java, R.id.registview, "https://www.ledgerhost.example/man/register.jsp?deviceos=Android"),
        Triple(ForgotPasswordActivity::class.java, R.id.ForgotPaView, "https://www.service-site.example/man/login.jsp"),
        Triple(AancellationActivity::class.java, R.id.ancellview, "https://www.service-site.example/set/setusedata.jsp"),
    )
    private val help = Triple(HelpPageActivity::class.java, R.id.webview, "https://www.service-site.example/man/help.jsp")

    /**
     * The intent names the component by package and class, so the activity is built from the same
     * extras it would receive when started.
     */
    private fun <T : Activity> open(cls: Class<T>, cook: String? = null): T {
        val intent = Intent(Intent.ACTION_MAIN).setClassName("com.milarix.ydcw", cls.name)
        if (cook != null) intent.putExtra("Cook", cook)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun mainPageSetsEachCookiePieceThenLoads() {
        // Each piece is a document.cookie assignment with a path attribute; only the name=value
        // parts are expected to be stored.
        val cook = "document.cookie = \"JSESSIONID=abc; path=/\";document.cookie = \"user=42; path=/\";"
        val activity = open(MainPageActivity::class.java, cook)
        val webView = activity.findViewById<WebView>(R.id.mainpageview)
        assertEquals(main, shadowOf(webView).lastLoadedUrl)
        // getCookie joins the stored pairs with "; " and leaves out attributes such as path.
        assertEquals("JSESSIONID=abc; user=42", CookieManager.getInstance().getCookie(main))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        with(webView.settings) {
            assertTrue(loadWithOverviewMode && useWideViewPort && javaScriptEnabled)
            assertTrue(supportZoom() && builtInZoomControls && !displayZoomControls)
        }
    }

    // The README's start command: the launcher intent, as the phone's home screen sends it, with no
    // "Cook"; then a "Cook" with no piece in it. Either way the page loads with no cookie set.
    @Test
    fun launcherStartsTheMainPageWithNoCookie() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher intent comes from the app's manifest and must target MainPageActivity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainPageActivity::class.java.name, intent.component!!.className)
        for (cook in listOf(null, "no cookie here")) {
            // The same intent is reused, so the second round adds a "Cook" with no cookie
            // statement in it.
            if (cook != null) intent.putExtra("Cook", cook)
            val activity = Robolectric.buildActivity(MainPageActivity::class.java, intent).setup().get()
            val loaded = shadowOf(activity.findViewById<WebView>(R.id.mainpageview)).lastLoadedUrl
            println("MainPageActivity started (Cook: $cook); its WebView was asked to load $loaded")
            assertEquals(main, loaded)
            assertNull(CookieManager.getInstance().getCookie(main))
        }
    }

    @Test
    fun otherScreensLoadTheirPageWithTheDeviceCookie() {
        // drop(1) skips MainPageActivity, whose cookies come from "Cook", and help is appended.
        for ((cls, id, url) in screens.drop(1) + help) {
            val activity = open(cls)
            assertEquals(url, shadowOf(activity.findViewById<WebView>(id)).lastLoadedUrl)
            assertEquals("device=App", CookieManager.getInstance().getCookie(url))
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        }
    }

    /**
     * Sends only ACTION_DOWN, with no ACTION_UP, then runs the main looper 100 ms past the
     * long-press timeout so the pending long-press callback fires.
     */
    private fun longPress(webView: WebView, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper())
            .idleFor(ViewConfiguration.getLongPressTimeout() + 100L, TimeUnit.MILLISECONDS)
    }

    @Test
    fun longPressClicksThePagePointUnderTheTouch() {
        for ((cls, id) in screens) {
            val webView = open(cls).findViewById<WebView>(id)
            longPress(webView, 100f, 60f)
            // With no padding, scroll or scale change, the touch point reaches the script
            // unchanged.
            assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("elementFromPoint(100, 60)"))

            // Less the padding, divided by the last scale; the page's scroll is not added.
            shadowOf(webView).webViewClient.onScaleChanged(webView, 1f, 2f)
            webView.setPadding(20, 10, 0, 0)
            webView.scrollTo(100, 50)
            longPress(webView, 500f, 300f)
            val js = shadowOf(webView).lastEvaluatedJavascript
            // Worked case: 500 less the left padding 20 is 480, divided by scale 2 gives 240; 300
            // less the top padding 10 is 290, divided by 2 gives 145; the scroll of (100, 50)
            // plays no part.
            assertTrue(js, js.contains("elementFromPoint(240, 145)"))
            // The injected script must dispatch the click event before the dblclick event.
            assertTrue(js.contains("'click'") && js.indexOf("'click'") < js.indexOf("'dblclick'"))
            // The long-click listener must return true, consuming the long press.
            assertTrue(shadowOf(webView).onLongClickListener.onLongClick(webView))
        }
        val helpView = open(help.first).findViewById<WebView>(help.second)
        longPress(helpView, 100f, 60f)
        // The help screen must evaluate no script at all, so nothing was recorded.
        assertNull(shadowOf(helpView).lastEvaluatedJavascript)
    }

    @Test
    fun backTwiceLeavesTheScreen() {
        for ((cls) in screens) {
            val activity = open(cls)
            activity.onBackPressed()
            // The main page toast says "press again to exit"; the others say "press again to go
            // back".
            val first = if (cls == MainPageActivity::class.java) "再按一次退出" else "再按一次返回"
            assertEquals(first, ShadowToast.getTextOfLatestToast())
            // The first press only shows the toast; the screen neither finishes nor moves its task
            // back.
            assertFalse(activity.isFinishing || shadowOf(activity).isTaskMovedToBack)
            // No clock is advanced between the two presses.
            activity.onBackPressed()
            // The main page moves its task to the back without finishing; every other screen
            // finishes.
            if (cls == MainPageActivity::class.java) {
                assertTrue(shadowOf(activity).isTaskMovedToBack)
                assertFalse(activity.isFinishing)
            } else {
                assertTrue(activity.isFinishing)
            }
        }
    }
}
