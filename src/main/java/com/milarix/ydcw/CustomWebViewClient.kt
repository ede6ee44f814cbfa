/*
 * Stops any page load that hits an SSL error and tells the user why in a dialog that can only be
 * closed with its button.
 */
package com.milarix.ydcw

import android.app.Activity
import android.content.Context
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog

// CustomWebViewClient 类，放在独立的文件中
class CustomWebViewClient(context: Context) : WebViewClient() {

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        handler?.cancel()
        // The dialog appears only when the WebView's context is an Activity; otherwise the load is
        // still cancelled, silently.
        val activity = view?.context as? Activity
        activity?.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle("证书错误")
                .setMessage("检测到 SSL 错误（${parseError(error)}），已停止访问。")
                .setPositiveButton("确定", null)
                .setCancelable(false)
                .show()
        }
    }

    private fun parseError(error: SslError?): String {
        // A null error or any other primary error code falls through to the unknown-error text.
        return when (error?.primaryError) {
            SslError.SSL_EXPIRED -> "证书已过期"
            SslError.SSL_IDMISMATCH -> "域名不匹配"
            SslError.SSL_UNTRUSTED -> "证书未受信任"
            else -> "未知错误"
        }
    }
}
