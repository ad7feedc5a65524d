package beldetia.standardizer;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A class to represent changes on {@code beldetia.struc.Molecule} objects. If an action modifies the structure it has
 * to report its changes in this class along with the processed {@code Molecule}. These changes can contain data about
 * added and/or removed elements as {@link beldetia.struc.MolAtom}s. If only attributes of atoms or bonds are changed,
 * they can be reported in the modified lists of atoms. All three types of changes can be in the same {@code Changes}
 * object at the same time.
 *
 */
@PublicApi
public class Changes {

    private final Molecule original;
    private final Molecule result;
    private final List<MolAtom> added = new ArrayList<MolAtom>();
    private final List<MolAtom> removed = new ArrayList<MolAtom>();
    private final List<MolAtom> modified = new ArrayList<MolAtom>();
    private final MolAtom[] originalIndexes;
    private boolean actionApplied = false;
    private StandardizerAction action;
    /**
     * Atoms affected by an action that are relevant for cleaning.
     */
    private final List<MolAtom> cleanRelevantAtoms = new ArrayList<MolAtom>();

    /**
     * Builds a new {@code Changes} object with a clone of the passed molecule as original and the passed
     * molecule itself as result.
     *
     * @param original the molecule to be processed
     */
    public Changes(Molecule original) {
        // The clone becomes the original and the passed molecule is the result that actions go on
        // to modify in place.
        this(original.clone(), original);
    }

    /**
     * Builds a new {@code Changes} object with the passed {@code original} and {@code result} to collect changes
     * between them.
     *
     * @param original the actual molecule before processing
     * @param result   the actual molecule after processing
     */
    public Changes(Molecule original, Molecule result) {
        this.original = original;
        this.result = result;
        // The atom references of the result are recorded here, at construction time; oldToNew and
        // newToOld compare later result atoms against this snapshot, so atoms added afterwards map
        // to -1.
        originalIndexes = createIndexes(result);
    }

    private MolAtom[] createIndexes(Molecule molecule) {
        // The array length is taken from getAtomArray while elements come from getAtom, so both
        // must describe the same atom order.
        MolAtom[] indexes = new MolAtom[molecule.getAtomArray().length];
        for (int i = 0; i < molecule.getAtomArray().length; ++i) {
            indexes[i] = molecule.getAtom(i);
        }
        return indexes;
    }

    /**
     * Builds a new {@code Changes} object from the {@code molecule} object passed. Standardization is not presumed.
     * <p>
     * This is equivalent to
     * <code>
     * new Changes(molecule).setAction(action)
     * </code>
     *
     * @param molecule The molecule to set as the result molecule; its clone is kept as the original
     * @param action   The action that was applied
     */
    public Changes(Molecule molecule, StandardizerAction action) {
        this(molecule);
        this.setAction(action);
    }
    /**
     * Returns the original molecule of this {@code Changes} object.
     *
     * @return the original molecule
     */
    public Molecule getOriginal() {
        return original;
    }
    /**
     * Returns the molecule reported as the result of an action change.
     *
     * @return the result molecule
     */
    public Molecule getResult() {
        return result;
    }
    /**
     * Returns a list of the atoms added.
     *
     * @return the added atoms
     */
    public List<MolAtom> getAddedAtoms() {
        return added;
    }

    /**
     * Returns a list of the atoms removed.
     *
     * @return the removed atoms
     */
    public List<MolAtom> getRemovedAtoms() {
        return removed;
    }

    /**
     * Returns a list of changed atoms.
     *
     * @return the modified atoms
     */
    public List<MolAtom> getModifiedAtoms() {
        return modified;
    }

    /**
     * Returns a list of atoms affected by an action that are relevant for cleaning.
     *
     * @return the atoms set for this changes object.
     */
    public List<MolAtom> getCleanRelevantAtoms() {
        return cleanRelevantAtoms;
    }

    /**
     * Marks an atom added as a result of an action change.
     * Adds the atom only if it was not added before.
     *
     * @param atom the added atom
     */
    public void addAtom(MolAtom atom) {
        addAtom(atom, true);
    }

    /**
     * Marks an atom added as a result of an action change.
     * Adds the atom only if it was not added before.
     *
     * @param atom the added atom
     * @param cleanRelevant whether the atom has to be cleaned up or not.
     */
    public void addAtom(MolAtom atom, boolean cleanRelevant) {
        // A null or duplicate atom is not recorded and does not set the modified flag.
        if (atom != null && !added.contains(atom)) {
            actionApplied = true;
            added.add(atom);
        }
        // The clean-relevant list is checked separately from the added list, so an atom can be
        // marked clean-relevant without being added again; a null atom can also reach it.
        if(cleanRelevant && !cleanRelevantAtoms.contains(atom)) {
            cleanRelevantAtoms.add(atom);
        }
    }

    /**
     * Marks an atom removed as a result of an action change.
     * Adds the atom only if the atom was not removed before.
     *
     * @param atom the removed atom
     */
    public void removeAtom(MolAtom atom) {
        removeAtom(atom, true);
    }

    /**
     * Marks an atom removed as a result of an action change and determine whether
     * it has to be cleaned up or not.
     * Adds the atom only if the atom was not removed before.
     *
     * @param atom the removed atom
     * @param cleanRelevant whether the atom has to be cleaned up or not.
     */
    public void removeAtom(MolAtom atom, boolean cleanRelevant) {
        if (atom != null && !removed.contains(atom)) {
            actionApplied = true;
            removed.add(atom);
        }
        if(cleanRelevant && !cleanRelevantAtoms.contains(atom)) {
            cleanRelevantAtoms.add(atom);
        }
    }

    /**
     * Marks an atom modified as a result of an action change.
     * Adds the atom only if the atom was not modified before.
     *
     * @param atom the modified atom
     */
    public void modifyAtom(MolAtom atom) {
        modifyAtom(atom, true);
    }

    /**
     * Marks an atom modified as a result of an action change determine whether it
     * has to be cleaned up or not.
     * Adds the atom only if the atom was not modified before.
     *
     * @param atom the modified atom
     * @param cleanRelevant whether the atom has to be cleaned up or not.
     */
    public void modifyAtom(MolAtom atom, boolean cleanRelevant) {
        if (atom != null && !modified.contains(atom)) {
            actionApplied = true;
            modified.add(atom);
        }
        if(cleanRelevant && !cleanRelevantAtoms.contains(atom)) {
            cleanRelevantAtoms.add(atom);
        }
    }

    /**
     * Marks all atoms added as a result of action changes.
     * Adds each atom only if it was not added before.
     *
     * @param atoms the added atoms
     */
    public void addAllAtoms(Collection<MolAtom> atoms) {
        addAllAtoms(atoms, true);
    }

    /**
     * Marks all atoms added as a result of action changes.
     * Adds each atom only if it was not added before.
     *
     * @param atoms the added atoms
     * @param cleanRelevant whether the atom has to be cleaned up or not.
     */
    public void addAllAtoms(Collection<MolAtom> atoms, boolean cleanRelevant) {
        if(atoms != null) {
            for (final MolAtom atom : atoms) {
                this.addAtom(atom, cleanRelevant);
            }
        }
    }

    /**
     * Marks all atoms removed as a result of action changes.
     * Adds each atom only if it was not removed before.
     *
     * @param atoms the removed atoms
     */
    public void removeAllAtoms(Collection<MolAtom> atoms) {
        removeAllAtoms(atoms, true);
    }

    /**
     * Marks all atoms removed as a result of action changes.
     * Adds each atom only if it was not removed before.
     *
     * @param atoms the removed atoms
     * @param cleanRelevant whether the atom has to be cleaned up or not.
     */
    public void removeAllAtoms(Collection<MolAtom> atoms, boolean cleanRelevant) {
        if(atoms != null) {
            for (final MolAtom atom : atoms) {
                this.removeAtom(atom, cleanRelevant);
            }
        }
    }

    /**
     * Marks all atoms modified as a result of action changes.
     * Adds each atom only if it was not modified before.
     *
     * @param atoms the modified atoms
     */
    public void modifyAllAtoms(Collection<MolAtom> atoms) {
        modifyAllAtoms(atoms, true);
    }

    /**
     * Marks all atoms modified as a result of action changes.
     * Adds each atom only if it was not modified before.
     *
     * @param atoms the modified atoms
     * @param cleanRelevant whether the atom has to be cleaned up or not.
     */
    public void modifyAllAtoms(Collection<MolAtom> atoms, boolean cleanRelevant) {
        if(atoms != null) {
            for (final MolAtom atom : atoms) {
                this.modifyAtom(atom, cleanRelevant);
            }
        }
    }

    /**
     * Sets the member variable {@link #actionApplied actionApplied} that indicates
     * the original molecule {@link #original original} was modified or not.
     * It has not to be used in the usual cases because all changes due to modifications
     * must be passed to {@link Changes} container!
     * 
     * @param modified whether the molecule was modified
     */
    public void setModified(boolean modified) {
        this.actionApplied = modified;
    }

    /**
     * 
     * @return {@code true} if the structure was modified {@code false} otherwise
     */
    public boolean isModified() {
        return actionApplied;
    }

    /**
     * Returns an int array that maps the GROW index of the matching atoms from the original molecule to the processed
     * molecule. Negative index indicates no corresponding element in the processed structure.
     *
     * @return the index map from "old" molecule to "new" molecule
     */
    public int[] oldToNew() {
        int[] oldToNew = new int[originalIndexes.length];
        Arrays.fill(oldToNew, -1);
        // Each result atom is matched by equals against the snapshot; for n snapshot and m result
        // atoms this costs up to n*m comparisons.
        for (int i = 0; i < result.getAtomArray().length; i++) {
            for (int j = 0; j < originalIndexes.length; j++) {
                // The first match wins; for example, snapshot atoms a,b,c with result atoms c,a
                // give the map [1,-1,0].
                if (originalIndexes[j].equals(result.getAtom(i))) {
                    oldToNew[j] = i;
                    break;
                }
            }
        }
        return oldToNew;
    }

    /**
     * Returns an int array that maps the GROW index of the matching atoms from the processed molecule to the original
     * molecule.
     *
     * @return the index map from "new" molecule to "old" molecule
     */
    public int[] newToOld() {
        int[] newToOld = new int[result.getAtomArray().length];
        Arrays.fill(newToOld, -1);
        // Result atoms with no match in the snapshot keep -1, as atoms added after construction
        // do.
        for (int i = 0; i < newToOld.length; i++) {
            for (int j = 0; j < originalIndexes.length; j++) {
                if (originalIndexes[j].equals(result.getAtom(i))) {
                    newToOld[i] = j;
                    break;
                }
            }
        }
        return newToOld;
    }

    /**
     * Maps the old molecule indexes in a list of changes compared to a target molecule.
     *
     * @param changeList a list of changes
     * @param target the original molecule for the changes
     * @return the list of old to new indexes with identity map applied on unknown indexes
     */
    public static int[] oldToNew(List<Changes> changeList, Molecule target) {
        if (changeList != null && !changeList.isEmpty()) {
            // Only the first Changes in the list is used; later entries do not affect the map.
            return changeList.get(0).oldToNew();
        }
        else {
            // With no changes every atom of the target maps to itself, e.g. 3 atoms give [0,1,2].
            int[] result = new int[target.getAtomArray().length];
            for (int i = 0; i < result.length; ++i) {
                result[i] = i;
            }
            return result;
        }
    }

    /**
     * Maps the new molecule indexes in a list of changes compared to the original molecule.
     *
     * @param changeList a list of changes
     * @param target the result molecule for the changes
     * @return the list of new to old indexes with identity map applied on unknown indexes
     */
    public static int[] newToOld(List<Changes> changeList, Molecule target) {
        if (changeList != null && !changeList.isEmpty()) {
            return changeList.get(0).newToOld();
        }
        else {
            int[] result = new int[target.getAtomArray().length];
            for (int i = 0; i < result.length; ++i) {
                result[i] = i;
            }
            return result;
        }
    }

    /**
     * String representation of added, modified, removed and clean relevant atoms.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Changes {");
        // Nothing but the braces is printed while the modified flag is false, even if atom lists
        // are filled.
        if (actionApplied) {
            if ((added != null) && !added.isEmpty()) {
                buffer.append("Added [ ");
                for (MolAtom atom : added) {
                    buffer.append(result.indexOf(atom));
                    buffer.append(" ");
                }
                buffer.append("]");
            }
            if ((modified != null) && !modified.isEmpty()) {
                buffer.append("Modified [ ");
                for (MolAtom atom : modified) {
                    buffer.append(result.indexOf(atom));
                    buffer.append(" ");
                }
                buffer.append("]");
            }
            if ((removed != null) && !removed.isEmpty()) {
                buffer.append("Removed [ ");
                for (MolAtom atom : removed) {
                    // Removed atoms are looked up in the original, where they may no longer be
                    // present in the result; atoms absent from it print as -1.
                    buffer.append(original.indexOf(atom));
                    buffer.append(" ");
                }
                buffer.append("]");
            }
            if ((cleanRelevantAtoms != null) && !cleanRelevantAtoms.isEmpty()) {
                buffer.append("Cleaned [ ");
                for (MolAtom atom : cleanRelevantAtoms) {
                    buffer.append(original.indexOf(atom));
                    buffer.append(" ");
                }
                buffer.append("]");
            }
        }
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * Appends the {@code changes} object to this one.
     * 
     * @param changes the {@link Changes} object to append
     */
    public void append(final Changes changes) {
        if(changes != null) {
            // The flag is combined before the atoms are merged, so an appended report that was
            // marked modified with no atom lists still marks this one.
            setModified(this.isModified() || changes.isModified());
            // Merging passes false for clean relevance so that only the appended object's own
            // clean-relevant atoms are copied below, not all its changed atoms.
            addAllAtoms(changes.getAddedAtoms(), false);
            modifyAllAtoms(changes.getModifiedAtoms(), false);
            removeAllAtoms(changes.getRemovedAtoms(), false);
            for(final MolAtom atom : changes.getCleanRelevantAtoms()) {
                if(!cleanRelevantAtoms.contains(atom)) {
                    cleanRelevantAtoms.add(atom);
                }
            }
        }
    }

    public StandardizerAction getAction() {
        return action;
    }

    public void setAction(StandardizerAction action) {
        this.action = action;
    }
}
