/*
 * Builds GET and JSON POST requests on BASE_URL plus a path, and shares one OkHttpClient that
 * callers reach through instance(). builder reads loginInfo from SPUtils through App.instance on
 * every call, so App.onCreate must have run, and a login saved or removed since the last request
 * takes effect at once.
 */
package com.nortania.utils

import com.google.gson.Gson
import com.nortania.calander.App
import com.nortania.calander.bean.LoginResultBean
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/** Requests to the API; each carries the saved login's token in the "token" header. */
object HttpUtils {
    private const val BASE_URL = "https://api.example"
    private val client = OkHttpClient()

    fun instance(): OkHttpClient = client

    fun get(path: String): Request = builder(path).get().build()

    fun post(path: String, json: String): Request =
        builder(path).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build()

    private fun builder(path: String): Request.Builder {
        val builder = Request.Builder().url(BASE_URL + path)
        val loginInfo = SPUtils.get(App.instance, "loginInfo", "")
        if (loginInfo.isNotEmpty()) {
            builder.header("token", Gson().fromJson(loginInfo, LoginResultBean::class.java).data.token)
        }
        return builder
    }
}
