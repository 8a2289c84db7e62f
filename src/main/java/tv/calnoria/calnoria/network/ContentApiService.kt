/*
 * Declares the Retrofit endpoints of the content API and builds a client for them. create adds
 * RxJava2 call adapters, so ListResult endpoints return Observables and DataResult endpoints
 * return Singles. JSON is parsed with the shared Jackson mapper, and relative paths resolve
 * against AppModuleProvider.apiBaseUrl. Optional parameters are added to every request by a
 * network interceptor, and a second interceptor turns 204 responses into errors.
 */
package tv.calnoria.calnoria.network

import android.util.Log
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import tv.calnoria.calnoria.model.DataResult
import tv.calnoria.calnoria.model.EPG
import tv.calnoria.calnoria.model.Episode
import tv.calnoria.calnoria.model.Image
import tv.calnoria.calnoria.model.ListResult
import tv.calnoria.calnoria.model.Media
import tv.calnoria.calnoria.model.Show
import tv.calnoria.calnoria.tvguide.Channel
import tv.calnoria.calnoria.utils.AppModuleProvider

interface ContentApiService {

    companion object {
        private val TAG = "ContentAPI"

        /**
         * Each call builds a new OkHttpClient and Retrofit instance, so the parameters are fixed
         * for the lifetime of the returned service.
         */
        fun create(parameters: Map<String, Any>? = null): ContentApiService {
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(makeJsonConverterFactory())
                    .baseUrl(AppModuleProvider.apiBaseUrl)
                    .client(makeNetworkClient(parameters))
                    .build()

            return retrofit.create(ContentApiService::class.java)
        }

        private fun makeJsonConverterFactory(): Converter.Factory {
            return JacksonConverterFactory.create(AppModuleProvider.objectMapper)
        }

        private fun makeNetworkClient(parameters: Map<String, Any>? = null): OkHttpClient {
            val builder = OkHttpClient().newBuilder()

            // Appends the given parameters to the query of every request
            val interceptor = parameters?.let {
                // Only created when parameters is non-null; with null the client carries just the
                // 204 check.
                Interceptor { chain ->
                    val request = chain.request()
                    val urlBuilder = request.url().newBuilder()

                    // Entries are added as already encoded, after any query the endpoint built,
                    // and each value is converted with toString. For example, mapOf("lang" to
                    // "en", "page" to 2) appends lang=en&page=2. A key that already exists is
                    // repeated, not replaced.
                    it.forEach { entry ->
                        urlBuilder.addEncodedQueryParameter(entry.key, entry.value.toString())
                    }

                    val url = urlBuilder.build()
                    val queryRequest = request.newBuilder().url(url).build()

                    Log.d(TAG, "$url")
                    chain.proceed(queryRequest)
                }
            }

            // It is registered before the 204 check, so it runs first, and the logged URL is the
            // one actually sent.
            interceptor?.let { builder.networkInterceptors().add(it) }

            // Empty responses are reported as errors
            builder.networkInterceptors().add(Interceptor { chain ->
                val response = chain.proceed(chain.request())
                // A 204 has no body for Jackson to convert, so the call is aborted and subscribers
                // get an error instead.
                when (response.code()) {
                    204 -> throw Exception("No Content")
                    else -> response
                }
            })

            return builder.build()
        }
    }

    @GET("channels")
    fun channels(): Observable<ListResult<Channel>>

    /**
     * The categories value is sent unencoded, so the caller must pass it already URL-encoded.
     */
    @GET("shows")
    fun category(@Query("available_from") availableFrom: String,
                 @Query("available_to") availableTo: String,
                 @Query(value = "categories", encoded = true) categories: String,
                 @Query("offset") offset: Int): Observable<ListResult<Show>>

    @GET("episodes")
    fun episodes(@Query("available_from") availableFrom: String,
                 @Query("available_to") availableTo: String,
                 @Query(value = "categories", encoded = true) categories: String,
                 @Query("offset") offset: Int): Observable<ListResult<Episode>>

    @GET("search")
    fun search(@Query("q") query: String,
               @Query("offset") offset: Int,
               @Query("available_to") availableTo: String): Observable<ListResult<Media>>

    /**
     * The fixed entity_type=images query is kept, and Retrofit appends categories after it.
     */
    @GET("tags/{tag}?entity_type=images")
    fun images(@Path("tag") tag: String,
               @Query(value = "categories", encoded = true) categories: String): Observable<ListResult<Image>>

    @GET("shows/{show_id}")
    fun show(@Path("show_id") id: String): Single<DataResult<Show>>

    @GET("episodes/{episode_id}")
    fun episode(@Path("episode_id") id: String): Single<DataResult<Episode>>

    /**
     * start and end are also inserted as given, so any reserved characters in the time strings
     * must be encoded by the caller.
     */
    @GET("epgs/{dvb_triplet}")
    fun epg(@Path("dvb_triplet") dvbTriplet: String,
            @Query(value = "start", encoded = true) start: String,
            @Query(value = "end", encoded = true) end: String): Observable<ListResult<EPG>>

    /**
     * Same contract as epg, but served from the dth path.
     */
    @GET("epgs/dth/{dvb_triplet}")
    fun epg_dth(@Path("dvb_triplet") dvbTriplet: String,
                @Query(value = "start", encoded = true) start: String,
                @Query(value = "end", encoded = true) end: String): Observable<ListResult<EPG>>
}
