/*
 * Both service interfaces are made from one cached Retrofit instance. getRetrofit builds it from
 * serverUrl() and builds it again only when that address changes. Responses are read as plain
 * strings by the scalars converter, and callbacks run on the main thread.
 */
package com.prirara.funracecaractivitygames.network

import android.os.Handler
import android.os.Looper
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Retrofit services of the app's server. Every body comes back as a String.
 * The system property "app.server.url" (e.g. http://127.0.0.1:PORT/) replaces the base address and,
 * through an interceptor, the scheme/host/port of every request, absolute @Url ones included.
 */
object ApiClient {
    /**
     * This address is used when the property is missing or blank.
     */
    private const val DEFAULT_BASE_URL = "https://app.example-host.example/api/"
    private const val SERVER_URL_PROPERTY = "app.server.url"

    /**
     * The cached instance and the base it was built with. The cache is reused only while
     * serverUrl() still returns the same base, so setting the property after the first call causes
     * a rebuild.
     */
    private var retrofit: Retrofit? = null
    private var retrofitBase: String? = null

    interface ApiService {
        /**
         * The caller passes an absolute address, so Retrofit ignores the base here. The
         * interceptor still rewrites the host when an override is set.
         */
        @GET
        fun getAdsFrequency(@Url url: String): Call<String>

        @FormUrlEncoded
        @POST("Account/AppUserLogin")
        fun loginUser(
            @Field("email") email: String,
            @Field("password") password: String,
            @Field("platform") platform: String,
            @Field("appId") appId: String
        ): Call<String>

        @FormUrlEncoded
        @POST("Account/RegisterUser")
        fun registerUser(
            @Field("firstName") firstName: String,
            @Field("lastName") lastName: String,
            @Field("gender") gender: String,
            @Field("email") email: String,
            @Field("password") password: String,
            @Field("platform") platform: String,
            @Field("appId") appId: String
        ): Call<String>
    }

    interface AppAdsService {
        @GET("appads-android.php")
        fun getAppAds(): Call<String>
    }

    fun getApiClient(): ApiService = getRetrofit().create(ApiService::class.java)

    fun getApiApAddClient(): AppAdsService = getRetrofit().create(AppAdsService::class.java)

    /** The server's base address, ending in "/": the "app.server.url" setting when given. */
    fun serverUrl(): String =
        (System.getProperty(SERVER_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: DEFAULT_BASE_URL)
            .let { if (it.endsWith("/")) it else "$it/" }

    /**
     * Synchronized so that concurrent callers read and write retrofit and retrofitBase as a pair.
     */
    @Synchronized
    private fun getRetrofit(): Retrofit {
        // This is checked apart from base because the rewriting interceptor is added only for an
        // explicit override. The default base needs no rewrite.
        val overrideUrl = System.getProperty(SERVER_URL_PROPERTY)?.takeIf { it.isNotBlank() }
        val base = serverUrl()
        retrofit?.let { if (retrofitBase == base) return it }

        val client = OkHttpClient.Builder()
        if (overrideUrl != null) {
            val target = HttpUrl.get(base)
            client.addInterceptor(Interceptor { chain ->
                val request = chain.request()
                val url = request.url().newBuilder()
                    .scheme(target.scheme()).host(target.host()).port(target.port()).build()
                chain.proceed(request.newBuilder().url(url).build())
            })
        }
        // The callback executor posts onResponse and onFailure to the main looper, so IResponse
        // handlers may touch views.
        return Retrofit.Builder()
            .baseUrl(base)
            .client(client.build())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
            .also { retrofit = it; retrofitBase = base }
    }
}
