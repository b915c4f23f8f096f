package br.ufc.great.termsandconditionslib.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData

fun Context.getTermsSharedPrefs(): SharedPreferences =
    getSharedPreferences("terms_and_conditions_lib", Context.MODE_PRIVATE)

fun SharedPreferences.getStringOrEmpty(key: String): String = getString(key, null) ?: ""

fun SharedPreferences.isTermsAccepted(): Boolean = getBoolean("is_terms_accepted", false)

fun SharedPreferences.setTermsAccepted(accepted: Boolean) =
    edit().putBoolean("is_terms_accepted", accepted).apply()

fun SharedPreferences.setNetworkAllowed(allowed: Boolean) =
    edit().putBoolean("is_network_allowed", allowed).apply()

/**
 * The stored string under key, followed while observed.
 */
fun SharedPreferences.stringLiveData(key: String): LiveData<String> = object : LiveData<String>() {
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, changed ->
        if (changed == key) value = prefs.getStringOrEmpty(key)
    }

    override fun onActive() {
        value = getStringOrEmpty(key)
        registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        unregisterOnSharedPreferenceChangeListener(listener)
    }
}

/**
 * Start offsets of every occurrence of target in this string.
 */
fun String.indexesOf(target: String, ignoreCase: Boolean): ArrayList<Int> {
    val indexes = arrayListOf<Int>()
    var index = indexOf(target, 0, ignoreCase)
    while (index >= 0) {
        indexes.add(index)
        index = indexOf(target, index + target.length, ignoreCase)
    }
    return indexes
}
