/*
 * Read-only access to a grid of channels, each with its own event list, addressed by channel
 * position and event position within that channel.
 */
package tv.privatix.switchepg;

import java.util.List;

import tv.privatix.switchepg.model.EPGChannel;
import tv.privatix.switchepg.model.EPGEvent;

public interface EPGData {
    public EPGChannel getChannel(int channel);

    public List<EPGEvent> getEvents(int channel);

    public EPGEvent getEvent(int channel, int event);

    public int getChannelCount();

    public int getAllEventsCount();

    public boolean hasData();
}
