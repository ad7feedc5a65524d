/*
 * Chooses the Referenceable that stands for the multicenter of a position-variation bond.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.Referenceable;

import java.util.Collection;
import java.util.stream.Collectors;

class BondLikeExportUtils {


    static Referenceable getMulticenter(PositionVariationBond bond, Collection<Atom> multiCenterAtoms, MrvExporterContext context) {
        // With a single atom, that atom itself is the multicenter.
        if (multiCenterAtoms.size() == 1) {
            return multiCenterAtoms.iterator().next();
        }

        // Synthetic id built from the bond index and the sorted atom indices
        String bondId = context.getBondIndex(bond.getReferenceId());
        // The id is recomputed on every getReferenceId call. The atom indexes are sorted as
        // strings, so collection order does not matter: bond index b with atom indexes 2 and 1
        // gives "b_1_2", and "10" sorts before "9".
        return () ->
                bondId + "_" +
                        multiCenterAtoms.stream()
                                .map(a -> context.getAtomIndex(a.getReferenceId()))
                                .sorted()
                                .collect(Collectors.joining("_"));

    }

}
