/*
 * Immutable record of one guide entry, holding its time span, text, type, owning channel and
 * linked identifiers. All values are set once through the constructor and read through getters.
 */
package tv.privatix.switchepg.model;

import android.support.annotation.Nullable;

import javax.annotation.Nonnull;

public class EPGEvent {
    private final String id;
    /**
     * Start and end are stored as passed in, so getEnd minus getStart gives the length in the
     * caller's unit; for example, 100 and 160 give 60.
     */
    private final long start;
    private final long end;
    private final String title;
    private final String synopsis;
    private final EPGChannel channel;
    private final String type;
    private final String relatedMediaId;
    private final int lcn;
    /**
     * Held as a plain Object, so readers must cast it to the type that was stored.
     */
    private final Object epg;

    /**
     * The parameter list puts type before channel, so positional callers must follow this order
     * rather than the field order.
     */
    public EPGEvent(String id,
                    long start,
                    long end,
                    String title,
                    String synopsis,
                    String type,
                    EPGChannel channel,
                    String relatedMediaId,
                    int lcn,
                    Object epg) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.title = title;
        this.synopsis = synopsis;
        this.channel = channel;
        this.type = type;
        this.relatedMediaId = relatedMediaId;
        this.lcn = lcn;
        this.epg = epg;
    }

    public String getId() {
        return id;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSynopsis() {
        return synopsis;
    }

    @Nullable
    public String getType() {
        return type;
    }

    public EPGChannel getChannel() {
        return channel;
    }

    @Nonnull
    public String getRelatedMediaId() {
        return relatedMediaId;
    }

    @Nonnull
    public int getLcn() {
        return lcn;
    }

    @Nonnull
    public Object getEpg() {
        return epg;
    }

    public boolean isCurrent() {
        return false;
    }
}
