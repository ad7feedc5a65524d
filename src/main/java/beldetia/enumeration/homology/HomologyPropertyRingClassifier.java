package beldetia.enumeration.homology;

/**
 * A ring system (or a set of ring systems, by index) standing at the place of a cyclic homology
 * group, as {@link HomologyPropertyChecker} sees it.
 */
public interface HomologyPropertyRingClassifier extends HomologyPropertyStructureClassifier {

    /** @return whether the ring system can be a single ring */
    boolean canBeMonocyclic(int ringSystemIndex);

    /** @return whether the ring system can hold more than one ring */
    boolean canBeFused(int ringSystemIndex);

    /** @return the number of ring pairs sharing one bond */
    int getNumberOfFusedRingConnections(int ringSystemIndex);

    /** @return the number of atoms shared with other ring systems */
    int getNumberOfSpiroRingConnections(int ringSystemIndex);

    /** @return the number of ring pairs sharing more than one bond */
    int getNumberOfBridgeRingConnections(int ringSystemIndex);

    /** @return whether all ring bonds can be single bonds */
    boolean canBeSaturated(int ringSystemIndex);

    /** @return whether a ring bond can be a double, triple or aromatic bond */
    boolean canBeUnsaturated(int ringSystemIndex);

    int getNumberOfRingAtoms(int ringSystemIndex);

    int getNumberOfRings(int ringSystemIndex);
}
