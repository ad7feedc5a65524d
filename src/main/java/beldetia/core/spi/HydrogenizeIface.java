package beldetia.core.spi;

import beldetia.common.util.ServiceNotFoundException;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.List;
import java.util.Optional;

/**
 * Service for adding and removing explicit hydrogens and lone pairs; the implementation is found
 * lazily through ServiceInstances.
 */
public interface HydrogenizeIface {

    /**
     * Returns null when no matching implementation is on the class path.
     */
    static HydrogenizeIface instanceOrNull() {
        return ServiceInstances.HYDROGENIZE.get();
    }

    /**
     * Throws ServiceNotFoundException instead of returning null when no implementation is found.
     */
    static HydrogenizeIface instanceOrThrow() {
        return Optional.ofNullable(instanceOrNull())
                .orElseThrow(() -> new ServiceNotFoundException(HydrogenizeIface.class));
    }

    /**
     * Adds explicit hydrogen atoms to a molecule.
     * This method adds a pure capping hydrogen atom to a heavy atom, which will
     * have an atomic mapnum if the heavy atom also has an atomic map number.
     * It is the responsibility of the caller to perform the heavy<->hydrogen
     * mapping before calling this method.
     * <p>
     * Information about the mapping:
     * <p>
     * This method deletes the atom mapping of <b>both</b> the hydrogen and the source heavy atoms.
     * So, if after calling this method you want to map the selected heavy atoms with other heavy
     * atoms, you should set it again.
     *
     * @param mol  the molecule to modify
     * @param atom the heavy atoms which will have an explicit H attached
     * @return <code>true</code> if some hydrogens ware added
     */
    boolean addHAtoms(MoleculeGraph mol, MolAtom[] atom);

    /**
     * Adds explicit hydrogen atoms to a molecule.
     * The hydrogen atoms which ware added to stereoatoms will get explicit
     * stereo specifications, so the 2D stereo parities will not change after
     * calling this method.
     *
     * @param mol the molecule to modify
     * @return <code>true</code> if some hydrogens ware added
     */
    boolean addHAtoms(MoleculeGraph mol);

    /**
     * Adds explicit hydrogen atoms to a molecule.
     * This method adds a pure capping hydrogen atom to a heavy atom, which will
     * have an atomic mapnum if the heavy atom also has an atomic map number.
     * It is the responsibility of the caller to perform the heavy<->hydrogen
     * mapping before calling this method.
     * <p>
     * Information about the mapping:
     *
     * <p>
     * 1. This method deletes mapping assignments of <b>both</b>
     * the hydrogen atoms and the parent heavy atoms.
     *
     * <p>
     * 2. In case, if rct mapping is presented, in order to transfer H mapping correctly,
     * transMapnum must be set accordingly
     *
     * @param mol        the molecule to modify
     * @param atom       the heavy atoms which will have an explicit H attached
     * @param transMapnum NONE: ignore H mapping map transHInfo 1-to-1 if posT is transitional
     *                   IMPLIED: ignore H originally mapped with heavy-atoms
     *                   EXPLICIT: map transHInfo 1-to-1
     * @return <code>true</code> if some hydrogens ware added
     */
    boolean addHAtoms(MoleculeGraph mol, MolAtom[] atom, int transMapnum);

    /**
     * @param transMapnum NONE: ignore H mapping map transHInfo 1-to-1 if posT is transitional
     *                   IMPLIED: ignore H originally mapped with heavy-atoms
     *                   EXPLICIT: map transHInfo 1-to-1
     */
    boolean removeHAtoms(MoleculeGraph mol, MolAtom[] posT, int transMapnum);

    /**
     * The removeAll flag widens which hydrogens are removed beyond the three-argument overload;
     * transMapnum has the same meaning there.
     */
    boolean removeHAtoms(MoleculeGraph mol, MolAtom[] posT, int transMapnum, boolean removeAll);

    /**
     * Adds lone pairs only to the given atoms of the molecule.
     */
    boolean addLonePairs(MoleculeGraph molecule, MolAtom[] atoms);

    /**
     * Removes lone pairs from the whole molecule.
     */
    boolean removeLonePairs(MoleculeGraph molecule);

    /**
     * Returns the hydrogen atoms created for molAtom in the given dimension.
     */
    List<MolAtom> hydr3d(int dim, MoleculeGraph mg, MolAtom molAtom, int atomOrder, double val);

}
