/*
 * Defines the endpoint, image proxy and Cognito settings each environment supplies; API version
 * and callback URI are defaulted.
 */
package tv.calnoria.calnoria.utils

interface ApiConfig {
    val domain: String
    val apiVersion: String
        get() {
            return "1"
        }
    val authDomain: String
    val cognitoDomain: String
    val imageProxy: String
    val cognitoClientID: String
    val cognitoCallBackURI: String
        get() = "exampleapp://social-login"
}
