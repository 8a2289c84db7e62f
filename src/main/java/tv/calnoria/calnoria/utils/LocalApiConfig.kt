package tv.calnoria.calnoria.utils

import java.net.URI

/**
 * Points every host at the replacement servers in stubs/ running at baseUrl (the value of the
 * calnoria.api.url system property, e.g. "http://127.0.0.1:8080"), each under its own path prefix.
 * As in the other configs, imageProxy has no scheme; here it keeps the server's port.
 */
data class LocalApiConfig(
        val baseUrl: String,
        override val domain: String = "$baseUrl/content",
        override val authDomain: String = "$baseUrl/auth",
        override val cognitoDomain: String = "$baseUrl/cognito",
        override val imageProxy: String = URI(baseUrl).authority,
        override val cognitoClientID: String = "calnoria-local"

) : ApiConfig
