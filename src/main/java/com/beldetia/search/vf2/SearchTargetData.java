/*
 * Holds a target molecule's atom count, bond count and connection table for a VF2 search.
 */
package com.beldetia.search.vf2;

import beldetia.struc.Molecule;

final class SearchTargetData
{
    final int atomCount;
    final int bondCount;
    final int[][] ctab;
  
    SearchTargetData(Molecule targetMol) {
        this.atomCount = targetMol.getAtomCount();
        this.bondCount = targetMol.getBondCount();
        this.ctab = targetMol.getCtab();
    }
}
