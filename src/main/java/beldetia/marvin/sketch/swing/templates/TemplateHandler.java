/*
 * Keeps the sketch panel's template library settings in a Properties object. The object starts
 * from built-in defaults, is overlaid with a user dotfile, and is written back after most changes.
 * init builds the presentation model, registers every set named by a '.name' key with the shared
 * TemplateLibrary, applies the stored settings and attaches the template toolbar. Most later
 * setters update the library or the model together with the properties, then save. Toolbar
 * contents are recomputed on a background thread, and the sets chosen for 2D cleaning are turned
 * lazily into a cached molecule array sorted largest first.
 */
package beldetia.marvin.sketch.swing.templates;

import beldetia.common.util.DotfileUtil;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.marvin.paint.internal.util.MStringTokenizer;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.TemplateDialogFactory;
import beldetia.marvin.sketch.swing.modules.TemplateDialogFactoryImpl;
import beldetia.marvin.sketch.swing.modules.TemplateLibraryManagerDialogImpl;
import beldetia.marvin.sketch.templates.Template;
import beldetia.marvin.sketch.templates.TemplateLibrary;
import beldetia.marvin.sketch.templates.TemplateSet;
import beldetia.marvin.sketch.templates.TemplateSetLocation;
import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

/**
 * This code will be responsible for handling the templates of the MarvinSketch.
 */
public class TemplateHandler {

    /**
     * Behaviour codes stored under the 'behavior' and '<set>.behaviour' keys and handed to
     * template sets; setTemplateSetBehaviour accepts only these three values.
     */
    public static final int AS_DEFINED = 0;
    public static final int PERFORM_2D_CLEAN = 1;
    public static final int PERFORM_3D_CLEAN = 2;

    /**
     * Slot of the My Templates group. The scan in setProperties() covers slots 0 to 127, so the
     * parameter for this slot is read only by initTemplatePresentationModel and
     * setProperties(Properties).
     */
    public static final int MYTEMPLATES_GROUP_INDEX = 128;

    public static final String MYTEMPLATES_KEY = "tmpls" + MYTEMPLATES_GROUP_INDEX;

    /**
     * Prefix that may lead a My Templates value; it is cut off before the rest is handed to the
     * library.
     */
    public static final String DEFAULT_MY_TEMPLATES_VALUE = "*My Templates*";
    /**
     * Static, so a handler that turns this off through the 'isMyTemplatesEnabled' parameter
     * disables the My Templates methods of every instance.
     */
    public static boolean myTemplatesEnabled = true;

    /**
     * Static switch set by setVmnMode; it decides which homology group molecules
     * getMoleculesWithAbbreviations appends after the My Templates entries.
     */
    private static boolean vmnMode = false;

    /**
     * Null until init runs; getTemplatePresentationModel treats null as the cue to call init.
     */
    private TemplatePresentationModel templatePresentationModel = null;
    private final SketchPanel sketchPanel;
    private TemplateToolBar templateToolBar;
    private TemplateLibraryManagerDialogImpl templateLibraryManager;
    /**
     * Null until init, and init does nothing once this is set. Per-set keys take the form
     * '<set>.name', '.location', '.dictionary', '.toolbar', '.index', '.clean2D' and '.behaviour'.
     * Global keys are 'labelSize', 'behavior', 'maxTemplateCount' and 'maxToolbarTemplateCount'.
     */
    private Properties templateProperties;
    /**
     * Set by the first toolbar parameter, so that the toolbar flag of every set is cleared exactly
     * once before parameters put sets back on the toolbar.
     */
    private boolean manualToolbarSetting = false;
    private boolean toolBarCustomizationEnabled = true;
    private int defaultTemplateBehavior = TemplateHandler.AS_DEFINED; // 'as defined' by default
    /**
     * Used until a stored 'labelSize' value is loaded by initTemplateSettings.
     */
    private int templateLabelSize = 100;

    // The clean tool uses 2D templates automatically to build an initial
    // structure for a molecule. These templates are selected on the
    // Template Library Manager.
    private final ArrayList<TemplateSet> clean2DTemplates = new ArrayList<>();
    // A set of templates is created from the previous selection. This is the
    // set used by the clean tool to build structures.
    private Molecule[] clean2DMolecules = null;
    /**
     * Dirty flag for clean2DMolecules. It starts true, so the first getClean2DTemplates call
     * builds the array.
     */
    private boolean clean2DUpdateNeeded = true;
    /**
     * The same selection object is handed to every newly created manager dialog, so it outlives
     * closing and reopening the dialog.
     */
    private final TemplateSelection lastSelection = new TemplateSelection();


    public TemplateHandler(final SketchPanel sketchPanel) {
        super();
        this.sketchPanel = sketchPanel;
    }

    /**
     * Runs only while templateProperties is null, so repeated calls do nothing. The order matters:
     * the model must exist before initTemplateSets loads the properties, and initTemplateSettings
     * reads those properties. A 'template.2d' parameter wins over 'template.3d', and either
     * overrides a stored 'behavior' value.
     */
    public void init() {
        if (templateProperties == null) {
            templatePresentationModel = new TemplatePresentationModel(sketchPanel);
            initTemplateSets(true);
            initTemplateSettings();
            initTemplatePresentationModel();

            if (sketchPanel.getParameter("template.2d") != null) {
                defaultTemplateBehavior = TemplateHandler.PERFORM_2D_CLEAN;
            } else if (sketchPanel.getParameter("template.3d") != null) {
                defaultTemplateBehavior = TemplateHandler.PERFORM_3D_CLEAN;
            }
        }
    }

    /**
     * Switches the TemplateHandler into the VMN mode, when only homology groups are provided.
     * @param vmnMode if <code>true</code> the VMN mode is set
     */
    public static void setVmnMode(boolean vmnMode) {
        TemplateHandler.vmnMode = vmnMode;
    }

    public int getDefaultTemplateBehavior() {
        return defaultTemplateBehavior;
    }

    /**
     * Persists the new default and pushes it to every set now in the library, overwriting the
     * behaviour those set objects held. The per-set '.behaviour' keys in the properties stay as
     * they were.
     */
    public void setDefaultTemplateBehavior(final int defaultTemplateBehavior) {
        this.defaultTemplateBehavior = defaultTemplateBehavior;
        // Needs init to have run, since templateProperties is created there.
        templateProperties.setProperty("behavior", Integer.toString(defaultTemplateBehavior));
        saveTemplateSettings();
        for (TemplateSet templateSet : TemplateLibrary.getInstance().getTemplateSets()) {
            templateSet.setBehaviour(defaultTemplateBehavior);
        }
    }

    public int getTemplateLabelSize() {
        return templateLabelSize;
    }

    /**
     * The value is also forwarded to the manager dialog field. That field is filled only while the
     * dialog is open through setTemplateLibraryManagerVisible(true).
     */
    public void setTemplateLabelSize(final int templateLabelSize) {
        this.templateLabelSize = templateLabelSize;
        templateLibraryManager.setTemplateLabelSize(templateLabelSize);
        templateProperties.setProperty("labelSize", templateLabelSize + "");
        saveTemplateSettings();
    }

    /**
     * Stored as text under 'maxTemplateCount' and read back by initTemplateSettings on the next
     * init.
     */
    public void setMaxTemplateCount(final int maxTemplateCount) {
        templatePresentationModel.setMaxTemplateCount(maxTemplateCount);
        templateProperties.setProperty("maxTemplateCount", maxTemplateCount + "");
        saveTemplateSettings();
    }

    public void setMaxToolBarActionCount(final int maxToolBarActionCount) {
        templatePresentationModel.setMaxToolBarActionCount(maxToolBarActionCount);
        templateProperties.setProperty("maxToolbarTemplateCount", maxToolBarActionCount + "");
        saveTemplateSettings();
    }

    /**
     * Position of the set's top-level location in the library order.
     */
    private int getIndex(final TemplateSet templateSet) {
        return TemplateLibrary.getInstance().getTemplateSetLocationIndex(templateSet);
    }

    /**
     * Swaps the set with its upper neighbour; for example, a set at index 3 trades places with
     * index 2. After replaceTemplateSets, the indexes both locations then report are written under
     * '<name>.index', so the order survives a restart. Returns false for the first set and for a
     * nested set whose location belongs to a parent.
     */
    public boolean moveTemplateSetUp(final TemplateSet set) {
        final TemplateLibrary library = TemplateLibrary.getInstance();
        final int i = getIndex(set);
        final TemplateSetLocation tloc1 = library.getTemplateSetLocation(set);
        // Only top-level template sets can be moved.
        if (i > 0 && tloc1.getName().equals(set.getName())) {
            final TemplateSetLocation tloc2 = library.getTemplateSetLocation(i - 1);
            library.replaceTemplateSets(i, i - 1);
            templateProperties.setProperty(tloc1.getName() + ".index", tloc1.getIndex() + "");
            templateProperties.setProperty(tloc2.getName() + ".index", tloc2.getIndex() + "");
            saveTemplateSettings();
            setToolbarTemplateActions();
            return true;
        }
        return false;
    }

    /**
     * Mirror of moveTemplateSetUp. It fails for the last set; otherwise it swaps index i with i +
     * 1, persists both indexes and rebuilds the toolbar actions.
     */
    public boolean moveTemplateSetDown(final TemplateSet set) {
        final TemplateLibrary library = TemplateLibrary.getInstance();
        final int i = getIndex(set);
        final TemplateSetLocation tloc1 = library.getTemplateSetLocation(set);
        // Only top-level template sets can be moved.
        if (i != library.getTemplateSetCount() - 1 && tloc1.getName().equals(set.getName())) {
            final TemplateSetLocation tloc2 = library.getTemplateSetLocation(i + 1);
            library.replaceTemplateSets(i, i + 1);
            templateProperties.setProperty(tloc1.getName() + ".index", tloc1.getIndex() + "");
            templateProperties.setProperty(tloc2.getName() + ".index", tloc2.getIndex() + "");
            saveTemplateSettings();
            setToolbarTemplateActions();
            return true;
        }
        return false;
    }

    /**
     * Only the stored property changes, and the TemplateSet object is not touched.
     * initTemplateSets reads the value back when it registers the sets again.
     */
    public void setTemplateSetBehaviour(final String setName, final int behaviour) {
		if (behaviour != TemplateHandler.AS_DEFINED && behaviour != TemplateHandler.PERFORM_2D_CLEAN && behaviour != TemplateHandler.PERFORM_3D_CLEAN) {
			return;
		}
        templateProperties.setProperty(setName + ".behaviour", Integer.toString(behaviour));
        saveTemplateSettings();
    }

    /**
     * Returns the set of 2D templates that are used for building the
     * initial molecule structure when the Clean tool is applied on
     * a molecule.
     *
     * @return an array of molecules representing the 2D templates
     */
    public Molecule[] getClean2DTemplates() {
		// On rebuild, each selected set is asked for its templates with the model's maximum
		// template count. The combined list is sorted by descending atom count, and only the
		// molecules are kept. For example, templates of 12, 6 and 9 atoms give molecules ordered
		// 12, 9, 6.
		if (clean2DUpdateNeeded) {
			final ArrayList<Template> templates = new ArrayList<>();
			for (final TemplateSet set : clean2DTemplates) {
				templates.addAll(set.getTemplates(templatePresentationModel.getMaxTemplateCount()));
			}
			Collections.sort(templates, new Clean2DTemplateComparator());
			clean2DMolecules = new Molecule[templates.size()];
			int i = 0;
			for (final Template t : templates) {
				clean2DMolecules[i++] = t.getMolecule();
			}
			clean2DUpdateNeeded = false;
		}
		// A clone is returned, so a caller that replaces elements does not alter the cache; the
		// molecule objects themselves are shared.
		return clean2DMolecules.clone();
    }

    /**
     * Copies stored settings into the fields and the model. Each key is optional, and a missing
     * key keeps the current value. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException out of init.
     */
    private void initTemplateSettings() {
        if (templateProperties.containsKey("labelSize")) {
            templateLabelSize = Integer.parseInt(templateProperties.get("labelSize").toString());
        }
        if (templateProperties.containsKey("behavior")) {
            defaultTemplateBehavior = Integer.parseInt(templateProperties.get("behavior").toString());
        }
        if (templateProperties.containsKey("maxTemplateCount")) {
            templatePresentationModel.setMaxTemplateCount(Integer.parseInt(templateProperties.get("maxTemplateCount").toString()));
        }
        if (templateProperties.containsKey("maxToolbarTemplateCount")) {
            templatePresentationModel.setMaxToolBarActionCount(Integer.parseInt(templateProperties.get("maxToolbarTemplateCount").toString()));
        }
    }

    /**
     * Creates templateProperties with the built-in defaults as its fallback layer, optionally
     * overlays the user's dotfile, and registers one custom template set for each '<key>.name'
     * entry. The sibling '.location', '.index', '.dictionary' and '.behaviour' entries are found
     * through the key prefix, while the set's name is the '.name' value itself. Library changes
     * happen while holding the library's monitor.
     */
    private void initTemplateSets(final boolean userPropertiesAllowed) {
        templateProperties = new Properties(getDefaultTemplateSets());
        if (userPropertiesAllowed) {
            try {
                // If the dotfile cannot be read, the IOException is swallowed and the defaults
                // stand.
                final InputStream is = DotfileUtil.open("marvin.templates.properties");
                templateProperties.load(is);
            } catch (final IOException ioe) {
                // Default properties will be used.
            }
        }
        // Copied, since the set returned by stringPropertyNames() cannot be modified.
        final Set<String> keys = new HashSet<>(templateProperties.stringPropertyNames());
        // Disabling My Templates drops its '.name' key from this copy only. The set is then not
        // registered, but its entries stay in templateProperties and are still saved.
        final String s = sketchPanel.getParameter("isMyTemplatesEnabled");
        if ("false".equals(s)) {
            keys.remove("My Templates.name");
            myTemplatesEnabled = false;
        }

        final Iterator<String> i = keys.iterator();
        synchronized (TemplateLibrary.getInstance()) {
            while (i.hasNext()) {
                String key = i.next();
                if (key.endsWith(".name")) {
                    String name = templateProperties.getProperty(key);
                    // Strips the suffix; for example, 'Rings.name' becomes the prefix 'Rings',
                    // which is used to find the sibling keys.
                    key = key.substring(0, key.length() - ".name".length());
                    String path = templateProperties.getProperty(key + ".location");
                    if (path == null) {
                        path = "";
                    }
                    final String index = templateProperties.getProperty(key + ".index");
                    String dictionary = templateProperties.getProperty(key + ".dictionary");
                    if (dictionary == null) {
                        dictionary = "";
                    }
                    // A set given by a dictionary has no location.
                    if (!dictionary.isEmpty() && !path.isEmpty()) {
                        // Clearing the stored location as well means the next save persists the
                        // dictionary-only form.
                        templateProperties.setProperty(key + ".location", "");
                        path = "";
                    }
                    // A missing or non-numeric '.behaviour' entry falls back to AS_DEFINED,
                    // because parseInt throws NumberFormatException for both null and bad text.
                    int behaviour = TemplateHandler.AS_DEFINED;
                    try {
                        behaviour = Integer.parseInt(templateProperties.getProperty(key + ".behaviour"));
                    } catch (final NumberFormatException nfe) {
                        // Template behaviour has not been set.
                    }
                    // -1 is passed when no index is stored; a non-numeric '.index' is not caught
                    // and propagates.
                    final int idx = index == null ? -1 : Integer.parseInt(index);
                    TemplateLibrary.getInstance().addCustomTemplateSet(name, path, dictionary, idx, behaviour);
                }
            }
            // Sorting runs after every set is added, so the stored indexes decide the final order.
            // initClean2DTemplates then walks the complete set tree.
            TemplateLibrary.getInstance().sortTemplateSets();
            initClean2DTemplates();
        }
    }

    private static Properties getDefaultTemplateSets() {
        // A fresh defaults object on each call, so the fallback layer of each new
        // templateProperties is a separate instance.
        return new DefaultTemplateProperties();
    }

    public TemplateToolBar getTemplateToolBar() {
        return templateToolBar;
    }

    /**
     * Needs init to have run, since the toolbar is created in initTemplatePresentationModel.
     */
    public TemplateDisplayOption getToolBarDisplayOptions() {
        return templateToolBar.getDisplayOptions();
    }

    public AbstractDialog getTemplateLibraryManager() {
        return templateLibraryManager;
    }

    public boolean isTemplateLibraryManagerVisible() {
        // False when no dialog was ever opened or it was closed through
        // setTemplateLibraryManagerVisible(false).
        return (templateLibraryManager != null) && templateLibraryManager.isVisible();
    }

    /**
     * Opening always builds a new dialog through the factory, seeded with the shared lastSelection
     * and the current label size. Closing releases the reference.
     */
    public void setTemplateLibraryManagerVisible(final boolean templateWindowVisible) {
        if (templateWindowVisible) {
            final TemplateDialogFactory templateDialogFactory = new TemplateDialogFactoryImpl();
            templateDialogFactory.setSketchPanel(sketchPanel);
            templateLibraryManager = templateDialogFactory.createTemplateLibraryDialog(lastSelection);
            templateLibraryManager.setTemplateLabelSize(templateLabelSize);
            templateLibraryManager.open();
        } else {
            templateLibraryManager.close();
            // Reset this reference for the GC to kick in.
            templateLibraryManager = null;
        }
    }

    /**
     * Adds a template to the MyTemplates category.
     *
     * @param m
     *            The molecule representing the template.
     */
    public void addToMyTemplates(final Molecule m) {
        // Does nothing once My Templates is disabled, which the static flag applies to every
        // handler.
        if (!myTemplatesEnabled) {
            return;
        }

		final TemplateLibrary templateLibrary = TemplateLibrary.getInstance();
        templateLibrary.addToMyTemplates(m);
        setToolbarTemplateActions();
        // The user abbreviation groups are rebuilt only when the added molecule carries an
        // abbreviation; plain templates leave them as they are.
        if (Template.getAbbreviation(m) != null) {
            setUserAbbreviations();
        }
    }

    /**
     *
     * @param t
     *            A template to be removed.
     */
    public void removeMyTemplate(final Template t) {
        if (!myTemplatesEnabled) {
            return;
        }

        TemplateLibrary.getInstance().removeMyTemplate(t);
        setToolbarTemplateActions();
        String name;
        // Removes only this template's abbreviation group, by name, instead of rebuilding every
        // group.
        if ((name = Template.getAbbreviation(t.getMolecule())) != null) {
            sketchPanel.removeUsrAbbrevGroup(name);
        }
    }

    public void resetMyTemplates() {
        if (!myTemplatesEnabled) {
            return;
        }

        // After a reset, every abbreviation group is recomputed, since the reset may drop any
        // number of abbreviated templates.
        TemplateLibrary.getInstance().resetMyTemplates();
        setToolbarTemplateActions();
        setUserAbbreviations();
    }

    /**
     * Lazily initializes the whole handler on first access.
     */
    public TemplatePresentationModel getTemplatePresentationModel() {
        if (templatePresentationModel == null) {
            init();
        }
        return templatePresentationModel;
    }

    /**
     * Resets the model's toolbar templates with null, then starts the asynchronous recomputation
     * from the library and the properties.
     */
    private void setToolbarTemplateActions() {
        templatePresentationModel.setToolbarTemplates(null);
        validateToolbarActions();
    }

    private void validateToolbarActions() {
        // Each call starts its own thread, so calls made in quick succession run validators at the
        // same time against the same model and properties.
        final Thread myThread = new Thread(() -> {
			final TemplateLibrary templateLibrary = TemplateLibrary.getInstance();
			final ToolBarActionValidator toolBarActionValidator = new ToolBarActionValidator(templateLibrary, templatePresentationModel, templateProperties);
			toolBarActionValidator.validate();
		});

        myThread.setPriority(Thread.NORM_PRIORITY);
        myThread.start();
    }

    /**
     * Writes a clone, so the 'Extra Templates' entries from the 'xtmpls' parameter are left out of
     * the file without being dropped from the live properties. Properties.store writes only
     * entries held directly, not the defaults layer. An IOException is ignored.
     */
    private void saveTemplateSettings() {
        try {
            final Properties props = (Properties) templateProperties.clone();

            props.remove("Extra Templates.name");
            props.remove("Extra Templates.location");
            props.remove("Extra Templates.toolbar");
            props.remove("Extra Templates.index");
            props.store(DotfileUtil.create("marvin.templates.properties"), "Marvin Templates");
        } catch (final IOException ioe) {
            // The settings are not saved.
        }
    }

    /**
     * Creates the toolbar, makes it a listener of the model and registers it with the GUI module
     * under 'mytemplates', then gives the library the My Templates source. That source is the
     * slot-128 parameter with a leading '*My Templates*' removed. A missing value and the built-in
     * custom.t resource path both become the empty string.
     */
    private void initTemplatePresentationModel() {
        final TemplateLibrary templateLibrary = TemplateLibrary.getInstance();

        templateToolBar = new TemplateToolBar(sketchPanel);
        templatePresentationModel.addListener(templateToolBar);
        templateToolBar.setName("Advanced Templates");
        sketchPanel.getGUIModule().addCustomToolBar("mytemplates", templateToolBar);
        sketchPanel.getGUIModule().addPropertyChangeListener(templateToolBar);

        String myTemplates = sketchPanel.getParameter(MYTEMPLATES_KEY);
        if (myTemplates != null && myTemplates.startsWith(DEFAULT_MY_TEMPLATES_VALUE)) {
            myTemplates = myTemplates.substring(DEFAULT_MY_TEMPLATES_VALUE.length());
        }
        if (myTemplates == null) {
            myTemplates = "";
        }
        if (myTemplates.equals("beldetia/marvin/templates/custom.t")) {
            myTemplates = "";
        }
        templateLibrary.setMyTemplatesProperty(myTemplates);
    }

    /**
     * A top-level set stores a boolean under '<name>.toolbar', and a missing key parses as false.
     * A nested set is visible only when its parent's '<parent>.extratoolbar.<child>' entry equals
     * the child's location, so a child whose location changes drops off the toolbar.
     */
    public boolean isTemplateSetVisibleOnToolbar(final TemplateSet set) {
        if (set == null) {
            return false;
        }
        final TemplateSetLocation templateSetLocation = TemplateLibrary.getInstance().getTemplateSetLocation(set);
        if (templateSetLocation.getName().equals(set.getName())) {
            return Boolean.parseBoolean(templateProperties.getProperty(set.getName() + ".toolbar"));
        } else {
            final String s = templateProperties.getProperty(templateSetLocation.getName() + ".extratoolbar." + set.getName());
            return s != null && s.equals(set.getLocation());
        }
    }

    /**
     * Passes the set's current clean-2D flag, so only the toolbar choice changes.
     */
    private boolean setTemplateProperties(final TemplateSet set, final boolean displayOnToolBar) {
        return setTemplateProperties(set, displayOnToolBar, isClean2DTemplates(set));
    }

    /**
     * Returns false and writes nothing when the library has no location for the set. For a
     * top-level set, the full record is rewritten from its location, which also refreshes
     * '.index'. For a nested set, only its two per-child entries under the parent's name are added
     * or removed, each holding the child's location as the value the check methods compare.
     */
    private boolean setTemplateProperties(final TemplateSet set, final boolean displayOnToolBar, final boolean clean2DTemplates) {
        final TemplateSetLocation templateSetLocation = TemplateLibrary.getInstance().getTemplateSetLocation(set);
        if (templateSetLocation == null) {
            return false;
        }
        final String key = templateSetLocation.getName();
        if (templateSetLocation.getName().equals(set.getName())) {
            templateProperties.setProperty(key + ".name", key);
            templateProperties.setProperty(key + ".location", templateSetLocation.getLocation());
            templateProperties.setProperty(key + ".dictionary", templateSetLocation.getDictionary());
            templateProperties.setProperty(key + ".toolbar", Boolean.toString(displayOnToolBar));
            templateProperties.setProperty(key + ".index", templateSetLocation.getIndex() + "");
            templateProperties.setProperty(key + ".clean2D", Boolean.toString(clean2DTemplates));
            templateProperties.setProperty(key + ".behaviour", Integer.toString(set.getBehaviour()));
        } else {
            if (displayOnToolBar) {
                templateProperties.setProperty(key + ".extratoolbar." + set.getName(), set.getLocation());
            } else {
                templateProperties.remove(key + ".extratoolbar." + set.getName());
            }

            if (clean2DTemplates) {
                templateProperties.setProperty(key + ".extraclean2D." + set.getName(), set.getLocation());
            } else {
                templateProperties.remove(key + ".extraclean2D." + set.getName());
            }
        }

        return true;
    }

    /**
     * The save flag controls only the file write; the toolbar actions are recomputed even when the
     * set is unknown to the library.
     */
    public void setTemplateSetVisibleOnToolbar(final TemplateSet set, final boolean b, final boolean save) {
        if (setTemplateProperties(set, b) && save) {
            saveTemplateSettings();
        }
        setToolbarTemplateActions();
    }

    /**
     * Mirrors isTemplateSetVisibleOnToolbar, using the '.clean2D' and '.extraclean2D.' keys.
     */
    public boolean isClean2DTemplates(final TemplateSet set) {
        if (set == null) {
            return false;
        }
        final TemplateSetLocation templateSetLocation = TemplateLibrary.getInstance().getTemplateSetLocation(set);
        if (templateSetLocation.getName().equals(set.getName())) {
            return Boolean.parseBoolean(templateProperties.getProperty(set.getName() + ".clean2D"));
        } else {
            final String s = templateProperties.getProperty(templateSetLocation.getName() + ".extraclean2D." + set.getName());
            return s != null && s.equals(set.getLocation());
        }
    }

    /**
     * Keeps the set's toolbar flag, stores the new clean-2D flag and updates the in-memory list.
     * The list is an ArrayList, so adding a set already present stores it twice, and remove drops
     * one copy.
     */
    public void setClean2DTemplates(final TemplateSet set, final boolean b) {
        if (setTemplateProperties(set, isTemplateSetVisibleOnToolbar(set), b)) {
            saveTemplateSettings();
        }
        if (b) {
            clean2DTemplates.add(set);
        } else {
            clean2DTemplates.remove(set);
        }
        // The next getClean2DTemplates call rebuilds the molecule array from the updated list.
        clean2DUpdateNeeded = true;
    }

    /**
     * Rebuilds the clean-2D list from the stored properties across the whole set tree;
     * stringPropertyNames includes keys that exist only in the defaults layer.
     */
    private void initClean2DTemplates() {
        clean2DTemplates.clear();
        final ArrayList<TemplateSet> sets = TemplateLibrary.getInstance().getTemplateSets();
        final Set<String> keys = templateProperties.stringPropertyNames();
        initClean2DTemplates(sets, keys);

        clean2DUpdateNeeded = true;
    }

    /**
     * Recursive over nested sets. A top-level set needs its '<name>.clean2D' key present and true.
     * For a nested set, the presence of '<parent>.extraclean2D.<child>' is enough, and the stored
     * value, a location, is used to look the child up through the parent.
     */
    private void initClean2DTemplates(final ArrayList<TemplateSet> sets, final Set<String> keys) {
        for (final TemplateSet set : sets) {
            final TemplateSet parentSet = TemplateLibrary.getInstance().getTemplateSetLocation(set).getTemplateSet();
            if (parentSet.getName().equals(set.getName())) {
                final String key = set.getName() + ".clean2D";
                if ((keys != null && keys.contains(key)) && Boolean.parseBoolean(templateProperties.getProperty(key))) {
                    clean2DTemplates.add(set);
                }
            } else {
                final String key = parentSet.getName() + ".extraclean2D." + set.getName();
                if (keys != null && keys.contains(key)) {
                    final String identifier = templateProperties.getProperty(key);
                    clean2DTemplates.add(parentSet.getTemplateSet(identifier));
                }
            }
            // Descends into children whether or not the parent was selected.
            initClean2DTemplates(set.getTemplateSets(), keys);
        }
    }

    /**
     * Delegates entirely to the library; no properties are written.
     */
    public void reloadTemplateSet(final TemplateSet set) {
        TemplateLibrary.getInstance().refreshTemplates(set);
    }

    /**
     * Replaces the panel's whole list of user abbreviation groups with the current result of
     * getMoleculesWithAbbreviations.
     */
    private void setUserAbbreviations() {
        final Molecule[] molecules = getMoleculesWithAbbreviations();
        sketchPanel.setUsrAbbrevGroups(molecules);
    }

    /**
     * Returns the molecules from the MyTemplates template set that have ABBREVIATION property set.
     * <br>
     * In non-vmn mode also returns the default homology groups and the ones from the Homology Groups template set.
     * <br>
     * In vmn mode also returns the default VMN Labels
     * @return the result as a {@link Molecule} array
     */
    public Molecule[] getMoleculesWithAbbreviations() {
        final TemplateLibrary templateLibrary = TemplateLibrary.getInstance();
        final TemplateSet myTemplates = templateLibrary.getMyTemplates();
        final ArrayList<Molecule> abbrevMols = new ArrayList<>();

        final boolean myTemplatesPresent = myTemplates != null;

        // When My Templates exists, its templates are fetched with the model's maximum count. An
        // empty result is passed back to the library with the flag true before any molecules are
        // collected.
        if (myTemplatesPresent) {
            final int maxTemplateCount = templatePresentationModel.getMaxTemplateCount();
            final ArrayList<Template> templates = myTemplates.getTemplates(maxTemplateCount);

            if (templates.isEmpty()) {
                templateLibrary.setMyTemplates(templates, true);
            }

            abbrevMols.addAll(getMoleculesFromTemplates(templates));
        }

        // Homology groups are appended after the My Templates molecules, so the array starts with
        // the user's entries.
        abbrevMols.addAll(getDefaultAndTemplateHomologyGroups(templateLibrary));

        return abbrevMols.toArray(new Molecule[0]);
    }

    private List<Molecule> getDefaultAndTemplateHomologyGroups(TemplateLibrary templateLibrary) {
        return vmnMode ? getVmnDefaultHomologyGroups() : getCxnDefaultAndTemplateHomologyGroups(templateLibrary);
    }

    /**
     * Default groups are keyed by upper-cased alias, and templates from the 'Homology Groups' set
     * by upper-cased molecule name. Because of putIfAbsent, a template never replaces a default or
     * an earlier template with the same key; for example, a template named 'abc' is skipped if a
     * default alias upper-cases to 'ABC'. The returned list carries no particular order.
     */
    private List<Molecule> getCxnDefaultAndTemplateHomologyGroups(TemplateLibrary templateLibrary) {
        final Map<String, Molecule> allHomologyWithAbbreviations = getCxnDefaultHomologies();

        final TemplateSetLocation homologiesTemplateLocation = templateLibrary.getTemplateSetLocation("Homology Groups");
        if (homologiesTemplateLocation != null) {
            homologiesTemplateLocation.getTemplateSet().getTemplates()
                    .forEach(template -> allHomologyWithAbbreviations.putIfAbsent(
                            template.getMolecule().getName().toUpperCase(Locale.ROOT),
                            template.getMolecule()));
        }

        return new ArrayList<>(allHomologyWithAbbreviations.values());
    }

    /**
     * Builds one molecule per alias of each homology group, each showing the group's preferred
     * name. Collectors.toMap throws IllegalStateException if two aliases upper-case to the same
     * key.
     */
    private Map<String, Molecule> getCxnDefaultHomologies() {
        return Arrays.stream(HomologyGroup.values())
                .flatMap(hg -> hg.getAliasNames().stream()
                        .map(v -> Map.entry(v.toUpperCase(Locale.ROOT), getHomologyMolecule(hg.getPreferredName(), v))))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Only groups that have a vmn name take part, and each alias yields a molecule displayed with
     * that name. Duplicates are kept, since this path builds a list and not a map.
     */
    private List<Molecule> getVmnDefaultHomologyGroups() {
        return Arrays.stream(HomologyGroup.values())
                .filter(x -> x.getVmnName().isPresent())
                .flatMap(hg -> hg.getAliasNames().stream()
                        .map(name -> getHomologyMolecule(hg.getVmnName().get(), name)))
                .collect(Collectors.toList());
    }

    /**
     * Builds a single-atom molecule: the display name becomes both the molecule name and the
     * atom's alias text, while the 'abbreviation' property holds the alias.
     */
    private static Molecule getHomologyMolecule(String displayName, String alias) {
        Molecule mol = new Molecule();
        mol.setName(displayName);
        mol.setProperty("abbreviation", alias);
        MolAtom atom = new MolAtom(136);
        atom.setAliasstr(displayName);
        mol.add(atom);
        return mol;
    }

    /**
     * Keeps the input order, and only templates with a left abbreviation are taken.
     */
    private ArrayList<Molecule> getMoleculesFromTemplates(List<Template> templates) {
        ArrayList<Molecule> templateMols = new ArrayList<>(templates.size());
        for (Template t : templates) {
            if (t.getLeftAbbreviation() != null) {
                templateMols.add(t.getMolecule());
            }
        }
        return templateMols;
    }

    /**
     * Clears the shared library and registers sets again from the defaults alone, without reading
     * the user's dotfile. templateProperties is replaced by a new object in the process.
     */
    private void reinit() {
        TemplateLibrary.getInstance().clear();
        initTemplateSets(false);
    }

    /**
     * Reads the 'tmplsN' and 'ttmplsN' parameters for N from 0 to 127. The first one found
     * triggers reinit once, so every parameter-defined set is applied on top of the defaults; if
     * none is found, the user's settings stay in place. The toolbar list is then cleared and
     * revalidated before the model gets the library.
     */
    public void setProperties() {
        boolean parameterSet = false;
        for (int i = 0; i < 128; i++) {
            String prop = sketchPanel.getParameter("tmpls" + i);
            if (prop != null) {
                if (!parameterSet) {
                    parameterSet = true;
                    reinit();
                }
                setTemplateParameter("tmpls" + i, prop);
            }
            prop = sketchPanel.getParameter("ttmpls" + i);
            if (prop != null) {
                if (!parameterSet) {
                    parameterSet = true;
                    reinit();
                }
                setToolbarTemplateParameter("ttmpls" + i, prop);
            }
        }

        String s;
        if ((s = sketchPanel.getParameter("templateToolbarCustomizable")) != null) {
            setToolbarCustomizationEnabled(Boolean.parseBoolean(s));
        }

        // The '*Extra Templates*' prefix is prepended to form the value that setTemplateParameter
        // splits into name, path and dictionary.
        if ((s = sketchPanel.getParameter("xtmpls")) != null) {
            setTemplateParameter("xtmpls", "*Extra Templates*" + s);
        }

        templatePresentationModel.clearToolbarTemplates();
        validateToolbarActions();
        templatePresentationModel.setTemplateLibrary(TemplateLibrary.getInstance());
    }

    /**
     * Unlike setProperties(), this variant never calls reinit, so each entry is laid over the sets
     * already loaded. The exact My Templates key is tested first, since it would otherwise match
     * the 'tmpls' prefix. Exactly as many leading characters as '*My Templates*' has are cut from
     * its value. The customization key is matched in lower case.
     */
    public void setProperties(final Properties p) {
        init();
        final Enumeration<?> e = p.propertyNames();
        final TemplateLibrary library = TemplateLibrary.getInstance();
        while (e.hasMoreElements()) {
            final String key = (String) e.nextElement();
            final String value = p.getProperty(key);
            if (key.equals(MYTEMPLATES_KEY)) {
                final String v = value.substring(DEFAULT_MY_TEMPLATES_VALUE.length());
                library.setMyTemplatesProperty(v);
            } else if (key.startsWith("tmpls")) {
                setTemplateParameter(key, value);
            } else if (key.startsWith("ttmpls")) {
                setToolbarTemplateParameter(key, value);
            } else if ("xtmpls".equals(key)) {
                setTemplateParameter(key, "*Extra Templates*" + value);
            } else if (key.startsWith("templateToolbarCustomizable".toLowerCase())) {
                setToolbarCustomizationEnabled(Boolean.parseBoolean(value));
            }
        }
    }

    /**
     * Splits the value into name, path and optional dictionary, and takes the slot from the
     * parameter name; for example, 'ttmpls3' gives 3. The first call clears the toolbar flag of
     * every set. After that, the set at this slot gets a flag that is true only when it was just
     * added or its path changed.
     */
    public void setToolbarTemplateParameter(final String name, final String value) {
        final MStringTokenizer mst = new MStringTokenizer(value);
        final String templateSetName = mst.nextToken();
        final String path = mst.nextToken();
        String dictionary = mst.nextToken();
        if (dictionary == null) {
            dictionary = "";
        }

        boolean setToToolbar = false;
        final TemplateLibrary library = TemplateLibrary.getInstance();
        final int index = getTemplateSetIndex(name);
        TemplateSetLocation loc = null;
        if (index >= 0 && index < library.getTemplateSetCount()) {
            loc = library.getTemplateSetLocation(index);
        }
        // A set is added when the slot is empty, or replaced when the path is non-blank and differs
        // from the current one; setToToolbar is true only then.
        if (path != null && !"".equals(path.trim()) && (loc == null || !loc.getLocation().equals(path))) {
            if (loc == null) {
                library.addCustomTemplateSet(templateSetName, path, dictionary, index);
            } else {
                library.setTemplateSet(index, templateSetName, path, dictionary);
            }
            setToToolbar = true;
        }
        if (!manualToolbarSetting) {
            manualToolbarSetting = true;
            for (int i = 0; i < library.getTemplateSetCount(); i++) {
                setTemplateProperties(library.getTemplateSet(i), false);
            }
        }
        setTemplateProperties(library.getTemplateSet(index), setToToolbar);
    }

    /**
     * Same parsing as the toolbar variant. A non-blank path adds a set to an empty slot or
     * replaces one whose location differs, while a blank or missing path removes the set at an
     * occupied slot. An index at or past the current count is treated as an empty slot.
     */
    public void setTemplateParameter(final String name, final String value) {
        final MStringTokenizer mst = new MStringTokenizer(value);
        final String templateSetName = mst.nextToken();
        final String path = mst.nextToken();
        String dictionary = mst.nextToken();
        if (dictionary == null) {
            dictionary = "";
        }

        final TemplateLibrary library = TemplateLibrary.getInstance();
        final int index = getTemplateSetIndex(name);
        TemplateSetLocation loc = null;
        if (index >= 0 && index < library.getTemplateSetCount()) {
            loc = library.getTemplateSetLocation(index);
        }
        if (path != null && !"".equals(path.trim())) {
            if (loc == null) {
                library.addCustomTemplateSet(templateSetName, path, dictionary, index);
            } else if (!loc.getLocation().equals(path)) {
                library.setTemplateSet(index, templateSetName, path, dictionary);
            }
        } else if (loc != null) {
            library.removeTemplateSet(index);
        }
    }

    public boolean isToolBarCustomizationEnabled() {
        return toolBarCustomizationEnabled;
    }

    public void setToolbarCustomizationEnabled(final boolean b) {
        toolBarCustomizationEnabled = b;
    }

    /**
     * Maps a parameter name to a library slot: numbered names give their number, so 'tmpls12'
     * gives 12. 'xtmpls' reuses the Extra Templates slot when that set exists. Any other name, and
     * 'xtmpls' without such a set, gives the current count, the next free slot. A non-numeric
     * suffix throws NumberFormatException.
     */
    private static int getTemplateSetIndex(final String param) {
        if (param.startsWith("tmpls")) {
            return Integer.parseInt(param.substring("tmpls".length()));
        }
        if (param.startsWith("ttmpls")) {
            return Integer.parseInt(param.substring("ttmpls".length()));
        }
        if (param.equals("xtmpls")) {
            final TemplateSetLocation loc = TemplateLibrary.getInstance().getTemplateSetLocation("Extra Templates");
            return (loc == null) ? TemplateLibrary.getInstance().getTemplateSetCount() : loc.getIndex();
        }
        return TemplateLibrary.getInstance().getTemplateSetCount();
    }

    /**
     * Adds the set only when checkExistingTemplateSets returns 0, meaning no overlap or a
     * confirmed replacement whose old set was already removed. The new set gets index -1 and the
     * default behaviour, and its full property record is saved.
     */
    public void addTemplateSet(final String name, final String path) {
        if (checkExistingTemplateSets(path) != 0) {
            return;
        }
        TemplateLibrary.getInstance().addCustomTemplateSet(name, path, "", -1);
        TemplateLibrary.getInstance().sortTemplateSets();
        templateProperties.put(name + ".name", name);
        templateProperties.put(name + ".location", path);
        templateProperties.put(name + ".dictionary", "");
        templateProperties.put(name + ".toolbar", "false");
        templateProperties.put(name + ".index", "-1");
        templateProperties.put(name + ".behaviour", Integer.toString(getDefaultTemplateBehavior()));
        saveTemplateSettings();
    }

	/**
	 * Checks if the template set with the selected path is already among the template sets.
	 *
	 * @param filePath
	 *            - Absolute path or URL with file name.
	 * @return The user's confirm.
	 */
	private int checkExistingTemplateSets(final String filePath) {
		// Overlap is tested by prefix in both directions on the normalized path, and sets without
		// a location are skipped. An existing location that starts with the new path lets the user
		// replace that set (0) or decline (-1). A new path that starts with an existing location
		// only warns and returns -1. Only the first overlapping set in library order is handled.
		final String path = TemplateSetLocation.getValidPath(filePath);
		final ArrayList<TemplateSet> templateSets = TemplateLibrary.getInstance().getTemplateSets();
		for (final TemplateSet set : templateSets) {
			if (set.getLocation() != null) {
				if (set.getLocation().startsWith(path)) {
					final int i = confirmReplaceTemplateSet(set, path);
					if (i == 0) {
						removeTemplateSet(set);
					}
					return i;
				} else if (path.startsWith(set.getLocation())) {
					notifyTemplateSetAlreadyExists(set);
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * Asks for confirmation to overwrite the given template set with the selected one.
	 *
	 * @param set
	 *            - Template set
	 * @param path
	 *            - Path of the new template set that is to be added
	 * @return The user's confirm.
	 */
	private int confirmReplaceTemplateSet(final TemplateSet set, final String path) {
		// The manager dialog is the parent of the prompt; when it is null, JOptionPane uses its
		// default frame.
		final int i = JOptionPane.showConfirmDialog(templateLibraryManager, "The Library already contains a template set that resides under the selected location.\nYou need to remove it before you can add the new" + " template set.\n\nDo you wish to replace the template set located at '" + set.getLocation() + "' with the new template set located at '" + path + "'?", "Confirm replace template set", JOptionPane.YES_NO_OPTION);
		// Maps Yes to 0 and any other answer, including closing the dialog, to -1.
		return (i == JOptionPane.YES_OPTION) ? 0 : -1;
	}

	/**
	 * Notifies the user about that a template set with the selected path is already among the template sets.
	 */
	private void notifyTemplateSetAlreadyExists(final TemplateSet set) {
		JOptionPane.showMessageDialog(templateLibraryManager, "A template set named '" + set.getName() + "' containing the selected path already exists in the Library.", "Cannot add template set", JOptionPane.WARNING_MESSAGE);
	}

    /**
     * Synchronized on this handler, not on the library that initTemplateSets locks. Drops the
     * set's seven top-level keys and its clean-2D selection, marks the molecule cache for rebuild
     * and saves.
     */
    public synchronized void removeTemplateSet(final TemplateSet set) {
        TemplateLibrary.getInstance().removeTemplateSet(set);
        templateProperties.remove(set.getName() + ".name");
        templateProperties.remove(set.getName() + ".location");
        templateProperties.remove(set.getName() + ".dictionary");
        templateProperties.remove(set.getName() + ".toolbar");
        templateProperties.remove(set.getName() + ".index");
        templateProperties.remove(set.getName() + ".behaviour");
        templateProperties.remove(set.getName() + ".clean2D");
        clean2DTemplates.remove(set);
        clean2DUpdateNeeded = true;
        saveTemplateSettings();
    }

    /**
     * Orders templates by descending atom count by negating the ascending comparison. Equal counts
     * compare as 0, and Collections.sort is stable, so those templates keep the order in which
     * they were gathered.
     */
    private static class Clean2DTemplateComparator implements Comparator<Template> {
        @Override
        public int compare(final Template o1, final Template o2) {
            final Integer a1 = o1.getMolecule().getAtomCount();
            final Integer a2 = o2.getMolecule().getAtomCount();
            return (-1) * a1.compareTo(a2);
        }
    }
}
