package tv.calnoria.calnoria.extensions

/**
 * True when any element holds value as a substring, e.g. a category slug holding "plus1".
 */
fun List<String>.containsString(value: String) = any { it.contains(value) }
