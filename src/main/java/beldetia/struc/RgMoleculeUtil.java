package beldetia.struc;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Collection of useful methods for R-groups.
 *
 */
public class RgMoleculeUtil
{

    /**
     * Check the rlogic of the rgroups of a given molecule, regardless of the actual
     * R-Group number.
     *
     * @param rgMol The R-group molecule
     * @return True when the molecule has a rlogic that differs from the default one.
     * @see #isRestH(RgMolecule, int)
     * @see #getDependency(RgMolecule, int)
     * @see #hasDependency(RgMolecule, int)
     * @see #hasSpecificRange(RgMolecule, int)
     * @deprecated Use the {@link #isRestH(RgMolecule, int)}
     * ('restH'), {@link #hasDependency(RgMolecule, int)} ('d2'), or
     * {@link #hasSpecificRange(RgMolecule, int)} ({@code [n>1]}) methods to check
     * some aspects of the logic of a rgroup.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean hasNonDefaultRLogic( RgMolecule rgMol )
    {
        boolean hasRLogic = false;
        for ( int i=0; i<rgMol.getRgroupCount(); ++i )
        {
            // Any one of three things makes the logic non-default: a range string, the top bit
            // (restH), or a dependency id in bits 16..30.
            if ( !"".equals(rgMol.getRlogicRange(i)) ||
                (rgMol.getRlogic(i) & 0x80000000) != 0 ||
                ((rgMol.getRlogic(i) & 0x7fff0000) >> 16) != 0 )
                    hasRLogic = true;
        }
        return hasRLogic;
    }

    /**
     * Checks whether a given R-group is {@code restH}.
     *
     * @param rgmol The R-group molecule
     * @param rgroupIndex The R-group index
     * @return True if the R-group is {@code restH}, false otherwise.
     */
    public static boolean isRestH( RgMolecule rgmol, int rgroupIndex )
    {
        // Bit 31 of the rlogic value is the restH flag.
        return (rgmol.getRlogic(rgroupIndex) & 0x80000000) != 0;
    }

    /**
     * Returns the dependency (-{@code d}) of a given R-group if it exists.
     *
     * @param rgmol The R-group molecule
     * @param rgroupIndex The R-group index
     * @return The R-group ID of the dependent R-group, 0 if there is no dependency
     */
    public static int getDependency( RgMolecule rgmol, int rgroupIndex )
    {
        // Bits 16..30 hold the dependency's R-group id; e.g. rlogic 0x00030000 gives 3. The top
        // bit is masked out, so the result is never negative.
        return ((rgmol.getRlogic(rgroupIndex) & 0x7fff0000) >> 16);
    }

    /**
     * Checks whether a given R-group has a dependency (-{@code d}) on another R-group.
     *
     * @param rgmol The R-group molecule
     * @param rgroupIndex The R-group index
     * @return True if the R-group has a dependency, false otherwise
     */
    public static boolean hasDependency( RgMolecule rgmol, int rgroupIndex ) {
        return getDependency(rgmol, rgroupIndex) > 0;
    }

    /**
     * Checks whether there is a specific range declared by the curly brackets (-{@code [n>1]})
     * for the number of substituents attached to a given R-group.
     *
     * @param rgmol The R-group molecule
     * @param rgroupIndex The R-group index
     * @return True if there is a specific range, false otherwise
     */
    public static boolean hasSpecificRange( RgMolecule rgmol, int rgroupIndex ) {
        // An empty range string means no range is set; a null range would count as a specific
        // range here.
        return !"".equals(rgmol.getRlogicRange(rgroupIndex));
    }

    /**
     * Checks whether there is any rlogic specification in a given R-group.
     *
     * @param rgmol The R-group molecule
     * @param rgroupIndex The R-group index
     * @return True if there is any rlogic specification, false otherwise
     */
    public static boolean hasRlogic( RgMolecule rgmol, int rgroupIndex ) {
        return hasSpecificRange(rgmol, rgroupIndex)
            || isRestH(rgmol, rgroupIndex)
            || hasDependency(rgmol, rgroupIndex);
    }

    /**
     * Checks whether there is any rlogic specification in a given R-group molecule.
     *
     * @param rgmol The R-group molecule
     * @return True if there is any rlogic specification, false otherwise
     */
    public static boolean hasRlogic( RgMolecule rgmol )
    {
        for ( int i = 0, count = rgmol.getRgroupCount() ; i < count ; ++i ) {
            if ( hasRlogic(rgmol, i) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the {@link MoleculeGraph} has R-groups
     *
     * @param molg The molecule graph to be checked
     * @return true if the given moleculeGraph is a valid R-group molecule graph which has R-groups.
     */
    public static boolean hasRgroups(final MoleculeGraph molg)
    {
        // Any graph that does not implement RgMoleculeGraphIface, including null, counts as having
        // no R-groups.
        return molg != null && (molg instanceof RgMoleculeGraphIface)
                && ((RgMoleculeGraphIface) molg).getRgroupCount() > 0;
    }

    /**
     * Check whether the {@link MoleculeGraph} has R-atom
     *
     * @param moleculeGraph The molecule to be checked
     * @return true if the given molecule graph contains R-Atom.
     */
    public static boolean hasRAtom(final MoleculeGraph moleculeGraph)
    {
        // 134 is the atomic number used for R-atoms
        return moleculeGraph != null
                && Arrays.stream(moleculeGraph.getAtomArray())
                         .anyMatch(a -> a.getAtno() == 134);
    }

    public static MoleculeGraph[] getRgroupGraphArray(int rgroupId, RgMolecule rgmol)
    {
        int index = rgmol.findRgroupIndex(rgroupId);
        if ( index == -1 ) {
            // Returns null, not an empty array, when the id is unknown; callers must check.
            return null;
        }
        // A known R-group with no members gives an empty array.
        MoleculeGraph[] mg = new MoleculeGraph[rgmol.getRgroupMemberCount(index)];
        for ( int j=0; j< mg.length; ++j ) {
            mg[j] = rgmol.getRgroupMemberG(index, j);
        }
        return mg;
    }

    /**
     * Register a new Rgroup bridge reference for a given Rgroup. All ids exist in the RgroupContainer need to be unique.
     * The Rgroup bridge id shall refer to existing Rgroups.
     * @param rgMol The RgMolecule where the Rgroup bridge id references added
     * @param rgIndex The index of the rgGroupId connected to the bridge
     * @param bridgeId The RgroupBridgeId to be added
     * @throws IllegalArgumentException The bridgeId is already registered, or the provided rgIndex is already
     * connected to a bridge reference.
     */
    public static void addRgroupBridgeReference(RgMolecule rgMol, int rgIndex, RgroupBridgeId bridgeId)
    {
        if ( rgMol.rgroupContainer == null )
        {
            // The container is created lazily on the first bridge registration.
            rgMol.rgroupContainer = new RgroupContainer();
        }
        Map<RgroupBridgeId, Integer> bridgeMap = rgMol.rgroupContainer.rgroupBridgeMap;

        // Keys and values are both unique: one bridge id per R-group index and one index per
        // bridge id. containsValue is a linear scan over the map.
        if ( bridgeMap.containsKey(bridgeId) || bridgeMap.containsValue(rgIndex) )
        {
            throw new IllegalArgumentException("R-group bridge reference conflicts with an existing reference.");
        }

        bridgeMap.put(bridgeId, rgIndex);
    }

    /**
     * Remove an Rgroup bridge reference.
     * @param rgMol The RgMolecule where the bridge reference need to be removed
     * @param bridgeId The bridge id defining the bridge reference to be removed
     * @throws IllegalArgumentException The bridgeId is not exist as a reference
     */
    public static void removeRgroupBridgeReference(RgMolecule rgMol, RgroupBridgeId bridgeId)
    {
        // Unlike addRgroupBridgeReference, this does not create the container, so it must already
        // exist.
        Map<RgroupBridgeId, Integer> bridgeMap =  rgMol.rgroupContainer.rgroupBridgeMap;

        if ( !bridgeMap.containsKey(bridgeId) )
        {
            throw new IllegalArgumentException("R-group bridge reference does not exist.");
        }

        bridgeMap.remove(bridgeId);
    }

    /**
     * Get a list of the parts of an R-groups molecule.<br>
     * This method collects all of the parts, starting from the root structure, and then adding all of the rgroup members
     * of each rgroup.<br>
     * When this method called from RgMolecule with no R-groups defined, it returns the molecules that is defined as root.
     *
     * @param rgMol the R-groups molecule which parts are need to be collected
     * @return the list of parts
     */
    public static List<Molecule> getRgroupParts(RgMolecule rgMol)
    {
        List<Molecule> molParts = new ArrayList<>();
        // The root always comes first, so the list is never empty and holds only the root when
        // there are no R-groups.
        molParts.add(rgMol.getRoot());

        for (int rgInd=0; rgInd < rgMol.getRgroupCount(); ++rgInd)
        {
            for (int rgMemberInd = 0; rgMemberInd < rgMol.getRgroupMemberCount(rgInd); ++rgMemberInd)
            {
                molParts.add(rgMol.getRgroupMember(rgInd, rgMemberInd));
            }
        }

        return molParts;
    }
}
