/*
 * Logs any failure to read a dynamic link at debug level and otherwise ignores it.
 */
package com.lge.appcatalog.activity

import com.google.android.gms.tasks.OnFailureListener
import timber.log.Timber

object DynamicLinkFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        Timber.d("Dynamic link - onFailure: %s", e.message)
    }
}
