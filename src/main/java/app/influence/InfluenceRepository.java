/*
 * Declares storage operations for influences: adding, saving and removing them, persisting their
 * id set, storing string settings, updating the channel events tied to an influence id, and
 * recording a weighted named outcome with its source.
 */
package app.influence;

import com.onesignal.OutcomeSource;
import app.model.InfluenceEvent;

import java.util.List;
import java.util.Set;

public interface InfluenceRepository {
    void putSetting(String key, String value);

    void addInfluence(Influence influence);

    List<InfluenceEvent> updateChannels(String influenceId, List<InfluenceEvent> events);

    void removeInfluence(Influence influence);

    Set<String> getInfluenceIds();

    List<Influence> getInfluences();

    void saveInfluence(Influence influence);

    void saveInfluenceIds(Set<String> influenceIds);

    void addOutcome(String name, int newWeight, Influence lastInfluenceWithName, OutcomeSource outcomeSource);
}
