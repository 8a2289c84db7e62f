/*
 * Immutable description of one channel, holding its name, image address, identifiers and
 * numbering. All values are set once in the constructor, and only the four string fields have
 * getters.
 */
package tv.privatix.switchepg.model;

public class EPGChannel {
    private final String imageURL;
    private final String name;
    private final String channelID;
    /**
     * Boxed Integer, so lcn, order and networkID can hold null.
     */
    private final Integer lcn;
    private final Integer order;
    private final Integer networkID;
    private final String dvbTriplet;

    public EPGChannel(String imageURL, String name, String channelID, Integer lcn, Integer order, Integer networkID, String dvbTriplet) {
        this.imageURL = imageURL;
        this.name = name;
        this.channelID = channelID;
        this.lcn = lcn;
        this.order = order;
        this.networkID = networkID;
        this.dvbTriplet = dvbTriplet;
    }

    public String getChannelID() {
        return channelID;
    }

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getDvbTriplet() {
        return dvbTriplet;
    }
}
