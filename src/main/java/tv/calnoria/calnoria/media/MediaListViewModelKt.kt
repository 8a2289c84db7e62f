@file:JvmName("MediaListViewModelKt")

package tv.calnoria.calnoria.media

import tv.calnoria.calnoria.model.Episode
import tv.calnoria.calnoria.model.Media
import tv.calnoria.calnoria.model.Show

internal fun List<Media>.toViewModels(): List<MediaViewModel> = this
        .map {
            // Media that is neither a Show nor an Episode is dropped, so the result can be shorter
            // than the input.
            when (it) {
                is Show -> ShowMediaViewModel(it)
                is Episode -> EpisodeMediaViewModel(it)
                else -> null
            }
        }
        .filterNotNull()
