package beldetia.calculations.clean.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.clean.Cleaner;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.AminoAcidSgroup;

import org.junit.jupiter.api.Test;

class SequenceCleanerTest {

    /** Glycine backbone, each residue an expanded amino acid S-group (N - CA - C=O). */
    private static Molecule peptide(int count) {
        Molecule m = new Molecule();
        MolAtom[][] residues = new MolAtom[count][];
        for (int r = 0; r < count; r++) {
            residues[r] = new MolAtom[] {new MolAtom(7), new MolAtom(6), new MolAtom(6), new MolAtom(8)};
            for (MolAtom a : residues[r]) {
                m.add(a);
            }
            m.add(new MolBond(residues[r][0], residues[r][1]));
            m.add(new MolBond(residues[r][1], residues[r][2]));
            m.add(new MolBond(residues[r][2], residues[r][3], 2));
        }
        MolBond[] links = new MolBond[count + 1];
        for (int r = 1; r < count; r++) {
            links[r] = new MolBond(residues[r - 1][2], residues[r][0]);
            m.add(links[r]);
        }
        for (int r = 0; r < count; r++) {
            AminoAcidSgroup sg = new AminoAcidSgroup(m, true);
            for (MolAtom a : residues[r]) {
                sg.add(a);
            }
            sg.addAttachmentPoint(residues[r][0], 1, links[r]);
            sg.addAttachmentPoint(residues[r][2], 2, links[r + 1]);
            m.addSgroup(sg, true);
        }
        return m;
    }

    @Test
    void residuesAreLaidOutInRowsOfTheSequenceRowLength() {
        Molecule m = peptide(5);
        assertTrue(Cleaner.clean(m, 2, "srl3"));
        for (int r = 0; r < 5; r++) {
            MolAtom superAtom = ((AminoAcidSgroup) m.getSgroup(r)).getSuperAtom();
            assertEquals(1.54 * (r % 3), superAtom.getX(), 1e-6, "residue " + r);
            assertEquals(-SequenceCleaner.LINE_SPACING * (r / 3), superAtom.getY(), 1e-6, "residue " + r);
        }
    }

    @Test
    void residuesOfACyclicPeptideAreLaidOutInRows() {
        Molecule m = peptide(4);
        MolBond closing = new MolBond(m.getAtom(4 * 3 + 2), m.getAtom(0));
        m.add(closing);
        assertEquals(closing, ((AminoAcidSgroup) m.getSgroup(0)).getAttachmentPoint(1).getBond());
        assertEquals(closing, ((AminoAcidSgroup) m.getSgroup(3)).getAttachmentPoint(2).getBond());
        assertTrue(Cleaner.clean(m, 2, "srl3"));
        for (int r = 0; r < 4; r++) {
            MolAtom superAtom = ((AminoAcidSgroup) m.getSgroup(r)).getSuperAtom();
            assertEquals(1.54 * (r % 3), superAtom.getX(), 1e-6, "residue " + r);
            assertEquals(-SequenceCleaner.LINE_SPACING * (r / 3), superAtom.getY(), 1e-6, "residue " + r);
        }
    }
}
