/*
 * Declares the Retrofit endpoints for login, logout, token refresh and password reset, each
 * returning an RxJava Single. create builds the concrete service. Jackson converts bodies through
 * the app's shared ObjectMapper, the base URL comes from AppModuleProvider, and each call builds a
 * new OkHttp client. When parameters are given, a network interceptor adds them to the URL of
 * every outgoing request as query parameters.
 */
package tv.calnoria.calnoria.authentication

import android.util.Log

import io.reactivex.Single

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

import tv.calnoria.calnoria.model.DataResult
import tv.calnoria.calnoria.utils.AppModuleProvider

interface AuthService {
    @POST("login")
    fun login(@Body request: Auth.Request): Single<DataResult<Auth.Token>>

    /**
     * Retrofit turns the LogoutRequest into this header through its toString, which gives "Bearer
     * <token>".
     */
    @POST("logout")
    fun logout(@Header("Authorization") request: Auth.LogoutRequest): Single<Any>

    @POST("refresh_tokens")
    fun refreshToken(@Body request: Auth.RefreshTokenRequest): Single<DataResult<Auth.Token>>

    @POST("forgot_password")
    fun forgotPassword(@Body request: ForgotPassword.Request): Single<DataResult<ForgotPassword>>

    companion object {
        private const val TAG = "AuthAPI"
        private fun makeJsonConverterFactory(): Converter.Factory {
            return JacksonConverterFactory.create(AppModuleProvider.objectMapper)
        }

        private fun makeNetworkClient(parameters: Map<String, Any>? = null): OkHttpClient {
            val client = OkHttpClient().newBuilder()
            parameters?.let {
                // Appends the given parameters to every request's query string
                val interceptor = Interceptor { chain ->
                    val builder = chain.request().url().newBuilder()
                    for ((key, value) in parameters) {
                        // Values are turned into text with toString and added as already encoded,
                        // so they are not escaped again; e.g. {"lang": "en"} turns /login into
                        // /login?lang=en.
                        builder.addEncodedQueryParameter(key, value.toString())
                    }
                    val url: HttpUrl = builder.build()
                    val request = chain.request().newBuilder().url(url).build()
                    Log.d(TAG, url.toString())
                    chain.proceed(request)
                }
                // As a network interceptor, it runs on each request sent over the network,
                // including redirect follow-ups.
                client.networkInterceptors().add(interceptor)
            }
            return client.build()
        }

        fun create(parameters: Map<String, Any>? = null): AuthService {
            return Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(makeJsonConverterFactory())
                .baseUrl(AppModuleProvider.authApiBaseUrl)
                .client(makeNetworkClient(parameters))
                .build()
                .create(AuthService::class.java)
        }

    }
}
