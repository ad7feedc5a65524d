package beldetia.marvin.sketch.templates;

import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>This class represents a template set library in that templates
 * can be browsed and selected which will be used to add these structural entities to
 * the sketch area of a Sketch application.</p>
 * <p>It's an utility class: it handles the memory and interacting with the Sketch application.</p>
 * <p>This class is a singleton class.</p>
 * <p></p>
 * @see TemplateSet
 * @see Template
 * @see Molecule
 */
public class TemplateLibrary {

    /**
     * Order matters: indices given to listeners and myTemplatesIndex refer to positions in this
     * list.
     */
    private ArrayList<TemplateSetLocation> templateSetLocations;

    /**
     * Cached view of the locations' sets, built lazily; set to null whenever the structure changes
     * so it is rebuilt.
     */
    private ArrayList<TemplateSet> templateSets = null;

    /**
     * -1 means no 'My Templates' set has been placed yet.
     */
    private int myTemplatesIndex = -1;

    private boolean myTemplatesFound = false;

    private List<WeakReference<TemplateLibraryListener>> listenerList;

    private ReferenceQueue<TemplateLibraryListener> queue;

    private static class SingletonHolder {

        /**
         * Holder idiom: the instance is built on first call to getInstance, and class loading
         * makes that thread safe.
         */
        public static final TemplateLibrary INSTANCE = new TemplateLibrary();

    }

    /**
     * This method returns the instance of the singleton class.
     * @return The singleton instance.
     */
    public static TemplateLibrary getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TemplateLibrary() {
        try {
            // Failures are printed but not rethrown, so the singleton still exists even if init
            // fails.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method initializes this class' attributes.
     */
    public void clear() {
        init();
    }

    /**
     * This method returns the number of the template sets in this library.
     * @return The number of the template sets.
     */
    public int getTemplateSetCount() {
        return templateSetLocations.size();
    }
    
    /**
     * This method returns the i th template set in the library.
     * @param i The index of the template set.
     * @return The i th template set.
     */
    public TemplateSet getTemplateSet(int i) {
        assert i < templateSetLocations.size();
        assert i >= 0;
        return templateSetLocations.get(i).getTemplateSet() ;
    }
    
    private boolean containsLocation(String name, String location) {
        for (TemplateSetLocation templateSetLocation : templateSetLocations) {
            if (templateSetLocation.getName().equals(name) && templateSetLocation.getLocation().equals(location)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method returns the template set location which has the given name in the library.
     * @param name The name of the template set.
     * @return The template set. (TemplateSetLocation instance)
     */
    public TemplateSetLocation getTemplateSetLocation(String name) {
        // Iterates over a copy so the loop does not see the list change under it.
        ArrayList<TemplateSetLocation> list = new ArrayList<TemplateSetLocation>(templateSetLocations);
        for (TemplateSetLocation templateSetLocation : list) {
            if (templateSetLocation.getName().equals(name)) {
                return templateSetLocation;
            }
        }
        return null;
    }

    /**
     * This method returns the template set location given by the identifier.
     * @param identifier The identifier of the template set location.
     * @return The template set location.
     */
    public TemplateSetLocation getTemplateSetLocation(TemplateSet identifier) {
        for (TemplateSetLocation templateSetLocation : templateSetLocations) {
            // Matches the location string against the set's identifier, not its name.
            if (templateSetLocation.getLocation().equals(identifier.getIdentifier())) {
                return templateSetLocation;
            }
        }
        return null;
    }

    public int getTemplateSetLocationIndex(TemplateSet identifier) {
        for (int i = 0; i < templateSetLocations.size(); i++) {
            if (templateSetLocations.get(i).getLocation().equals(identifier.getIdentifier())) {
                return i;
            }
        }
        return -1;
    }
    /**
     * This method returns the template set location given by the index.
     * @param index The index of the template set location.
     * @return The template set location.
     */
    public TemplateSetLocation getTemplateSetLocation(int index) {
        return templateSetLocations.get(index);
    }

    /**
     * This method swaps the two template sets in the library which are referenced by the indices.
     * @param i The first index of the templates.
     * @param j The second index of the templates.
     */
    public void replaceTemplateSets(int i, int j) {
        TemplateSetLocation tloc1 = getTemplateSetLocation(i);
        TemplateSetLocation tloc2 = getTemplateSetLocation(j);
        templateSetLocations.set(i, tloc2);
        templateSetLocations.set(j, tloc1);
        tloc1.setIndex(j);
        tloc2.setIndex(i);
        // Swapping may move 'My Templates', so its index is found again before listeners are told.
        fixMyTemplatesIndex();
        fireTemplateStructureChanged();
    }

    /**
     * This method adds the template set with name, path, dictionary and idx value.
     * @param idx The idx of the template set.
     * @param name The name of the template set.
     * @param path The path of the template set.
     * @param dictionary The dict of the template set.
     */
    public void setTemplateSet(int idx, String name, String path, String dictionary) {
        TemplateSetLocation tsl = new TemplateSetLocation(name, path, dictionary);
        tsl.setIndex(idx);
        if (idx >= getTemplateSetCount()) {
            templateSetLocations.add(tsl);
            if (templateSets != null) {
                templateSets.add(tsl.getTemplateSet());
            }
        } else if (idx == myTemplatesIndex) {
            // Appended before the slot is overwritten, so the old entry is still readable.
            templateSetLocations.add(templateSetLocations.get(myTemplatesIndex));
            templateSetLocations.set(idx, tsl);
            myTemplatesIndex = getTemplateSetCount() - 1;
            if (templateSets != null) {
                templateSets.set(idx, tsl.getTemplateSet());
                templateSets.add(getMyTemplates());
            }
        } else {
            templateSetLocations.set(idx, tsl);
            if (templateSets != null) {
                templateSets.set(idx, tsl.getTemplateSet());
            }
        }
        fireTemplateSetChanged(idx);
    }

    /**
     * @return Returns the template sets of the library.
     */
    public ArrayList<TemplateSet> getTemplateSets() {
        if (templateSets == null) {
            templateSets = new ArrayList<TemplateSet>();
            for (TemplateSetLocation loc : templateSetLocations) {
                templateSets.add(loc.getTemplateSet());
            }
        }
        return templateSets;
    }


    /**
     * Initializes the attributes of the library.
     */
    private void init() {
        templateSetLocations = new ArrayList<TemplateSetLocation>();
        // Listeners are kept weakly so a dropped listener does not stay alive; the copy-on-write
        // list lets firing go on while listeners are added.
        listenerList = new CopyOnWriteArrayList<WeakReference<TemplateLibraryListener>>();
        queue = new ReferenceQueue<TemplateLibraryListener>();
        templateSets = null;
    }

    /**
     * Sets the 'My Templates' set.
     * 
     * @param templates the new templates
     * @param save will it be saved automatically
     */
    public void setMyTemplates(ArrayList<Template> templates, boolean save) {
        if (!isMyTemplatesEnabled()) {
            return;
        }
        getMyTemplatesSet().setTemplates(templates);
        if (!save) {
            return;
        }
        try {
            getMyTemplatesSet().save();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    
    /**
     * Returns true if the 'My Templates' set is enabled.
     * 
     * @return is 'My Templates' set enabled
     */
    public boolean isMyTemplatesEnabled() {
        return TemplateHandler.myTemplatesEnabled;
    }

    /**
     * Initializes the 'My Templates' set with the given property.
     * 
     * @param templatesSpec templates property string
     */
    public void setMyTemplatesProperty(String templatesSpec) {
        if (!isMyTemplatesEnabled()) {
            return;
        }
        // Only when no saved 'My Templates' set was found is it made from the property and saved;
        // the index defaults to the next free slot.
        if (!myTemplatesFound) {
            if (myTemplatesIndex == -1) {
                myTemplatesIndex = templateSetLocations.size();
            }
            setMyTemplates(TemplateSetLocation.convertToTemplates(templatesSpec, 0), true);
        }
    }

    /**
     * Add a molecule to 'My Templates' set if it is enabled.
     * 
     * @param molecule the new molecule
     */
    public void addToMyTemplates(Molecule molecule) {
        if (!isMyTemplatesEnabled()) {
            return;
        }
        // The set's own list is changed in place before it is stored and saved again.
        ArrayList<Template> templates = getMyTemplates().getTemplates();
        Template t = Template.createTemplate(molecule, getMyTemplates().getBehaviour());
        t.setEditable(true);
        templates.add(t);
        setMyTemplates(templates, true);
        fireTemplateSetChanged(myTemplatesIndex);
    }

    /**
     * Removes a molecule from 'My Templates' set if it is enabled.
     * 
     * @param template the molecule
     */
    public void removeMyTemplate(Template template) {
        if (!isMyTemplatesEnabled()) {
            return;
        }
        ArrayList<Template> templates = getMyTemplates().getTemplates();
        // Saves and notifies only when the template was really in the set.
        if (templates.remove(template)) {
            setMyTemplates(templates, true);
            fireTemplateSetChanged(myTemplatesIndex);
        }
    }
    
    /**
     * Resets the 'My Templates' set and saves it.
     */
    public void resetMyTemplates() {
        if (!isMyTemplatesEnabled()) {
            return;
        }
        setMyTemplates(getMyTemplates().getTemplates(), true);
        fireTemplateSetChanged(myTemplatesIndex);
    }
    

    /**
     * Returns the 'My Templates' set location if it is enabled.
     * 
     * @return 'My Templates' set location
     */
    public TemplateSetLocation getMyTemplatesSet() {
        if (!isMyTemplatesEnabled()) {
            return null;
        }
        // Fails when myTemplatesIndex is still -1 or past the end of the list.
        return templateSetLocations.get(myTemplatesIndex);
    }
    


    /**
     * Returns the 'My Templates' set.
     * 
     * @return 'My Templates' set
     */
    public TemplateSet getMyTemplates() {
        TemplateSetLocation loc = getMyTemplatesSet();
        if (loc != null) {
            return loc.getTemplateSet();
        }
        return null;
    }
    
    
    
    /**
     * Refreshes the templates in the tsl by simply 
     * re-creating the tsl location which is contains the templates.
     * 
     * @param tsl the template set that will be refreshed
     */
    public void refreshTemplates(TemplateSet tsl) {
    	// If the set is not in the library the index is -1 and get throws.
    	int tsi = getTemplateSetLocationIndex(tsl);
    	TemplateSetLocation templateSet = templateSetLocations.get(tsi);
    	TemplateSetLocation newSet = new TemplateSetLocation(
    			templateSet.getName(), 
    			templateSet.getLocation(), 
    			templateSet.getDictionary());
    	templateSetLocations.set(tsi, newSet);
    	fireTemplateStructureChanged();
    }
    
    /**
     * Fires an event calling the templateSetChanged method of listeners.
     * @param id index of the modified template set
     */
    private void fireTemplateSetChanged(int id) {
        for (WeakReference<TemplateLibraryListener> ref : listenerList) {
            TemplateLibraryListener o = ref.get();
            if (o != null) {
            	o.templateSetChanged(id);
            }
        }
    }

    /**
     * Fires an event calling templateSetStructureChanged method of listeners.
     */
    private void fireTemplateStructureChanged() {
        // Drops the cached set list before notifying, so listeners that read getTemplateSets see
        // the new structure.
        templateSets = null;
        for (WeakReference<TemplateLibraryListener> ref : listenerList) {
            TemplateLibraryListener o = ref.get();
            if (o != null) {
           		o.templateSetStructureChanged();
           }
        }
    }

    /**
     * Adds a listener for this component.
     *
     * @param listener listener object
     */
    public void addTemplateLibraryListener(TemplateLibraryListener listener) {
        if (listener == null) {
            return;
        }
        listenerList.add(new WeakReference<TemplateLibraryListener>(listener, queue));
        // Cleared references are taken out after each add, so the list does not grow with dead
        // listeners.
        clearListeners();
    }
    
    /**
     * Adds a template set to the tsl with the given name, dictionary,
     * path and index.
     *
     * @param name the name of the new template set
     * @param path the path of the new template set
     * @param dictionary the dictionary of the new template set
     * @param index the index of the new template set
     */
    public void addCustomTemplateSet(String name, String path, String dictionary, int index) {
        addCustomTemplateSet(name, path, dictionary, index, 0);
    }
    
    
    /**
     * Adds a template set to the tsl with the given parameters.
     *
     * @param name the name of the new template set
     * @param path the path of the new template set
     * @param dictionary the dictionary of the new template set
     * @param index the index of the new template set
     * @param behaviour the cleaning behaviour
     */
    public void addCustomTemplateSet(String name, String path, String dictionary, int index, int behaviour) {
        // A duplicate name and path pair is ignored without an event.
        if (containsLocation(name, path)) {
            return;
        }
        TemplateSetLocation loc = new TemplateSetLocation(name, path, dictionary, false, behaviour);
        loc.setIndex(index);
        templateSetLocations.add(loc);
        // The set named exactly "My Templates" is made editable and its index recorded; it only
        // counts as found if its content is valid.
        if ("My Templates".equals(name)) {
            myTemplatesIndex = templateSetLocations.size() - 1;
            loc.setEditable(true);
            if (loc.isValidTemplateSet()) {
                myTemplatesFound = true;
            }
        }
        fireTemplateStructureChanged();
    }
    
    /**
     * Resorting the template set location array.
     */
    public void sortTemplateSets() {
        // Sorting changes positions, so the 'My Templates' index must be found again.
        Collections.sort(templateSetLocations);
        fixMyTemplatesIndex();
    }

    /**
     * Sets the myTemplatesIndex attribute after resorting the template set location array.
     */
    private void fixMyTemplatesIndex() {
        if (!isMyTemplatesEnabled()) {
            return;
        }
        for (int i = 0; i < templateSetLocations.size(); i++) {
            if ("My Templates".equals(templateSetLocations.get(i).getName())) {
                myTemplatesIndex = i;
                return;
            }
        }
    }

    /**
     * Removes the given template set from the tsl.
     * @param tSet the deleted template set
     */
    public void removeTemplateSet(TemplateSet tSet) {
        TemplateSetLocation loc = getTemplateSetLocation(tSet.getName());
        templateSetLocations.remove(loc);
        fireTemplateStructureChanged();
    }

    /**
     * Removes the ith template set in the array.
     * @param i the index of the template set which is removed
     */
    public void removeTemplateSet(int i) {
        templateSetLocations.remove(i);
        // The set-changed event gives an index that no longer holds the removed set.
        fireTemplateSetChanged(i);
        fireTemplateStructureChanged();
    }

    /**
     * Clears the templateset listeners.
     */
    private void clearListeners() {
        Reference<? extends TemplateLibraryListener> ref;
        while ((ref = queue.poll()) != null) {
            listenerList.remove(ref);
        }
    }

}
