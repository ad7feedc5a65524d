package beldetia.marvin.modules.datatransfer;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.util.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * A singleton class for storing and accessing the configured Transferables.
 */
public final class Transferables {
    /**
     * The static initializer below runs after this field is assigned, so registerNativeNames sees
     * a fully constructed instance.
     */
    private static final Transferables instance = new Transferables();

    private List<TransferableDescriptor> transferableData;
    private String OLEId;
    private String  OLECoveredFormats;
    /**
     * Fixed from the environment at construction; removeOLESupport can only turn it off, never
     * back on.
     */
    private boolean oleSupported = Environment.isOLESupported();
    private String defaultId;
    private List<String> separator;
    private Properties props;

    static {
        instance.registerNativeNames();
    }

    /**
     * Creates an instance using the configured data transfer properties.
     */
    private Transferables() {
        Properties defaultProps = new Properties();
        /* The default properties are loaded from the application jar */
        try {
            defaultProps.load(getClass().getResourceAsStream(
                    "Transferables.properties"));
            // Properties from the installation file override the bundled defaults key by key; keys
            // missing there fall back to Transferables.properties.
            props = new Properties(defaultProps);
            InputStream is = getClass().getResourceAsStream(
                    "/beldetia/marvin/datatransfer.properties");
            if (is != null) { // if the installation provides a
                // datatransfer.properties, use it
                props.load(is);
            }
            // Must run before removeOLESupport, which looks up and re-adds descriptors built here.
            configure(props);

            defaultId = props.getProperty("default.name");
            OLEId = props.getProperty("ole.name");
            OLECoveredFormats = props.getProperty("ole.coveredformats");

            // Either switch being off clears OLE support, so covered formats get their default
            // flags recomputed without the OLE exclusion.
            if (!Boolean.parseBoolean(props.getProperty("ole.enabled"))
                    || !isOLESupported()) {
                removeOLESupport();
            }

            separator = new ArrayList<String>();
            // Each separator entry is a key prefix, and the list stores the resolved display names
            // compared in getCopyAsTransferableNames.
            for (String s : props.getProperty("separator").split(",")) {
                separator.add(props.getProperty(s + ".name"));
            }

        } catch (IOException e) {
            System.err
                    .println("Marvin ERROR: Copy module could not be initialized.");
        }
    }

    /**
     * Gives back the instance.
     * 
     * @return the single instance
     */
    public static Transferables getInstance() {
        return instance;
    }

    /**
     * Returns null for a null descriptor or any reflection failure, so callers skip unloadable
     * implementations without an exception; the class needs a no-arg constructor.
     */
    private MTransferable createTransferable(TransferableDescriptor d) {
        if (d == null)
            return null;
        try {
            Class<?> cl = Class.forName(d.getRepresentationClass());
            return (MTransferable) cl.getDeclaredConstructor()
                    .newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                | InvocationTargetException | NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * A fresh instance is built for each descriptor only to register its native names; the
     * instances are discarded.
     */
    private synchronized void registerNativeNames() {
        for (TransferableDescriptor d : transferableData) {
            MTransferable t = createTransferable(d);
            if (t != null) {
                t.registerNativeNames();
            }
        }
    }

    /**
     * Removes the descriptor with the given name and gives it back.
     * 
     * @param name
     *            the transferable descriptor ID
     * @return the removed descriptor or null
     */
    public TransferableDescriptor removeTransferableDescriptor(String name) {
        // Returns right after removing, so the for-each iterator is never advanced past a
        // structural change.
        for (TransferableDescriptor d : transferableData) {
            if (d.getName().equals(name)) {
                transferableData.remove(d);
                return d;
            }
        }
        return null;
    }

    /**
     * Adds a new TransferableDescriptor to the already existing ones.
     * 
     * @param data
     *            the new TransferableDescriptor
     */
    public void addTransferableDescriptor(TransferableDescriptor data) {
        if (data != null) {
            synchronized (transferableData) {
                transferableData.add(data);
                // Re-sorted on every add so the list keeps the descriptors' natural order after
                // insertion.
                Collections.sort(transferableData);
            }
        }
    }

    /**
     * Gives back the Transferables that can be selected as the default one.
     * 
     * @return a list of Transferables
     */
    public List<MTransferable> getDefaultTransferables() {
        ArrayList<MTransferable> list = new ArrayList<MTransferable>();
        List<TransferableDescriptor> td = null;
        synchronized (transferableData) {
            // Copied under the lock so sorting and reflective creation run without holding it.
            td = new ArrayList<TransferableDescriptor>(transferableData);
        }
        Collections.sort(td);

        for (TransferableDescriptor d : td) {
            if (d.isDefaultTransferable()) {
                MTransferable t = createTransferable(d);
                if (t != null) {
                    t.registerNativeNames();
                    list.add(t);
                }
            }
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Gives back the Transferables that can be selected as the default drag
     * drop transferable.
     * 
     * @return a list of Transferables
     */
    public List<MTransferable> getDndTransferables() {
        ArrayList<MTransferable> list = new ArrayList<MTransferable>();
        List<TransferableDescriptor> td = null;
        synchronized (transferableData) {
            td = new ArrayList<TransferableDescriptor>(transferableData);
        }
        Collections.sort(td);

        for (TransferableDescriptor d : td) {
            if (d.isDndTransferable()) {
                MTransferable t = createTransferable(d);
                if (t != null) {
                    t.registerNativeNames();
                    list.add(t);
                }
            }
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Gives back the Transferables supporting import .
     * 
     * @return a list of Transferables
     */
    public List<MTransferable> getInputTransferables() {
        ArrayList<MTransferable> list = new ArrayList<MTransferable>();
        List<TransferableDescriptor> td = null;
        synchronized (transferableData) {
            td = new ArrayList<TransferableDescriptor>(transferableData);
        }
        // Ordered by paste priority rather than the natural order, and only implementations
        // reporting input availability are kept.
        td.sort(new InputTransferableComparator());
        for (TransferableDescriptor d : td) {

            MTransferable t = createTransferable(d);
            if (t != null && t.isInputAvailable()) {
                t.registerNativeNames();
                list.add(t);
            }

        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Gives a list of Strings that correspond to the Transferables usable for
     * display in the copy as dialog.
     * 
     * @return a list of Strings
     */
    public List<String> getCopyAsTransferableNames() {
        ArrayList<String> names = new ArrayList<String>();

        // The OLE entry, when present, is always listed first, ahead of the sorted descriptors.
        if (OLEId != null && oleSupported) {
            names.add(OLEId);
        }

        List<TransferableDescriptor> td = null;
        synchronized (transferableData) {
            td = new ArrayList<TransferableDescriptor>(transferableData);
        }
        Collections.sort(td);

        for (TransferableDescriptor d : td) {
            if (d.isCopyAsTransferable()) {
                names.add(d.getName());

                // A separator line follows each descriptor whose name appears in the configured
                // separator list.
                if (separator.contains(d.getName()))
                    names.add("   ---------");
            }
        }
        return Collections.unmodifiableList(names);
    }

    /**
     * Gives back the Transferable having the given name.
     * 
     * @param nameStr
     *            the name
     * 
     * @return a Transferable or null
     */
    public MTransferable getTransferable(String nameStr) {
        // A null name selects the configured default; the marker "___dnd" is mapped to the
        // configured drag-and-drop name.
        String name = nameStr == null ? defaultId : nameStr;
        if (name.equals("___dnd")) {
            name = props.getProperty("dnd.name");
        }
        TransferableDescriptor d = null;
        int i = 0;
        synchronized (transferableData) {
            // Stops at the first match, so with duplicate names the earliest in list order wins.
            while (d == null && i < transferableData.size()) {
                TransferableDescriptor temp = transferableData.get(i);
                if (temp != null && temp.getName().equals(name)) {
                    d = temp;

                }
                i++;
            }
        }
        // Every call returns a new instance with its native names registered, or null if no
        // descriptor matched or creation failed.
        MTransferable t = createTransferable(d);
        if (t != null) {
            t.registerNativeNames();
        }
        return t;
    }

    /**
     * Gives back the Transferable that supports string based transferring
     * 
     * @return a MTransferable or null
     */
    public MTransferable getStringTransferable() {
        return getTransferable(props.getProperty("string.name"));
    }

    /**
     * Gives back the ID of MRV type
     * 
     * @return the Id as String
     */
    public String getMRVTransferableName() {
        return props.getProperty("mrv.name");
    }

    /**
     * Gives back the Id of PDF type
     * 
     * @return the Id as String
     */
    public String getPDFTransferableName() {
        return props.getProperty("pdf.name");
    }

    /**
     * Gives back the Id of OLE type
     * 
     * @return the Id as String, or null if not available
     */
    public String getOLEId() {
        return OLEId;
    }

    /**
     * 
     * @return <code>true</code> if OLE is supported
     * @see Environment#isOLESupported()
     */
    public boolean isOLESupported() {
        return oleSupported;
    }

    /**
     * Remove OLE support
     */
    public void removeOLESupport() {
        oleSupported = false;
        MarvinOLETransfer.removeOLEReference();

        /*
         * Re-add the OLE covered formats with their default flags recomputed
         */
        for (String s : OLECoveredFormats.split(",")) {
            // A covered format that is not registered gives a null d and is skipped.
            TransferableDescriptor d = removeTransferableDescriptor(props
                    .getProperty(s + ".name"));
            if (d == null) {
                continue;
            }
            // The OLE exclusion applied in configure is dropped, so with OLE gone these formats
            // can again become default and drag-and-drop choices.
            boolean def = Boolean.parseBoolean(props
                    .getProperty(s + ".use.default"))
                    && runtimeValOf(props.getProperty(s + ".use.default.depends"));

            addTransferableDescriptor(new TransferableDescriptor(d.getName(),d
                    .getRepresentationClass(),
                    d.getPriority(),d.getInputPriority(), def, d.isCopyAsTransferable(), def));
        }

    }

    /**
     * Rebuilds the descriptor list from scratch; descriptors missing a name or implementation
     * class are skipped.
     */
    private void configure(Properties properties) {
        transferableData = new ArrayList<TransferableDescriptor>();
        String keys = properties.getProperty("implementation.keys");
        for (String s : keys.split(",")) {

            // if disabled, do not use this implementation
            if (!Boolean.parseBoolean(props.getProperty(s + ".disabled"))) {
                String name = properties.getProperty(s + ".name");
                String repClass = properties.getProperty(s
                        + ".implementation");
                // Integer.valueOf throws NumberFormatException on a missing or non-numeric
                // priority, which the constructor does not catch.
                Integer prior = Integer.valueOf(properties.getProperty(s
                        + ".priority.copy"));
                Integer iprior = Integer.valueOf(properties.getProperty(s + ".priority.paste"));

                // check if the implementation is available on OS
                boolean isdef = Boolean.parseBoolean(properties.getProperty(s+ ".use.default"))
                                && runtimeValOf(properties.getProperty(s+ ".use.default.depends"))
                                && (properties.getProperty("ole.coveredformats") == null || !properties
                                        .getProperty("ole.coveredformats")
                                        .contains(s));
                boolean iscopyas = Boolean.parseBoolean(properties.getProperty(s + ".use.dialog"))
                        && runtimeValOf(properties.getProperty(s + ".use.dialog.depends"));
                boolean isdnd = Boolean.parseBoolean(properties.getProperty(s+ ".use.default"))  &&
                        runtimeValOf(properties.getProperty(s+ ".use.default.depends"));

                if (name != null && repClass != null) {
                    transferableData.add(new TransferableDescriptor(name, repClass, prior, iprior,
                            isdef, iscopyas, isdnd));
                }
            }

        }
    }

    /**
     * Tokens are matched as substrings and combined with AND; any "false" forces false, and no
     * dependency means true.
     */
    private boolean runtimeValOf(String dependency) {
        if (dependency == null) {
            return true;
        }
        boolean ret = true;
        if (dependency.contains("olesupported")) {
            // Also depends on the ole.enabled property, so an OLE-based dependency fails when OLE
            // is switched off in configuration.
            ret = ret && Environment.isOLESupported()
                    && Boolean.parseBoolean(props.getProperty("ole.enabled"));
        }
        if (dependency.contains("windows")) {
            ret = ret && BasicEnvironment.isWindows();
        }
        if(dependency.contains("macos")){
            ret = ret && BasicEnvironment.isMacOs();
        }
        if (dependency.contains("false")) {
            ret = false;
        }

        return ret;
    }

    private static class InputTransferableComparator implements Comparator<TransferableDescriptor>{
        @Override
        public int compare(TransferableDescriptor o1, TransferableDescriptor o2) {
            // Compares boxed priorities; a null input priority throws NullPointerException.
            return o1.getInputPriority().compareTo(o2.getInputPriority());
        }
    }

}
