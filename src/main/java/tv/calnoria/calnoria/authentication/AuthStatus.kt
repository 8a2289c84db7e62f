/*
 * Models each stage of a sign-in attempt, carrying the user or error.
 */
package tv.calnoria.calnoria.authentication

sealed class AuthStatus {
    class Pending : AuthStatus()
    class InProgress : AuthStatus()
    class Success(val user: User) : AuthStatus()
    class Failed(val error: Throwable) : AuthStatus()
}
