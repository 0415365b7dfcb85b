/*
 * Opens AgreementActivity against the test backend: the WebView's last loaded data,
 * base64-decoded, must equal agreement "100" as HTML, and each outage must give a toast.
 */
package com.nortania.calander

import android.util.Base64
import android.webkit.WebView
import backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AgreementActivityTest : AppTest() {
    @Test
    fun agreementContentLoadsAsHtml() {
        val activity = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.agreement))
        // The content comes from an asynchronous request, so the test polls until the WebView has
        // loaded something.
        waitFor { webView.lastLoadData != null }
        assertEquals(Backend.agreements["100"], String(Base64.decode(webView.lastLoadData.data, Base64.DEFAULT)))
        assertEquals("text/html; charset=utf-8", webView.lastLoadData.mimeType)
    }

    @Test
    fun failedRequestShowsAMessage() {
        // The error-page toast lacks the final "！" of the dropped-connection one, and each is
        // matched in full.
        Backend.outage = Backend.Outage.ERROR_PAGE
        Robolectric.buildActivity(AgreementActivity::class.java).setup()
        waitForToast("请求服务器失败")
        Backend.outage = Backend.Outage.DROP
        Robolectric.buildActivity(AgreementActivity::class.java).setup()
        waitForToast("请求服务器失败！")
    }
}
