/*
 * Holds a signed-in user as a token paired with a profile that Jackson builds from claim names.
 * @JsonProperty maps snake_case and namespaced keys such as "cognito:username" onto Kotlin names.
 * Only email has no default, so a missing email fails decoding. Every other missing claim becomes
 * null.
 */
package tv.calnoria.calnoria.authentication

import com.fasterxml.jackson.annotation.JsonProperty

data class User(
    val token: Auth.Token,
    val profile: Profile
) {
    data class Profile(
        @JsonProperty("sub") val id: String? = null,
        val email: String,
        @JsonProperty("email_verified") val emailVerified: Boolean? = null,
        @JsonProperty("given_name") val givenName: String? = null,
        @JsonProperty("family_name") val familyName: String? = null,
        @JsonProperty("birthdate") val birthDate: String? = null,
        val gender: String? = null,
        val iss: String? = null,
        @JsonProperty("cognito:username") val cognitoUsername: String? = null,
        val aud: String? = null,
        @JsonProperty("event_id") val eventId: String? = null,
        @JsonProperty("token_use") val tokenUse: String? = null,
        @JsonProperty("auth_time") val authTime: Long? = null,
        @JsonProperty("exp") val expireAt: Long? = null,
        val iat: Long? = null
    )
}
