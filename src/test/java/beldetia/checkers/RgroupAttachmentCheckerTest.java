package beldetia.checkers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.fixers.RgroupAttachmentFixer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.List;

import org.junit.jupiter.api.Test;

class RgroupAttachmentCheckerTest {

    /** C-R1 with the members O (attachment set or not) and N-C (no attachment: ambiguous) */
    private static RgMolecule markush(boolean oxygenAttached, boolean withAmine) {
        Molecule root = new Molecule();
        MolAtom c = new MolAtom(6);
        MolAtom r = new MolAtom(134);
        r.setRgroup(1);
        root.add(c);
        root.add(r);
        root.add(new MolBond(c, r));
        RgMolecule rg = new RgMolecule(root);
        Molecule oxygen = new Molecule();
        MolAtom o = new MolAtom(8);
        o.setAttach(oxygenAttached ? 1 : 0);
        oxygen.add(o);
        rg.addRgroup(1, oxygen);
        if (withAmine) {
            Molecule amine = new Molecule();
            MolAtom n = new MolAtom(7);
            MolAtom c2 = new MolAtom(6);
            amine.add(n);
            amine.add(c2);
            amine.add(new MolBond(n, c2));
            amine.valenceCheck();
            rg.addRgroup(1, amine);
        }
        return rg;
    }

    @Test
    void missingAttachmentIsFoundAndFixedWhereUnambiguous() {
        RgroupAttachmentErrorChecker checker = new RgroupAttachmentErrorChecker();
        assertNull(checker.check(markush(true, false)));

        RgMolecule single = markush(false, false);
        RgroupCheckerResult result = (RgroupCheckerResult) checker.check(single);
        assertEquals(List.of(1), result.getRgroupIds());
        assertTrue(new RgroupAttachmentFixer().fix(result));
        assertNull(checker.check(single));

        // N-C: both atoms could take the attachment, so the fixer leaves it
        RgMolecule ambiguous = markush(true, true);
        RgroupCheckerResult r2 = (RgroupCheckerResult) checker.check(ambiguous);
        assertEquals(List.of(1), r2.getRgroupIds());
        assertEquals(false, new RgroupAttachmentFixer().fix(r2));
    }

    @Test
    void attachmentOnScaffoldAndUnequalRatomsAreErrors() {
        RgMolecule scaffold = markush(true, false);
        scaffold.getRoot().getAtom(0).setAttach(1);
        assertNotNull(new RgroupAttachmentErrorChecker().check(scaffold));

        // a second R1 with two bonds: inconsistent with the first and an attachment order the members lack
        RgMolecule two = markush(true, false);
        Molecule root = two.getRoot();
        MolAtom r = new MolAtom(134);
        r.setRgroup(1);
        MolAtom o = new MolAtom(8);
        MolAtom n = new MolAtom(7);
        root.add(r);
        root.add(o);
        root.add(n);
        root.add(new MolBond(o, r));
        root.add(new MolBond(n, r));
        RgroupCheckerResult result = (RgroupCheckerResult) new RgroupAttachmentErrorChecker().check(two);
        assertEquals(List.of(1), result.getRgroupIds());
        assertTrue(result.getAtoms().contains(r));
    }
}
