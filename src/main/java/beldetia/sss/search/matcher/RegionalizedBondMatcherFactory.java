/*
 * Builds a tautomer-region bond matcher for one query and target pair. Each side gets a region
 * administrator made from its searched structure and its non-tautomerized structure, and the two
 * administrators go into a TautomerRegionMatcher.
 */
package beldetia.sss.search.matcher;

import beldetia.sss.search.matcher.regionalized.MoleculeTautomerRegionAdministrator;
import beldetia.sss.search.matcher.regionalized.TautomerRegionMatcher;

public class RegionalizedBondMatcherFactory implements BondMatcherFactory {

    @Override
    public BondMatcher create(StructureCarrier query, StructureCarrier target) {
        MoleculeTautomerRegionAdministrator rq =
                new MoleculeTautomerRegionAdministrator(query.getStructure().asMolecule(),
                        query.getNonTautomerizedStructure().asMolecule());
        MoleculeTautomerRegionAdministrator rt =
                new MoleculeTautomerRegionAdministrator(target.getStructure().asMolecule(),
                        target.getNonTautomerizedStructure().asMolecule());

        return new TautomerRegionMatcher(rq, rt);

    }
}
