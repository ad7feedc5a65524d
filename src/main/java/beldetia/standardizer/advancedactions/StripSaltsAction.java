package beldetia.standardizer.advancedactions;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.StandardizerLogger;
import beldetia.standardizer.configuration.ConfigurationIOUtility;
import beldetia.standardizer.util.MoleculeSizeComaparator;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finds and removes salts (molecule fragments) from the molecule.
 * <p>
 * Salts can be found based on the default or on a custom salt dictionary.
 * Every stripped salt is recorded in the molecule as a <i>salt#N</i> property
 * together with its <i>salt#N multiplicity</i>.
 */

@StandardizerActionInfo(
        name = "Strip Salts",
        description = "Searches for salts in the molecule and extracts them",
        actionStringToken = "stripsalts",
        iconPath = "/beldetia/standardizer/actions/icons/strip_salts24.png",
        editorClassName = "beldetia.standardizer.actions.editors.StripSaltsActionEditor",
        xmlToken = "StripSalts",
        helpText = "Searches for salts in the molecule and extracts them"
)
@PublicApi
public class StripSaltsAction extends AbstractStandardizerAction {

    /**
     * Key for saltlist property
     */
    public static final String SALT_LIST_KEY = "saltlist";

    /**
     * Key for usedefaultsalt property
     */
    public static final String USE_DEFAULT_SALTS_KEY = "usedefaultsalts";

    /**
     * Key for dontremovelastcomponent property
     */
    public static final String DONT_REMOVE_LAST_COMPONENT_KEY = "dontremovelastcomponent";

    public static final String DEFAULT_SALT_DICTIONARY_PATH =
            "/beldetia/standardizer/resource/salt_dictionary.sdf";

    public static final String SALT_ID_PROPERTY = "ID";

    private static final String SALT_ID_PROPERTY_PREFIX = "salt#";

    private static final String SALT_MULTIPLICITY_PROPERTY_POSTFIX = " multiplicity";

    /**
     * Loaded and sorted once per class; every instance that uses the default dictionary shares
     * this list.
     */
    private static final List<Molecule> DEFAULT_SALT_LIST = sort(readSaltDictionary());

    /**
     * Sorts in place with MoleculeSizeComaparator and returns the same list; callers see the
     * reorder, so the custom salt list is reordered on every standardize call.
     */
    private static List<Molecule> sort(List<Molecule> list) {
        Collections.sort(list, new MoleculeSizeComaparator());
        return list;
    }

    @Persistent(alias = USE_DEFAULT_SALTS_KEY)
    private boolean useDefaultSalts = true;

    @Persistent(alias = DONT_REMOVE_LAST_COMPONENT_KEY)
    private boolean dontRemoveLastComponent = true;

    private List<Molecule> saltList;


    /**
     * Creates new standardizer action instance based on the parameters.
     *
     * @param params parameter map
     */
    public StripSaltsAction(Map<String, String> params) {
        super(params);

        if (params.containsKey(USE_DEFAULT_SALTS_KEY)) {
            useDefaultSalts = Boolean.parseBoolean(params.get(USE_DEFAULT_SALTS_KEY));
        }
        if (params.containsKey(DONT_REMOVE_LAST_COMPONENT_KEY)) {
            dontRemoveLastComponent = Boolean.parseBoolean(
                    params.get(DONT_REMOVE_LAST_COMPONENT_KEY));
        }
        // Runs after the two flag keys are read; those keys and id, configPath and format are
        // skipped, every other entry is decoded as a salt.
        saltList = createSaltList(params);
    }

    private List<Molecule> createSaltList(Map<String, String> params) {
        List<Molecule> list = new ArrayList<Molecule>();
        if (params != null) {
            String format = "cxsmarts";
            if (params.containsKey("format")) {
                format = params.get("format");
            }

            ArrayList<String> sortedKeys = new ArrayList<String>();
            sortedKeys.addAll(params.keySet());
            // Keys are sorted so the salt order, and so the index used by the setters, does not
            // depend on map iteration order.
            Collections.sort(sortedKeys);
            for (String key : sortedKeys) {
                if (!"id".equalsIgnoreCase(key) &&
                        !"configPath".equalsIgnoreCase(key) &&
                        !"format".equalsIgnoreCase(key) &&
                        !USE_DEFAULT_SALTS_KEY.equalsIgnoreCase(key) &&
                        !DONT_REMOVE_LAST_COMPONENT_KEY.equalsIgnoreCase(key)) {
                    String name = key;
                    Molecule value = null;
                    try {
                        // Each remaining key becomes the salt ID and its value the encoded query;
                        // format defaults to cxsmarts.
                        value = ConfigurationIOUtility.decodeMolecule(params.get(key), format);
                        value.setProperty("ID", name);
                    } catch (IOException e) {
                        StandardizerLogger.getLogger().log(Level.SEVERE,
                                "Salt can not be loaded: \"" + params.get(key) + "\"", e);
                    }
                    // When decoding fails value stays null and is not added; the error is logged.
                    if (value != null) {
                        list.add(value);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Decides whether to use the default salt dictionary only or to use custom salts.
     *
     * @return <code>true</code> when only the default dictionary will be used for searches
     */
    public boolean isUseDefaultSalts() {
        return useDefaultSalts;
    }

    /**
     * Sets whether to use the default salt dictionary only or to use custom salts.
     *
     * @param useDefaultSalts if <code>true</code> only the default dictionary will be used for searches
     *
     * @see #addSalt(String, Molecule)
     * @see #removeSalt(int)
     * @see #removeAllSalts()
     */
    public void setUseDefaultSalts(boolean useDefaultSalts) {
        boolean old = this.useDefaultSalts;
        this.useDefaultSalts = useDefaultSalts;
        // validate forces useDefaultSalts back to true while the custom list is empty, so a false
        // setting sticks only once a salt exists.
        validate();
        // The fired new value is the argument, which can differ from the stored field after
        // validate.
        support.firePropertyChange(USE_DEFAULT_SALTS_KEY, old, useDefaultSalts);
    }

    /**
     * Adds a salt query with the given ID to the salt list.
     *
     * @param saltID   ID of the salt
     * @param molecule salt query
     */
    public void addSalt(String saltID, Molecule molecule) {
        molecule.setProperty("ID", saltID);
        saltList.add(molecule);
        validate();
        support.firePropertyChange(SALT_LIST_KEY, null, saltList);
    }

    /**
     * Sets the ID property of the stored salt query.
     *
     * @param index  index of the molecule/saltID pair that should be set
     * @param saltID to apply
     *
     * @see #getSaltID(int)
     */
    public void setSaltID(int index, String saltID) {
        saltList.get(index).setProperty(SALT_ID_PROPERTY, saltID);
        validate();
        support.firePropertyChange(SALT_LIST_KEY, null, saltList);
    }

    /**
     * Checks if the stripping can be successful only if it leaves at least one component behind.
     * When this parameter is <code>false</code>, every match will be stripped
     * and the molecule may become empty.
     *
     * @return <code>true</code> when a match will not be stripped if there is no other components left
     */
    public boolean isDontRemoveLastComponent() {
        return dontRemoveLastComponent;
    }

    /**
     * Sets the dontRemoveLastComponent parameter.
     * <p>When this parameter is <code>true</code>, stripping stops as soon as
     * only one component is left in the molecule.</p>
     *
     * @param dontRemoveLastComponent whether to keep the last component of the molecule
     */
    public void setDontRemoveLastComponent(boolean dontRemoveLastComponent) {
        boolean old = this.dontRemoveLastComponent;
        this.dontRemoveLastComponent = dontRemoveLastComponent;
        validate();
        support.firePropertyChange(DONT_REMOVE_LAST_COMPONENT_KEY, old, dontRemoveLastComponent);
    }

    /**
     * Sets the query molecule corresponding to the salt index specified.
     *
     * @param index    the index of the molecule that should be replaced.
     * @param molecule stripping pattern
     */
    public void setMolecule(int index, Molecule molecule) {
        // The replaced query inherits the ID of the old entry at this index.
        String saltID = MPropHandler.getPropertyString(saltList.get(index), SALT_ID_PROPERTY);
        molecule.setProperty(SALT_ID_PROPERTY, saltID);
        saltList.set(index, molecule);
        validate();
        support.firePropertyChange(SALT_LIST_KEY, null, saltList);
    }

    /**
     * Returns the number of stored salt queries.
     *
     * @return the size of the list that stores stripping masks and their IDs
     */
    public int getSaltCount() {
        return saltList.size();
    }

    /**
     * Returns the query molecule stored for the specified stripping mask index.
     *
     * @param index index of the mask that will be returned
     * @return molecule stored along the mask index requested
     */
    public Molecule getMolecule(int index) {
        return saltList.get(index);
    }

    /**
     * Returns the molecule-bound salt ID for the given index.
     *
     * @param index selector
     * @return ID of the salt pattern
     */
    public String getSaltID(int index) {
        return MPropHandler.getPropertyString(saltList.get(index), SALT_ID_PROPERTY);
    }

    /**
     * Removes the molecule and ID specified by the index from the salt list.
     *
     * @param index index of the molecule to remove
     */
    public void removeSalt(int index) {
        saltList.remove(index);
        validate();
        support.firePropertyChange(SALT_LIST_KEY, null, saltList);
    }

    /**
     * Removes salts specified by their indexes.
     *
     * @param indexes the dictionary indexes of the salts to remove
     */
    public void removeSalts(int... indexes) {
        // Indexes are sorted and removed from the highest down so earlier removals do not shift
        // later ones; duplicates remove two entries.
        java.util.Arrays.sort(indexes);
        for (int i = indexes.length - 1; i >= 0; i--) {
            saltList.remove(indexes[i]);
        }
        validate();
        support.firePropertyChange(SALT_LIST_KEY, null, saltList);
    }

    /**
     * Removes all salts from the salt list.
     */
    public void removeAllSalts() {
        saltList.clear();
        validate();
        support.firePropertyChange(SALT_LIST_KEY, null, saltList);
    }

    @Override
    protected Changes standardize1(final Molecule molecule) throws IllegalArgumentException {
        if (molecule instanceof RxnMolecule) {
            // Reactions are left unchanged and no Changes are reported.
            return null; //Salt removal is not permitted on reactions
        }

        Changes changes = new Changes(molecule);

        // Default salts and custom salts are exclusive: the custom list is used only when
        // useDefaultSalts is false.
        List<Molecule> currentList = useDefaultSalts ? DEFAULT_SALT_LIST : sort(saltList);

        MolSearchOptions searchOptions = new MolSearchOptions(7);
        searchOptions.setChargeMatching(1);
        searchOptions.setIsotopeMatching(1);

        SimpleSearcher search = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL, searchOptions);
        search.setTarget(molecule);
        Stream.Builder<String> strippedSalts = Stream.builder();
        try {

            for (Molecule salt : currentList) {
                // A clone is used as query so the search cannot alter the stored salt.
                search.setQuery(salt.clone());
                SearchHit hit;
                // With the flag set, matching stops once one fragment remains, so a molecule that
                // is entirely salt keeps one component.
                int numberOfNonRemovableComponents = dontRemoveLastComponent ? 1 : 0;
                while (molecule.getFragCount(1) > numberOfNonRemovableComponents &&
                        (hit = search.findNextHit()) != null) {
                    List<MolAtom> removed = removeSaltFromMolecule(molecule, hit.getSingleHit());

                    changes.removeAllAtoms(removed, false);

                    String saltId = MPropHandler.getPropertyString(salt, SALT_ID_PROPERTY);
                    // A blank or missing ID falls back to the salt exported as SMILES, so unnamed
                    // salts are still reported.
                    String saltIdPropertyValue = saltId != null && saltId.trim().length() > 0
                            ? saltId
                            : MolExporter.exportToFormat(salt, "smiles");

                    strippedSalts.add(saltIdPropertyValue);
                    // The target is reset after each removal because atom indexes in the molecule
                    // have changed.
                    search.setTarget(molecule);
                }

            }
        } catch (SearchException e) {
            StandardizerLogger.getLogger().log(Level.WARNING, "Search failed.", e);
        } catch (IOException e) {
            StandardizerLogger.getLogger().log(Level.WARNING, "Export failed.", e);
        }

        Map<String, Long> counts = strippedSalts.build().collect(
                Collectors.groupingBy(Function.identity(), Collectors.counting()));

        // IDs are sorted so property numbering is stable; for stripped IDs Cl, Cl, Na this gives
        // salt#1=Cl with multiplicity 2 and salt#2=Na with multiplicity 1.
        List<String> sortedSalts = counts.keySet().stream().sorted().toList();
        int saltIndex = 1;
        for (String saltID : sortedSalts) {
            molecule.setProperty(SALT_ID_PROPERTY_PREFIX + saltIndex, saltID);
            molecule.setProperty(SALT_ID_PROPERTY_PREFIX + saltIndex + SALT_MULTIPLICITY_PROPERTY_POSTFIX,
                    Long.toString(counts.get(saltID)));
            saltIndex++;
        }
        return changes;
    }


    /**
     * Removes the atoms identified by the hit together with their ligands outside the hit.
     *
     * @param molecule the molecule to remove the atoms from
     * @param hit      the hit to identify atoms to remove
     * @return list of the removed atoms
     */
    private List<MolAtom> removeSaltFromMolecule(Molecule molecule, int[] hit) {
        List<MolAtom> toRemove = new ArrayList<MolAtom>();
        for (int index : hit) {
            // Negative entries are unmatched query atoms and have no target atom.
            if (index >= 0) {
                toRemove.add(molecule.getAtom(index));
            }
        }
        List<MolAtom> explicitHydrogens = new ArrayList<MolAtom>();
        for (MolAtom atom : toRemove) {
            // Neighbours outside the hit are removed too, so atoms bonded to the match, such as
            // explicit hydrogens, go with it.
            for (MolAtom ligand : atom.getLigands()) {
                if (!toRemove.contains(ligand)) {
                    explicitHydrogens.add(ligand);
                }
            }
        }
        toRemove.addAll(explicitHydrogens);

        for (MolAtom atom : toRemove) {
            molecule.removeAtom(atom);
        }
        return toRemove;
    }

    @Override
    protected List<Molecule> getComponents(final Molecule molecule) {
        // Returning null keeps the action working on the whole molecule, which is needed for the
        // fragment count check.
        return null; //This action does not work on separate components
    }

    /**
     * Reads the default salt dictionary.
     *
     * @return salts
     */
    public static List<Molecule> readSaltDictionary() {
        List<Molecule> result = new ArrayList<Molecule>();

        InputStream saltStream = null;
        MolImporter importer = null;
        try {
            saltStream = StripSaltsAction.class.getResourceAsStream(DEFAULT_SALT_DICTIONARY_PATH);
            importer = new MolImporter(saltStream);
            Molecule current = null;
            while ((current = importer.read()) != null) {
                result.add(current);
            }
        } catch (IOException e) {
            // the salts read so far are returned
        } finally {
            try {
                if (importer != null) {
                    importer.close();
                }

                if (saltStream != null) {
                    saltStream.close();
                }
            } catch (Exception e1) {
                StandardizerLogger.getLogger().log(Level.WARNING, "Can not close salt dictionary.");
            }
        }
        return result;
    }

    /**
     * Returns a list that contains the salts used by the action.
     *
     * @return copy of the salt list
     */
    public List<Molecule> getSaltList() {
        return new ArrayList<Molecule>(saltList);
    }

    @Override
    public StripSaltsAction clone() throws CloneNotSupportedException {
        StripSaltsAction clone = (StripSaltsAction) super.clone();
        // The salts are deep-cloned so edits to the clone's list do not affect this instance.
        clone.useDefaultSalts = this.useDefaultSalts;
        if (saltList != null) {
            clone.saltList = new ArrayList<Molecule>();
            for (Molecule salt : saltList) {
                clone.saltList.add(salt.clone());
            }
        }

        return clone;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super.toString());
        result.append("[useDefaults=");
        result.append(useDefaultSalts);
        result.append(", salt count=");
        result.append(saltList == null ? 0 : saltList.size());
        if (saltList != null) {
            result.append(", saltList=");
            for (Molecule salt : saltList) {
                try {
                    result.append(MolExporter.exportToFormat(salt, "cxsmarts"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        result.append("]");

        return result.toString();
    }

    private void validate() {
        // Ensures an empty custom list never disables the default dictionary.
        if (getSaltList().isEmpty()) {
            useDefaultSalts = true;
        }
    }
}
