/*
 * Maps the strings "shows" and "episodes" to enum constants. Any other value, including null,
 * yields Untyped.
 */
package tv.calnoria.calnoria.model

enum class MediaType(val value: String?) {
    Show("shows"),
    Episode("episodes"),
    Untyped(null);

    companion object {
        fun fromValue(value: String?) = when (value) {
            Show.value -> Show
            Episode.value -> Episode
            else -> Untyped
        }
    }
}
