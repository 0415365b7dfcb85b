package com.nortania.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri

object AppUpdateUtils {
    /** Hands the new release's link to the system DownloadManager. */
    fun downLoadApk(context: Context?, url: String) {
        val manager = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(DownloadManager.Request(Uri.parse(url)))
    }
}
