package beldetia.standardizer.advancedactions;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.clean.fixers.Fixer2D;
import beldetia.sss.search.MolSearchOptions;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.configuration.ConfigurationIOUtility;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;
import com.beldetia.transformer.Transformer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Standardizer action that applies a {@link Transformer} built from a reaction
 * to transform the molecule graph.
 *
 * <p>Supported parameters:
 * <table>
 *     <tr>
 *         <td>structure</td>
 *         <td>The {@link RxnMolecule structure} of the transformation (CXSMARTS if no format is given)</td>
 *     </tr>
 *     <tr>
 *         <td>searchoptions</td>
 *         <td>Search options used if non {@code null}</td>
 *     </tr>
 *     <tr>
 *         <td>exact</td>
 *         <td>Whether to use exact search in transformation</td>
 *     </tr>
 * </table>
 */
@StandardizerActionInfo(
  name = "Transform",
  description = "Transforms the molecule graph",
  actionStringToken = "reaction,transform",
  editorClassName = "beldetia.standardizer.actions.editors.TransformActionEditor",
  iconPath = "/beldetia/standardizer/actions/icons/transform24.png",
  xmlToken = "Transformation,Reaction",
  tags = "Transform",
  helpText = "Transforms the molecule graph"
)

@PublicApi
public final class TransformAction extends AbstractStandardizerAction {

    /*
     * Global variables
     */
    private static final String LINE_SEP = System.getProperty("line.separator");

    /**
     * These keys are read from the parameter map in the constructor and also used as
     * property-change names, so renaming one changes both the accepted parameter and the event
     * name.
     */
    public static final String EXACT_KEY = "exact";
    public static final String SEARCH_OPTIONS_KEY = "searchoptions";
    public static final String STRUCTURE_KEY = "structure";

    /*
     * Fields
     */
    @Persistent(alias = "SearchOptions")
    private String searchOptions = "";

    /**
     * Exact selects search type 7 instead of 2 when the transformer is first built in
     * initialize().
     */
    @Persistent(alias = "Exact")
    private boolean exact = false;

    @Persistent(alias = "Structure")
    private RxnMolecule transform;

    /**
     * Built lazily on first standardization and reset to null in clone(), so it reflects the
     * settings at that moment; later changes to exact or search options are not picked up once it
     * exists.
     */
    private Transformer transformer;
    private MolSearchOptions molSearchOptions;

    private boolean editable = true;

    /**
     * Constructs a new action with a map of parameters.
     *
     * @param params a map of parameters to be set
     */
    public TransformAction(Map<String, String> params) {
        // A parameter map without the structure key leaves the action invalid; a structure that
        // cannot be decoded also marks it invalid instead of throwing.
        super(params);
        if (params.containsKey(EXACT_KEY)) {
            final String exactKey = params.get(EXACT_KEY);
            setExact(Boolean.parseBoolean(exactKey));
        }
        if (params.containsKey(SEARCH_OPTIONS_KEY)) {
            searchOptions = params.get(SEARCH_OPTIONS_KEY);
            // A present key mapped to null still assigns null to the field directly, skipping the
            // property-change event.
            if (searchOptions != null) {
                setSearchOptions(searchOptions);
            }
        }

        if (params.containsKey(STRUCTURE_KEY)) {
            // It is assumed that the format is Cxsmarts if not specified
            parseStructure(params, params.get(STRUCTURE_KEY));
        } else {
            setValid(false);
        }
    }

    /**
     * Any failure while decoding, including a bad format name or unreadable text, is swallowed and
     * only marks the action invalid.
     */
    private void parseStructure(final Map<String, String> params,
                                final String structureString) {
        try {
            String format = params.get("format");
            // Without a format parameter the structure text is read as CXSMARTS.
            if (format == null) {
                format = "cxsmarts";
            }

            String path = params.get("configPath"); // may be null

            final Molecule molecule = ConfigurationIOUtility.decodeMolecule(structureString, format, path);
            // A plain molecule without a reaction arrow is wrapped as a reaction so that later
            // code can always ask for reactants and products.
            setTransform(RxnMolecule.getReaction(molecule)); // create rxn molecule if only a molecule is specified
        } catch (Exception ex) {
            setValid(false);
        }
    }

    /**
     * This method sets search options.
     * @param optionString A string representing search options.
     */
    public void setSearchOptions(String optionString) {
        String old = searchOptions;
        searchOptions = optionString;
        support.firePropertyChange(SEARCH_OPTIONS_KEY, old, optionString);
    }

    /**
     * This method returns search options.
     * @return search options
     */
    public String getSearchOptions() {
        return searchOptions;
    }

    /**
     * Sets whether this action is editable.
     */
    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    /**
     * Tests whether this action is editable.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Sets whether to use exact matching for the search.
     */
    public void setExact(final boolean exact) {
        boolean old = this.exact;
        this.exact = exact;
        support.firePropertyChange(EXACT_KEY, old, exact);
    }

    /**
     * Returns whether to use exact matching for the search.
     */
    public boolean isExact() {
        return exact;
    }

    /**
     * Sets the structure of the action from its string notation. If it has no
     * reaction arrow then it will be treated as if it were a reactant of a
     * reaction.
     *
     * @deprecated use {@link #setTransform(RxnMolecule)} instead
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setStructure(final String structure) {
        // On a decode error the old transform is kept but the action is marked invalid, and the
        // event still reports the raw string as the new value.
        Molecule old = transform;
        try {
            transform = RxnMolecule.getReaction(ConfigurationIOUtility.decodeMolecule(structure));
        } catch (IOException e) {
            setValid(false);
        }
        support.firePropertyChange(STRUCTURE_KEY, old, structure);
    }

    public void setTransform(final RxnMolecule structure) {
        RxnMolecule old = transform;
        transform = structure;
        // Validity is recomputed before listeners are notified, so listeners see the updated valid
        // state; a null structure makes the action invalid.
        validate();
        support.firePropertyChange(STRUCTURE_KEY, old, structure);
    }

    private void validate() {
        setValid(transform != null && RxnMolecule.getReaction(transform) != null);
    }

    /**
     * Returns the structure of the action in its string notation.
     *
     * @deprecated use {@link #getTransform()} instead
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public String getStructure() {
        try {
            return ConfigurationIOUtility.encode(transform).getMolecule();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the structure of the action in a RxnMolecule.
     */
    public RxnMolecule getTransform() {
        return transform;
    }

    /**
     * This method returns the token describing this class.
     *
     * @return a string representing this class
     */
    public String getType() {
        return STRUCTURE_KEY;
    }

    /**
     * Throws IllegalArgumentException when no transform was ever set. For search types 4, 5 and 7
     * each component is split into fragments and transformed fragment by fragment; other types
     * transform the whole molecule in one call.
     */
    @Override
    protected Changes standardize1(Molecule mol) {
        initialize();

        // Reactant and product templates with zero dimension get 2D coordinates before every run;
        // templates that already have coordinates keep them.
        cleanTemplate();

        Set<MolAtom> changedAtomSet = Collections.emptySet();
        final Changes changes = new Changes(mol);

        int searchType = molSearchOptions.getSearchType();
        if (searchType == 4
            || searchType == 7
            || searchType == 5) { // per component

            // An empty molecule skips the per-component loop and yields an empty change set.
            if (!mol.isEmpty()) {
                changedAtomSet = new HashSet<MolAtom>();

                // Each component is transformed fragment by fragment
                for (Molecule compOriginal : super.getComponents(mol)) {
                    // For R-group and reaction molecules the container itself may be returned as a
                    // component, and it is skipped so that only its parts are transformed.
                    if ((!(mol instanceof RgMolecule) && !(mol instanceof RxnMolecule))
                        || compOriginal != mol) {
                        // Fragments come from a clone, so the original component is only rebuilt
                        // when at least one fragment actually changed.
                        Molecule comp = compOriginal.clone();
                        Molecule[] frags = comp.convertToFrags();
                        int emptyFragCount = 0;
                        boolean isCompChanged = false;
                        Set<MolAtom> changedFragAtomSet;
                        for (int i = 0; i < frags.length; i++) {
                            changedFragAtomSet = transformer.transform(frags[i]);
                            changedAtomSet.addAll(changedFragAtomSet);
                            isCompChanged |= !changedFragAtomSet.isEmpty();
                            if (frags[i].isEmpty()) {
                                emptyFragCount++;
                            }
                        }
                        if (isCompChanged) {

                            // If at least one fragment is still non-empty, the component is
                            // rebuilt by fusing every fragment; otherwise only the first fragment
                            // is fused back in.
                            if (emptyFragCount < frags.length) {
                                compOriginal.removeAll();
                                for (int i = 0; i < frags.length; i++) {
                                    compOriginal.fuse(frags[i]);
                                }
                            } else {
                                Molecule cmol = compOriginal.clone();
                                cmol.findFrag(0, 1, frags[0]);
                                compOriginal.removeAll();
                                compOriginal.fuse(frags[0]);
                            }
                        }
                    }
                }
            }
        } else { // whole molecule at once
            changedAtomSet = transformer.transform(mol);
        }

        changes.addAllAtoms(changedAtomSet);

        // Coordinates are repaired only for 2D molecules, and only when some changed atom is
        // relevant to cleaning.
        if (!changes.getCleanRelevantAtoms().isEmpty() && mol.getDim() == 2) {
            fix2d(mol);
        }

        return changes;
    }

    private void cleanTemplate() {
        Molecule[] comp;
        comp = transform.getReactants();
        for (int i = 0; i < comp.length; i++) {
            if (comp[i].getDim() == 0) { // 2D pattern coords are preserved
                Cleaner.clean(comp[i], 2);
            }
        }
        comp = transform.getProducts();
        for (int i = 0; i < comp.length; i++) {
            if (comp[i].getDim() == 0) {
                Cleaner.clean(comp[i], 2);
            }
        }
    }

    private void initialize() {
        if (transformer == null) {
            if (transform == null) {
                throw new IllegalArgumentException("Transform reaction must be provided!");
            }

            // Exact matching uses search type 7, which is one of the per-component types checked
            // in standardize1; the non-exact type 2 transforms the whole molecule at once.
            int searchType = exact ? 7 : 2;
            molSearchOptions = new MolSearchOptions(searchType);
            molSearchOptions.setOptions(searchOptions);
            transformer = new Transformer(transform, molSearchOptions);
        }
    }

    private static void fix2d(Molecule mol) {
        Fixer2D.fixStructure(mol);
    }

    /**
     * Returns null, so callers must not rely on this override; standardize1 calls the superclass
     * version directly.
     */
    @Override
    protected List<Molecule> getComponents(Molecule mol) {
        return null;
    }

    /**
     * Clones this action.
     */
    @Override
    public synchronized TransformAction clone() throws CloneNotSupportedException {
        TransformAction clone = (TransformAction) super.clone();
        clone.exact = exact;
        // A null transform becomes an empty reaction in the clone, and the clone gets its own deep
        // copy so the two actions never share template coordinates.
        clone.transform =
            transform == null
                ? new RxnMolecule()
                : RxnMolecule.getReaction(transform.cloneMoleculeWithDocument());
        clone.searchOptions = searchOptions;
        // The clone rebuilds its transformer on first use instead of sharing this instance's
        // transformer.
        clone.transformer = null;
        return clone;
    }

    /*
     * From java.lang.Object
     */
    @Override
    public String toString() {
        String result;
        try {
            result = ConfigurationIOUtility.encode(transform).getMolecule();
        } catch (IOException e) {
            result = null;
        }
        return super.toString() + "[transform=" + result + " exact=" + exact + "]";
    }
}
