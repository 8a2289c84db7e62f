/*
 * Holds the three dot-separated sections of a token, each passed through simpleDecoder, and
 * rebuilds the token string with simpleEncoder. Both conversions return null instead of throwing
 * when any step fails.
 */
package tv.calnoria.calnoria.authentication

data class JWTObject(
        val header: String,
        val body: String,
        val signature: String
) {
        companion object {
                fun from(input: String): JWTObject? {
                        return try {
                                // Input with fewer than three dot-separated parts throws on
                                // destructuring and ends as null; parts after the third are
                                // dropped.
                                val (header, body, sign) = input.split(".")
                                JWTObject(
                                        header = header.simpleDecoder(),
                                        body = body.simpleDecoder(),
                                        signature = sign.simpleDecoder()
                                )
                        } catch (e: Exception) {
                                e.printStackTrace()
                                null
                        }
                }

                fun to(input: JWTObject): String? {
                        return try {
                                val result = listOf(
                                        input.header.simpleEncoder(),
                                        input.body.simpleEncoder(),
                                        input.signature.simpleEncoder()
                                )
                                // Joins the encoded header, body and signature with dots,
                                // mirroring the split in from.
                                result.joinToString(".")
                        } catch (e: Exception) {
                                e.printStackTrace()
                                null
                        }
                }
        }
}
