package com.lge.appcatalog.activity

import com.google.android.gms.tasks.OnFailureListener
import l.a.a

/**
 * Stateless, so a single instance is shared by every listener registration.
 */
object DynamicLinkFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        a.a("Dynamic link - onFailure: %s", e.message)
    }
}
