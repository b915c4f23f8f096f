/*
 * A single shared object holds the app context, the terms preferences, the app name and the
 * notification icon that the library's other calls rely on. The nested Initializer stores the
 * context as soon as it is built, collects the name and icon, and its start() validates them,
 * seeds the preferences on first run and launches a background update check. The accept and
 * network methods throw until start() has loaded the preferences. showDialog opens the terms or
 * privacy dialog when online or when that text is already stored, and shows a toast otherwise.
 */
package br.ufc.great.termsandconditionslib

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import br.ufc.great.termsandconditionslib.checker.NetworkChecker
import br.ufc.great.termsandconditionslib.checker.TermsAndConditionsChecker
import br.ufc.great.termsandconditionslib.checker.TermsNotificationHelper
import br.ufc.great.termsandconditionslib.storage.getStringOrEmpty
import br.ufc.great.termsandconditionslib.storage.getTermsSharedPrefs
import br.ufc.great.termsandconditionslib.storage.isTermsAccepted
import br.ufc.great.termsandconditionslib.storage.setNetworkAllowed
import br.ufc.great.termsandconditionslib.storage.setTermsAccepted
import br.ufc.great.termsandconditionslib.viewmodel.TermsDialogFragment
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object TermsAndConditions {

    /**
     * Picks which stored text showDialog displays: TERMS maps to the "terms_text" preference key
     * and PRIVACY to "privacy_text".
     */
    enum class DialogType {
        TERMS,
        PRIVACY
    }

    private lateinit var context: Context
    private lateinit var sharedPrefs : SharedPreferences
    private var appName:String? = null
    private var notificationIcon:Int? = null
    /**
     * Only used as the initial "is_network_allowed" value written on the first start(); nothing in
     * this object changes it, so that first value is false.
     */
    private var networkAllowed:Boolean = false

    /**
     * 24 * 60 * 60 * 1000 gives 86,400,000 milliseconds, which is one day.
     */
    val cacheDuration = 24 * 60 * 60 * 1000L
    val termsUrl = "http://legal-docs.example:15000/terms/"

    private val backgroundDrawable = ColorDrawable(Color.parseColor("#A50034"))

    class Initializer(private val context: Context){

        // Runs when the builder is created, before start(), so the context is set even if start()
        // is never called.
        init {
            TermsAndConditions.context = context
        }

        fun setAppName(appName: String): Initializer {
            TermsAndConditions.appName = appName
            return this
        }

        fun setNotificationIcon(notificationIcon: Int): Initializer {
            TermsAndConditions.notificationIcon = notificationIcon
            return this
        }

        // Must be called after setAppName and setNotificationIcon, or it throws before touching
        // any preferences.
        fun start(){
            if(appName == null){
                throw IllegalArgumentException("App Name is required.")
            }else if(notificationIcon== null){
                throw IllegalArgumentException("Notification Icon is required.")
            }else{
                sharedPrefs = context.getTermsSharedPrefs()
                // Seeds the preferences only when no app name is stored yet, so later starts, even
                // with a different name, keep the existing values.
                if(sharedPrefs.getStringOrEmpty("app").isEmpty()){
                    sharedPrefs.edit()
                        .putString("app", appName!!)
                        .putString("package", context.packageName)
                        .putBoolean("is_network_allowed", networkAllowed)
                        .apply()
                }

                // GlobalScope.launch with no dispatcher runs the check on Dispatchers.Default, off
                // the caller's thread.
                GlobalScope.launch {
                    notifyIfNeeded()
                }
            }
        }
    }

    @JvmStatic
    fun setNetworkAllowed(allowed: Boolean){
        if(!this::sharedPrefs.isInitialized) throw IllegalArgumentException("Terms And Conditions isn't initialized.")
        sharedPrefs.setNetworkAllowed(allowed)
    }

    @JvmStatic
    fun isAccepted(): Boolean{
        if(!this::sharedPrefs.isInitialized) throw IllegalArgumentException("Terms And Conditions isn't initialized.")
        return sharedPrefs.isTermsAccepted()
    }

    @JvmStatic
    fun setAccepted(accepted: Boolean){
        if(!this::sharedPrefs.isInitialized) throw IllegalArgumentException("Terms And Conditions isn't initialized.")
        sharedPrefs.setTermsAccepted(accepted)
    }

    @JvmStatic
    fun showDialog(fragmentManager: FragmentManager, dialogType: DialogType){
        if(!this::context.isInitialized) throw IllegalArgumentException("Terms And Conditions isn't initialized.")

        val dialogText = when (dialogType) {
            DialogType.TERMS -> "terms_text"
            DialogType.PRIVACY -> "privacy_text"
        }

        // Falls back to stored text when offline, for example offline with a non-empty
        // "privacy_text" still opens the dialog, while offline with nothing stored shows the
        // toast.
        if(NetworkChecker.isConnected(context) || sharedPrefs.getStringOrEmpty(dialogText).isNotEmpty()){
            // The tag lookup stops a second dialog from stacking on top when the call repeats
            // while one is still showing.
            if(fragmentManager.findFragmentByTag("termsprivacy_dialog") == null){
                val terms = TermsDialogFragment.newInstance(dialogText)
                val transaction = fragmentManager.beginTransaction()
                terms.show(transaction, "termsprivacy_dialog")
            }
        }else{
            Toast.makeText(context, context.getString(R2.noNetworkMessage), Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun notifyIfNeeded(){
        if(!this::context.isInitialized) throw IllegalArgumentException("Terms And Conditions isn't initialized.")

        val termsChecker = TermsAndConditionsChecker(sharedPrefs)

        // Returns without any notification when the checker reports network use is not allowed.
        if(!termsChecker.isNetworkAllowed()) return

        // The app name and icon are non-null here because start() rejects nulls before launching
        // this call.
        if(termsChecker.isTermsAndPrivacyUpdated()){
            TermsNotificationHelper.showNotification(context, appName!!, notificationIcon!!)
        }
    }
}
