/*
 * Outcome of a create, update or delete submission, with an optional error.
 */
package tv.calnoria.calnoria.base

sealed class SubmissionResult(val error: Throwable?) {

  /**
   * Builds a phrase from the kind and the error; for example Delete with an error gives "removed
   * unsuccessfully".
   */
  fun actionResult(): String {
    val resultSuffix = if (error == null) {
      "successfully"
    } else {
      "unsuccessfully"
    }

    val resultPrefix = when(this) {
      is Create -> "created"
      is Update -> "updated"
      is Delete -> "removed"
    }

    return "$resultPrefix $resultSuffix"
  }

  class Create(error: Throwable? = null) : SubmissionResult(error)
  class Delete(error: Throwable? = null) : SubmissionResult(error)
  class Update(error: Throwable? = null) : SubmissionResult(error)
}
