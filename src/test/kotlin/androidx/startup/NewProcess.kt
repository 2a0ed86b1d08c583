package androidx.startup

import android.content.Context

/**
 * androidx.startup keeps what it has started in a static, which outlives Robolectric's emulated
 * process: each new one starts from none again, as a new process does.
 */
fun forgetStartedInitializers(context: Context) = AppInitializer.setDelegate(AppInitializer(context))
