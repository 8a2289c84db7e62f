/*
 * A selectable list entry: a title plus its checked state.
 */
package tv.calnoria.calnoria.base

interface Option {
  val title: String
  val isChecked: Boolean
}
