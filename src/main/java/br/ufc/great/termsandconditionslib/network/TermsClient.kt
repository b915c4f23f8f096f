package br.ufc.great.termsandconditionslib.network

import br.ufc.great.termsandconditionslib.TermsAndConditions
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The terms server: each call answers with plain text for an app and its package.
 */
interface TermsApi {
    @GET("terms")
    fun getTermsAsync(@Query("app") app: String, @Query("package") packageName: String): Deferred<String>

    @GET("privacy")
    fun getPrivacyAsync(@Query("app") app: String, @Query("package") packageName: String): Deferred<String>

    @GET("terms/version")
    fun getTermsVersionAsync(@Query("app") app: String, @Query("package") packageName: String): Deferred<String>

    @GET("privacy/version")
    fun getPrivacyVersionAsync(@Query("app") app: String, @Query("package") packageName: String): Deferred<String>
}

object TermsClient {
    val api: TermsApi by lazy {
        Retrofit.Builder()
            .baseUrl(TermsAndConditions.termsUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
            .create(TermsApi::class.java)
    }
}
