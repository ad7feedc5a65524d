/*
 * Holds what is known about one editor session: fixed properties captured once at construction, a
 * list of recorded actions, and dynamic properties recomputed on each read. getProperties merges
 * the fixed map with fresh results from every dynamic property into a new read-only map. Actions
 * are kept in the order add was called and exposed as a read-only view.
 */
package beldetia.marvin.collecting.data;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.collecting.User;
import beldetia.marvin.collecting.data.property.JournalStyle;
import beldetia.marvin.collecting.data.property.PolyLineCount;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.MolEditor;

import com.beldetia.version.VersionInfo;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SessionData {

    //static data (global)
    private static final String SESSION_ID = "sessionID";
    private static final String TIME_ZONE = "timeZone";
    private static final String VERSION = "version";
    private static final String REGION = "region";
    private static final String LICENSE_TERM = "licenseTerm";
    private static final String JAVA_INFO = "javaInfo";
    private static final String OS_INFO = "osInfo";
    private static final String USER_ID = "userID";

    // static data (session)
    private static final String DOCUMENT_STYLE = "journalStyle";
    private static final String MAX_ARROW_COUNT = "maxArrowCount";
    private static final String MAX_GRAPHICAL_OBJECT_COUNT = "maxGraphicalObjectCount";

    private final Map<String, Object> properties = new HashMap<>();
    private final List<ActionData> actions = new ArrayList<>();
    private final Map<String, DynamicProperty> dynamicProperties = new HashMap<>();

    public SessionData(MolEditor editor, UserSettings settings, String installUuid) {
        // The editor's hash code feeds the session ID, so two editors on the same install and
        // machine get different IDs.
        initStaticProperties(editor.hashCode(), installUuid);
        initDynamicProperties(editor, settings);
    }

    private void initStaticProperties(int panelHash, String installUuid) {
        properties.put(SESSION_ID, User.INFO.getSessionID(panelHash, installUuid));
        properties.put(USER_ID, User.INFO.getUserID(installUuid));
        properties.put(LICENSE_TERM, User.INFO.getLicenseTerm());
        // Short zone name followed by the current offset in parentheses.
        properties.put(TIME_ZONE, getTimeZoneID()+"("+getTimeZoneOffset()+")");
        properties.put(REGION, getRegion());
        properties.put(VERSION, VersionInfo.getVersion());
        properties.put(JAVA_INFO, BasicEnvironment.getJavaInfo());
        properties.put(OS_INFO, BasicEnvironment.getOperatingSystemInfo());
    }

    private void initDynamicProperties(MolEditor editor, UserSettings settings) {
        // The two method references are evaluated only when getProperties runs, so they report the
        // counter's values at that moment.
        PolyLineCount counter = PolyLineCount.collectDataOn(editor);
        addProperty(MAX_ARROW_COUNT, counter::maxArrowCount);
        addProperty(MAX_GRAPHICAL_OBJECT_COUNT, counter::maxPolyLineCount);
        addProperty(DOCUMENT_STYLE, new JournalStyle(settings));
    }

    public void add(ActionData action) {
        actions.add(action);
    }

    private void addProperty(String name, DynamicProperty property) {
        dynamicProperties.put(name, property);
    }

    public List<ActionData> getData() {
        // This is a view, not a copy: actions added later still show through it.
        return Collections.unmodifiableList(actions);
    }

    public Map<String, Object> getProperties() {
        Map<String, Object> result = new HashMap<>(properties);
        // Computed values overwrite any fixed entry with the same key.
        dynamicProperties.forEach((id, property) -> result.put(id, property.calculate()));
        return Collections.unmodifiableMap(result);
    }

    private String getRegion() {
        // The region is the zone ID, such as Europe/Berlin, unlike the display name used for
        // timeZone.
        return ZoneId.systemDefault().getId();
    }

    private String getTimeZoneOffset() {
        // The offset is taken for the current date, so daylight saving is reflected; UTC's id Z is
        // rewritten so the result reads (+00:00) instead of (Z).
        return LocalDateTime.now().atZone(ZoneId.systemDefault()).getOffset().getId().replaceAll("Z","+00:00");
    }

    private String getTimeZoneID() {
        return ZoneId.systemDefault().getDisplayName(TextStyle.SHORT, Locale.US);
    }

}
