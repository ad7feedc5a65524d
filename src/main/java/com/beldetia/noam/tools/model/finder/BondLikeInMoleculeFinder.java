/*
 * Finds any bond-like element of a molecule by reference id. It tries ordinary bonds first, then
 * complex coordinate bonds, then position variation bonds, and stops at the first kind that
 * matches.
 */
package com.beldetia.noam.tools.model.finder;

import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.PositionVariationBond;

import java.util.Optional;

class BondLikeInMoleculeFinder implements InContainerFinder<Molecule, BondLike> {

    @Override
    public Optional<BondLike> find(Molecule container, String referenceId) {
        // Ordinary bonds match case-sensitively, and a null id throws here, so the two later
        // searches never see null.
        Optional<Bond> bondOpt = new BondInMoleculeFinder().find(container, referenceId);
        if(bondOpt.isPresent()){
            return Optional.of(bondOpt.get());
        }

        Optional<ComplexCoordinateBond> complexCoordinateBond = findComplexCoordinateBond(container, referenceId);
        if(complexCoordinateBond.isPresent()){
            return Optional.of(complexCoordinateBond.get());
        }

        Optional<PositionVariationBond> positionVariationBond = findPositionVariationBond(container, referenceId);
        // Empty when none of the three searches matched.
        return Optional.ofNullable(positionVariationBond.orElse(null));
    }

    /**
     * Compares ignoring case, so the id "CCB1" finds a bond stored as "ccb1"; the first match in
     * list order wins.
     */
    Optional<ComplexCoordinateBond> findComplexCoordinateBond(Molecule container, String referenceId) {
        return container.getComplexCoordinateBonds().stream()
                .filter(ccb -> ccb.getReferenceId().equalsIgnoreCase(referenceId))
                .findFirst();
    }

    Optional<PositionVariationBond> findPositionVariationBond(Molecule container, String referenceId) {
        return container.getPositionVariationBonds().stream()
                .filter(posVarBond -> posVarBond.getReferenceId().equalsIgnoreCase(referenceId))
                .findFirst();
    }
}
