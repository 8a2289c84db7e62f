/*
 * Declares an empty AppRouter class with no members or behavior.
 */
package tv.calnoria.calnoria.utils

class AppRouter
