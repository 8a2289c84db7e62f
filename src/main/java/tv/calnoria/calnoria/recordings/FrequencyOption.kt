/*
 * Wraps a RecordingFrequency as a selectable Option whose display title depends on the frequency,
 * with a mutable checked flag.
 */
package tv.calnoria.calnoria.recordings

import tv.calnoria.calnoria.base.Option

data class FrequencyOption(val frequency: RecordingFrequency, override var isChecked: Boolean = false) : Option {

    override val title: String
        get() {
            // The when has no else branch, so each new RecordingFrequency value needs its own
            // title here.
            return when (frequency) {
                RecordingFrequency.SingleEpisode -> {
                    "This Episode"
                }
                RecordingFrequency.Series -> {
                    "Series"
                }
            }
        }
}
