/*
 * Shows a WebView page's JavaScript alert, confirm and prompt calls as native dialogs and sends
 * its console output to the app Logger. Each dialog handler returns true and builds a
 * non-cancelable AlertDialog, leaving the pending JS result to be settled by a button press.
 */
package com.m360.android.rustici.ui

import android.app.AlertDialog
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import com.m360.android.rustici.R
import com.m360.android.util.extensions.dpToPx
import com.m360.mobile.util.log.Logger

class RusticiChromeClient : WebChromeClient() {

    override fun onJsAlert(webView: WebView, url: String?, message: String?, result: JsResult?): Boolean {
        AlertDialog.Builder(webView.context)
            .setTitle(R.string.info)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                result?.confirm()
            }
            .setCancelable(false)
            .create()
            .show()

        // Returning true tells the WebView this client handles the dialog, so the script waits
        // until the OK button calls confirm; a null result makes the button only close the dialog.
        return true
    }

    override fun onJsConfirm(webView: WebView, url: String?, message: String?, result: JsResult?): Boolean {
        // OK makes the page's confirm() return true and Cancel makes it return false; disabling
        // cancel-on-back keeps the user from closing the dialog without choosing.
        AlertDialog.Builder(webView.context)
            .setTitle(R.string.action_confirm)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                result?.confirm()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                result?.cancel()
            }
            .setCancelable(false)
            .create()
            .show()

        return true
    }

    override fun onJsPrompt(
        webView: WebView,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?
    ): Boolean {
        val context = webView.context

        // The EditText sits inside a LinearLayout so these margins take effect; the dp values pass
        // through dpToPx and are truncated to whole pixels.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.marginStart = context.dpToPx(16).toInt()
        layoutParams.marginEnd = context.dpToPx(16).toInt()
        layoutParams.topMargin = context.dpToPx(8).toInt()
        layoutParams.bottomMargin = context.dpToPx(8).toInt()
        val editText = EditText(context)
        // A null default leaves the field empty, so pressing OK then returns an empty string.
        editText.setText(defaultValue)
        val layout = LinearLayout(context)
        layout.addView(editText, layoutParams)

        // OK passes the field's current text back to prompt(), while Cancel makes prompt() return
        // null.
        AlertDialog.Builder(webView.context)
            .setTitle(R.string.question)
            .setView(layout)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                result?.confirm(editText.text.toString())
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                result?.cancel()
            }
            .setCancelable(false)
            .create()
            .show()

        return true
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        if (consoleMessage != null) {
            // Map the WebView console level onto the app logger level
            val level = when (consoleMessage.messageLevel()) {
                ConsoleMessage.MessageLevel.TIP -> Logger.Level.VERBOSE
                ConsoleMessage.MessageLevel.LOG -> Logger.Level.INFO
                ConsoleMessage.MessageLevel.WARNING -> Logger.Level.WARN
                ConsoleMessage.MessageLevel.ERROR -> Logger.Level.ERROR
                ConsoleMessage.MessageLevel.DEBUG -> Logger.Level.DEBUG
                else -> { Logger.Level.VERBOSE }
            }
            val printer = Logger.printer
            // With no printer installed, or a level the printer filters out, the console message
            // is dropped.
            if (printer != null && printer.isLoggable(level)) {
                printer.log(level, "RusticiChromeClient", null, consoleMessage.message())
            }
        }

        return true
    }

}
