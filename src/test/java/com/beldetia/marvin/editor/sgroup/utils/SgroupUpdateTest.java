package com.beldetia.marvin.editor.sgroup.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.SgroupType;

import org.junit.jupiter.api.Test;

class SgroupUpdateTest {

    @Test
    void merSelectionIsExtendedToTheWholeFragment() {
        // ethane and a separate water molecule; one carbon is selected for a mer S-group (command 28)
        Molecule mol = new Molecule();
        MolAtom c1 = new MolAtom(6, 0, 0, 0);
        MolAtom c2 = new MolAtom(6, 1.54, 0, 0);
        MolAtom o = new MolAtom(8, 5, 0, 0);
        mol.add(c1);
        mol.add(c2);
        mol.add(o);
        mol.add(new MolBond(c1, c2));
        SelectionMolecule selection = new SelectionMolecule();
        selection.add(c1);
        MSelectionDocument selectionDoc = new MSelectionDocument(selection);

        assertEquals(SgroupType.MER, SgroupTypeExchanger.getType(SgroupValidate.getSgroupType(28)));
        SgroupUpdate.extendSgroupSelectionToWholeFragments(selection, selectionDoc, mol);

        assertEquals(2, selection.getAtomCount());
        assertTrue(selection.contains(c2));
        assertFalse(selection.contains(o));
    }
}
