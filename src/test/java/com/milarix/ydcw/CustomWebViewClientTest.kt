/*
 * Tests how CustomWebViewClient answers an SSL error. In every case the handler must be cancelled.
 * Inside an activity, an AppCompat alert titled "证书错误" must also appear, with the error's reason
 * in full-width parentheses in its message. With only the application context, the handler is
 * cancelled and no dialog is shown.
 */
package com.milarix.ydcw

import android.net.http.SslCertificate
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.R as AppCompatR

@RunWith(RobolectricTestRunner::class)
class CustomWebViewClientTest {
    /**
     * Records a call to cancel() instead of acting on it, so the test can check that the client
     * refused to proceed.
     */
    private class Handler : SslErrorHandler() {
        var cancelled = false
        override fun cancel() { cancelled = true }
    }

    /**
     * Only the primary error code varies between cases; the certificate fields and URL are fixed.
     */
    private fun error(code: Int) =
        SslError(code, SslCertificate("a", "b", "c", "d"), "https://www.service-site.example/")

    @Test
    fun certificateErrorCancelsAndNamesTheReason() {
        // Each SslError code is paired with the reason text its dialog must show; SSL_NOTYETVALID
        // is paired with "未知错误" (unknown error), not a reason of its own.
        val reasons = mapOf(
            SslError.SSL_EXPIRED to "证书已过期",
            SslError.SSL_IDMISMATCH to "域名不匹配",
            SslError.SSL_UNTRUSTED to "证书未受信任",
            SslError.SSL_NOTYETVALID to "未知错误",
        )
        for ((code, reason) in reasons) {
            // A new activity and WebView for each code keeps every case apart from the dialog of
            // the case before it.
            val activity = Robolectric.buildActivity(HelpPageActivity::class.java).setup().get()
            val webView = WebView(activity)
            webView.webViewClient = CustomWebViewClient(activity)
            val handler = Handler()
            // Calling through the client the shadow recorded also checks that the setter above
            // registered it.
            shadowOf(webView).webViewClient.onReceivedSslError(webView, handler, error(code))
            assertTrue(handler.cancelled)
            val dialog = ShadowDialog.getLatestDialog()
            // The title is looked up by AppCompat's alertTitle id, so the dialog is expected to be
            // an AppCompat alert.
            assertEquals("证书错误", dialog.findViewById<TextView>(AppCompatR.id.alertTitle).text)
            val message = dialog.findViewById<TextView>(android.R.id.message).text
            // The full message text is the failure text, so a wrong reason shows in the test
            // output.
            assertTrue(message.toString(), message.contains("（$reason）"))
        }
    }

    @Test
    fun certificateErrorOutsideAnActivityOnlyCancels() {
        // The application context is not an Activity, so this case expects the handler to be
        // cancelled with no dialog.
        val context = RuntimeEnvironment.getApplication()
        val handler = Handler()
        CustomWebViewClient(context).onReceivedSslError(WebView(context), handler, error(SslError.SSL_EXPIRED))
        assertTrue(handler.cancelled)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
