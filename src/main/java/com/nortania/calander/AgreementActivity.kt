/*
 * Loads an agreement page from the server and shows it in a WebView. onCreate starts one request
 * through HttpUtils. The reply is parsed as JSON, and `agreement.content` is stored in `content`.
 * Because OkHttp calls back on a background thread, the WebView load is posted to the main thread
 * with runOnUiThread. A missing body or a top level that is not a JSON object ends in a failure
 * toast. A reply without the `agreement` or `content` key leaves the page blank and shows no
 * message.
 */
package com.nortania.calander

import android.app.Activity
import android.os.Bundle
import android.util.Base64
import android.webkit.WebView
import com.google.gson.JsonParser
import com.google.gson.JsonParseException
import com.nortania.utils.HttpUtils
import com.nortania.utils.ToastUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class AgreementActivity : Activity() {

    /**
     * Holds the last agreement HTML received. It is written on the network thread before being
     * passed to the UI thread.
     */
    var content = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        initAgreement()
    }

    fun initAgreement() {
        try {
            // HttpUtils builds the full request from this relative path, and the trailing 100
            // picks which agreement is fetched.
            var request = HttpUtils.get("/mashang/app/xieyi/100")
            HttpUtils.instance().newCall(request)
                .enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // string() reads the whole body into memory. The result is null only when
                        // the response has no body.
                        val str = response.body()?.string()
                        if (str == null) {
                            ToastUtils.show(this@AgreementActivity, "请求服务器失败");
                            return
                        }
                        val parser = JsonParser()
                        // A parse error is turned into null, so the single check below handles
                        // both unparseable text and a valid but non-object reply.
                        val element = try {
                            parser.parse(str) //json字符串
                        } catch (e: JsonParseException) {
                            null
                        }
                        // `!= true` is false only for a non-null JSON object. A null element and a
                        // JSON array or primitive both take the failure path.
                        if (element?.isJsonObject != true) {
                            ToastUtils.show(this@AgreementActivity, "请求服务器失败");
                            return
                        }
                        val resObj = element.asJsonObject
                        if (resObj.has("agreement")) {
                            val protocol = resObj.get("agreement")
                            if (protocol.asJsonObject.has("content")) {
                                content =
                                    resObj.get("agreement").asJsonObject.get("content").asString
                                // WebView methods must run on the main thread, while onResponse
                                // runs on an OkHttp worker thread.
                                runOnUiThread(object : Runnable {
                                    override fun run() {
                                        fillWebView(content)
                                    }
                                })
                            }
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        ToastUtils.show(this@AgreementActivity, "请求服务器失败！")
                    }
                })

        } catch (e: Exception) {
            // This only catches errors thrown while building or enqueuing the request. Anything
            // thrown later inside the callbacks happens on another thread and does not reach this
            // block.
            e.printStackTrace()
        }
    }

    /**
     * loadData gets content base64-encoded, so a '#' or '%' in it stays text, and shows it as an HTML
     * document in UTF-8. It must run on the main thread, like every WebView call.
     */
    fun fillWebView(content: String) {
        var mWebView = findViewById<WebView>(R.id.agreement)
        mWebView.loadData(Base64.encodeToString(content.toByteArray(), Base64.NO_WRAP), "text/html; charset=utf-8", "base64")
    }
}
