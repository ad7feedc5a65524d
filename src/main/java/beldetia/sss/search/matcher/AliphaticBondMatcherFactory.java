package beldetia.sss.search.matcher;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Set;

/**
 * Builds a matcher that lets a query bond marked {@link BondAromaticityMarker#ALIPHATIC} match
 * only a target bond that is not aromatic (neither aromatic type nor marked aromatic).
 */
public class AliphaticBondMatcherFactory implements BondMatcherFactory {

    @Override
    public BondMatcher create(StructureCarrier query, StructureCarrier target) {
        Molecule q = query.getStructure().asMolecule();
        Molecule t = target.getStructure().asMolecule();
        Set<MolBond> queryMarked = BondAromaticityMarker.ALIPHATIC.getMarkedBonds(q);
        Set<MolBond> targetAromatic = BondAromaticityMarker.AROMATIC.getMarkedBonds(t);
        return new BondMatcher() {
            @Override
            public boolean match(BondPair bondPair, int level) {
                if (!queryMarked.contains(q.getBond(bondPair.qBondIdx))) {
                    return true;
                }
                MolBond tBond = t.getBond(bondPair.tBondIdx);
                return tBond.getType() != MolBond.AROMATIC && !targetAromatic.contains(tBond);
            }

            @Override
            public void stepBack(int toLevel) {
            }
        };
    }
}
