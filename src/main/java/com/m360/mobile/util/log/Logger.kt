package com.m360.mobile.util.log

/**
 * Logging shared by the whole app; nothing is printed until a [printer] is installed.
 */
object Logger {
    enum class Level { VERBOSE, DEBUG, INFO, WARN, ERROR }

    interface Printer {
        fun isLoggable(level: Level): Boolean
        fun log(level: Level, tag: String, throwable: Throwable?, message: String?)
    }

    /**
     * Null turns every log call into a no-op.
     */
    var printer: Printer? = null

    /**
     * The tag of [owner]: the simple name of its outermost class, so that lambdas and companions
     * log under the class that holds them.
     */
    fun outerClassSimpleNameInternalOnlyDoNotUseKThxBye(owner: Any): String =
        owner.javaClass.name.substringAfterLast('.').substringBefore('$')
}

/**
 * Without an owner there is no class to tag by, so the fixed tag "M360" is used. The text is the
 * throwable's message, which may be null.
 */
fun log(throwable: Throwable, level: Logger.Level = Logger.Level.ERROR) =
    Logger.printer?.takeIf { it.isLoggable(level) }?.log(level, "M360", throwable, throwable.message)

fun Any.info(throwable: Throwable? = null, message: () -> String) = print(Logger.Level.INFO, throwable, message)

fun Any.warn(message: () -> String) = print(Logger.Level.WARN, null, message)

/**
 * Inline, so [message] is only built when a printer is installed and accepts [level].
 */
private inline fun Any.print(level: Logger.Level, throwable: Throwable?, message: () -> String?) {
    val printer = Logger.printer ?: return
    if (printer.isLoggable(level)) {
        printer.log(level, Logger.outerClassSimpleNameInternalOnlyDoNotUseKThxBye(this), throwable, message())
    }
}
