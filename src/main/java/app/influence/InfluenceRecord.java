/*
 * Immutable pairing of an influence id with its channel, set once in the constructor and exposed
 * through getters.
 */
package app.influence;

import app.model.Channel;

public class InfluenceRecord {
    private final String influenceId;
    private final Channel channel;

    public InfluenceRecord(String influenceId, Channel channel) {
        this.influenceId = influenceId;
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getInfluenceId() {
        return influenceId;
    }
}
