/*
 * Holds the request and response shapes for the authentication API: login credentials, a
 * form-style code exchange, a bearer logout header, a refresh request, and a token response whose
 * raw JWT strings are parsed when it is built.
 */
package tv.calnoria.calnoria.authentication

import com.fasterxml.jackson.annotation.JsonIgnore

import tv.calnoria.calnoria.utils.AppModuleProvider

class Auth {
    class Token(
        var refreshToken: String? = null,
        val tokenType: String? = null,
        val expiresIn: Int? = null,
        val time: String? = null,
        val _idToken: String? = null,
        val accessToken: String? = null
    ) {
        /**
         * Left out of JSON by the field annotation, and null when _idToken is absent.
         */
        @field:JsonIgnore
        val idToken = if (null != _idToken) JWTObject.from(_idToken) else null

        @field:JsonIgnore
        val accessTokenObject = if (null != accessToken) JWTObject.from(accessToken) else null
    }

    data class Request(
        val email: String,
        val password: String
    )

    data class CognitoRequest(
        val code: String,
        val client_id: String = AppModuleProvider.cognitoClientId,
        val redirect_uri: String = AppModuleProvider.cognitoCallBackURI,
        val grant_type: String = "authorization_code"
    ) {
        fun toStringBody(): String {
            // Joins the four fields as key=value pairs with & in this fixed order, e.g. code abc
            // gives code=abc&client_id=…&grant_type=authorization_code.
            return "code=$code&client_id=$client_id&redirect_uri=$redirect_uri&grant_type=$grant_type"
        }
    }

    data class LogoutRequest(
        private val accessToken: String?,
        private val tokenPrefix: String = "Bearer"
    ) {
        /**
         * Serves as the Authorization header value, e.g. "Bearer abc"; a null token gives "Bearer
         * null".
         */
        override fun toString(): String {
            return "$tokenPrefix $accessToken"
        }
    }

    data class RefreshTokenRequest(
        val username: String, val refreshToken: String?,
        val clientId: String
    )
}
