package tv.calnoria.calnoria.event

import tv.calnoria.calnoria.authentication.User

/**
 * Sealed, so every Event subtype is declared in this file.
 */
sealed class Event {

    /**
     * action - Login | Logout | Validate | Update
     * user - User the action applies to
     */
    data class Authentication(
            val action: Action,
            val user: User
    ) : Event() {
        enum class Action {
            Login, Logout, Validate, Update
        }
    }
}
