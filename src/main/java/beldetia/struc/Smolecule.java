package beldetia.struc;

/**
 * Index based, read-only view of a molecule graph: atoms and bonds are addressed by their
 * indexes. {@link MoleculeGraph#smol()} gives the view of a graph, {@link StaticMolecule} is a
 * stand-alone implementation.
 */
public interface Smolecule {

    String getName();

    int getAtomCount();

    int getBondCount();

    MPropertyContainer properties();

    /**
     * @return bit set telling which per-atom arrays this view holds (1: bonds, 256: atom maps);
     * a full molecule view returns 4095
     */
    int getArrayFlags();

    int getAtomType(int k);

    int getCharge(int k);

    AtomProperty.Radical getRadicalValue(int k);

    int getMassno(int k);

    int getHybridizationState(int k);

    int getImplicitHcount(int k);

    int getExplicitHcount(int k);

    int getValence(int k);

    int getAtomMap(int k);

    int getRgroupId(int k);

    int getParity(int atom);

    int getChirality(int atom);

    int getAtomStereo(int atom);

    int getNeighborCount(int k);

    int getNeighbor(int k, int i);

    boolean areNeighbors(int k, int l);

    /**
     * @return index of the first atom of bond i
     */
    int getAtom1(int i);

    /**
     * @return index of the second atom of bond i
     */
    int getAtom2(int i);

    Gearch gearch();

    /**
     * @return index of the bond between atoms k and l, or -1
     */
    int getBondIndex(int k, int l);

    int getBondType(int i);

    int getBondType(int k, int l);

    int getBondFlags(int i);
}
