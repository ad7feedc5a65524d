package beldetia.sss.search.model;

/**
 * The query properties of the atoms (connections, rings, hydrogens, valence) and the topology of
 * the edges of a prepared molecule. A getter returns -1 where the atom has no such requirement;
 * a contains method tells whether any atom has one.
 */
public interface QueryProperties {

    boolean containsConnectionCount();

    int getConnectionCount(int atomIndex);

    /** @return the ring topology requirement of the edge */
    int getBondTopology(int edgeIndex);

    boolean containsRingCount();

    int getRingCount(int atomIndex);

    boolean containsIsInRing();

    boolean isInRing(int atomIndex);

    boolean containsIsNotInRing();

    boolean isNotInRing(int atomIndex);

    boolean containsSmallestRingSize();

    int getSmallestRingSize(int atomIndex);

    boolean containsRingBondCount();

    int getRingBondCount(int atomIndex);

    /** @return whether the ring bond count of the atom is to be taken as drawn */
    boolean hasRingBondCountAsDrawn(int atomIndex);

    boolean containsHydrogenCount();

    int getHydrogenCount(int atomIndex);

    /** @return the relation of the hydrogen count requirement ('=' or '>') */
    int getHydrogenGreaterRelation(int atomIndex);

    boolean containsImplicitHydrogenCount();

    int getImplicitHydrogenCount(int atomIndex);

    boolean containsValence();

    int getValenceMin(int atomIndex);

    int getValenceMax(int atomIndex);

    /** @return whether the implicit hydrogen count of the atom is fixed by its bonds */
    boolean isImplicitHCountDeterminable(int atomIndex);
}
