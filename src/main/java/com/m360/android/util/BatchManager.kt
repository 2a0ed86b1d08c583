/*
 * Ties the Batch push SDK to the app session. On app creation it configures the SDK and registers
 * lifecycle callbacks. On app start or login it tags the Batch user with the account id and sends
 * the API key. On logout it clears that id. The API key is read from a string resource each time
 * it is needed.
 */
package com.m360.android.util

import android.app.Application

import com.batch.android.Batch
import com.batch.android.BatchActivityLifecycleHelper
import com.batch.android.Config
import com.batch.android.LoggerLevel
import com.m360.android.R
import com.m360.mobile.account.core.boundary.AccountRepository
import com.m360.mobile.account.core.boundary.SessionListener
import com.m360.mobile.pushnotifications.core.interactor.SendBatchApiKeyInteractor

class BatchManager(
    private val application: Application,
    private val accountRepository: AccountRepository,
    private val sendBatchApiKeyInteractor: SendBatchApiKeyInteractor
) : SessionListener {

    companion object {
        fun requestPushPermission(application: Application) {
            Batch.Push.requestNotificationPermission(application)
        }
    }

    private fun getApiKey() = application.getString(R.string.batchApiKey)

    override suspend fun onAppCreated() {
        Batch.setConfig(Config(getApiKey()).setLoggerLevel(LoggerLevel.VERBOSE))
        application.registerActivityLifecycleCallbacks(BatchActivityLifecycleHelper())
        // This callback asks for push permission whenever the home screen resumes.
        application.registerActivityLifecycleCallbacks(NotificationPermissionCallback)
        Batch.Push.setSmallIconResourceId(R.drawable.notification_app_icon)
    }

    override suspend fun onAppStarted() {
        setBatchIdAndApiKey()
    }

    override suspend fun onLogin() {
        setBatchIdAndApiKey()
    }

    private suspend fun setBatchIdAndApiKey() {
        val accountUser = accountRepository.getAccountUser()

        // Both steps run only when fetching the account user succeeds. On failure, nothing is sent
        // to Batch or the interactor.
        accountUser.onSuccess { (id) ->
            Batch.User.editor().setIdentifier(id.raw).save()
        }

        accountUser.onSuccess {
            sendBatchApiKeyInteractor.execute(SendBatchApiKeyInteractor.Request(getApiKey()))
        }
    }

    override suspend fun onLogout() {
        Batch.User.editor().setIdentifier(null).save()
    }
}
