/*
 * Sealed action states: started, completed, or failed carrying the error.
 */
package tv.calnoria.calnoria.base

sealed class ActionStatus {
  class Start : ActionStatus()
  class Failed(val error: Throwable) : ActionStatus()
  class Completed : ActionStatus()
}
