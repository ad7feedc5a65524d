/*
 * Strips solvent components from multi-component molecules by substructure search and records on
 * the molecule which solvents were removed and how often. Queries come either from the built-in
 * dictionary, read and size-sorted once when the class loads, or from the instance's own list,
 * built from constructor parameters and edited through the index-based methods. Each edit runs
 * validate, which turns the built-in dictionary back on once the own list is empty, and then fires
 * a property change carrying the whole list.
 */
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@StandardizerActionInfo(name = "Remove Solvents",
        description = "Removes solvents from multi-component molecules.",
        actionStringToken = "removesolvents",
        iconPath = "/beldetia/standardizer/actions/icons/remove_solvents24.png",
        editorClassName = "beldetia.standardizer.actions.editors.RemoveSolventsActionEditor",
        xmlToken = "RemoveSolvents",
        helpText = "Removes solvents from multi-component molecules. " +
        "Solvents are defined in solvent dictionary.")
@PublicApi
public class RemoveSolventsAction extends AbstractStandardizerAction {

    /**
     * Property name of the solvent list.
     */
    public static final String SOLVENT_LIST_KEY = "solventlist";

    /**
     * Configuration key containing a boolean.
     */
    public static final String USE_DEFAULT_SOLVENTS_KEY = "usedefaultsolvents";

    /**
     * Resource path to the default solvent dictionary.
     */
    public static final String DEFAULT_SOLVENT_DICTIONARY_PATH = "/beldetia/standardizer/resource/solvent_dictionary.sdf";

    /**
     * Solvent ID property of the solvent {@link Molecule}s.
     */
    public static final String SOLVENT_ID_PROPERTY = "ID";

    /**
     * Property name prefix of the removed solvents.
     */
    private static final String SOLVENT_ID_PROPERTY_PREFIX = "solvent#";

    /**
     * Appended to a "solvent#n" key to name the count property, giving e.g. "solvent#2
     * multiplicity".
     */
    private static final String SOLVENT_MULTIPLICITY_PROPERTY_POSTFIX = " multiplicity";

    /**
     * List contains the default solvents. The list should not be modified.
     */
    private static final List<Molecule> DEFAULT_SOLVENT_LIST = Collections.unmodifiableList(sort(readSolventDictionary()));

    /**
     * Solvents to remove.
     */
    private List<Molecule> solventList;

    /**
     * If true the solvents to remove are loaded from resource containing the
     * built-in solvent dictionary.
     */
    @Persistent(alias = USE_DEFAULT_SOLVENTS_KEY)
    private boolean useDefaultSolvents = true;

    /**
     * Sorts in place with MoleculeSizeComaparator and returns the same list. When standardize1
     * passes the instance's own list, that list keeps the new order, and the indices used by
     * getMolecule or setSolventID follow it.
     */
    private static List<Molecule> sort(List<Molecule> list) {
        Collections.sort(list, new MoleculeSizeComaparator());
        return list;
    }

    /**
     * The default-dictionary flag is read from params before the solvent list is built; every key
     * not excluded in createSolventList becomes a solvent.
     */
    public RemoveSolventsAction(Map<String, String> params) {
        super(params);
        if (params.containsKey(USE_DEFAULT_SOLVENTS_KEY)) {
            useDefaultSolvents = Boolean.parseBoolean(params.get(USE_DEFAULT_SOLVENTS_KEY));
        }
        solventList = createSolventList(params);
    }

    /**
     * Keys id, configPath, format and usedefaultsolvents, compared ignoring case, are settings.
     * Every other key is a solvent ID, and its value is the encoded query, read in the "format"
     * value or in cxsmarts by default. For example, {format=smiles, water=O} yields one query "O"
     * with ID "water".
     */
    private List<Molecule> createSolventList(Map<String, String> params) {
        List<Molecule> list = new ArrayList<>();
        if (params != null) {
            String format = "cxsmarts";
            if (params.containsKey("format")) {
                format = params.get("format");
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!"id".equalsIgnoreCase(entry.getKey()) &&
                        !"configPath".equalsIgnoreCase(entry.getKey()) &&
                        !"format".equalsIgnoreCase(entry.getKey()) &&
                        !USE_DEFAULT_SOLVENTS_KEY.equalsIgnoreCase(entry.getKey())) {
                    String name = entry.getKey();
                    Molecule value = null;
                    try {
                        value = ConfigurationIOUtility.decodeMolecule(entry.getValue(), format);
                        value.setProperty(SOLVENT_ID_PROPERTY, name);
                    } catch (IOException e) {
                        StandardizerLogger.getLogger().log(Level.SEVERE, "Solvent cannot be loaded: \"" + entry.getValue() + "\"", e);
                    }
                    // A solvent that fails to decode is not added; the error is logged.
                    if (value != null) {
                        list.add(value);
                    }
                }
            }
        }
        return list;
    }

    /**
     * @return Boolean value specifying whether we use the default solvents from
     *         the built-in default solvent dictionary or not.
     */
    public boolean isUseDefaultSolvents() {
        return useDefaultSolvents;
    }

    /**
     * @param useDefaultSolvents Boolean value specifying whether the default solvents
     *                           will be used or not
     */
    public void setUseDefaultSolvents(final boolean useDefaultSolvents) {
        // validate runs before the event, so asking for false while the own list is empty leaves
        // the field true; the event still carries the requested value.
        final boolean old = this.useDefaultSolvents;
        this.useDefaultSolvents = useDefaultSolvents;
        validate();
        support.firePropertyChange(USE_DEFAULT_SOLVENTS_KEY, old, useDefaultSolvents);
    }

    /**
     * Adds a solvent molecule to the solvent list.
     *
     * @param solventID the ID of the solvent
     * @param molecule  the solvent molecule
     */
    public void addSolvent(String solventID, Molecule molecule) {
        // The ID is stored on the given molecule itself, and that same molecule object is kept in
        // the list.
        molecule.setProperty(SOLVENT_ID_PROPERTY, solventID);
        this.solventList.add(molecule);
        validate();
        support.firePropertyChange(SOLVENT_LIST_KEY, null, solventList);
    }

    /**
     * Sets the solvent ID at the selected index.
     *
     * @param idx       the index of the solvent
     * @param solventID the ID of the solvent
     */
    public void setSolventID(int idx, String solventID) {
        this.solventList.get(idx).setProperty(SOLVENT_ID_PROPERTY, solventID);
        validate();
        support.firePropertyChange(SOLVENT_LIST_KEY, null, solventList);
    }

    /**
     * Sets the solvent molecule at the selected index.
     *
     * @param idx      the index of the molecule
     * @param molecule the solvent molecule
     */
    public void setMolecule(int idx, Molecule molecule) {
        // The ID is carried over from the molecule being replaced, so swapping the structure keeps
        // the solvent's name.
        String solventID = MPropHandler.getPropertyString(solventList.get(idx), SOLVENT_ID_PROPERTY);
        molecule.setProperty(SOLVENT_ID_PROPERTY, solventID);
        this.solventList.set(idx, molecule);
        validate();
        support.firePropertyChange(SOLVENT_LIST_KEY, null, solventList);
    }

    /**
     * Returns the number of solvents in the solvent list.
     */
    public int getSolventCount() {
        return this.solventList.size();
    }

    /**
     * Returns the solvent molecule at the selected index.
     *
     * @param idx the index of the solvent
     */
    public Molecule getMolecule(int idx) {
        return this.solventList.get(idx);
    }

    /**
     * Returns the solvent ID at the selected index.
     *
     * @param idx the index of the solvent
     */
    public String getSolventID(int idx) {
        return MPropHandler.getPropertyString(solventList.get(idx), SOLVENT_ID_PROPERTY);
    }

    /**
     * Removes the solvent at the selected index.
     *
     * @param idx the index of the molecule to remove
     */
    public void removeSolvent(int idx) {
        this.solventList.remove(idx);
        validate();
        support.firePropertyChange(SOLVENT_LIST_KEY, null, solventList);
    }

    /**
     * Remove solvents at the selected indices.
     *
     * @param indices the indices of the molecules to remove
     */
    public void removeSolvents(int... indices) {
        // Sorting ascending and removing from the highest index down keeps the lower positions
        // valid; for {3, 1}, index 3 goes first, then 1. The caller's array is sorted in place,
        // and a repeated index removes two neighbouring entries.
        Arrays.sort(indices);
        for (int i = indices.length - 1; i >= 0; i--) {
            this.solventList.remove(indices[i]);
        }

        validate();
        support.firePropertyChange(SOLVENT_LIST_KEY, null, solventList);
    }

    /**
     * Emptying the list makes validate switch back to the built-in dictionary.
     */
    public void removeAllSolvents() {
        this.solventList.clear();
        validate();
        support.firePropertyChange(SOLVENT_LIST_KEY, null, solventList);
    }

    @Override
    protected Changes standardize1(Molecule mol) throws IllegalArgumentException {
        // Reactions are left untouched, and so are molecules with at most one fragment; both cases
        // return null instead of a Changes object.
        if (mol instanceof RxnMolecule) {
            return null;
        }
        if (mol.getFragCount(1) <= 1) {
            // one component molecule
            return null;
        }

        Changes changes = new Changes(mol);
        // The dictionary was sorted once at load; the own list is sorted here on every call.
        List<Molecule> currentList = useDefaultSolvents ? DEFAULT_SOLVENT_LIST : sort(solventList);
        MolSearchOptions searchOptions = new MolSearchOptions(7);
        searchOptions.setChargeMatching(1);
        SimpleSearcher search = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL, searchOptions);
        search.setTarget(mol);
        Stream.Builder<String> removedSolvents = Stream.builder();
        try {
            for (Molecule solvent : currentList) {
                // A clone serves as the query, so whatever the searcher does to its query happens
                // to a copy rather than the stored solvent.
                search.setQuery(solvent.clone());
                SearchHit hit;
                // The fragment check comes first, so removal stops as soon as a single fragment
                // remains. Each hit's atoms are removed, and the solvent's ID, or its SMILES when
                // the ID is blank, is recorded. The target is then reset so the next search runs
                // on the shrunken molecule. For a drug with two waters, water is found and
                // recorded twice.
                while (mol.getFragCount(1) > 1 && (hit = search.findNextHit()) != null) {
                    changes.removeAllAtoms(removeSolventFromMolecule(mol, hit.getSingleHit()), false);
                    String solventId = MPropHandler.getPropertyString(solvent, RemoveSolventsAction.SOLVENT_ID_PROPERTY);
                    String solventIdPropertyValue = solventId != null && solventId.trim().length() > 0 ? solventId : MolExporter.exportToFormat(solvent, "smiles");
                    removedSolvents.add(solventIdPropertyValue);
                    search.setTarget(mol);
                }
            }
        } catch (SearchException e) {
            // A search or export failure ends the loop but not the method: solvents removed so far
            // are still written as properties, and the changes are returned.
            StandardizerLogger.getLogger().log(Level.WARNING, "Search failed.", e);
        } catch (IOException e) {
            StandardizerLogger.getLogger().log(Level.WARNING, "Export failed.", e);
        }

        // Counts each recorded ID; for example, [water, ethanol, water] gives water=2 and
        // ethanol=1.
        Map<String, Long> counts = removedSolvents.build()
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));

        // IDs are numbered in ascending string order, so the example yields solvent#1 = ethanol
        // with multiplicity 1 and solvent#2 = water with multiplicity 2.
        List<String> sortedSolvents = counts.keySet().stream().sorted().toList();

        int solventIndex = 1;
        for (String solventID : sortedSolvents) {
            mol.setProperty(SOLVENT_ID_PROPERTY_PREFIX + solventIndex, solventID);
            mol.setProperty(SOLVENT_ID_PROPERTY_PREFIX + solventIndex + SOLVENT_MULTIPLICITY_PROPERTY_POSTFIX, Long.toString(counts.get(solventID)));
            solventIndex++;
        }

        return changes;
    }

    /**
     * Atom objects are gathered before any removal because removing by index would shift the
     * positions of the remaining hit atoms.
     */
    private List<MolAtom> removeSolventFromMolecule(Molecule molecule, final int[] hit) {
        List<MolAtom> toRemove = new ArrayList<MolAtom>();
        for (int index : hit) {
            toRemove.add(molecule.getAtom(index));
        }
        for (MolAtom atom : toRemove) {
            molecule.removeAtom(atom);
        }
        return toRemove;
    }


    /**
     * Reads the default solvent dictionary.
     */
    public static List<Molecule> readSolventDictionary() {
        // Reads every record of the bundled SDF. An IOException is swallowed and leaves whatever
        // was read so far, and problems while closing are only logged.
        List<Molecule> defaultSolventList = new ArrayList<Molecule>();
        InputStream solventStream = null;
        MolImporter importer = null;
        try {
            solventStream = RemoveSolventsAction.class.getResourceAsStream(DEFAULT_SOLVENT_DICTIONARY_PATH);
            importer = new MolImporter(solventStream);
            Molecule current = null;
            while ((current = importer.read()) != null) {
                defaultSolventList.add(current);
            }
        } catch (IOException e) { //NOP
        } finally {
            try {
                if (importer != null) {
                    importer.close();
                }
                if (solventStream != null) {
                    solventStream.close();
                }
            } catch (Exception e) {
                StandardizerLogger.getLogger().log(Level.WARNING, "Cannot close solvent dictionary.");
            }
        }
        return defaultSolventList;
    }

    public List<Molecule> getSolventList() {
        // Returns a new list, so adding to or removing from it does not change the action, though
        // the molecules in it are the same objects.
        return new ArrayList<Molecule>(this.solventList);
    }

    @Override
    public RemoveSolventsAction clone() throws CloneNotSupportedException {
        // Solvent molecules are cloned one by one, so the copy's queries and their ID properties
        // can be changed without affecting this action.
        RemoveSolventsAction clone = (RemoveSolventsAction) super.clone();
        clone.useDefaultSolvents = useDefaultSolvents;
        if (solventList != null) {
            clone.solventList = new ArrayList<Molecule>();
            for (Molecule solvent : solventList) {
                clone.solventList.add(solvent.clone());
            }
        }
        return clone;
    }

    @Override
    public String toString() {
        // Queries are appended as cxsmarts with no separator between them; one that fails to
        // export is printed and skipped.
        StringBuilder result = new StringBuilder(super.toString());
        result.append("[useDefaults=");
        result.append(useDefaultSolvents);

        result.append(", solvent count=");
        result.append(solventList == null ? 0 : solventList.size());
        if (solventList != null) {
            result.append(", solventList=");
            for (Molecule solvent : solventList) {
                try {
                    result.append(MolExporter.exportToFormat(solvent, "cxsmarts"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        result.append("]");
        return result.toString();

    }


    /**
     * An empty own list forces the built-in dictionary on; a non-empty list leaves the flag as it
     * was.
     */
    private void validate() {
        if (getSolventList().isEmpty()) {
            useDefaultSolvents = true;
        }
    }

    @Override
    protected List<Molecule> getComponents(Molecule mol) {
        return null;
    }

}
