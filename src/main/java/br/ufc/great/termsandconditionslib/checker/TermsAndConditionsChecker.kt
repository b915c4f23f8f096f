/*
 * Caches the terms and privacy texts and their version strings in SharedPreferences. It refetches
 * them with four sequential API calls when the cache has expired or the device language has
 * changed. Construction needs 'app' and 'package' already stored and fails without them.
 * isTermsAndPrivacyUpdated reads the stored versions, runs the fetch synchronously, and then
 * compares the old versions with the new ones.
 */
package br.ufc.great.termsandconditionslib.checker

import android.content.SharedPreferences
import br.ufc.great.termsandconditionslib.TermsAndConditions
import br.ufc.great.termsandconditionslib.network.TermsClient
import br.ufc.great.termsandconditionslib.storage.getStringOrEmpty
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class TermsAndConditionsChecker(private val preferences: SharedPreferences) {

    /**
     * Read once at construction. requireNotNull throws IllegalArgumentException with this message
     * when the key is absent, so the values must be stored before the checker is created.
     */
    private val app: String = requireNotNull(preferences.getString("app", null)) {
        "Missing 'app' value on SharedPreferences. Terms And Conditions isn't initialized."
    }

    private val packageName: String = requireNotNull(preferences.getString("package", null)) {
        "Missing 'package' value on SharedPreferences. Terms And Conditions isn't initialized."
    }

    /**
     * An unset language reads as empty, so it differs from any non-empty default language and the
     * first check counts as changed.
     */
    private val isLanguageChanged: Boolean
        get() = preferences.getStringOrEmpty("language") != Locale.getDefault().language

    private val isFetchDue: Boolean
        get() {
            val fetchTime = preferences.getLong("fetch_time", 0L)
            // A fetch is due when nothing was ever fetched (0) or the cache is older than
            // cacheDuration. For example, with a fetch at 1000 and a duration of 500, the age at
            // 1600 is 600, so a fetch is due.
            return fetchTime == 0L || System.currentTimeMillis() - fetchTime > TermsAndConditions.cacheDuration
        }

    /**
     * Skips the request when the cache is still fresh and the device language matches the one
     * stored with it. Callers in the background check isNetworkAllowed themselves; the dialog
     * fetches whenever the user opens it.
     */
    suspend fun fetchTermsAndPrivacy() {
        if (!isFetchDue && !isLanguageChanged) return
        getTermsAndPrivacy()
    }

    private suspend fun getTermsAndPrivacy() {
        withContext(Dispatchers.IO) {
            // The requests run one after another on the IO dispatcher. If any await throws,
            // nothing is written: the cache and fetch_time stay as they were and the exception
            // reaches the caller.
            val terms = TermsClient.api.getTermsAsync(app = app, packageName = packageName).await()
            val privacy = TermsClient.api.getPrivacyAsync(app = app, packageName = packageName).await()
            val termsVersion = TermsClient.api.getTermsVersionAsync(app = app, packageName = packageName).await()
            val privacyVersion = TermsClient.api.getPrivacyVersionAsync(app = app, packageName = packageName).await()
            // language and fetch_time are saved in the same edit as the texts. apply updates the
            // in-memory values at once, so the reads right after this in isTermsAndPrivacyUpdated
            // see them.
            preferences.edit()
                .putString("terms_text", terms)
                .putString("privacy_text", privacy)
                .putString("terms_version", termsVersion)
                .putString("privacy_version", privacyVersion)
                .putString("language", Locale.getDefault().language)
                .putLong("fetch_time", System.currentTimeMillis())
                .apply()
        }
    }

    fun isNetworkAllowed(): Boolean {
        // Defaults to false when the flag was never stored.
        return preferences.getBoolean("is_network_allowed", false)
    }

    fun isTermsAndPrivacyUpdated(): Boolean {
        // Versions stored before fetching, compared with the freshly fetched ones below
        val latestPrivacyVersion = preferences.getStringOrEmpty("privacy_version")
        val latestTermsVersion = preferences.getStringOrEmpty("terms_version")
        try {
            // Blocks the calling thread until the fetch, including its IO work, completes.
            runBlocking {
                fetchTermsAndPrivacy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed fetch reports no update instead of passing the error on.
            return false
        }
        val newPrivacyVersion = preferences.getStringOrEmpty("privacy_version")
        val newTermsVersion = preferences.getStringOrEmpty("terms_version")

        // This is true only for a user who has accepted, had both versions stored before the
        // fetch, and now sees either version changed. Stored terms '1' and fetched '2' give true,
        // while a first fetch with empty stored versions gives false.
        return TermsAndConditions.isAccepted() && latestPrivacyVersion.isNotEmpty() && latestTermsVersion.isNotEmpty()
                && (latestPrivacyVersion != newPrivacyVersion
                || latestTermsVersion != newTermsVersion)
    }
}
