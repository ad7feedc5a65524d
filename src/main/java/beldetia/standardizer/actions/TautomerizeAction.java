package beldetia.standardizer.actions;

import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MElectronContainer;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This standardization action generates the canonical tautomer of a molecule.
 * 
 * By default the action runs in the "normal" mode. To make it work in the
 * non-normal mode one have to enable it by using the
 * {@link TautomerizeAction#setMethod(TautomerizeAction.TautomerForm)} method
 * or with the "canonical" parameter key.
 */
@StandardizerActionInfo(name = "Tautomerize",
        description = "Tautomerizees the molecule",
        actionStringToken = "tautomerize",
        editorClassName = "beldetia.standardizer.actions.editors.TautomerizeActionEditor",
        iconPath = "/beldetia/standardizer/actions/icons/tautomerize24.png",
        xmlToken = "Tautomerize",
        helpText = "Tautomerizes the molecule")
@PublicApi
@HasSpecialLicenseRule
public final class TautomerizeAction extends AbstractStandardizerAction {

	private static final System.Logger LOGGER = System.getLogger(TautomerizeAction.class.getName());

    /**
     * Enum to configure the tautomer generation method.
     */

    public enum TautomerForm {

        /**
         * Normal canonical tautomer form.
         */
        NORMAL_CANONICAL(true, true, "normalCanonical"),

        /**
         * Canonical tautomer form.
         */
        CANONICAL(true, false, "canonical");

        private final boolean canonical;
        private final boolean normal;
        private final String actionString;

        private TautomerForm(boolean canonical, boolean normal, String actionString) {
            this.canonical = canonical;
            this.normal = normal;
            this.actionString = actionString;
        }

        /**
         * True if the molecule must turned to canonical form.
         *
         * @return true if the molecule must turned to canonical form
         */
        public boolean isCanonical() {
            return canonical;
        }

        /**
         * True if the molecule must turned to normal tautomer form.
         *
         * @return true if the molecule must turned to normal tautomer form
         */
        public boolean isNormal() {
            return normal;
        }

        /**
         * The string for this ENUM.
         *
         * @return string for this ENUM
         */
        public String getActionString() {
            return actionString;
        }
    }

    private TautomerizationPlugin tautomerizationPlugin = null;

    @Persistent(alias = "method")
    private TautomerForm method = TautomerForm.NORMAL_CANONICAL;

    /**
     * Creates new instance of TautomerizeAction.
     *
     * @param params The extra parameters of the action in key-data relation.
     */
    public TautomerizeAction(Map<String, String> params) {
        super(params);
        TautomerForm tautomerFormInParams = getTautomerMethod(params);
        if (tautomerFormInParams != null) {
            method = tautomerFormInParams;
        }
    }

    /**
     * A key named after a form's action string wins over the "method" key and is checked in enum
     * order, so if both "normalCanonical" and "canonical" are present, NORMAL_CANONICAL is picked.
     * A "method" value must match an enum constant name exactly, or valueOf throws
     * IllegalArgumentException.
     */
    static TautomerForm getTautomerMethod(Map<String, String> params) {
        if (params != null) {
            for (TautomerForm tautomerForm : TautomerForm.values()) {
                if (params.containsKey(tautomerForm.getActionString())) {
                    return tautomerForm;
                }
            }
            String tautomerMethodParam = params.get("method");
            if (tautomerMethodParam != null) {
                return TautomerForm.valueOf(tautomerMethodParam);
            }
        }
        return null;
    }

    /**
     * Standardizes the molecule.
     *
     * @param molecule Molecule to standardize
     * @return Changes record.
     * @throws IllegalArgumentException
     */
    @Override
    protected Changes standardize1(Molecule molecule) {
        Changes changes = new Changes(molecule);

        // The plugin is built lazily and reused across calls; setMethod drops it when the method
        // changes so the next call rebuilds it with the new flags.
        if (tautomerizationPlugin == null) {
            tautomerizationPlugin = new TautomerizationPlugin();
            tautomerizationPlugin.setTakeCanonicalForm(method.isCanonical());
            tautomerizationPlugin.setNormalTautomerGenerationMode(method.isNormal());
            tautomerizationPlugin.setProtectCharge(true);
        }

        // A refused molecule is not an error: it skips tautomerization, is still dearomatized, and
        // comes back with an unmodified change record.
        boolean inputMoleculeRefused = false;
        try {
            tautomerizationPlugin.checkMolecule(molecule);
        } catch (PluginException e) {
            if (LOGGER.isLoggable(System.Logger.Level.DEBUG))
                LOGGER.log(System.Logger.Level.DEBUG, "Input molecule refused by the tautomerization plugin", e);
            inputMoleculeRefused = true;
        }

        if (!inputMoleculeRefused) {
            try {
                tautomerizationPlugin.setMolecule(molecule);
                if (tautomerizationPlugin.run()) {
                    // Atomic numbers and bond types are captured before the swap, so modification
                    // is judged by those lists, not by whether the plugin ran.
                    List<Integer> origTypes = getAtomBondTypeList(molecule);

                    Molecule tautomer = tautomerizationPlugin.getStructure(0);
                    HashSet<MolAtom> changedAtomSet = new HashSet<>();
                    int[] changedAtomIndexes = tautomerizationPlugin.
                            getChangedAtomIndexes();
                    // The plugin may return null for the changed indexes; then no atoms are
                    // recorded, but the modified flag is still computed.
                    if (changedAtomIndexes != null) {
                        for (int i = 0; i < changedAtomIndexes.length; i++) {
                            changedAtomSet.add(tautomer.getAtom(changedAtomIndexes[i]));
                        }
                    }
                    changes.addAllAtoms(changedAtomSet, false);
                    changes.setModified(!origTypes.equals(getAtomBondTypeList(tautomer)));

                    replaceMolecule(tautomer, molecule);
                }
            } catch (PluginException e) {
                if (LOGGER.isLoggable(System.Logger.Level.DEBUG))
                    LOGGER.log(System.Logger.Level.DEBUG, "Tautomerization plugin failed", e);
                // A failure after the molecule was accepted is rethrown unchecked, so the final
                // dearomatize call is skipped.
                throw new IllegalArgumentException(e);
            }
        }
        // Runs on every path that returns, refused molecules included.
        molecule.dearomatize();

        return changes;
    }

    /**
     * Atom and bond values are put in one list, atoms first; equality therefore depends on atom
     * and bond order as well as on the values.
     */
    private List<Integer> getAtomBondTypeList(Molecule molecule) {
        List<Integer> atomTypeList = molecule.atoms().stream()
                .map(a -> a.getAtno())
                .collect(Collectors.toList());
        List<Integer> bondTypeList = molecule.bonds().stream()
                .map(b -> b.getType())
                .collect(Collectors.toList());
        atomTypeList.addAll(bondTypeList);
        return atomTypeList;
    }

    /**
     * The target keeps its identity and is filled with the tautomer's atoms and name. Document
     * objects tied to the source, other than its own chemical structure, are moved to the target's
     * document.
     */
    private void replaceMolecule(Molecule firstMolecule, Molecule secondMolecule) {
        secondMolecule.clear();
        secondMolecule.fuse(firstMolecule);        
        secondMolecule.setName(firstMolecule.getName());
        
        MDocument firstMoleculeDocument = firstMolecule.getDocument();
        MDocument secondMoleculeDocument = secondMolecule.getDocument();

        if (firstMoleculeDocument != null) {

            List<Integer> added = new ArrayList<>();
            for (int objectIndex = 0; objectIndex < firstMoleculeDocument.
                    getObjectCount(); objectIndex++) {
                MObject object = firstMoleculeDocument.getObject(objectIndex);
                boolean isNotMChemicalStruct = !(object instanceof MChemicalStruct);
                // Since && binds tighter than ||, any electron container is moved, and other
                // objects are moved only when they are not the source's own structure and not
                // internally selectable.
                if ((isNotMChemicalStruct || ((MChemicalStruct) object).getMoleculeGraph() != firstMolecule) 
                        && !object.isInternalSelectable() || (object instanceof MElectronContainer)) {
                    // Only added when absent, so an object already in the target is not
                    // duplicated, yet it is still removed from the source.
                    if (!secondMoleculeDocument.contains(object)) {
                        secondMoleculeDocument.addObject(object);
                    }
                    added.add(objectIndex);
                }
            }

            // Removal goes from the highest index down, so earlier removals do not shift the
            // indexes still to be removed.
            for (int index = added.size() - 1; index >= 0; index--) {
                int objectIndex = added.get(index);
                firstMoleculeDocument.removeObject(objectIndex);
            }
        }
    }

    /**
     * Return method for tautomer generation.
     *
     * @return method for tautomer generation
     */
    public TautomerForm getMethod() {
        return method;
    }

    /**
     * Set method for tautomer generation.
     *
     * @param method for tautomer generation
     */
    public void setMethod(TautomerForm method) {
        // The plugin is dropped only on a real change, keeping the cached one when the same method
        // is set again.
        if (this.method != method) {
            tautomerizationPlugin = null;
        }
        this.method = method;
    }

    @Override
    public TautomerizeAction clone() throws CloneNotSupportedException {
        TautomerizeAction clone = (TautomerizeAction) super.clone();
        // The clone drops any plugin it shares with the original, so the two never use one
        // instance.
        clone.tautomerizationPlugin = null;
        clone.setMethod(method);
        return clone;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super.toString());
        result.append("[tautomerForm=" + method.toString() + "]");
        return result.toString();
    }
}
