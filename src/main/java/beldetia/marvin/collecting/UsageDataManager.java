package beldetia.marvin.collecting;

import beldetia.marvin.collecting.data.ActionData;
import beldetia.marvin.collecting.data.ActionHelper;
import beldetia.marvin.collecting.data.Attribute;
import beldetia.marvin.collecting.data.UsageAction;
import beldetia.marvin.collecting.network.JavaSender;
import beldetia.marvin.collecting.strategy.NetworkDiskStrategy;
import beldetia.marvin.collecting.strategy.SendInStrategy;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.MolEditor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use this from the API to create and initialize the data collector
 * with your specific {@link Condition} and {@link URLProvider} implementations,
 * then add (re)actions with {@link #logActionInProgress(MolEditor, ActionData)},
 * {@link #finishActionInProgress(UsageAction, MolEditor, Attribute)} and {@link #collect(MolEditor, ActionData)} methods,
 * then send them with {@link #sendIn(MolEditor)}
 */
public class UsageDataManager {

    /**
     * Logger for this class.
     */
    private final static Logger LOG = LoggerFactory.getLogger(UsageDataManager.class);
    /**
     * Timeout in milliseconds for both strategy startup and each send.
     */
    private final static long DEFAULT_TIMEOUT = 5000L;
    /**
     * EMPTY stays in place unless init finds collection turned on.
     */
    private static SendInStrategy SEND_IN_STRATEGY = SendInStrategy.EMPTY;
    /**
     * Collection stays off until init replaces this, so calls made before init do nothing.
     */
    private static Condition CONDITION = () -> false;
    /**
     * Empty until init supplies the real uuid source.
     */
    private static Supplier<String> UUID = () -> "";
    /**
     * At most one collector per editor; an entry is removed only when its send completes.
     */
    private static final Map<MolEditor, UsageDataCollector> COLLECTOR_MAP = new HashMap<>();
    /**
     * Keyed by editor, then by action id, so starting the same action again replaces the earlier
     * entry.
     */
    private static final Map<MolEditor, Map<String, ActionData>> ACTIONS_IN_PROGRESS = new HashMap<>();

    /**
     * Should be called before any collection takes place.
     * @param condition decides whether collection is turned on
     * @param urlProvider gives the url to send collected data to
     * @param uuid supplies the uuid
     */
    public static void init(Condition condition, URLProvider urlProvider, Supplier<String> uuid) {
        // The condition is stored even when it is currently false, because later calls check it
        // again.
        CONDITION = condition;
        UUID = uuid;
        if (CONDITION.shouldCollect()) {
            // The sender is created lazily through a supplier, so the URL is read when the sender
            // is built.
            SEND_IN_STRATEGY = new NetworkDiskStrategy(() -> new JavaSender(urlProvider.getURL()));
            SEND_IN_STRATEGY.startup(DEFAULT_TIMEOUT);
            LOG.info("Usage data collection: ON");
            LOG.info("Usage data collection server: {}", urlProvider.getURL());
        } else {
            LOG.debug("Usage data collection: OFF");
        }
    }

    /**
     * Has no effect when collection is off, or when this editor already has a collector.
     */
    public static void initCollection(MolEditor editor, UserSettings settings) {
        if (CONDITION.shouldCollect()) {
            COLLECTOR_MAP.computeIfAbsent(editor, e -> new DefaultUsageDataCollector(e, settings, UUID.get()));
        }
    }

    /**
     * Actions for editors without a collector are dropped without any error.
     */
    public static void collect(MolEditor editor, ActionData action) {
        if (CONDITION.shouldCollect() && COLLECTOR_MAP.containsKey(editor)) {
            COLLECTOR_MAP.get(editor).collect(action);
        }
    }

    public static void closeAndSendIn(MolEditor editor) {
        // The close event must be recorded before sending, or it would be missing from the sent
        // session.
        collect(editor, ActionHelper.create(UsageAction.WINDOW_CLOSED));
        sendIn(editor);
    }

    public static void sendIn(MolEditor editor) {
        if (CONDITION.shouldCollect() && COLLECTOR_MAP.containsKey(editor)) {
            // The collector is removed only through the strategy's callback, so it stays
            // registered until the send completes.
            SEND_IN_STRATEGY.sendIn(COLLECTOR_MAP.get(editor), DEFAULT_TIMEOUT, () -> COLLECTOR_MAP.remove(editor));
        }
    }

    /**
     * <br>Should be called before the action is executed.
     * @param editor associated
     * @param actionData containing the current state (like timestamp)
     */
    public static void logActionInProgress(MolEditor editor, ActionData actionData) {
        // The in-progress map is kept even when collection is off; collect decides later whether
        // anything is stored.
        if (!ACTIONS_IN_PROGRESS.containsKey(editor)) {
            ACTIONS_IN_PROGRESS.put(editor, new HashMap<>());
        }
        ACTIONS_IN_PROGRESS.get(editor).put(actionData.id, actionData);
    }

    /**
     * <br>Should be called after the action is finished.
     * <br>The action has to be started with
     * {@link #logActionInProgress(MolEditor, ActionData)}
     * @param action which is already started
     * @param editor the source of this action
     */
    public static void finishActionInProgress(UsageAction action, MolEditor editor, Attribute additionalAttributes) {
        // Lookup uses the enum name, so actions started with an id other than a UsageAction name
        // never match here.
        if (ACTIONS_IN_PROGRESS.containsKey(editor) && ACTIONS_IN_PROGRESS.get(editor).containsKey(action.name())) {
            // The started entry is not removed, so finishing the same action again collects it
            // again with the original timestamp.
            collect(editor, ACTIONS_IN_PROGRESS.get(editor).get(action.name()).cloneAndAdd(additionalAttributes));
        } else {
            // A finish with no matching start is recorded as an ERROR action rather than thrown.
            collect(editor, ActionHelper.createWithSource(UsageAction.ERROR, "No such action was started: "+action));
        }
    }

}
