package beldetia.sss.search.matcher;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Set;

/**
 * Builds a matcher that lets a query bond marked {@link BondAromaticityMarker#AROMATIC} match only
 * an aromatic target bond (aromatic type or marked aromatic).
 */
public class AromaticBondMatcherFactory implements BondMatcherFactory {

    @Override
    public BondMatcher create(StructureCarrier query, StructureCarrier target) {
        Molecule q = query.getStructure().asMolecule();
        Molecule t = target.getStructure().asMolecule();
        Set<MolBond> queryMarked = BondAromaticityMarker.AROMATIC.getMarkedBonds(q);
        Set<MolBond> targetMarked = BondAromaticityMarker.AROMATIC.getMarkedBonds(t);
        return new BondMatcher() {
            @Override
            public boolean match(BondPair bondPair, int level) {
                if (!queryMarked.contains(q.getBond(bondPair.qBondIdx))) {
                    return true;
                }
                MolBond tBond = t.getBond(bondPair.tBondIdx);
                return tBond.getType() == MolBond.AROMATIC || targetMarked.contains(tBond);
            }

            @Override
            public void stepBack(int toLevel) {
            }
        };
    }
}
