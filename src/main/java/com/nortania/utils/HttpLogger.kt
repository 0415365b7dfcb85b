/*
 * Sends each OkHttp logging-interceptor line to logcat at debug level, tag "HttpLogger".
 */
package com.nortania.utils

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Log.d("HttpLogger", message)
    }
}
