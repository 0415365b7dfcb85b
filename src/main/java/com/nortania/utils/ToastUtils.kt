package com.nortania.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtils {
    /** Safe to call from any thread: the toast is shown on the main thread. */
    fun show(context: Context?, msg: String?) {
        val appContext = context?.applicationContext ?: return
        Handler(Looper.getMainLooper()).post { Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show() }
    }
}
