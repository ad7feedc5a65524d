package beldetia.sss.search.matcher;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Set;

/**
 * Builds a matcher which matches if:
 * <ul>
 * <li>both query and target bonds are aromatic
 * <li>both query and target bonds are aliphatic
 * <li>the query bond is generic
 * </ul>
 */
public class QueryTargetBondAromaticityMatcherFactory implements BondMatcherFactory {

    @Override
    public BondMatcher create(StructureCarrier query, StructureCarrier target) {
        return new QueryTargetBondAromaticityMatcher(query.getStructure().asMolecule(),
                target.getStructure().asMolecule());
    }

    public static class QueryTargetBondAromaticityMatcher implements BondMatcher {
        private final Molecule queryMolecule;
        private final Molecule targetMolecule;
        private final Set<MolBond> queryMarkedAromaticBonds;
        private final Set<MolBond> queryMarkedAliphaticBonds;
        private final Set<MolBond> targetMarkedAromaticBonds;
        private final Set<MolBond> targetMarkedAliphaticBonds;

        public QueryTargetBondAromaticityMatcher(Molecule queryMolecule,
                Molecule targetMolecule) {
            this.queryMolecule = queryMolecule;
            this.targetMolecule = targetMolecule;
            // The marked sets are taken once here, so marks added to either molecule afterwards
            // are not seen by this matcher.
            this.queryMarkedAromaticBonds = BondAromaticityMarker.AROMATIC.getMarkedBonds(queryMolecule);
            this.queryMarkedAliphaticBonds = BondAromaticityMarker.ALIPHATIC.getMarkedBonds(queryMolecule);
            this.targetMarkedAromaticBonds = BondAromaticityMarker.AROMATIC.getMarkedBonds(targetMolecule);
            this.targetMarkedAliphaticBonds = BondAromaticityMarker.ALIPHATIC.getMarkedBonds(targetMolecule);
        }

        @Override
        public boolean match(BondPair bondPair, int level) {
            MolBond queryBondType = queryMolecule.getBond(bondPair.qBondIdx);
            MolBond targetBondType = targetMolecule.getBond(bondPair.tBondIdx);

            // An unmarked query bond is generic and matches any target bond.
            if (!queryMarkedAliphaticBonds.contains(queryBondType)
                    && !queryMarkedAromaticBonds.contains(queryBondType)) {
                return true;
            } else if (!queryMarkedAliphaticBonds.contains(queryBondType)) {
                return !targetMarkedAliphaticBonds.contains(targetBondType);
            } else if (!queryMarkedAromaticBonds.contains(queryBondType)) {
                return !targetMarkedAromaticBonds.contains(targetBondType);
            }
            // the query bond is marked both aromatic and aliphatic, the pair should not match
            return false;
        }

        /**
         * Holds no per-level state, so there is nothing to undo when backtracking.
         */
        @Override
        public void stepBack(int toLevel) {
        }
    }
}
