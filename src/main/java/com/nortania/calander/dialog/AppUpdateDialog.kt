/*
 * Builds its view in onCreate from the constructor's strings: it inflates dialog_app_update, sets
 * the title and content as given, puts "版本：" before the version and "发布时间：" before the time, and
 * labels both buttons. onButtonClick is kept for the dialog's lifetime and only the right button
 * calls it.
 */
package com.nortania.calander.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.nortania.calander.R

/** Offers a new release: the left button closes the dialog, the right one runs onButtonClick. */
class AppUpdateDialog(
    context: Context?,
    private val title: String,
    private val version: String,
    private val time: String,
    private val content: String,
    private val leftButtonText: String,
    private val rightButtonText: String,
    private val onButtonClick: OnButtonClick
) : Dialog(context) {

    interface OnButtonClick {
        fun button02ClickListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_app_update)
        findViewById<TextView>(R.id.tvUpdateTitle).text = title
        findViewById<TextView>(R.id.tvUpdateVersion).text = "版本：$version"
        findViewById<TextView>(R.id.tvUpdateTime).text = "发布时间：$time"
        findViewById<TextView>(R.id.tvUpdateContent).text = content
        val left = findViewById<TextView>(R.id.btnUpdateLeft)
        left.text = leftButtonText
        left.setOnClickListener { dismiss() }
        val right = findViewById<TextView>(R.id.btnUpdateRight)
        right.text = rightButtonText
        // The dialog is dismissed before the callback runs, so whatever the callback opens does
        // not appear under an open dialog.
        right.setOnClickListener {
            dismiss()
            onButtonClick.button02ClickListener()
        }
    }
}
