package beldetia.marvin.common;

import beldetia.common.util.BasicEnvironment;
import beldetia.common.util.ColorParser;
import beldetia.common.util.ColorPrinter;
import beldetia.common.util.DotfileUtil;
import beldetia.marvin.collecting.Consent;
import beldetia.marvin.collecting.LastLicense;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.constants.AnyBondStyle;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.fontsettings.SystemFonts;
import beldetia.marvin.services.ServicesConfigURLProvider;
import beldetia.marvin.sketch.swing.modules.documentstyle.DocumentStyle;
import beldetia.marvin.sketch.swing.modules.documentstyle.DocumentStyleRepository;
import beldetia.naming.n2s.GlobalWebserviceNameConverter;
import beldetia.util.settings.SettingsBuilder;
import beldetia.util.settings.loader.PropertiesLoader;
import beldetia.util.settings.merger.PropertiesMerger;
import beldetia.util.settings.source.StreamSettingsSource;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * A property store storing the user settings for MarvinBeans and other classes.
 */
@PublicApi
public class UserSettings implements ServicesConfigURLProvider {

    static final String APPLICATION_DEFAULT_SETTINGS_RESOURCE_NAME = "UserSettings.properties";

    /**
     * Query on transient properties.
     * @see #getPropertyMap(String)
     */
    public static final String PROPERTY_TYPE_TRANSIENT = "transient";

    /**
     * Query on persistent properties.
     * @see #getPropertyMap(String)
     */
    public static final String PROPERTY_TYPE_PERSISTENT = "persistent";

    /**
     * Query on default properties.
     * @see #getPropertyMap(String)
     */
    public static final String PROPERTY_TYPE_DEFAULT = "default";

    /**
     * Query on all properties.
     * @see #getPropertyMap(String)
     */
    public static final String PROPERTY_TYPE_ALL = "all";

    /**
     * The maximum size of recent file lists.
     */
    public static final int MAX_RECENT_FILE_LIST_SIZE = 50;
    
    /**
     * The minimum size of recent file lists.
     */
    public static final int MIN_RECENT_FILE_LIST_SIZE = 1;
    
    /**
     * Default marvin configuration file path.
     */
    public static final String MARVIN_CONFIG_DEFAULT_PATH = "marvin.properties";

    /**
     * Keys of the properties that are never saved with the persistent properties.
     */
    private static final Collection<String> TRANSIENT_IDS;

    /**
     * Static initializer of <code>TRANSIENT_IDS</code>
     */
    static {
        final List<String> ids = Arrays.asList(
                "aminoAcidBondColoringEnabled",
                "atomMappingVisible",
                "atomNumberingType",
                "atomNumbersVisible",
                "atomPropertiesVisible",
                "buttonmenubar",
                "confirmTransfer",
                "customizationDirectory",
                "customizationEnabled",
                "dimension",
                "imageScale",
                "implicitH",
                "isSketcher",
                "lazyMenus",
                "ligandErrorVisible",
                "lonePairsVisible",
                "maxScale",
                "menubar",
                "menuconfig",
                "moreEnabled",
                "noAntialias",
                "noAtomSymbols3D",
                "serializedMenuconfig",
                "setColorScheme",
                "shortcuts",
                "symbols",
                "toolbarFloatable",
                "transferButtonVisible",
                "transferSelection",
                "useComponentActions",
                "valencePropertyVisible",
                "viewonly",
                "circledChargeSize", "circledChargeFont", "chargeSize", "chargeFont");
        // A key listed here is removed from the persistent list at construction and before every
        // save, so it never reaches the settings file. It can still be set at runtime.
        TRANSIENT_IDS = Collections.unmodifiableSet(new HashSet<String>(ids));
    }

    /**
     * Initial values of the properties
     */
    private final Properties defaultProperties;
    /**
     * Last modification time of the config file.
     */
    private long timeStamp;
    /**
     * Notifies listeners about property changes.
     */
    private final PropertyChangeSupport propChangeSup = new PropertyChangeSupport(this);
    /**
     * Number of owners.
     */
    private int ownerCount = 0;
    /**
     * Name of the config properties corresponding to this object.
     */
    private String configFileName = MARVIN_CONFIG_DEFAULT_PATH;
    /**
     * Contains the user modified runtime properties not set to a transient key.
     */
    private final Properties persistentProperties;
    /**
     * Contains the user modified runtime properties set to a transient key
     */
    private final Properties transientProperties;

    /**
     * Loads application default properties from the configuration resource named above and the
     * Marvin default properties file from the default location.
     */
    public UserSettings() {
        this(MARVIN_CONFIG_DEFAULT_PATH);
    }

    /**
     * Loads application default properties from the configuration resource named above and the
     * Marvin default properties file from the specified file path.
     *
     * @param configFileName name of the external marvin properties file that has to be loaded
     */
    public UserSettings(String configFileName) {
        this(new SettingsBuilder()
                .addSettingsResourceName(configFileName)
                .forSettingsRequestorClass(UserSettings.class)
                .withLoader(new PropertiesLoader())
                .withMerger(new PropertiesMerger()));
        this.configFileName = configFileName;
        this.timeStamp = DotfileUtil.lastModified(configFileName);
    }

    /**
     * Loads the default application properties and applies the modifications found in the specified
     * InputStream.
     *
     * @param input the InputStream to take modifications from
     */
    public UserSettings(final InputStream input) {
        this(new SettingsBuilder()
                .forSettingsRequestorClass(UserSettings.class)
                .addSource(new StreamSettingsSource(input))
                .withLoader(new PropertiesLoader())
                .withMerger(new PropertiesMerger()));
    }

    /**
     * Creates a properties from the given builders and initializes it.
     *
     * @param builder building describing how the properties will be assigned
     */
    UserSettings(final SettingsBuilder<Properties> builder) {
        // Settings are kept in three layers. The defaults are read-only after construction. The
        // persistent list holds user overrides that save() writes out. The transient list holds
        // overrides that are never written. The transient list must exist before init() runs,
        // because init() reads through getProperty, and that falls back to the transient list, and
        // it may write through setProperty.
        defaultProperties = builder.buildDefaults();
        persistentProperties = builder.build();
        // These two keys are always overwritten, whatever the loaded settings contained.
        replaceHelpURLs(persistentProperties);
        // A transient key found in a loaded settings file is dropped here, so it cannot override
        // runtime values.
        removeTransientProperties(persistentProperties);
        transientProperties = new Properties();
        init();
    }

    private void replaceHelpURLs(Properties persistentProperties) {
        persistentProperties.setProperty("sketchHelp", "https://docs.vendor.example/display/docs/MarvinSketch");
        persistentProperties.setProperty("viewHelp", "https://docs.vendor.example/display/docs/MarvinView");
    }

    /**
     * A null list is ignored.
     */
    private static void removeTransientProperties(Properties props) {
        if (props == null) {
            return;
        }
        for (String id : TRANSIENT_IDS) {
            props.remove(id);
        }
    }

    /**
     * Copy constructor
     */
    public UserSettings(UserSettings settings) {
        configFileName = settings.configFileName;
        timeStamp = settings.timeStamp;
        // Defaults are copied entry by entry, so changing this object's defaults later does not
        // affect the source.
        defaultProperties = new Properties();
        for (String key : settings.defaultProperties.stringPropertyNames()) {
            defaultProperties.setProperty(key, settings.defaultProperties.getProperty(key));
        }
        // This list is backed by the copied defaults, so getProperty on it falls back to a default
        // value when no override is stored.
        this.persistentProperties = new Properties(defaultProperties);
        this.transientProperties = new Properties();
        // stringPropertyNames() also returns keys reached through the source's default chain, so
        // such values are copied here as explicit entries.
        putAllProperties(settings.persistentProperties, this.persistentProperties);
        putAllProperties(settings.transientProperties, this.transientProperties);
        // init() runs again on the copy, so legacy-key migration and the document style are
        // applied to it as well.
        init();
    }

    private void putAllProperties(Properties from, Properties to) {
        for (String key : from.stringPropertyNames()) {
            to.setProperty(key, from.getProperty(key));
        }
    }

    
    /**
     * Returns with a Map view of all the properties in the UserSettings.
     * Includes:
     * <ul>
     *  <li> Default properties</li>
     *  <li> Custom properties</li>
     *  <li> Non-persistent properties</li>
     * </ul>
     * Use the save method the store the current properties in a file.
     *
     * @return a Map view of the properties.
     * @see #getPropertyMap(String)
     */
    public Map<String, String> getPropertyMap() {
        return getPropertyMap(PROPERTY_TYPE_ALL);
    }

    
    /**
     * Returns with a Map view of the selected type of properties.
     * Use the save method the store the returned properties in a file.
     * @param type The type of the returned properties.
     * type can be one of the PROPERTY_TYPE_* constants.
     * @return a Map object view of the selected type of properties.
     */
    public Map<String, String> getPropertyMap(String type) {
        // Layers are copied in the order defaults, persistent, transient, so with "all" a later
        // layer overwrites an earlier one for the same key. An unrecognised type gives an empty
        // map.
        final Map<String, String> map = new HashMap<String, String>();
        if (type.equals(PROPERTY_TYPE_DEFAULT)
            || type.equals(PROPERTY_TYPE_ALL)) {
            for (String key : defaultProperties.stringPropertyNames()) {
                map.put(key, defaultProperties.getProperty(key));
            }
        } 
        if (type.equals(PROPERTY_TYPE_PERSISTENT)
            || type.equals(PROPERTY_TYPE_ALL)) {
            // keySet() covers only entries stored directly in this list, not keys reached through
            // a default chain.
            for (Object s : persistentProperties.keySet()) {
                map.put(s.toString(), persistentProperties.getProperty(s.toString()));
            }
        }
        if (type.equals(PROPERTY_TYPE_TRANSIENT)
            || type.equals(PROPERTY_TYPE_ALL)) {
            for (Object s : transientProperties.keySet()) {
                map.put(s.toString(), transientProperties.getProperty(s.toString()));
            }
        }
        return map;
    }

    /**
     * Returns with a Properties object view of the selected type of properties.
     * Use the save method the store the returned properties in a file.
     * @param type The type of the returned properties.
     * type can be one of the PROPERTY_TYPE_* constants.
     * @return a Properties object view of the selected type of properties.
     */
    public Properties asProperties(String type) {
        final Properties props = new Properties();
        if (type.equals(PROPERTY_TYPE_DEFAULT)
            || type.equals(PROPERTY_TYPE_ALL)) {
            for (String key : defaultProperties.stringPropertyNames()) {
                props.put(key, defaultProperties.getProperty(key));
            }
        } 
        if (type.equals(PROPERTY_TYPE_PERSISTENT)
            || type.equals(PROPERTY_TYPE_ALL)) {
            for (Object s : persistentProperties.keySet()) {
                props.put(s.toString(), persistentProperties.getProperty(s.toString()));
            }
        }
        if (type.equals(PROPERTY_TYPE_TRANSIENT)
            || type.equals(PROPERTY_TYPE_ALL)) {
            for (Object s : transientProperties.keySet()) {
                props.put(s.toString(), transientProperties.getProperty(s.toString()));
            }
        }
        return props;
    }

    
    /**
     * Stores all the persistent properties in the config file specified upon initialization.
     * @param comment Textual comment to be stored with the properties.
     * @throws IOException in case of write failures of the file.
     */
    public void save(String comment) throws IOException {
        save(configFileName, comment);
    }
    
    
    /**
     * Stores all the persistent properties in the specified config file.
     * @param fileName Name of the file to be overwritten
     * @param comment Textual comment to be stored with the properties.
     * @throws IOException in case of write failures of the file.
     */
    public void save(String fileName, String comment) throws IOException {
        saveImpl(fileName, comment);
    }

    /**
     * Saves the user settings to the given file.
     * @param fileName The name of the output file.
     * @param comment Comment written to the header.
     * @throws IOException on errors
     */
    private void saveImpl(String fileName, String comment) throws IOException {
        // Transient keys are removed again here, because setProperty(key, value, true) can put a
        // transient-listed key into the persistent list after construction.
        removeTransientProperties(persistentProperties);
        OutputStream os = DotfileUtil.create(fileName);
        persistentProperties.store(os, comment);
        os.close();
    }

    
    /**
     * For inner use of UserSettings creation count.
     * @param o listener (user settings owner)
     * @see UserSettings#removeOwner(PropertyChangeListener)
     */
    public synchronized void addOwner(PropertyChangeListener o) {
        // The owner count and the listener registration change together, so each addOwner must be
        // paired with one removeOwner for the same listener.
        ownerCount++;
        propChangeSup.addPropertyChangeListener(o);
    }

    
    /**
     * For inner use of UserSettings creation count.
     * @param o listener (user settings owner)
     * @see UserSettings#addOwner(PropertyChangeListener)
     */
    public synchronized void removeOwner(PropertyChangeListener o) {
        ownerCount--;
        propChangeSup.removePropertyChangeListener(o);
    }

    
    /**
     * Number of owners.
     * @return the number owners.
     */
    public synchronized int getOwnerCount() {
        return ownerCount;
    }

    
    /**
     * Adds a PopertyChangeListener.
     * @param l listener
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propChangeSup.addPropertyChangeListener(l);
    }

    
    /**
     * Removes a PopertyChangeListener.
     * @param l listener
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propChangeSup.removePropertyChangeListener(l);
    }

    /**
     * Returns the default value of the property with the given key.
     *
     * @param key the key of the property
     * @return the value of the property or null if it does not exist
     */
    public String getDefaultProperty(final String key) {
        return defaultProperties.getProperty(key);
    }

    /**
     * Returns the value for the given property.
     * Useful for custom applications that wish to extend the
     * UserSettings capability for additional properties.
     * @param key Name of the property to query
     * @return value of the named property
     */
    public String getProperty(String key) {
        // A persistent value wins over a transient one for the same key. The result is null only
        // when neither list, nor any default chain behind the persistent list, holds the key.
        final String s = persistentProperties.getProperty(key);
        return s != null ? s : transientProperties.getProperty(key);
    }

    /**
     * Sets the property named <code>key</code> to <code>value</code>
     * @param key The name of the property to set
     * @param value The value to associate with the given key
     */
    public void setProperty(final String key, final String value) {
        setProperty(key, value, true);
    }

    /**
     * Sets the property named <code>key</code> to <code>value</code>.
     *
     * @param key the name of the property
     * @param value property value as string
     * @param isPersistent whether the property is stored with the persistent properties
     */
    public void setProperty(final String key, final String value, boolean isPersistent) {
        // The old value is read before storing so that the change event carries the previous
        // value. PropertyChangeSupport sends no event when old and new are equal and non-null.
        final String oldValue = getProperty(key);
        storeProperty(key, value, isPersistent);
        propChangeSup.firePropertyChange(key, oldValue, value);
    }

    /**
     * Returns the property value parsed as a boolean.
     */
    private boolean getBoolProperty(final String key) {
        // A missing key or any text other than "true" (ignoring case) reads as false.
        return Boolean.parseBoolean(getProperty(key));
    }
    
    
    /**
     * Returns the font property as a Font object.
     * For the key atomFont the atom font with its stored size is returned.
     */
    private Font getFontProperty(final String key) {
        // "atomFont" keeps its stored size. Every other font key gets a plain 10-point font.
        if ("atomFont".equals(key)) {
            return getAtomFont();
        }
        return createFont(getProperty(key), Font.PLAIN, 10);
    }

    
    /**
     * Sets the property named <code>key</code> to the family of <code>value</code>
     */
    private void setProperty(final String key, final Font value) {
        final Font oldValue = (getFontProperty(key));
        // Only the family name is stored, and the style and size of the Font are dropped. The
        // event still carries whole Font objects.
        storeProperty(key, value.getFamily(), true);
        propChangeSup.firePropertyChange(key, oldValue, value);
    }

    /**
     * Returns the property value parsed as a double.
     */
    private double getDoubleProperty(final String key)  {
        // A missing key makes Double.parseDouble throw NullPointerException, so these getters need
        // a default or a stored value.
        return Double.parseDouble(getProperty(key));
    }

    
    /**
     * Sets the property named <code>key</code> to <code>value</code>
     * @param key the name of the property
     * @param value the value of the property
     */
    private void setProperty(final String key, final double value) {
        // The old value is null when the key is absent, and the event then always fires.
        final Double oldValue = 
                getProperty(key) != null
                ? Double.valueOf(getProperty(key))
                : null;
        storeProperty(key, Double.toString(value), true);
        
        propChangeSup.firePropertyChange(key, oldValue, value);
    }

    
    /**
     * Returns the property value parsed as an int.
     */
    private int getIntProperty(final String key) {
        // A missing key makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(getProperty(key));
    }

    
    /**
     * Sets the property named <code>key</code> to <code>value</code>
     */
    private void setProperty(final String key, final int value) {
        final Integer oldValue = 
                getProperty(key) != null
                ? Integer.valueOf(getIntProperty(key))
                : null;
        storeProperty(key, Integer.toString(value), true);

        propChangeSup.firePropertyChange(key, oldValue, Integer.valueOf(value));
    }

    
    /**
     * Sets the property named <code>key</code> to <code>value</code>
     */
    private void setProperty(final String key, final Color value) {
        setProperty(key, value, true);
    }

    
    /**
     * Sets the property named <code>key</code> to <code>value</code>
     */
    private void setProperty(final String key, final Color value, boolean isPersistent) {
        final Color oldValue = getColorProperty(key);
        storeProperty(key, ColorPrinter.toString(value), isPersistent);
        propChangeSup.firePropertyChange(key, oldValue, value);
    }
    
    
    /**
     *  Returns the property value parsed as a Color.
     */
    private Color getColorProperty(String key) {
        return ColorParser.parseColor(getProperty(key));
    }
    

    /**
     * Sets the property named <code>key</code> to <code>value</code>
     */
    private void setProperty(String key, boolean value) {
        // A missing key reads as false, so setting false on an absent key stores "false" but fires
        // no event, since old and new values are equal.
        boolean oldValue = getBoolProperty(key);
        storeProperty(key, Boolean.toString(value), true);
        propChangeSup.firePropertyChange(key, oldValue, value);
    }
    
    
    /**
     * Stores a property value in a transient or a persistent property list. 
     * If the property was previously defined in the persistent list, the new value goes in that list.
     * 
     * @param key the property name
     * @param value the string representation of the value to be stored
     * @param isPersistent specifies the transientness of the property
     */
    private void storeProperty(String key, String value, boolean isPersistent) {
        // A key already held in the persistent list is always written there, even when a transient
        // write was asked for. getProperty reads the persistent list first, so a transient copy
        // would never be seen.
        boolean persist = isPersistent;
        if (!persist && persistentProperties.getProperty(key)!=null) {
            persist = true;
        }
        if (persist){
            setPropertyOn(persistentProperties, key, value);
        } else {
            setPropertyOn(transientProperties, key, value);
        }
    }

    private Font createFont(String family, int type, int size) {
        String fontName = family;
        if (fontName.contains(".")) {
            fontName = family.substring(0, family.indexOf('.'));
        }
        // A family not in the system font list is replaced by the fallback family.
        if (!SystemFonts.getSystemFonts().contains(family)) {
            fontName = SystemFonts.DEFAULT_FALLBACK_FONT.getFamily();
        }
        return new Font(fontName, type, size);
    }

    /**
     * Resets all properties to the defaults.
     */
    public void removeAllProperty() {
        // Only overrides are cleared, and the defaults stay. No change events are fired.
        persistentProperties.clear();
        transientProperties.clear();
    }

    /**
     * Sets the terminal bond deletion style.
     */
    public void setTerminalBondDeletionStyle(String style) {
        setProperty("terminalBondDeletionStyle", style);
    }
    
    public String getTerminalBondDeletionStyle() {
    	return getProperty("terminalBondDeletionStyle");
    }

    public void setAutoCheckStructure(boolean b) {
        setProperty("autoCheckStructure", b);
    }

    /**
     * Get the auto check structure property.
     */
    public boolean isAutoCheckStructure() {
        return getBoolProperty("autoCheckStructure");
    }

    /**
     * Returns with the color scheme of MView. The value is an identifier of a pre-defined color scheme.
     */
    public String getViewColorScheme() {
        return getProperty("viewColorScheme");
    }

    
    /**
     * Sets the colorscheme of <CODE>MViewBean</CODE>s.
     */
    public void setViewColorScheme(String c) {
        setProperty("viewColorScheme", c);
    }

    
    /**
     * Returns with the color scheme of MarvinSketch. The value is an identifier of a pre-defined color scheme.
     */
    public String getSketchColorScheme() {
        return getProperty("sketchColorScheme");
    }

    
    /**
     * Sets the colorscheme of <CODE>MSketchBean</CODE>s.
     */
    public void setSketchColorScheme(String c) {
        setProperty("sketchColorScheme", c);
    }

    public Color getSketchMolbg2d() {
        return getColorProperty("sketchMolbg2d");
    }

    public void setSketchMolbg2d(final Color c) {
        setProperty("sketchMolbg2d", c);
    }

    public Color getSketchMolbg3d() {
        return getColorProperty("sketchMolbg3d");
    }

    
    public void setSketchMolbg3d(final Color c) {
        setProperty("sketchMolbg3d", c);
    }
    
    public Color getViewMolbg2d() {
        return getColorProperty("viewMolbg2d");
    }

    public void setViewMolbg2d(final Color c) {
        setProperty("viewMolbg2d", c);
    }

    public Color getViewMolbg3d() {
        return getColorProperty("viewMolbg3d");
    }

    public void setViewMolbg3d(final Color c) {
        setProperty("viewMolbg3d", c);
    }

    /*
     * SketchImplicitH
     */
    public String getSketchImplicitH() {
        return getProperty("sketchImplicitH");
    }

    public void setSketchImplicitH(final String s) {
        MolPainterCommon.getImplicitHFlagsOf(s);	//only validation here
        setProperty("sketchImplicitH", s);
    }

    /*
     * ViewImplicitH
     */
    public String getViewImplicitH() {
        return getProperty("viewImplicitH");
    }

    public void setViewImplicitH(final String s) {
        MolPainterCommon.getImplicitHFlagsOf(s);	//only validation here
        setProperty("viewImplicitH", s);
    }

    public String getViewAnyBond() {
        return getProperty("viewAnyBond");
    }

    
    public void setViewAnyBond(final String v) {
        // The input is normalised through AnyBondStyle, so the stored text is the enum's string
        // form.
        setProperty("viewAnyBond", AnyBondStyle.toAnyBondStyle(v).toString());
    }

    public String getSketchAnyBond() {
        return getProperty("sketchAnyBond");
    }

    public void setSketchAnyBond(final String v) {
        setProperty("sketchAnyBond", AnyBondStyle.toAnyBondStyle(v).toString());
    }

    /*
     * DownWedge
     */
    public String getDownWedge() {
        return getProperty("downWedge");
    }

    public void setDownWedge(final String s) {
        setProperty("downWedge", s);
    }

    public String getCoordinateBondStyle() {
        return getProperty("coordinateBondStyle");
    }

    public void setCoordinateBondStyle(String s) {
        setProperty("coordinateBondStyle", s);
    }

    public String getCoordinateBondStyleAtMulticenter() {
        return getProperty("coordinateBondStyleAtMulticenter");
    }

    public void setCoordinateBondStyleAtMulticenter(String s) {
        setProperty("coordinateBondStyleAtMulticenter", s);
    }

    /**
     * True: when a bond is dragged along its starting and/or ending atom it will be detached.
     */
    public boolean isBondDraggedAlong() {
        return getBoolProperty("bondDraggedAlong");
    }

    public void setBondDraggedAlong(final boolean v) {
        setProperty("bondDraggedAlong", v);
    }

    /**
     * Returns the format (with optional options) to use for the copy to
     * clipboard action; empty string if the default should be used.
     */
    public String getCopyAsFormat() {
        String ret = getProperty("copyAsFormat");
        if (ret == null) {
            ret = "";   //use the default of the bean/object...
        }
        return ret;
    }

    /**
     * Sets the format to use for the copy action.
     */
    public void setCopyAsFormat(final String fmt) {
        setProperty("copyAsFormat", fmt);
    }

    /**
     * Get the default format for saving molecules
     */
    public String getDefaultSaveFormat() {
        return getProperty("defaultSaveFormat");
    }

    /**
     * Sets the format to use for saving molecules
     */
    public void setDefaultSaveFormat(final String s) {
        setProperty("defaultSaveFormat", s);
    }

    /**
     * Get the ValenceError In View property.
     */
    public boolean isValenceErrorVisibleInView() {
        return getBoolProperty("valenceErrorVisibleInView");
    }

    public void setValenceErrorVisibleInView(final boolean v) {
        setProperty("valenceErrorVisibleInView", v);
    }

    /**
     * If true, the structure will be validated before creating sgroups.
     */
    public boolean isvalidateSgroupsAtCreation() {
        return getBoolProperty("validateSgroupsAtCreation");
    }

    public void setvalidateSgroupsAtCreation(final boolean b) {
        setProperty("validateSgroupsAtCreation", b);
    }

    /**
     * Get the ValenceError property.
     */
    public boolean isValenceErrorVisible() {
        return getBoolProperty("valenceErrorVisible");
    }
    
    public synchronized void setValenceErrorVisible(final boolean v) {
        setProperty("valenceErrorVisible", v);
    }

    /**
     * Get the EZVisible property.
     */
    public boolean isEZVisible() {
        return getBoolProperty("EZVisible");
    }

    
    public void setEZVisible(final boolean v) {
        setProperty("EZVisible", v);
    }

    /**
     * Returns the current chiralitySupport property as string.
     *
     * @return A string ("RS" , "Fischer" , "both" , "none" ) stating the
     *		   type of chirality assignment scheme.
     */
    public String getChiralitySupport() {
        return getProperty("chiralitySupport");
    }

    /**
     * Sets the chirality labelling scheme.
     *
     * @param v   possible values: RS, rs, Fischer, fischer, none, both
     */
    public void setChiralitySupport(final String v) {
        setProperty("chiralitySupport", v);
    }

    /*
     * AbsoluteLabelVisible
     */
    public String getAbsoluteLabelVisible() {
        return getProperty("absLabelVisible");
    }

    
    public void setAbsoluteLabelVisible(final String v) {
        setProperty("absLabelVisible", v);
    }

    public boolean isLonePairAutoCalc() {
        return getBoolProperty("lonePairsAutoCalc");
    }

    public void setLonePairAutoCalc(final boolean v) {
        setProperty("lonePairsAutoCalc", v);
    }

    public String getSketchRendering2d() {
        return getProperty("sketchRendering2d");
    }

    public void setSketchRendering2d(final String s) {
        MolPainterCommon.getRenderingFlagsOf(s);	//only validation here
        setProperty("sketchRendering2d", s);
    }

    public String getSketchRendering3d() {
        return getProperty("sketchRendering3d");
    }

    public void setSketchRendering3d(final String s) {
        MolPainterCommon.getRenderingFlagsOf(s);	//only validation here
        setProperty("sketchRendering3d", s);
    }

    public String getViewRendering2d() {
        return getProperty("viewRendering2d");
    }

    public void setViewRendering2d(final String s) {
        MolPainterCommon.getRenderingFlagsOf(s);	//only validation here
        setProperty("viewRendering2d", s);
    }

    public String getViewRendering3d() {
        return getProperty("viewRendering3d");
    }

    
    public void setViewRendering3d(final String s) {
        MolPainterCommon.getRenderingFlagsOf(s);	//only validation here
        setProperty("viewRendering3d", s);
    }

    /**
     * Returns the 2D navigation mode of <code>MolViewer</code>
     * @return the 2D navigation mode
     */
    public String getViewNavmode2d() {
        return getProperty("viewNavmode2d");
    }

    public void setViewNavmode2d(final String s) {
        setProperty("viewNavmode2d", s);
    }

    /**
     * Returns the 3D navigation mode of <code>MolViewer</code>
     * @return the 3D navigation mode
     */
    public String getViewNavmode3d() {
        return getProperty("viewNavmode3d");
    }

    
    public void setViewNavmode3d(final String s) {
        setProperty("viewNavmode3d", s);
    }

    /**
     * This parameter stores the 2D cleanup options
     * (e.g. stereoCages/doubleBondWidening).
     * @return the 2D cleanup options, or an empty string if not set
     */
    public String getClean2dOpts() {
        String ret = getProperty("clean2dOpts");
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public synchronized void setClean2dOpts(final String s) {
        setProperty("clean2dOpts", s);
    }

    /**
     * Enable or disable the Automatic Explicit Hydrogen on cleaning.
     * <code>true</code> if an explicit <b>cleanHoption</b> definition
     * on <code>clean</code> is needed. <code>false</code> otherwise.
     * @return the property of the cleanHoption
     */
    public boolean isCleanHOptionEnabled() {
        return getBoolProperty("cleanHOption");
    }

    
    /**
     * Enable or disable the Automatic Explicit Hydrogen on cleaning.
     * @param b <code>true</code> if an explicit <b>cleanHoption</b> definition
     * on <code>clean</code> is needed. <code>false</code> otherwise.
     */
    public void setCleanHOptionEnabled(final boolean b) {
        setProperty("cleanHOption", b);
    }

    /**
     * returns whether the atom mark feature is enabled or not
     * @return true if the atom mark feature is enabled 
     */
    public boolean isViewAtomMarkEnabled() {
        return getBoolProperty("viewAtomMarkEnabled");
    }
    
    /**
     * sets whether the atom marking enabled or not
     */
    public void setViewAtomMarkEnabled(final boolean b) {
        setProperty("viewAtomMarkEnabled", b);        
    }

    /**
     * Enable or disable the Automatic Explicit Hydrogen on cleaning.
     * @param b <code>true</code> if an explicit <b>cleanHoption</b> definition
     * on <code>clean</code> is needed. <code>false</code> otherwise.
     * @deprecated use setCleanHOptionEnabled(boolean)
     * @see #setCleanHOptionEnabled(boolean)
     */
 	@Deprecated(forRemoval = true )
 	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setCleanHOption(boolean b) {
    	setProperty("cleanHOption", b);
    }

    /**
     * This parameter stores the 3D cleanup options.
     */
    public String getClean3dOpts() {
        return getProperty("clean3dOpts");
    }

    
    public synchronized void setClean3dOpts(final String s) {
        String opt = s;
        
		// Only the two exact strings are mapped, and every other value is stored unchanged.
		if ("O0".equals(s)) {
			// legacy option values are mapped to their current equivalents
			opt = "S{fast}";
		} else if ("OD".equals(s)) {
			opt = "S{fine}";
		}
        setProperty("clean3dOpts", opt);
    }

    /*
     * AromatizeMethod
     */


    /**
     * Gets the aromatize method that is used for aromatize / dearomatize methods.
     *
     * @return the aromatization method constant
     * @see #setAromatizeMethod
     * @see #getAtomMappingMethod
     */
    public int getAromatizeMethod() {
        return getIntProperty("aromatizeMethod");
    }

    
    /**
     * Sets the aromatize method that is used for aromatize / dearomatize methods.
     *
     * @param method the aromatization method constant
     */
    public void setAromatizeMethod(final int method) {
        setProperty("aromatizeMethod", method);
    }

    /*
     * AtomMappingMethod
     */

    
    /**
     * Gets the atom mapping method that is used for map / unmap the atoms / bonds.
     *
     * @return the atom mapping method constant
     * @see #setAtomMappingMethod
     * @see #getAromatizeMethod
     */
    public int getAtomMappingMethod() {
        return getIntProperty("atomMappingMethod");
    }

    
    /**
     * Sets the atom mapping number method that is used for map / unmap the atoms / bonds.
     * @param method the atom mapping method constant
     */
    public void setAtomMappingMethod(final int method) {
        setProperty("atomMappingMethod", method);
    }
    
    /*
     * AtomNumberingType
     */
    
    /**
     * Returns the default type of atom numbering, 0 (no numbering) if not set.
     */
    public int getAtomNumberingType() {
        String propValue = getProperty("atomNumberingType");
        // A missing value reads as 0. The key is in TRANSIENT_IDS, so a value set here is never
        // saved.
        return propValue == null ? 0 : Integer.parseInt(propValue);
    }
    
    /**
     * Set the default type of atom numbering.
     */
    public void setAtomNumberingType(int type) {
        setProperty("atomNumberingType", type);
    }
    
    /* 
     * The default font of the atoms symbols
     */
    
    public Font getAtomFont() {
        // The size comes from "atomFontSize", and a missing size makes Integer.parseInt throw.
        return createFont(getProperty("atomFont"), Font.PLAIN, getIntProperty("atomFontSize"));
    }
    
    public void setAtomFont(final Font f) {
        // The size is stored before the font. The old-value lookup for "atomFont" and any listener
        // calling getAtomFont() then already see the new size.
        setProperty("atomFontSize", Integer.toString(f.getSize()));     
        setProperty("atomFont", f);
    }

    /**
     * get the standard atom size.
     */
    public double getAtomSize() {
        return getDoubleProperty("atomsize");
    }

    
    /**
     * set the atom size.
     */
    public void setAtomSize(final double r) {
        setProperty("atomsize", r);
    }

    /**
     * get the standard bold bond width.
     *
     */
    public double getBoldBondWidth() {
        return getDoubleProperty("boldBondWidth");
    }

    /**
     * set the bold bond width.
     *
     */
    public void setBoldBondWidth(final double w) {
        setProperty("boldBondWidth", w);
    }

    /**
     * get the default size of the bonds.
     */
    public double getBondLength() {
        return getDoubleProperty("bondLength");
    }

    /**
     * set the default size of the bonds.
     */
    public void setBondLength(final double w) {
        setProperty("bondLength", w);
    }

    /**
     * get the default bondspacing.
     */
    public double getBondSpacing() {
        return getDoubleProperty("bondSpacing");
    }

    /**
     * set the default bondspacing.
     */
    public void setBondSpacing(final double w) {
        setProperty("bondSpacing", w);
    }

    /**
     * get the default hashspacing.
     */
    public double getBondHashSpacing() {
        return getDoubleProperty("bondHashSpacing");
    }

    /**
     * set the default hashspacing.
     */
    public void setBondHashSpacing(final double w) {
        setProperty("bondHashSpacing", w);
    }

    /**
     * get the fogFactor
     */
    public int getFogFactor() {
        return getIntProperty("fogFactor");
    }

    /**
     * set the fogFactor
     * @param w the fog factor
     */
    public void setFogFactor(final int w) {
        setProperty("fogFactor", w);
    }

    /**
     *  Returns if the automatic fogging is enabled
     */
    public boolean isAutomaticFogEnabled() {
        return getBoolProperty("automaticFogEnabled");
    }

    /**
     *  Returns if the automatic reaction creation is enabled
     */
    public boolean isAutomaticReactionEnabled() {
        return getBoolProperty("automaticReactionEnabled");
    }

    /**
     * Enables or disables the automatic fogging
     * @param enable
     */
    public void setAutomaticFogEnabled(final boolean enable) {
        setProperty("automaticFogEnabled", enable);
    }

    /**
     * Enables or disables the automatic reaction creation
     * @param enable
     */
    public void setAutomaticReactionEnabled(final boolean enable) {
        setProperty("automaticReactionEnabled", enable);
    }

    /**
     * Sets the preferred type for peptid sequence drawing
     * @param type the peptide display type
     */
    public void setPeptideDisplayType(String type) {
        setProperty("peptideDisplayType", type);
    }
    
    /*
     * Returns the preferred type of peptid sequence display
     */
    public String getPeptideDisplayType() {
        return getProperty("peptideDisplayType");
    }

    /**
     * get the default thickness of all wiremodel bonds.
     */
    public double getWireThickness() {
        return getDoubleProperty("wireThickness");
    }

    /**
     * set the default thickness of all wiremodel bonds.
     */
    public void setWireThickness(final double d) {
        setProperty("wireThickness", d);
    }

    /**
     * get the default thickness of all stickmodel
     * bonds & balls.
     */
    public double getStickThickness() {
        return getDoubleProperty("stickThickness");
    }

    /**
     * set the default thickness of all stickmodel
     * bonds & balls.
     */
    public void setStickThickness(final double d) {
        setProperty("stickThickness", d);
    }

    /**
     * Get the normal ball radius.
     */
    public double getBallRadius() {
        return getDoubleProperty("ballRadius");
    }

    /**
     * set the normal ball radius.
     */
    public void setBallRadius(final double r) {
        setProperty("ballRadius", r);
    }

    public double getSketchArrowHeadLength() {
        return getDoubleProperty("sketchArrowHeadLength");
    }

    public void setSketchArrowHeadLength(final double d) {
        setProperty("sketchArrowHeadLength", d);
    }

    public double getSketchArrowHeadWidth() {
        return getDoubleProperty("sketchArrowHeadWidth");
    }

    public void setSketchArrowHeadWidth(final double d) {
        setProperty("sketchArrowHeadWidth", d);
    }

    public double getSketchArrowTailLength() {
        return getDoubleProperty("sketchArrowTailLength");
    }

    public void setSketchArrowTailLength(final double d) {
        setProperty("sketchArrowTailLength", d);
    }

    public double getSketchArrowTailWidth() {
        return getDoubleProperty("sketchArrowTailWidth");
    }

    public void setSketchArrowTailWidth(final double d) {
        setProperty("sketchArrowTailWidth", d);
    }
    
    /**
     * Gets the recentFileList for MarvinView.
     */
    public List<String> getViewRecentFileList() {
        return Collections.unmodifiableList(initRecentFileList("viewRecentFileList"));
    }

    /**
     * Adds a filename to the recentFileList for MarvinView saving and loading actions of the <CODE>MViewBean</CODE>.
     * It moves the filename to the first place if it is in the list already.
     * @param f the file that should be in the recent file list
     */
    public void addToViewRecentFileList(final File f) {
        List<String> viewRecentFileList = initRecentFileList("viewRecentFileList");
        if (!viewRecentFileList.contains(f.getAbsolutePath())) {
            // The list is already cut to the size setting, so dropping the last (oldest) entry
            // makes room for exactly one more. With size 3, adding d to [a, b, c] gives [d, a, b].
            if (viewRecentFileList.size() >= getRecentFileListSize("viewRecentFileList")) {
                viewRecentFileList.remove(viewRecentFileList.size() - 1);
            }
            viewRecentFileList.add(0, f.getAbsolutePath());
        } else {
            // An existing entry is moved to the front instead of being duplicated. Adding b to [a,
            // b, c] gives [b, a, c].
            int index = viewRecentFileList.indexOf(f.getAbsolutePath());
            if (index != 0) {
                viewRecentFileList.add(0, viewRecentFileList.remove(index));
            }
        }
        setProperty("viewRecentFileList", getRecentFileListAsString(viewRecentFileList));
    }

    /**
     * Returns recent file list size.
     */
    public int getViewRecentFileListSize() {
        return getRecentFileListSize("viewRecentFileList");
    }

    /**
     * Sets recent file list size. The size is clamped between
     * {@link UserSettings#MIN_RECENT_FILE_LIST_SIZE} and {@link UserSettings#MAX_RECENT_FILE_LIST_SIZE}.
     * @param size the new recent file list size
     * @see UserSettings#MIN_RECENT_FILE_LIST_SIZE
     * @see UserSettings#MAX_RECENT_FILE_LIST_SIZE
     */
    public void setViewRecentFileListSize(final int size) {
        setProperty("viewRecentFileListSize", getValidRecentFileListSizeBasedOn(size));
    }
    
    public void removeViewRecentFile(File f) {
        List<String> viewRecentFileList = initRecentFileList("viewRecentFileList");
        // List.remove(Object) drops the first matching path. The property, and so the event, is
        // written only when the path was present.
        if (viewRecentFileList.contains(f.getAbsolutePath())){
            viewRecentFileList.remove(f.getAbsolutePath());
            setProperty("viewRecentFileList", getRecentFileListAsString(viewRecentFileList));
        }
    }

    /**
     * Gets the recentFileList for MarvinSketch.
     */
    public List<String> getSketchRecentFileList() {
        return Collections.unmodifiableList(initRecentFileList("sketchRecentFileList"));
    }

    /**
     * Adds a filename to the recentFileList for MarvinSketch saving and loading actions.
     * It moves the filename to the first place if it is in the list already.
     * @param f the file that should be in the recent file list
     */
    public void addToSketchRecentFileList(final File f) {
        List<String> sketchRecentFileList = initRecentFileList("sketchRecentFileList");
        if (!sketchRecentFileList.contains(f.getAbsolutePath())) {
            if (sketchRecentFileList.size() >= getRecentFileListSize("sketchRecentFileList")) {
                sketchRecentFileList.remove(sketchRecentFileList.size() - 1);
            }
            sketchRecentFileList.add(0, f.getAbsolutePath());
        } else {
            int index = sketchRecentFileList.indexOf(f.getAbsolutePath());
            // When the entry is already first, removing and reinserting it leaves the order
            // unchanged.
            sketchRecentFileList.add(0, sketchRecentFileList.remove(index));
        }
        setProperty("sketchRecentFileList", getRecentFileListAsString(sketchRecentFileList));
    }

    public void removeSketchRecentFile(File f) {
        List<String> sketchRecentFileList = initRecentFileList("sketchRecentFileList");
        if (sketchRecentFileList.contains(f.getAbsolutePath())) {
            sketchRecentFileList.remove(f.getAbsolutePath());
            setProperty("sketchRecentFileList", getRecentFileListAsString(sketchRecentFileList));
        }
    }

    /**
     * Returns recent file list size.
     */
    public int getSketchRecentFileListSize() {
        return getRecentFileListSize("sketchRecentFileList");
    }

    /**
     * Sets recent file list size. The size is clamped between
     * {@link UserSettings#MIN_RECENT_FILE_LIST_SIZE} and {@link UserSettings#MAX_RECENT_FILE_LIST_SIZE}.
     * @param size the new recent file list size
     * @see UserSettings#MIN_RECENT_FILE_LIST_SIZE
     * @see UserSettings#MAX_RECENT_FILE_LIST_SIZE
     */
    public void setSketchRecentFileListSize(final int size) {
        setProperty("sketchRecentFileListSize", getValidRecentFileListSizeBasedOn(size));
    }

    /**
     * Returns the type of the working directory for load and save actions.
     * saveStartupLocation - directory of the application startup
     * saveLastLocation - last load/save directory
     * saveCustomLocation - user defined directory
     * @return the type of the last working directory
     */
    public String getLoadSaveLocation() {
        return getProperty("loadSaveLocation");
    }
    
    /**
     * Sets the type of the actual working directory for load and save method.
     * saveStartupLocation - directory of the application startup
     * saveLastLocation - last load/save directory
     * saveCustomLocation - user defined directory
     */
    public void setLoadSaveLocation(final String s) {
        setProperty("loadSaveLocation", s);
    }
    
    /**
     * Returns the last load/save directory when the saveCustomLocation is defined
     * @return the last load/save directory as File object
     * or null if the saveCustomLocation is not defined
     */
    public File getLoadWorkingDir() {
        if ("saveCustomLocation".equals(getLoadSaveLocation())) {
            // The "loadWorkingDir" key must be set in this mode, since new File(null) throws
            // NullPointerException.
            return new File(getProperty("loadWorkingDir"));
        }
        return null;
    }
    
    /**
     * Sets the user defined working directory for the load and save method.
     * It has effect only when the saveCustomLocation is set by
     * {@link #setLoadSaveLocation(String)}
     * @param s directory as string
     */
    public void setLoadWorkingDir(final String s) {
        // The value is ignored unless custom-location mode is already set, so setLoadSaveLocation
        // must be called first.
        if ("saveCustomLocation".equals(getLoadSaveLocation())) {
            setProperty("loadWorkingDir", s);
        }
    }
    
    public void setMarginSize(double size) {
        setProperty("marginSize", size);
    }
    
    public double getMarginSize() {
        return getDoubleProperty("marginSize");
    }

    /**
     * Gets recent file list size.
     */
    private int getRecentFileListSize(String propertyKey) {
        // The size key is the list key plus "Size", for example "viewRecentFileList" becomes
        // "viewRecentFileListSize". It must match the keys used by the size setters.
        return getIntProperty(propertyKey + "Size");
    }

    /**
     * Returns the directory where the (MView)View dialog
     * of the file load action was used the last time.
     */
    public File getViewLoadWorkingDir() {
        return getWorkingDirFor("viewLoadWorkingDir");
    }

    /**
     * Sets the directory where the View dialog of the file load action was
     * used the last time.
     */
    public void setViewLoadWorkingDir(final String s) {
        setProperty("viewLoadWorkingDir", s);    
    }
    
    /**
     * Returns the directory where the View dialog
     * of the file save action was used the last time.
     */
    public File getViewSaveWorkingDir() {
        return getWorkingDirFor("viewSaveWorkingDir");
    }
    
    /**
     * Sets the directory where the View dialog of the file save action was
     * used the last time.
     */
    public void setViewSaveWorkingDir(final String s) {
        setProperty("viewSaveWorkingDir", s);
    }
    
    /**
     * Returns the directory where the (MSketch)View dialog
     * of the file load action was used the last time.
     */
    public File getSketchLoadWorkingDir() {
        return getWorkingDirFor("sketchLoadWorkingDir");
    }

    /**
     * Sets the directory where the Sketch dialog of the file load action was
     * used the last time.
     */
    public void setSketchLoadWorkingDir(final String s) {
        setProperty("sketchLoadWorkingDir", s);
    }

    /**
     * Returns the directory where the (MSketch)View dialog
     * of the file save action was used the last time.
     */
    public File getSketchSaveWorkingDir() {
        return getWorkingDirFor("sketchSaveWorkingDir");
    }

    /**
     * Sets the directory where the Sketch dialog of the file save action was
     * used the last time.
     *
     */
    public void setSketchSaveWorkingDir(final String s) {
        setProperty("sketchSaveWorkingDir", s);
    }

    /**
     * Used to set that whether zoom factor has to be save in the
     * mrv file
     */
    public void setSaveLoadZoomFactorToMRV(boolean b) {
        setProperty("saveLoadZoomFactorToMRV", b);
    }

    /**
     * Used to get that whether zoom factor has to be save in the
     * mrv file
     */
    public boolean getSaveLoadZoomFactorToMRV() {
        return getBoolProperty("saveLoadZoomFactorToMRV");
    }

    public void setSaveGUIPropertiesInMRV(boolean flag) {
        setProperty("saveGUIProperties", flag);
    }

    public boolean getSaveGUIPropertiesInMRV() {
        // This is true when either flag is set. The setter writes only "saveGUIProperties", so
        // setting false still reads true while "readGUIProperties" is true.
        return getBoolProperty("saveGUIProperties") || getBoolProperty("readGUIProperties");
    }

    /*
     * CarbonVisibility
     */
    public String getViewCarbonVisibility() {
        return getProperty("viewCarbonVisibility");
    }

    public void setViewCarbonVisibility(final String v) {
        setProperty("viewCarbonVisibility", v);
    }

    /**
     * Returns the ligand visibility property of MarvinView.
     * @return the ligand visibility property of MarvinView
     */    
    public String getViewLigandOrderVisibility() {
        return getProperty("viewLigandOrderVisibility");
    }
    
    /**
     * Sets the ligand visibility property of MarvinView.
     * Values are: none, index, location
     * @param v the value
     */
    public void setViewLigandOrderVisibility(String v) {
        setProperty("viewLigandOrderVisibility", v);
    }


    public String getSketchCarbonVisibility() {
        return getProperty("sketchCarbonVisibility");
    }

    /**
     * Sets the CarbonVisibility property.
     * The value is normalized to one of the carbon visibility styles.
     */
    public void setSketchCarbonVisibility(final String v) {
        // Bits 28 and up of the flag word give the index into CARBON_VIS_STYLES. The canonical
        // style name is stored rather than the raw input.
        int i = (MolPainterCommon.getCarbonVisibilityFlagsOf(v) >> 28);
        setProperty("sketchCarbonVisibility", 
                DispOptConsts.CARBON_VIS_STYLES[i]);
    }
    
    /*
     * LigandOrderVisibility
     */
    public String getSketchLigandOrderVisibility() {
        return getProperty("sketchLigandOrderVisibility");
    }

    public void setSketchLigandOrderVisibility(String v) {
        setProperty("sketchLigandOrderVisibility", v);
    }
    
    /**
     * 
     * @return Returns true if the Transformation feature is enable
     */
    public boolean isTransformationEnabled() {
    	
    	// A stored "on" is rewritten to "true" directly in the persistent list. This skips the
    	// default comparison in setPropertyOn and fires no change event.
    	if(getProperty("transformationEnabled").equals("on")) persistentProperties.setProperty("transformationEnabled", "true");
    	
        return getBoolProperty("transformationEnabled");
    }
    /**
     * 
     * @param v Enable or disable the Transformation in MarvinView
     */
    public void setTransformationEnabled(final boolean v) {
        setProperty("transformationEnabled", v);
    }
    
    /**
     * Gets the type of viewer layout.
     * @return 0, 1 or 2
     */
    public int getViewLayout() {
        return getIntProperty("viewLayout");
    }

    /**
     * Sets the type of the layout for MarvinView.
     */
    public void setViewLayout(int v) {
        int value = v;
        // Any value other than 0, 1 or 2 is stored as 0. For example, 5 becomes 0.
        if (v!=0 && v!=1 && v!=2) value = 0;
        setProperty("viewLayout", value);
    }
    
    /*
     * RLogicVisible
     */
    public String getRLogicVisible() {
        return getProperty("rLogicVisible");
    }

    public void setRLogicVisible(final String v) {
        setProperty("rLogicVisible", v);
    }

    /*
     * AtomPropertiesVisible
     */
    public boolean isAtomPropertiesVisible() {
        return getBoolProperty("atomPropertiesVisible");
    }

    public void setAtomPropertiesVisible(final boolean v) {
        setProperty("atomPropertiesVisible", v);
    }
    
    
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public String getCheckerConfigFileName() {
        return getProperty("checkerConfigFileName");
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setCheckerConfigFileName(final String checkerConfigFileName) {
        setProperty("checkerConfigFileName", checkerConfigFileName);
    }
    
    /**
     * Gets the URL from wherre the configuration of checking services can be loaded.
     * @return The URL of the configuration file
     */
    public String getServicesConfigURL() {
        return getProperty("servicesConfigURL");
    }
    
    /**
     * Sets the URL from wherre the configuration of checking services can be loaded.
     * @param servicesConfigURL The URL of the configuration file
     */
    public void setServicesConfigURL(String servicesConfigURL) {
        setProperty("servicesConfigURL", servicesConfigURL);
    }
    
    
    /**
     * Gets the URL from where the configuration of molecule checker can be loaded.
     * @return The URL of the configuration file
     */
    public String getCheckerConfigURL() {
        // This shares the key "checkerConfigFileName" with the deprecated accessors, so both pairs
        // read and write the same value.
        return getProperty("checkerConfigFileName");
    }

    /**
     * Sets the URL from where the configuration of molecule checker can be loaded.
     * @param checkerConfigURL the URL of the configuration file
     */
    public void setCheckerConfigURL(String checkerConfigURL) {
        setProperty("checkerConfigFileName", checkerConfigURL);
    }
    
    /**
     * Gets the URL of configuration file used by the external molecule checker.
     * @return The URL of the configuration file
     */
    public String getExternalCheckerConfigURL() {
        return getProperty("externalCheckerConfigURL");
    }

    /**
     * Sets the URL of configuration file used by the external molecule checker.
     *
     * @param checkerConfigURL the URL of the configuration file
     */
    public void setExternalCheckerConfigURL(String checkerConfigURL) {
        setProperty("externalCheckerConfigURL", checkerConfigURL);
    }

    /*
     * ValencePropertyVisible
     */
    public boolean isValencePropertyVisible() {
        return getBoolProperty("valencePropertyVisible");
    }

    public void setValencePropertyVisible(final boolean v) {
        setProperty("valencePropertyVisible", v);
    }

    /*
     * LigandErrorVisible
     */
    public boolean isLigandErrorVisible() {
        return getBoolProperty("ligandErrorVisible");
    }

    
    public synchronized void setLigandErrorVisible(final boolean v) {
        setProperty("ligandErrorVisible", v);        
    }
    
    /**
     * Multi Molecule on EditSource.
     * @param show <code>true</code> for show molecule markers in source edit. 
     */
    public void setShowMultiMoleculeOnEditSource(boolean show){
        setProperty("showMultiMoleculeOnEditSource", show);
    }
    
    /**
     * Multi Molecule on EditSource.
     * @return <code>true</code> if molecule markers are shown in source edit.
     */
    public boolean isShowMultiMoleculeOnEditSource(){
        return Boolean.parseBoolean(getProperty("showMultiMoleculeOnEditSource"));
    }
    
    /**
     * Returns the ImageImportService URL.
     * @return The URL of the service, or null
     */
    public String getImageImportServiceURL() {
        return getProperty("imageImportServiceURL");
    }
    
    /**
     * Sets the ImageImport service URL.
     */
    public void setImageImportServiceURL(final String url) {
        setProperty("imageImportServiceURL", url);
    }
    
    /**
     * Returns the NameIO service URL.
     * @return The URL of the service, or null
     */
    public String getNameIOServiceURL() {
        return getProperty("nameIOServiceURL");
    }

    /**
     * Sets the NameIO service URL and passes it to the global name converter.
     */
    public void setNameIOServiceURL(final String url) {
        setProperty("nameIOServiceURL", url);
        // The global converter is updated after the value is stored. This affects every user of
        // that converter, not only this settings object.
        GlobalWebserviceNameConverter.setUrl(url);
    }

    /**
     * Returns with the actual page format of the specified window. The specification of the window or 
     * panel may comprise not only a real name of an existing window or panel,
     * but also an artificial name.
     *
     * @return the page format
     *
     */
    public PageFormat getPageFormat(final String s) {
        return loadPageSettings(s);
    }

    /**
     * Sets the pageFormat of a window.
     *
     * @param pageFormat the new pageFormat
     */
    public void setPageFormat(final PageFormat pageFormat, String s) {
        savePageSettings(s, pageFormat);
    }

    /**
     * Used by molpainter to determine that whether a lone pair of electrons should be painted
     * as line or pair of dots. It is stored in usersettings.
     */
    public boolean isDisplayLonePairsAsLine() {
        return Boolean.parseBoolean(getProperty("lonePairsAsLine"));
    }

    /**
     * Used to set that whether a lone pair of electrons should be painted as line or pair of dots
     * the setting is only stored in usersettings.
     */
    public void setDisplayLonePairsAsLine(final boolean value) {
        setProperty("lonePairsAsLine", value);
    }
    
    /**
     * Used by molpainter to determine that a charge should be painted in a
     * circle or just paint the symbols as text. It is stored in usersettings.
     */
    public boolean isDisplayChargeWithCircle() {
        return Boolean.parseBoolean(getProperty("chargeWithCircle"));
    }
    
    /**
     * Sets that the charges should be painted as symbols and as circled in
     * molecule painters. It is stored in usersettings.
     *
     * @param value
     */
    public void setDisplayChargeWithCircle(boolean value) {
        setProperty("chargeWithCircle", value);
    }

    /**
     * Set document style by name. Also sets the values
     * of those document style settings that are not already set.
     *
     * @param name name of the document style
     */
    public void setDocumentStyleName(String name) {
        setDocumentStyleName(name, false);
    }
    
    /**
     * Set document style by name. Also sets the values
     * of those document style settings that are not already set
     * depending on the next parameter.
     * 
     * @param name name of the document style
     * @param valuesAlreadySet if true, the values of the document style are not applied
     */
    public void setDocumentStyleName(String name, boolean valuesAlreadySet) {
        String old = getDocumentStyleName();
        setProperty("documentStyleName", name);
        // The style's values are applied only when the name actually changes and is non-empty.
        // Passing valuesAlreadySet as true stores just the name.
        if (!valuesAlreadySet && !old.equals(name) && !name.isEmpty()) {
            setUpByDocumentStyle(name);
        }
    }

    /**
     * Gets the name of the current document style. May be an empty string 
     * if no document style is set.
     *
     * @return name of the current document style
     */
    public String getDocumentStyleName() {
        return getProperty("documentStyleName");
    }
    
    private void init() {
        // A value under the legacy key is moved to the new key only when the new key is not
        // already set. The legacy key is then always removed so that it is not saved again.
        String molbg = persistentProperties.getProperty("molbg"); // legacy configuration key
        String sketch2dmolbg = persistentProperties.getProperty("sketchMolbg2d");
        if (molbg != null && sketch2dmolbg == null) {
            persistentProperties.setProperty("sketchMolbg2d", molbg);
        }
        persistentProperties.remove("molbg");

        // A stored document style is reapplied on every construction.
        if (getDocumentStyleName() != null && !getDocumentStyleName().isEmpty()) {
            setUpByDocumentStyle(getDocumentStyleName());
        }
    }
    
    private void setUpByDocumentStyle(String styleName) {
        DocumentStyleRepository repo = new DocumentStyleRepository();
        if (repo.getAvailableStyleNames().contains(styleName)) {
            DocumentStyle style = repo.getDocumentStyle(styleName);
            // The current settings are wrapped as an unnamed style for comparison. The style's
            // values are written only when they differ from the current ones, which avoids
            // redundant change events.
            DocumentStyle myStyle = new DocumentStyle("", asProperties("all"));
            if (!style.containsSimilarSettings(myStyle)) {
                setProperty("atomFont", style.getProperty("atomFont"));
                setProperty("atomsize", style.getProperty("atomsize"));
                setProperty("bondLength", style.getProperty("bondLength"));
                setProperty("bondSpacing", style.getProperty("bondSpacing"));
                setProperty("wireThickness", style.getProperty("wireThickness"));
                setProperty("bondHashSpacing", style.getProperty("bondHashSpacing"));
                setProperty("boldBondWidth", style.getProperty("boldBondWidth"));
                setProperty("marginSize", style.getProperty("marginSize"));
            }
        } else { // if a not existent document style is set, it sets back the empty document style
            // An unknown style name resets the name to empty. The empty name stops
            // setDocumentStyleName from calling back into this method.
            setDocumentStyleName("");
        }
    }

    /**
     * Sets the property specified to the indicated value of the given object unless the default
     * property has an identical value. If it has, then the property is removed from the properties.
     *
     * @param props the Properties object to be modified
     * @param key the key of the property
     * @param value the new value of the property
     */
    private void setPropertyOn(final Properties props, final String key, final String value) {
        // A value equal to the default removes the override instead of storing it, so the saved
        // file holds only differences from the defaults. For example, if the default for a key is
        // "x", setting "x" deletes that key from props. A value equal to the current one changes
        // nothing. The value must be non-null. The default is checked even when props is the
        // transient list.
        String oldValue = props.getProperty(key);
        if (!value.equals(oldValue)) {
            if (!value.equals(defaultProperties.getProperty(key))) {
                props.setProperty(key, value);
            } else {
                props.remove(key);
            }
        }
    }

    private List<String> initRecentFileList(String propertyKey) {
        LinkedList<String> fileList = new LinkedList<String>();
        String s = getProperty(propertyKey);
        if (s != null) {
            String[] parts;
            // The stored form is "[a, b, c]", and the brackets are stripped before splitting. A
            // string of length 2 or less, such as "[]", gives no entries. For example, with "/" as
            // separator, "[/a/x/,y.mol, /b.mol]" splits only at the comma not preceded by "/". It
            // yields "/a/x,y.mol" after unescaping and "/b.mol" after trimming.
            if ((s.length() - 1) > 1) {
                // split at commas not preceded by the file separator (escaped commas stay)
                parts = s.substring(1, s.length() - 1).split("(?<!\\Q" + File.separator + "\\E)" + ",");
            } else {
                parts = new String[0];
            }
            // The list is cut to the current size setting on every read, so lowering the size
            // shortens the list without rewriting the property.
            for (int i = 0; i < parts.length && i < getRecentFileListSize(propertyKey); i++) {
                parts[i] = parts[i].replace(File.separator + ",", ",");
                fileList.add(parts[i].trim());
            }
        }
        return fileList;
    }

    /**
     * The literals 1 and 50 equal MIN_RECENT_FILE_LIST_SIZE and MAX_RECENT_FILE_LIST_SIZE. For
     * example, 0 becomes 1, 80 becomes 50, and 7 stays 7.
     */
    private int getValidRecentFileListSizeBasedOn(final int size) {
        if (size < 1) {
            return MIN_RECENT_FILE_LIST_SIZE;
        } else if (size > 50) {
            return MAX_RECENT_FILE_LIST_SIZE;
        } else {
            return size;
        }
    }
    
    /**
     * A "," in a file name is written into the settings file preceded by the file separator.
     */
    private String quoteFileNameForRecentFileList(String s) {
        // A comma in a path is escaped with the file separator, so initRecentFileList can tell it
        // apart from the list delimiter.
        return s.replace(",", File.separator + ",");
    }

    /**
     * A recent file list is written out as a String for storing in UserSettings.properties.
     */
    private String getRecentFileListAsString(final List<String> l) {
        // Entries are joined with ", " inside brackets, and an empty list gives "[]". This is the
        // exact form initRecentFileList parses back.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<String> i = l.iterator();
        boolean hasNext = i.hasNext();
        while (hasNext) {
            sb.append(quoteFileNameForRecentFileList(i.next()));
            hasNext = i.hasNext();
            if (hasNext) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    private File getWorkingDirFor(String propertyKey) {
        // A command-line environment or the startup-location mode always gives the process working
        // directory, whatever is stored.
        if (BasicEnvironment.checkCommandLine()
                || "saveStartupLocation".equals(getLoadSaveLocation())) {
            return new File(System.getProperty("user.dir"));
        }

        // In custom-location mode, every dialog shares the one directory set by setLoadWorkingDir.
        if ("saveCustomLocation".equals(getLoadSaveLocation())) {
            return getLoadWorkingDir();
        }

        // Otherwise the dialog's own stored directory is used. When none is stored, the
        // last-location mode starts from the user's home directory.
        File dir = null;
        String s = getProperty(propertyKey);
        if (s != null) {
            dir = new File(s);
        } else {
            // When system properties cannot be read, the SecurityException is absorbed and null is
            // returned.
            try {
                if ("saveLastLocation".equals(getLoadSaveLocation())) {
                    dir = new File(System.getProperty("user.home"));
                } else if ("saveStartupLocation".equals(getLoadSaveLocation())) {
                    dir = new File(System.getProperty("user.dir"));
                }
            } catch (SecurityException e) {
                // system properties are not accessible, no directory is returned
            }
        }
        return dir;
    }

    /**
     * Load the Setting panel where the PageFormat properties are stored from the UserSettings.
     * The specification of the panel may comprise not only a real name of
     * an existing panel, but also an artificial name.
     */
    private PageFormat loadPageSettings(final String panelType) {
        PageFormat pageFormatSketch;

        // The presence of the paper width is taken to mean that all seven page keys are stored.
        // Any of the others missing makes the parse throw. Without the width a fresh default
        // PageFormat is returned.
        if ((getProperty(panelType + ".print2device.pageFormat.paperWidth")) != null) {
            // read the page setting
            Paper paper = new Paper();

            double width = getDoubleProperty(panelType+ ".print2device.pageFormat.paperWidth");
            double height = getDoubleProperty(panelType+ ".print2device.pageFormat.paperHeight");
            double imageableX = getDoubleProperty(panelType+ ".print2device.pageFormat.imageableX");
            double imageableY = getDoubleProperty(panelType+ ".print2device.pageFormat.imageableY");
            double imageableWidth = getDoubleProperty(panelType
                    + ".print2device.pageFormat.imageableWidth");
            double imageableHeight = getDoubleProperty(panelType
                    + ".print2device.pageFormat.imageableHeight");
            paper.setSize(width, height);
            paper.setImageableArea(imageableX, imageableY, imageableWidth,
                    imageableHeight);

            int orientation = Integer
                    .parseInt(getProperty(panelType + ".print2device.pageFormat.orientation"));

            pageFormatSketch = new PageFormat();
            pageFormatSketch.setOrientation(orientation);
            pageFormatSketch.setPaper(paper);
        } else {
            pageFormatSketch = new PageFormat();
        }

        return pageFormatSketch;
    }

    /**
     * Save the pageFormat properties in the UserSettings.
     * The specification of the panel may comprise not only a real name of
     * an existing panel, but also an artificial name.
     */
    private void savePageSettings(final String panelType, final PageFormat pageFormat) {
        if (pageFormat != null) {
             // The key names must match those read in loadPageSettings. Orientation is stored as
             // an int and the paper values as doubles. A null pageFormat stores nothing.
             setProperty(panelType + ".print2device.pageFormat.orientation", pageFormat
                     .getOrientation());

            Paper paper = pageFormat.getPaper();
                setProperty(panelType + ".print2device.pageFormat.paperWidth", paper.getWidth());
                setProperty(panelType + ".print2device.pageFormat.paperHeight",
                        paper.getHeight());
                setProperty(panelType + ".print2device.pageFormat.imageableX",
                        paper.getImageableX());
                setProperty(panelType + ".print2device.pageFormat.imageableY",
                        paper.getImageableY());
                setProperty(panelType + ".print2device.pageFormat.imageableWidth",
                        paper.getImageableWidth());
                setProperty(panelType + ".print2device.pageFormat.imageableHeight",
                        paper.getImageableHeight());
        }
    }

    /**
     * Returns a value that tells whether the bonds belonging to amino acids should be colored.
     */
    public boolean isAminoAcidBondColoringEnabled() {
        return getBoolProperty("aminoAcidBondColoringEnabled");
    }

    /**
     * Sets a value that tells whether the bonds belonging to amino acids should be colored.
     */
    public void setAminoAcidBondColoringEnabled(boolean b){
        setProperty("aminoAcidBondColoringEnabled", b);
    }

    /**
     * Returns the advanced save settings property as a boolean.
     * The value indicates whether the CDXFormat of an saved or exported object should not be
     * exported as compact cdx or cdxml but with all properties.
     * @return advanced save settings enabled or disabled
     */
    public boolean isAdvancedSave() {
        return getBoolProperty("useAdvancedSave");
    }

    /**
     * Sets the advanced save property of the CDXFormat saving method. If the
     * advanced save is enabled, the CDXFormat will separate the molecules in
     * the sketcher from each other not just the ones with positive coordinates.
     * Use this if you are not using any other program to work with the cdx or
     * cdxml file. If you are using other programs too, you might want to disable 
     * this advanced feature in order to make the cdx or cdxml file readable by
     * those programs too.
     * @param advanced value indicating whether the advanced method should be
     * enabled
     */
    public void setAdvancedSave(boolean advanced) {
        setProperty("useAdvancedSave", advanced);
    }

    public boolean isStartupSelectorShown() {
        return getBoolProperty("sketchStartupShown");
    }

    /**
     * Sets whether the startup selector window of MarvinSketch should be shown
     * at the startup or not.
     * @param shown indicates whether the startup selector window is shown or
     * not.
     */
    public void setStartupSelectorShown(boolean shown) {
        setProperty("sketchStartupShown", shown);
    }

    /**
     * Returns whether by loading a query molecule in the sketcher,
     * zoom to scaffold option is set or not. If this property is set to true, 
     * and by loading an mrv which includes query features, the zoom factor will 
     * be calculated so as to zoom to scaffold. The big hydrogens and the query 
     * features will be off the panel.
     * @return boolean as a property (true/false)
     */
    public boolean isZoomToScaffoldOnLoad() {
        return getBoolProperty("zoomToScaffoldOnLoad");
    }

    /**
     * Sets whether by loading a query molecule in the sketcher,
     * zoom to scaffold option is set or not. If this property is set to true, 
     * and by loading an mrv which includes query features, the zoom factor will 
     * be calculated so as to zoom to scaffold. The big hydrogens and the query 
     * features will be off the panel.
     * @param zoomToScaffoldOnLoad indicates whether the zoom factor is set to
     * zoom to scaffold option
     */
    public void setZoomToScaffoldOnLoad(boolean zoomToScaffoldOnLoad) {
        setProperty("zoomToScaffoldOnLoad", zoomToScaffoldOnLoad);
    }

    /**
     * Indicates whether the Marvin Panel should be shown or not.
     * @return true if the Marvin Panel should be shown, false if not
     */
    public boolean isMPVisible() {
        return getBoolProperty("mpVisible");
    }

    /**
     * Sets whether the Marvin Panel should be shown by application start.
     * @param b true if the Marvin Panel should be shown
     */
    public void setMPVisible(boolean b) {
        setProperty("mpVisible", b);
    }

    public Dimension getLastSketchFrameSize() {
        return new Dimension(
                getIntProperty("sketchLastWidth"), 
                getIntProperty("sketchLastHeight"));
    }

    
    public void setLastSketchFrameSize(final Dimension d) {
        // Sizes are truncated to int, and each dimension fires its own change event.
        setProperty("sketchLastWidth", (int) d.getWidth());
        setProperty("sketchLastHeight", (int) d.getHeight());
        
    }

    public String getAnalysisBoxTerms() {
        return getProperty("analysisBoxTerms");
    }

    public void setAnalysisBoxTerms(String terms) {
        setProperty("analysisBoxTerms", terms);
    }
    
    /**
     * Returns whether the warning message should be shown or not concerning a
     * feature of MPanel, the analysis box.
     *
     * @return true if the warning message should be shown
     */
    public boolean needsAnalysisBoxWarning() {
        // Only the presence of the key counts, so any stored value, even "false", suppresses the
        // warning.
        return (getProperty("noAnalysisBoxWarning") == null);
    }

    /**
     * This method is used to set the last status of whether the special warning
     * (about MPanel.analysis) message should be shown or not.
     */
    public void setAnalysisBoxWarning() {
        setProperty("noAnalysisBoxWarning", "true");
    }
    
    public void setAllowExperimentalFeatures(boolean b){
        setProperty("experimental", b);
    }
    
    
    /**
     * Indicates, that the new features in an experimental period will be available or not.
     * @return	The new features are allowed or not
     */
    public boolean isExperimentalFeaturesAreAllowed(){
        return getBoolProperty("experimental");
    }

    public void setSaveBOM(boolean b) {
        setProperty("saveBOM", b);
    }

    /**
     * @return <code>true</code> if the BOM is saved otherwise <code>false</code>
     */
    public boolean isSaveBOM() {
        return getBoolProperty("saveBOM");
    }

    public Dimension getLastViewFrameSize(){
        return new Dimension(getIntProperty("viewLastWidth"), getIntProperty("viewLastHeight"));
    }
    
    public void setLastViewFrameSize(final Dimension d){
        setProperty("viewLastWidth", (int)d.getWidth());
        setProperty("viewLastHeight", (int)d.getHeight());
    }
    
    /**
     * Returns whether the grid is visible in the sketcher.
     */
    public boolean isGridVisible() {
        return getBoolProperty("sketchGridVisible");
    }

    /**
     * Sets whether the grid should be visible or not. This method also fires a
     * property change event.
     */
    public void setGridVisible(boolean gridVisible) {
        setProperty("sketchGridVisible", gridVisible);
    }
    
    public Consent getDataCollectionConsent(){
        return getConsent(getProperty("dataCollectionConsent"));
    }
    
    private void ensureHasUUID() {
        if (getProperty("uuid") == null) {
            // The id is stored as persistent so that the same id is reused after the settings are
            // saved and loaded again.
            setProperty("uuid", UUID.randomUUID().toString(), true);
        }
    }
    
    public String getOrCreateUUID(){
        ensureHasUUID();
        return getProperty("uuid");
    }
    
    public void setDataCollectionConsent(Consent consent){
        // The enum name is stored in lower case. getConsent matches it ignoring case, and an
        // unknown or missing value reads as Consent.NONE.
        setProperty("dataCollectionConsent", consent.toString().toLowerCase());
    }
    
    public LastLicense getLastLicense(){
        return getLastLicense(getProperty("lastLicense"));
    }
    
    public void setLastLicense(LastLicense lastLicense){
        // The value is stored in lower case. getLastLicense matches it ignoring case, and an
        // unknown or missing value reads as LastLicense.UNKNOWN.
        setProperty("lastLicense", lastLicense.toString().toLowerCase());
    }
    
    public String getDataCollectionServer(){
        return getProperty("dataCollectionServer");
    }
    
    private Consent getConsent(String stringValue){
        for (Consent consent : Consent.values()) {
            if(consent.toString().equalsIgnoreCase(stringValue)){
                return consent;
            }
        }
        return Consent.NONE;
    }

    private LastLicense getLastLicense(String stringValue){
        for (LastLicense license : LastLicense.values()) {
            if(license.toString().equalsIgnoreCase(stringValue)){
                return license;
            }
        }
        return LastLicense.UNKNOWN;
    }
}
