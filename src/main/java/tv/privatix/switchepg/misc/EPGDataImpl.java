/*
 * Flattens a channel-to-events map into two parallel lists, so the channel at position i owns the
 * events at position i.
 */
package tv.privatix.switchepg.misc;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import tv.privatix.switchepg.EPGData;
import tv.privatix.switchepg.model.EPGChannel;
import tv.privatix.switchepg.model.EPGEvent;

public class EPGDataImpl implements EPGData {
    private List<EPGChannel> channels = Lists.newArrayList();
    private List<List<EPGEvent>> events = Lists.newArrayList();

    public EPGDataImpl(Map<EPGChannel, List<EPGEvent>> data) {
        // The two lists stay paired because a map's keySet and values iterate in the same order
        // while the map is unchanged between the two calls.
        channels = Lists.newArrayList(data.keySet());
        events = Lists.newArrayList(data.values());
    }

    @Override
    public EPGChannel getChannel(int channel) {
        // An index outside 0 to getChannelCount minus one makes List.get throw
        // IndexOutOfBoundsException.
        return channels.get(channel);
    }

    @Override
    public List<EPGEvent> getEvents(int channel) {
        return events.get(channel);
    }

    @Override
    public EPGEvent getEvent(int channel, int event) {
        return events.get(channel).get(event);
    }

    @Override
    public int getChannelCount() {
        return channels.size();
    }

    @Override
    public int getAllEventsCount() {
        // Sums every channel's list size; for example, lists of 3 and 5 events give 8.
        int count = 0;

        for (List<EPGEvent> list : events) {
            count += list.size();
        }

        return count;
    }

    @Override
    public boolean hasData() {
        // True once any channel exists, even if every channel has no events.
        return !channels.isEmpty();
    }
}
