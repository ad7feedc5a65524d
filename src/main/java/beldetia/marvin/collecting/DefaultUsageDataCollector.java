package beldetia.marvin.collecting;

import beldetia.marvin.collecting.data.ActionData;
import beldetia.marvin.collecting.data.Attribute;
import beldetia.marvin.collecting.data.SessionData;
import beldetia.marvin.collecting.io.SessionSerializer;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.MolEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link UsageDataCollector} associated with a {@link MolEditor}.
 */
public class DefaultUsageDataCollector implements UsageDataCollector {

    /**
     * Logger for this class.
     */
    private final static Logger LOG = LoggerFactory.getLogger(DefaultUsageDataCollector.class);
    /**
     * Holds every collected action for the editor's lifetime; it is built once in the constructor.
     */
    private final SessionData session;

    /**
     * Creates a new data collector for a specific editor.
     * @param editor the source of the data to be collected
     * @param settings editor settings (preferences)
     * @param installUuid uuid of the current installation
     */
    public DefaultUsageDataCollector(MolEditor editor, UserSettings settings, String installUuid) {
        // Static session properties such as IDs and license term are computed here, once per
        // editor.
        session = new SessionData(editor, settings, installUuid);
    }

    @Override
    public void collect(ActionData actionData) {
        // The action is stored before logging, so the debug output never affects what is
        // collected.
        session.add(actionData);
        // Builds a line like "UNDO, 1700000000000, source : TOOLBAR" from the id, the timestamp
        // and each attribute.
        String message = actionData.id+", "+actionData.timestamp;
        for (Attribute attribute : actionData.attributes) {
            message += ", ";
            message += attribute.id + " : "+attribute.value;
        }
        LOG.debug(message);
    }

    /**
     * Serializes the whole session, both its properties and its actions, on each call.
     */
    @Override
    public String serialize() {
        return new SessionSerializer().serialize(session);
    }
}
