/*
 * Acts as a splash screen. A push intent that carries a url is forwarded to an ACTION_VIEW intent.
 * Otherwise the screen shows its layout, reads an optional categoryId from a Firebase dynamic
 * link, and then opens MainActivity. Each onResume launches a main-scope coroutine that waits 1.5
 * seconds the first time and not at all afterwards. The coroutine starts MainActivity only while
 * the activity sits between onStart and onStop. onDestroy cancels the scope, which drops any
 * pending launch.
 */
package com.lge.appcatalog.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.lge.appcatalog.v2.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

@Suppress("DEPRECATION")
class SplashActivity : Activity() {

    private val scope = MainScope()
    private var started = false
    private var showDelay = true

    private var categoryId: Int? = null

    private fun hasPushMessageId(): Boolean {
        // The google.message_id extra marks a push intent; a missing intent or missing extras read
        // as false.
        return intent?.extras?.containsKey("google.message_id") ?: false
    }

    private fun getDeepLinkUrl(): String? {
        val url = intent?.extras?.getString("url")
        return if (url?.startsWith("http") == false) {
            "http://$url"
        } else url
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (hasPushMessageId()) {
            val url = getDeepLinkUrl()
            if (url != null) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
                finish()
                return
            }
        }
        setContentView(R.layout.activity_splash)
        checkDynamicLink()
    }

    private fun checkDynamicLink() {
        Timber.d("Dynamic link - start checking")
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                Timber.d("Dynamic link - onSuccess - deepLink: ${pendingDynamicLinkData?.link}")
                // The listener runs asynchronously, so categoryId reaches MainActivity only if it
                // is set before the delayed launch reads it. A non-integer value is logged and
                // leaves categoryId null.
                pendingDynamicLinkData?.link?.getQueryParameter("categoryId")?.let {
                    try {
                        categoryId = it.toInt()
                        Timber.d("Dynamic link - category id: $it")
                    } catch (e: NumberFormatException) {
                        Timber.d("Dynamic link - error parsing categoryId: $it")
                    }
                }
            }
            .addOnFailureListener(this, DynamicLinkFailureListener)
    }

    private fun callMainActivity(action: String?) {
        scope.launch {
            // showDelay is cleared after the first wait, so later resumes launch at once.
            delay(if (showDelay) 1500L else 0)
            showDelay = false
            // If the activity was stopped during the delay, nothing starts; the next onResume
            // retries. A launch from an earlier resume has already finished the activity.
            if (started && !isFinishing) {
                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                intent.action = action
                // The extra is added only when a dynamic link supplied a valid integer category.
                categoryId?.also { intent.putExtra("com.lge.appcatalog.APPS_CATEGORY_ID", it) }
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onResume() {
        super.onResume()
        callMainActivity(intent.action)
    }

    override fun onStart() {
        super.onStart()
        started = true
    }

    override fun onStop() {
        super.onStop()
        started = false
    }
}
