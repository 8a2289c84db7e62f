/*
 * Supplies sandbox endpoint, image proxy and Cognito values as overridable constructor defaults;
 * apiVersion and callback URI come from ApiConfig.
 */
package tv.calnoria.calnoria.utils

data class SandboxApiConfig(
        override val domain: String = "https://content-api-sandbox.example/content",
        override val authDomain: String = "https://auth-api-sandbox.example/auth",
        override val cognitoDomain: String = "https://login-sandbox.example",
        override val imageProxy: String = "image-proxy-sandbox.example",
        override val cognitoClientID: String = "YOUR_SANDBOX_COGNITO_CLIENT_ID"

) : ApiConfig
