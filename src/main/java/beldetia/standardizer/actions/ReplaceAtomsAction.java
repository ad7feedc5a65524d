/*
 * Replaces every atom whose atomic number and mass number equal those of a stored query atom with
 * the element, mass number and alias of a stored replacement atom. If any atom changed, it then
 * cleans 2D coordinates. The constructor decodes both atoms from parameter strings, and each
 * string must decode to a molecule of exactly one atom; otherwise the action is marked invalid.
 * The setters recompute validity from whether both atoms are set. standardize1 tests each atom
 * with matches and hands matches to replace. Unless valence errors are allowed, replace first
 * tries the change on a cloned molecule and rejects it if the valence check fails.
 */
package beldetia.standardizer.actions;

import beldetia.calculations.clean.fixers.Fixer2D;
import beldetia.formats.MolExporter;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.configuration.ConfigurationIOUtility;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.util.Map;

@StandardizerActionInfo(
    name = "Replace Atoms",
    description = "Replaces atoms in the molecule",
    actionStringToken = "replaceatoms",
    editorClassName = "beldetia.standardizer.actions.editors.ReplaceAtomsActionEditor",
    iconPath = "/beldetia/standardizer/actions/icons/replace_atom24.png",
    xmlToken = "ReplaceAtoms",
    helpText = "Replaces atoms in the molecule"
)
@PublicApi
public class ReplaceAtomsAction extends AbstractStandardizerAction {
    
    public static final String PROPERTY_KEY_QUERY_ATOM = "queryatom";
    public static final String PROPERTY_KEY_REPLACE_ATOM = "replaceatom";
    public static final String PROPERTY_KEY_ALLOW_VALENCE_ERROR = "allowvalenceerror";

    @Persistent(alias = "queryAtom", format = "base64:gzip:mrv")
    private MolAtom queryAtom;
    
    @Persistent(alias = "replaceAtom", format = "base64:gzip:mrv")
    private MolAtom replaceAtom;
    
    /**
     * With the default false, a replacement that would leave a valence error is skipped rather
     * than applied.
     */
    @Persistent(alias = "allowValenceError")
    private boolean allowValenceError = false;

    /**
     * Bad input never throws from here: a missing key, an undecodable string or a decoded molecule
     * of the wrong size only marks the action invalid. Boolean.parseBoolean turns anything other
     * than "true" (ignoring case) into false.
     */
    public ReplaceAtomsAction(Map<String, String> params) {
        super(params);
        
        // This is read before the try block, so the flag keeps its value even when atom decoding
        // later fails.
        if (params.containsKey(PROPERTY_KEY_ALLOW_VALENCE_ERROR)) {
            allowValenceError = Boolean.parseBoolean(params.get(PROPERTY_KEY_ALLOW_VALENCE_ERROR));
        }

        try {
            if (params.containsKey(PROPERTY_KEY_QUERY_ATOM)) {
                Molecule molecule = ConfigurationIOUtility.decodeMolecule(params.get(PROPERTY_KEY_QUERY_ATOM));
                // A decoded molecule with zero atoms or with two or more atoms is rejected, which
                // leaves queryAtom null.
                if (molecule == null || molecule.getAtomCount() != 1) {
                    setValid(false);
                } else {
                    queryAtom = molecule.getAtom(0);
                }
            } else {
                setValid(false);
            }
            
            if (params.containsKey(PROPERTY_KEY_REPLACE_ATOM)) {
                Molecule molecule = ConfigurationIOUtility.decodeMolecule(params.get(PROPERTY_KEY_REPLACE_ATOM));
                if (molecule == null || molecule.getAtomCount() != 1) {
                    setValid(false);
                } else {
                    replaceAtom = molecule.getAtom(0);
                }
            } else {
                setValid(false);
            }
        } catch (Exception ex) {
            setValid(false);
        }
    }

    @Override
    protected final Changes standardize1(Molecule molecule) throws IllegalArgumentException {
        Changes changes = new Changes(molecule);

        // The loop uses these locals, so a setter called while the loop runs does not change which
        // atoms are matched or written.
        final MolAtom queryAtom = this.queryAtom;
        final MolAtom replaceAtom = this.replaceAtom;

        for (MolAtom atom : molecule.getAtomArray()) {
            if (matches(atom, queryAtom)) {
                // Only atoms that were actually replaced are recorded, so an atom rejected by the
                // valence trial does not appear in the changes.
                if (!replace(atom, replaceAtom, molecule)) {
                    continue;
                }
                changes.addAtom(atom, false);
            }
        }
        // Coordinates are fixed only for 2D molecules and only when the recorded changes report
        // atoms relevant to cleaning.
        if (!changes.getCleanRelevantAtoms().isEmpty() && molecule.getDim() == 2) {
            Fixer2D.fixStructure(molecule);
        }
        return changes;
    }

    /**
     * Returns false, leaving the molecule untouched, when the trial on the clone shows a valence
     * error. The trial atom is looked up in the clone at the same index that the original atom has
     * in the molecule.
     */
    protected boolean replace(MolAtom atom, MolAtom replaceAtom, Molecule molecule) {
        if (!allowValenceError) {
            Molecule clone = molecule.clone();
            MolAtom cloneAtom = clone.getAtom(molecule.indexOf(atom));

            cloneAtom.setAtno(replaceAtom.getAtno());
            cloneAtom.setMassno(replaceAtom.getMassno());

            // A null or empty replacement alias clears any alias already on the target, so the old
            // alias never survives a replacement.
            if (replaceAtom.getAliasstr() != null && !replaceAtom.getAliasstr().isEmpty()) {
                cloneAtom.setAliasstr(replaceAtom.getAliasstr());
            } else {
                cloneAtom.setAliasstr(null);
            }

            clone.valenceCheck();
            if (clone.hasValenceError()) {
                return false;
            }
        }

        atom.setAtno(replaceAtom.getAtno());
        atom.setMassno(replaceAtom.getMassno());

        if (replaceAtom.getAliasstr() != null && !replaceAtom.getAliasstr().isEmpty()) {
            atom.setAliasstr(replaceAtom.getAliasstr());
        } else {
            atom.setAliasstr(null);
        }
        // Runs only after a replacement has been applied, never after a rejected one.
        ungroup(atom, molecule);
        return true;
    }

    /**
     * Stops after the first S-group found to contain the atom, so at most one S-group is ungrouped
     * per replaced atom.
     */
    private void ungroup(MolAtom atom, Molecule molecule) {
        for (Sgroup sgroup : molecule.getSgroupArray()) {
            if (sgroup.hasAtom(atom)) {
                molecule.ungroupSgroup(sgroup);
                return;
            }
        }
    }

    /**
     * Only atomic number and mass number are compared. For example, a query carbon with mass
     * number 0 matches a carbon with mass number 0 but not one with mass number 13.
     */
    protected boolean matches(MolAtom atom, MolAtom queryAtom) {
        return atom.getAtno() == queryAtom.getAtno() && atom.getMassno() == queryAtom.getMassno();
    }

    /**
     * Returns the stored instance itself, so changes the caller makes to it also change this
     * action.
     */
    public MolAtom getQueryAtom() {
        if (queryAtom == null) {
            return null;
        }
        return queryAtom;
    }

    /**
     * Validity is recomputed before listeners are told, so a listener sees the updated valid
     * state.
     */
    public void setQueryAtom(MolAtom queryAtom) {
        MolAtom old = this.queryAtom;
        this.queryAtom = queryAtom;
        validate();
        support.firePropertyChange(PROPERTY_KEY_QUERY_ATOM, old, queryAtom);
    }

    public MolAtom getReplaceAtom() {
        if (replaceAtom == null) {
            return null;
        }
        return replaceAtom;
    }

    public void setReplaceAtom(MolAtom replaceAtom) {
        MolAtom old = this.replaceAtom;
        this.replaceAtom = replaceAtom;
        validate();
        support.firePropertyChange(PROPERTY_KEY_REPLACE_ATOM, old, replaceAtom);
    }

    /**
     * Overwrites any invalid state set by the constructor: once both atoms are non-null, the
     * action becomes valid.
     */
    private void validate() {
        setValid(queryAtom != null && replaceAtom != null);
    }

    public boolean isAllowValenceError() {
        return allowValenceError;
    }

    public void setAllowValenceError(boolean allowValenceError) {
        boolean old = this.allowValenceError;
        this.allowValenceError = allowValenceError;
        support.firePropertyChange(PROPERTY_KEY_ALLOW_VALENCE_ERROR, old, allowValenceError);
    }
    
    @Override
    public ReplaceAtomsAction clone() throws CloneNotSupportedException {
        ReplaceAtomsAction clone = (ReplaceAtomsAction) super.clone();
        if (queryAtom != null) {
            clone.queryAtom = queryAtom.clone();
        }
        if (replaceAtom != null) {
            clone.replaceAtom = replaceAtom.clone();
        }
        clone.allowValenceError = allowValenceError;
        return clone;
    }
    
    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder(super.toString());
        try {
            result.append("[");
            result.append("queryAtom").append("=");
            if (queryAtom != null) {
                result.append(MolExporter.exportToFormat(createMolecule(queryAtom), "cxsmarts"));
            }
            result.append(",");
            result.append("replaceAtom").append("=");
            if (replaceAtom != null) {
                result.append(MolExporter.exportToFormat(createMolecule(replaceAtom), "cxsmarts"));
            }
        } catch (IOException ex) {
        }
        result.append(",");
        result.append("allowValenceError").append("=");
        result.append(allowValenceError);
        result.append("]");
        return result.toString();
    }
    
    /**
     * Puts the given atom itself, not a copy, into a fresh molecule so that it can be exported.
     */
    private static Molecule createMolecule(MolAtom atom) {
        Molecule molecule = new Molecule();
        molecule.add(atom);
        return molecule;
    }
}
