package beldetia.markush;

import beldetia.enumeration.ExpansionCounter;
import beldetia.enumeration.ExpansionException;
import beldetia.enumeration.MarkushChecker;
import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.markush.graph.ExpansionGraphUtil;
import beldetia.markush.graph.UnsupportedMarkushException;
import beldetia.markush.properties.EnumerationCountAssembler;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

/**
 * Check whether the Markush is searchable in a substructure search.
 * 
 * This checker returns false for: 
 * <ul>
 * <li>if a non-polymer repeating unit has 3 or more than 4 crossing bonds
 * <li>if a non-polymer repeating unit with several crossing bonds consists of more than one fragment
 * <li>if the enumeration count string of the Markush is longer than 100 characters
 * </ul>
 */
public class MarkushSearchabilityChecker {

    private static final System.Logger logger = System.getLogger(MarkushSearchabilityChecker.class.getName());

    /**
     * Checks whether the Markush is searchable in a substructure search.
     *
     * @param molecule
     *            Markush molecule to be checked.
     * @return whether the Markush is supported.
     */
    public static boolean isSearchable(Molecule molecule) {
        // Both checks must pass. The repeating unit check runs first and does not need a count
        // calculation.
        return checkRepUnitConsistency(molecule) && checkEnumerationCountAndRepUnit(molecule);
    }

    private static boolean checkRepUnitConsistency(Molecule molecule) {
        final int count = molecule.getSgroupCount();
        for (int i = 0; i < count; i++) {
            Sgroup sgroup = molecule.getSgroup(i);

            if (sgroup instanceof RepeatingUnitSgroup && !PolymerUtil.isPolymerSgroup(sgroup)) {
                final int crossingBondCount = sgroup.findCrossingBonds().length;
                // A single crossing bond is always accepted. Two or four crossing bonds are
                // accepted only if the unit is a single fragment.
                if (crossingBondCount != 1) {
                    if (crossingBondCount == 3 || crossingBondCount > 4) {
                        return false;
                    }
                    MoleculeGraph graph = sgroup.getSgroupGraph();
                    final int fragCount = graph.getFragCount(1);
                    if (fragCount > 1) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean checkEnumerationCountAndRepUnit(Molecule molecule) {
        // The expansion graph counter is preferred, and the older ExpansionCounter is used only
        // for Markush structures the expansion graph rejects.
        boolean useNewCountMethod = true;
        try {
            ExpansionGraphUtil.checkMarkush(molecule);
        } catch (UnsupportedMarkushException e) {
            logger.log(System.Logger.Level.DEBUG, "Markush " + molecule.getName() + " is not supported by ExpansionGraph: " + e);
            useNewCountMethod = false;
        }

        // Only repeating units and link nodes can make the count string grow with repetition, so
        // other Markush structures pass without counting.
        if (MarkushChecker.containsRepeatingUnit(molecule) || MarkushChecker.containsLinkNode(molecule)) {
            String countString;
            if (useNewCountMethod) {
                EnumerationCountAssembler enumCount = new EnumerationCountAssembler();
                try {
                    countString = enumCount.calculate(molecule).toString();
                } catch (UnsupportedMarkushException e) {
                    // checkMarkush already succeeded on this molecule, so a failure here would
                    // mean the two checks disagree, and it is raised as an unchecked exception.
                    throw new RuntimeException("should never reach this line, Markush has already been checked!", e);
                }

            } else {
                ExpansionCounter counter = new ExpansionCounter();
                counter.setMolecule(molecule);
                try {
                    countString = counter.countExpansionsString();
                } catch (ExpansionException e) {
                    logger.log(System.Logger.Level.DEBUG, "Markush " + molecule.getName() + " is not supported by ExpansionCounter: " + e);
                    return false;
                }
            }
            // limit on the length of the expansion count string
            return countString.length() < 101;
        } else {
            return true;
        }
    }
}
