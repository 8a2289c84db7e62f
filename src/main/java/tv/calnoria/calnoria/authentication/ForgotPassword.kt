/*
 * Pairs a delivery medium and destination, plus a nested email and client-id request.
 */
package tv.calnoria.calnoria.authentication

class ForgotPassword(val deliveryMedium: String, val destination: String) {

    data class Request(val email: String, val clientId: String)

}
