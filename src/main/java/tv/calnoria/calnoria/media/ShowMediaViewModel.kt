/*
 * A media view model for a show, adding nothing to the base.
 */
package tv.calnoria.calnoria.media

import tv.calnoria.calnoria.model.Show

internal class ShowMediaViewModel(show: Show): MediaViewModel(show)
