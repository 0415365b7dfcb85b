package com.nortania.calander

import android.app.Application

/** The app's Application; HttpUtils reads the saved login through it. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: App
    }
}
