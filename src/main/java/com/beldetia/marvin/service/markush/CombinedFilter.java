/*
 * Accepts a molecule only when every added filter accepts it. Filters run in the order they were
 * added and stop at the first rejection, so later filters never see rejected molecules. With no
 * filters added, every molecule passes.
 */
package com.beldetia.marvin.service.markush;

import beldetia.struc.Molecule;

import com.google.common.collect.Lists;

import java.util.List;

public class CombinedFilter implements MoleculeFilter {
    private final List<MoleculeFilter> filters = Lists.newArrayList();

    @Override
    public boolean test(Molecule molecule) {
        for (MoleculeFilter filter : filters) {
            if (!filter.test(molecule)) {
                return false;
            }
        }
        return true;
    }

    public void add(MoleculeFilter filter) {
        filters.add(filter);
    }
}
