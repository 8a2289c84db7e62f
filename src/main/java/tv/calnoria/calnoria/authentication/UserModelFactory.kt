/*
 * Builds a User from stored JSON in two steps: the record body is parsed into a token, then the
 * token's id token body into a profile; any parse failure is printed and yields null.
 */
package tv.calnoria.calnoria.authentication

import tv.calnoria.calnoria.utils.AppModuleProvider

object UserModelFactory {
    private val objectMapper = AppModuleProvider.objectMapper

    fun user(from: TokenRecord): User? =
        try {
            val token = objectMapper.readValue<Auth.Token>(from.body, Auth.Token::class.java)
            user(token)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    fun user(from: Auth.Token): User? =
        try {
            val profile = objectMapper.readValue<User.Profile>(from.idToken?.body, User.Profile::class.java)
            User(from, profile)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
}
