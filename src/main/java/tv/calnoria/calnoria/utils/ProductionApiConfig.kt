/*
 * Supplies production endpoint, image proxy and Cognito values as defaults; AppModuleProvider uses
 * it when calnoria.api.url is unset.
 */
package tv.calnoria.calnoria.utils

data class ProductionApiConfig(
        override val domain: String = "https://content-api.example/content",
        override val authDomain: String = "https://auth-api.example/auth",
        override val cognitoDomain: String = "https://login.example",
        override val imageProxy: String = "image-proxy.example",
        override val cognitoClientID: String = "YOUR_COGNITO_CLIENT_ID"

) : ApiConfig
