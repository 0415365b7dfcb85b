package com.nortania.calander

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import backend.Backend
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.nortania.utils.HttpUtils
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.random.Random

/** Runs the app under Robolectric against the backend stand-in, with helpers to drive its screens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun startBackend() {
        assertTrue(Backend.started)
        Backend.outage = Backend.Outage.NONE
    }

    /** Lets OkHttp callbacks run and their posts to the main thread land, until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out; latest toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun waitForToast(text: String) = waitFor { ShadowToast.showedToast(text) }

    fun Activity.enter(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Taps while the backend has the given outage and waits for the message the app shows. */
    fun Activity.tapDuring(outage: Backend.Outage, id: Int, message: String) {
        ShadowToast.reset()
        Backend.outage = outage
        tap(id)
        waitForToast(message)
        Backend.outage = Backend.Outage.NONE
    }

    /** The class name of the next activity this one started, once it has started one. */
    fun Activity.opened(): String {
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity.component!!.className
    }

    fun newMobile() = "139" + Random.nextInt(10000000, 99999999)

    /** Calls the API directly, the way the app's HttpUtils does, and returns its JSON answer. */
    fun api(path: String, vararg fields: Pair<String, String>): JsonObject {
        val request = HttpUtils.post("/mashang/app/$path", Gson().toJson(mapOf(*fields)))
        val body = HttpUtils.instance().newCall(request).execute().body()!!.string()
        return Gson().fromJson(body, JsonObject::class.java)
    }

    fun register(mobile: String, password: String) {
        api("sendSms", "mobile" to mobile)
        api("register", "mobile" to mobile, "code" to Backend.codes[mobile]!!, "password" to password,
            "username" to "张三", "idcard" to "110101199001011234")
    }

    fun loginCode(mobile: String, password: String) =
        api("login", "mobile" to mobile, "password" to password).get("code").asInt
}
