package com.calvomex.insights.classes

import android.util.Log

/** The one error logger of the library, under three names. */
object ErrorLogger {
    @JvmStatic
    fun log(e: Exception, functionName: String) {
        Log.e("CalvomexInsights", "Error in $functionName", e)
    }

    @JvmStatic
    fun logException(e: Exception, functionName: String) = log(e, functionName)
}

fun logException(e: Exception, functionName: String) = ErrorLogger.log(e, functionName)
