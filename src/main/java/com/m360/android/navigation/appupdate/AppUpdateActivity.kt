package com.m360.android.navigation.appupdate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.m360.android.R

/**
 * Tells that the app is too old for the API and must be updated.
 */
class AppUpdateActivity : AppCompatActivity() {

    /**
     * The whole screen is one text; it offers no way onward.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.app_update_required) })
    }

    companion object {
        /**
         * NEW_TASK lets this start from a non-Activity context.
         */
        fun createIntent(context: Context): Intent =
            Intent(context, AppUpdateActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
