/*
 * Sets up the process: it points the shared Strings and Logger helpers at Android, builds the
 * Dagger graph that injects the screens, then starts Koin with appModule and the feature modules.
 * Every SessionListener known to Koin is told, blocking, that the app was created, then told again
 * in a coroutine at each start of the process lifecycle. The single definitions of appModule that
 * need resources or preferences run only when first resolved.
 */
package com.m360.android

import android.app.Application
import android.content.Intent
import android.os.LocaleList
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.m360.android.core.utils.network.AppNetworkChecker
import com.m360.android.core.utils.notification.NotificationCenter
import com.m360.android.di.AppComponent
import com.m360.android.di.DaggerAppComponent
import com.m360.android.login.navigation.AndroidLoginNavigator
import com.m360.android.login.ui.accountcreation.LoginFlowController
import com.m360.android.media.ui.mediapreview.presenter.MediaPreviewListPresenter
import com.m360.android.navigation.home.HomeActivity
import com.m360.android.offline.di.offlineAndroidModule
import com.m360.android.offline.download.AndroidDownloadCenter
import com.m360.android.player.navigation.AndroidPlayerRetryNavigator
import com.m360.android.richtext.RichTextViewOnClickListener
import com.m360.android.rustici.di.rusticiAndroidModule
import com.m360.android.util.AndroidSettings
import com.m360.android.util.BatchManager
import com.m360.mobile.account.core.boundary.SessionListener
import com.m360.mobile.analytics.core.boundary.AnalyticsManager
import com.m360.mobile.config.core.ConfigRepository
import com.m360.mobile.database.di.databaseModule
import com.m360.mobile.deeplink.deepLinkModule
import com.m360.mobile.design.ErrorUiModelMapper
import com.m360.mobile.forum.di.forumModule
import com.m360.mobile.inbox.di.inboxModule
import com.m360.mobile.login.di.loginModule
import com.m360.mobile.login.navigation.LoginNavigator
import com.m360.mobile.media.data.AndroidLocalMediaContentSource
import com.m360.mobile.media.data.LocalMediaContentSource
import com.m360.mobile.offline.di.offlineModule
import com.m360.mobile.path.di.pathModule
import com.m360.mobile.player.navigation.PlayerRetryNavigator
import com.m360.mobile.pushnotifications.core.interactor.SendBatchApiKeyInteractor
import com.m360.mobile.rustici.di.rusticiModule
import com.m360.mobile.util.LocaleRepository
import com.m360.mobile.util.di.Single
import com.m360.mobile.util.log.Logger
import com.m360.mobile.util.navigation.HomeTab
import com.m360.mobile.util.navigation.homeIntentQualifier
import com.m360.mobile.util.network.ApiEnvironment
import com.m360.mobile.util.network.NetworkChecker
import com.m360.mobile.util.network.networkModule
import com.m360.mobile.util.settings.Settings
import com.m360.mobile.util.ui.Strings
import com.m360.mobile.validations.di.validationsModule
import com.m360.stubs.analytics.RecordingAnalyticsManager
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

class M360Application : Application(), HasAndroidInjector {

    /**
     * Filled by it.inject(this) in onCreate, which runs before any activity is created.
     */
    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun androidInjector(): AndroidInjector<Any> = androidInjector

    /**
     * Assigned once in onCreate; reading it earlier throws UninitializedPropertyAccessException,
     * and other classes can read it but not replace it.
     */
    lateinit var appComponent: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        // Set before the graphs below are built, together with the log printer, so code run during
        // setup already sees this context and logs to Logcat.
        Strings.context = this
        Logger.printer = AndroidLogPrinter
        appComponent = DaggerAppComponent.factory().create(this).also { it.inject(this) }
        val koin = startKoin {
            androidContext(this@M360Application)
            modules(appModule, networkModule, loginModule, inboxModule, databaseModule, deepLinkModule, rusticiModule, rusticiAndroidModule, pathModule, forumModule, validationsModule, offlineModule,
                offlineAndroidModule(Single { NotificationCenter(androidContext()) }))
        }.koin
        // the app's creation and start are told to the session listeners (no API call at creation)
        val sessionListeners = koin.getAll<SessionListener>()
        // Blocks the main thread until each listener's onAppCreated returns, one after another;
        // the start observer is added only afterwards, so no onAppStarted runs before every
        // onAppCreated has finished.
        runBlocking { sessionListeners.forEach { it.onAppCreated() } }
        // ProcessLifecycleOwner sends onStart when the first activity starts and again each time
        // the app comes back to the foreground; each time, one coroutine calls the listeners in
        // turn.
        startObserver = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                owner.lifecycleScope.launch { sessionListeners.forEach { it.onAppStarted() } }
            }
        }.also { ProcessLifecycleOwner.get().lifecycle.addObserver(it) }
    }

    /**
     * Kept so onTerminate can remove the observer; its null initializer runs at construction,
     * before onCreate assigns it.
     */
    private var startObserver: DefaultLifecycleObserver? = null

    /** Only an emulated process ends its Application; the process's lifecycle then outlives it. */
    override fun onTerminate() {
        startObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        super.onTerminate()
    }

    /**
     * Definition lambdas run when Koin resolves them, not when this property is built at
     * construction, so resources and preferences are read only after the Application is attached.
     * A factory gives a new instance at each get, a single gives one per Koin.
     */
    private val appModule = module {
        factory<NetworkChecker> { AppNetworkChecker(get()) }
        single<LocalMediaContentSource> { AndroidLocalMediaContentSource(get()) }
        // As a single, the device languages are read once, at first use; later locale changes are
        // not seen until the process restarts.
        single { LocaleRepository(deviceLanguages()) }
        single { apiEnvironment() }
        single<Settings> { AndroidSettings(get()) }
        // An item "a=b=c" gives key a and value b=c; an item with no '=' is both key and value;
        // with duplicate keys the last item wins.
        single { ConfigRepository(appConfig()) }
        single<AnalyticsManager> { RecordingAnalyticsManager() }
        factory { ErrorUiModelMapper() }
        factory<Intent>(homeIntentQualifier) { (tab: HomeTab) -> HomeActivity.newIntent(get(), tab) }
        factory { LoginFlowController(getKoin()) }
        factory<LoginNavigator> { AndroidLoginNavigator(get()) }
        factory { (scope: CoroutineScope) -> MediaPreviewListPresenter(scope, get(), get(), get()) }
        factory<PlayerRetryNavigator> { AndroidPlayerRetryNavigator(get()) }
        factory { RichTextViewOnClickListener(get()) }
        factory { AndroidDownloadCenter(get()) }
        // Bound as SessionListener, so the getAll in onCreate includes it.
        single<SessionListener> { BatchManager(get(), get(), get()) }
        factory { SendBatchApiKeyInteractor(get()) }
    }

    /**
     * The build configuration: the "name=value" items of the app_config resource.
     */
    private fun appConfig(): Map<String, String> =
        resources.getStringArray(R.array.app_config).associate { it.substringBefore('=') to it.substringAfter('=') }

    /**
     * The API's URL in each region: the "api_url_<region>" settings, which default to the app's
     * resources of the same names.
     */
    private fun apiEnvironment(): ApiEnvironment {
        val settings = getSharedPreferences(API_SETTINGS, MODE_PRIVATE)
        // read at each use, so that the settings count from the first call made, not from the
        // environment's creation
        return ApiEnvironment(object : AbstractMap<ApiEnvironment.Region, String>() {
            // The entries are rebuilt at each access, and AbstractMap's get searches them, so
            // every lookup reads the setting of every region.
            override val entries get() = ApiEnvironment.Region.entries.associateWith { region ->
                val key = "api_url_" + region.name.lowercase()
                // A region named Eu is read under api_url_eu. The preference wins over the
                // resource; without a preference, a string resource of that exact name must exist,
                // because getIdentifier returns 0 otherwise and getString(0) throws.
                settings.getString(key, null) ?: getString(resources.getIdentifier(key, "string", packageName))
            }.entries
        })
    }

    /**
     * The device's languages in order of preference, each as "language_COUNTRY" then "language".
     */
    private fun deviceLanguages(): List<String> = LocaleList.getDefault().let { locales ->
        (0 until locales.size()).flatMap { listOf(locales[it].toString(), locales[it].language) }
    }

    companion object {
        /**
         * Name of the preferences file read by apiEnvironment; writing api_url_<region> into it
         * changes that region's URL at the next read.
         */
        const val API_SETTINGS = "api"
    }

    /**
     * Maps each level by ordinal onto Android priorities: ordinal 0 gives 0 + Log.VERBOSE = 2, and
     * ordinal 3 gives 5, Log.WARN. Level's entries must therefore follow Android's order.
     */
    private object AndroidLogPrinter : Logger.Printer {
        override fun isLoggable(level: Logger.Level) = true

        override fun log(level: Logger.Level, tag: String, throwable: Throwable?, message: String?) {
            // Prints the message, then the throwable's stack trace, one per line; with both null,
            // an empty line is printed.
            Log.println(level.ordinal + Log.VERBOSE, tag, listOfNotNull(message, throwable?.let(Log::getStackTraceString)).joinToString("\n"))
        }
    }
}
