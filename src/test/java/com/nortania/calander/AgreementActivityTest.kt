package com.nortania.calander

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
        waitFor { webView.lastLoadData != null }
        assertEquals(Backend.agreements["100"], webView.lastLoadData.data)
        assertEquals("text/html", webView.lastLoadData.mimeType)
    }
}
