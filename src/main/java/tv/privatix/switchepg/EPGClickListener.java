/*
 * Callbacks for clicks on a channel, an event or the reset control, with positions passed
 * alongside the clicked object.
 */
package tv.privatix.switchepg;

import tv.privatix.switchepg.model.EPGChannel;
import tv.privatix.switchepg.model.EPGEvent;

public interface EPGClickListener {
    public void onChannelClicked(int channel, EPGChannel epgChannel);

    public void onEventClicked(int channel, int event, EPGEvent epgEvent);

    public void onResetButtonClicked();
}
