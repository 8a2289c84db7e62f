package tv.calnoria.calnoria.authentication

import io.reactivex.Single

import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

import tv.calnoria.calnoria.utils.AppModuleProvider

/**
 * Exchanges a hosted-login authorisation code for tokens at the cognito domain.
 */
interface CognitoService {
    /**
     * The body is a CognitoRequest's form text; it is sent as a form whatever type it was made with.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("oauth2/token")
    fun login(@Body body: RequestBody): Single<Auth.Token>

    companion object {
        fun service(): CognitoService {
            return Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(AppModuleProvider.objectMapper))
                .baseUrl(AppModuleProvider.cognitoDomain + "/")
                .build()
                .create(CognitoService::class.java)
        }
    }
}
