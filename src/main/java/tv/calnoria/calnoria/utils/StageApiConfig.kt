/*
 * Provides the stage content, auth, login and image-proxy addresses plus a client ID through
 * ApiConfig, each defaulted but overridable.
 */
package tv.calnoria.calnoria.utils

/**
 * As a data class, copy() can replace a single endpoint while keeping the other defaults.
 */
data class StageApiConfig(
    override val domain : String = "https://content-stage.example/content",
    override val authDomain : String = "https://auth-stage.example/auth",
    override val cognitoDomain : String = "https://login-stage.example",
    override val imageProxy : String = "image-proxy-stage.example",
    override val cognitoClientID : String = "YOUR_COGNITO_CLIENT_ID"
) : ApiConfig
