/*
 * Stand-in for the Batch push-notification SDK, which can't be had here (not served). It keeps
 * what the app sets: the configuration (a new one resets the state), the small icon, the user
 * identifier once saved, the permission requests and the activity in front; each call is logged.
 * Only the members the app calls.
 */
package com.batch.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.m360.mobile.util.log.info

enum class LoggerLevel { VERBOSE }

class Config(val apiKey: String) {
    var loggerLevel: LoggerLevel? = null
        private set

    fun setLoggerLevel(level: LoggerLevel): Config = apply { loggerLevel = level }
}

object Batch {
    var config: Config? = null
        private set

    fun setConfig(config: Config) {
        info { "Batch.setConfig(${config.apiKey})" }
        this.config = config
        Push.smallIconResourceId = 0
        Push.permissionRequests = 0
        User.identifier = null
        BatchActivityLifecycleHelper.activityInFront = null
    }

    object Push {
        var smallIconResourceId: Int = 0
            internal set
        var permissionRequests: Int = 0
            internal set

        fun setSmallIconResourceId(id: Int) {
            info { "Batch.Push.setSmallIconResourceId($id)" }
            smallIconResourceId = id
        }

        /**
         * This only counts the request and shows no prompt, unlike the Batch SDK, which asks
         * Android for the notification permission.
         */
        fun requestNotificationPermission(context: Context) {
            info { "Batch.Push.requestNotificationPermission()" }
            permissionRequests++
        }
    }

    object User {
        var identifier: String? = null
            internal set

        fun editor() = Editor()
    }

    class Editor {
        private var identifier: String? = null

        fun setIdentifier(identifier: String?): Editor = apply { this.identifier = identifier }

        fun save() {
            info { "Batch.User.identifier = $identifier" }
            User.identifier = identifier
        }
    }
}

/**
 * Keeps the activity in front, for the SDK's in-app messages.
 */
class BatchActivityLifecycleHelper : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        activityInFront = activity.javaClass.name
    }

    override fun onActivityPaused(activity: Activity) {
        if (activityInFront == activity.javaClass.name) activityInFront = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    companion object {
        var activityInFront: String? = null
            internal set
    }
}
