package beldetia.core.util.differ;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import org.junit.jupiter.api.Test;

class StructureDifferTest {

    @Test
    void findsAChangedCharge() {
        Molecule m = new Molecule();
        MolAtom c = new MolAtom(6, 0, 0, 0);
        MolAtom n = new MolAtom(7, 1.54, 0, 0);
        m.add(c);
        m.add(n);
        m.add(new MolBond(c, n));
        Molecule copy = m.clone();
        StructureDiffer differ = new StructureDiffer(new AtomDiffer(), new BondDiffer(), new BasicSgroupDiffer(),
                StructureDiffer.ComparisonDirection.PARENT_CLASS);
        assertNull(differ.diffStopFirst(m, copy));

        copy.getAtom(1).setCharge(1);
        DifferenceObject d = differ.diffStopFirst(m, copy);
        assertNotNull(d);
        assertTrue(d.getDescription().contains("charge"), d.getDescription());
    }

    @Test
    void rgroupDifferCopiedFromAPrototypeComparesTheRootsWithThePrototypesStructureDiffer() {
        Molecule root = new Molecule();
        MolAtom c = new MolAtom(6, 0, 0, 0);
        MolAtom n = new MolAtom(7, 1.54, 0, 0);
        root.add(c);
        root.add(n);
        root.add(new MolBond(c, n));
        RgMolecule first = new RgMolecule(root);
        RgMolecule second = new RgMolecule(root.clone());
        second.getRoot().getAtom(1).setCharge(1);
        RgMoleculeDiffer prototype = new RgMoleculeDiffer();
        prototype.setStructureDiffer(new StructureDiffer(new AtomDiffer(), new BondDiffer(), new BasicSgroupDiffer(),
                StructureDiffer.ComparisonDirection.PARENT_CLASS));
        DifferenceObject d = new RgMoleculeDiffer(prototype).diffStopFirst(first, second);
        assertNotNull(d);
        assertTrue(d.getDescription().startsWith("root"), d.getDescription());
    }

    @Test
    void reactionDifferCopiedFromAPrototypeComparesTheComponentsWithThePrototypesStructureDiffer() {
        Molecule reactant = new Molecule();
        MolAtom c = new MolAtom(6, 0, 0, 0);
        MolAtom n = new MolAtom(7, 1.54, 0, 0);
        reactant.add(c);
        reactant.add(n);
        reactant.add(new MolBond(c, n));
        RxnMolecule first = new RxnMolecule();
        first.addComponent(reactant, 0);
        RxnMolecule second = new RxnMolecule();
        second.addComponent(reactant.clone(), 0);
        second.getComponent(0, 0).getAtom(1).setCharge(1);
        RxnMoleculeDiffer prototype = new RxnMoleculeDiffer();
        prototype.setStructureDiffer(new StructureDiffer(new AtomDiffer(), new BondDiffer(), new BasicSgroupDiffer(),
                StructureDiffer.ComparisonDirection.PARENT_CLASS));
        DifferenceObject d = new RxnMoleculeDiffer(prototype).diffStopFirst(first, second);
        assertNotNull(d);
        assertTrue(d.getDescription().startsWith("reactant 0"), d.getDescription());
    }
}
