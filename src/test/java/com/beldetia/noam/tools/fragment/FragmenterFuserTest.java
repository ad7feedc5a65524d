package com.beldetia.noam.tools.fragment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.internal.DefaultComponentFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class FragmenterFuserTest {

    private final DefaultComponentFactory factory = DefaultComponentFactory.INSTANCE;

    @Test
    void fragmentThenFuseGivesBackTheMolecule() {
        // Ethanol skeleton C-C-O next to a lone sodium: two fragments.
        Molecule molecule = factory.createEmptyMolecule("m1");
        Atom c1 = factory.createAtom("a1", ElementEnum.CARBON);
        Atom c2 = factory.createAtom("a2", ElementEnum.CARBON);
        Atom o = factory.createAtom("a3", ElementEnum.OXYGEN);
        Atom na = factory.createAtom("a4", ElementEnum.SODIUM);
        List.of(c1, c2, o, na).forEach(molecule::addAtom);
        molecule.addBond(factory.createBond("b1", c1, c2, BondType.SINGLE));
        molecule.addBond(factory.createBond("b2", c2, o, BondType.SINGLE));
        molecule.setName("sodium ethanol");

        List<Molecule> fragments = new Fragmenter().fragment(molecule);

        assertEquals(2, fragments.size());
        assertEquals(List.of(c1, c2, o), fragments.get(0).getAtomList());
        assertEquals(2, fragments.get(0).getBonds().size());
        assertEquals(List.of(na), fragments.get(1).getAtomList());
        assertEquals("m1_1", fragments.get(0).getReferenceId());

        ChemicalDocument document = factory.createChemicalDocument();
        Molecule fused = new Fuser(document).fuse(fragments, "m1");

        assertEquals(new HashSet<>(molecule.getAtomList()), new HashSet<>(fused.getAtomList()));
        assertEquals(new HashSet<>(molecule.getBonds()), new HashSet<>(fused.getBonds()));
        assertEquals(Optional.of("sodium ethanol"), fused.getName());
    }
}
