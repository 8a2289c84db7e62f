/*
 * Passes an Episode straight to the MediaViewModel constructor and adds nothing else.
 */
package tv.calnoria.calnoria.media

import tv.calnoria.calnoria.model.Episode

class EpisodeMediaViewModel(episode: Episode): MediaViewModel(episode)
