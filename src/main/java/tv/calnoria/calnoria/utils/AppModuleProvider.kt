/*
 * Picks one ApiConfig when the object initializes and derives every base URL, client ID and
 * hosted-login URL from it. The configuration comes from the calnoria.api.url system property if
 * set, else from production defaults. objectMapper builds a Jackson mapper with snake_case naming
 * and a fixed date format that ignores unknown JSON fields.
 */
package tv.calnoria.calnoria.utils

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.PropertyNamingStrategy
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.text.SimpleDateFormat
import java.util.Locale

object AppModuleProvider {
    /**
     * A set calnoria.api.url property becomes a LocalApiConfig; otherwise ProductionApiConfig
     * defaults apply.
     */
    private val apiConfig: ApiConfig = System.getProperty("calnoria.api.url")?.let { LocalApiConfig(it) } ?: ProductionApiConfig()

    val apiBaseUrl: String = apiConfig.domain + "/v" + apiConfig.apiVersion + "/"
    val imageApiBaseUrl = apiConfig.imageProxy
    val authApiBaseUrl: String = apiConfig.authDomain + "/v" + apiConfig.apiVersion + "/"
    val authApiClientId: String = apiConfig.cognitoClientID
    val cognitoDomain: String = apiConfig.cognitoDomain
    val cognitoCallBackURI: String = apiConfig.cognitoCallBackURI
    val cognitoClientId: String = apiConfig.cognitoClientID
    val googleLoginURL: String = apiConfig.cognitoDomain + "/login?response_type=code&client_id=" + apiConfig.cognitoClientID + "&identity_provider=Google&redirect_uri=" + apiConfig.cognitoCallBackURI
    val facebookLoginURL: String = apiConfig.cognitoDomain + "/login?response_type=code&client_id=" + apiConfig.cognitoClientID + "&identity_provider=Facebook&redirect_uri=" + apiConfig.cognitoCallBackURI

    const val databaseSchemaVersion = 3L

    /**
     * A getter, so every access builds and configures a new mapper.
     */
    val objectMapper: ObjectMapper get() {
        return jacksonObjectMapper()
                .setDateFormat(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH))
                .enable(MapperFeature.USE_BASE_TYPE_AS_DEFAULT_IMPL)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
    }
}
