/*
 * Moves the ten action properties between Swing Action key-value pairs and ActionProperties
 * objects, and between two objects of the same kind. Action keys are the standard Action
 * constants, plus the custom keys "NamePattern" and "HelpID" for the two properties Swing has no
 * constant for. A label string with an embedded mnemonic marker can also be parsed into name,
 * mnemonic and index. All methods are static and the private constructor blocks instantiation.
 */
package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionProperties;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class PropertiesUtil {

    private PropertiesUtil() {
    }
    
    /**
     * Reads the source into a new DefaultActionProperties and then writes every one of the ten
     * keys from it onto the target.
     */
    public static void copy(Action source, Action target) {
        storeToAction(loadFromAction(source), target);
    }

    /**
     * Unlike the Action overload, only non-null source values are copied, so a target property
     * keeps its own value wherever the source has none; each getter is called twice, once for the
     * test and once for the value.
     */
    public static void copy(ActionProperties source, ActionProperties target) {
        if (source.getAccelerator() != null) {
            target.setAccelerator(source.getAccelerator());
        }
        
        if (source.getDisplayedMnemonicIndex() != null) {
            target.setDisplayedMnemonicIndex(source.getDisplayedMnemonicIndex());
        }
        
        if (source.getLargeIcon() != null) {
            target.setLargeIcon(source.getLargeIcon());
        }
        
        if (source.getLongDescription() != null) {
            target.setLongDescription(source.getLongDescription());
        }
        
        if (source.getMnemonicKey() != null) {
            target.setMnemonicKey(source.getMnemonicKey());
        }
        
        if (source.getName() != null) {
            target.setName(source.getName());
        }
        
        if (source.getNamePattern() != null) {
            target.setNamePattern(source.getNamePattern());
        }
        
        if (source.getShortDescription() != null) {
            target.setShortDescription(source.getShortDescription());
        }
        
        if (source.getSmallIcon() != null) {
            target.setSmallIcon(source.getSmallIcon());
        }
        
        if (source.getHelpID() != null) {
            target.setHelpID(source.getHelpID());
        }
    }
    
    /**
     * Every setter is called, with null where the action has no value for a key; a value of the
     * wrong type raises ClassCastException at its cast.
     */
    public static void loadFromAction(ActionProperties properties, Action action) {
        properties.setName((String) action.getValue(Action.NAME));
        properties.setShortDescription((String) action.getValue(Action.SHORT_DESCRIPTION));
        properties.setLongDescription((String) action.getValue(Action.LONG_DESCRIPTION));
        properties.setMnemonicKey((Integer) action.getValue(Action.MNEMONIC_KEY));
        properties.setDisplayedMnemonicIndex((Integer) action.getValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY));
        properties.setAccelerator((KeyStroke) action.getValue(Action.ACCELERATOR_KEY));
        properties.setSmallIcon((Icon) action.getValue(Action.SMALL_ICON));
        properties.setLargeIcon((Icon) action.getValue(Action.LARGE_ICON_KEY));
        
        // These custom key strings must match those in storeToAction for a round trip to keep both
        // values.
        properties.setNamePattern((String)action.getValue("NamePattern"));
        properties.setHelpID((String)action.getValue("HelpID"));
    }
    
    
    /**
     * Writes all ten keys whatever their values, including null, mirroring loadFromAction key for
     * key.
     */
    public static void storeToAction(ActionProperties properties, Action action) {
        action.putValue(Action.NAME, properties.getName());
        action.putValue(Action.SHORT_DESCRIPTION, properties.getShortDescription());
        action.putValue(Action.LONG_DESCRIPTION, properties.getLongDescription());
        action.putValue(Action.MNEMONIC_KEY, properties.getMnemonicKey());
        action.putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, properties.getDisplayedMnemonicIndex());
        action.putValue(Action.ACCELERATOR_KEY, properties.getAccelerator());
        action.putValue(Action.SMALL_ICON, properties.getSmallIcon());
        action.putValue(Action.LARGE_ICON_KEY, properties.getLargeIcon());
        
        action.putValue("NamePattern", properties.getNamePattern());
        action.putValue("HelpID", properties.getHelpID());
    }
    
    /**
     * Returns a fresh DefaultActionProperties filled by the overload above.
     */
    public static ActionProperties loadFromAction(Action action) {
        DefaultActionProperties result = new DefaultActionProperties();
        loadFromAction(result, action);
        return result;
    }

    /**
     * A null name leaves the properties untouched. For "&Copy" the marker is at index 0, so the
     * name becomes "Copy", the mnemonic key the code of 'C' and the index 0; for "Save" the
     * mnemonic is LabelInfo.NO_MNEMONIC and the index -1; "&&Save" is an escaped marker and yields
     * the name "&Save" with no mnemonic.
     */
    public static void configure(ActionProperties result, String name) {
        if (name == null) {
            return;
        }
        LabelInfo info = LabelInfo.parse(name);
        result.setName(info.getName());
        result.setMnemonicKey(info.getMnemonic());
        result.setDisplayedMnemonicIndex(info.getMnemonicIndex());
    }
}
