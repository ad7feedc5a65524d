package beldetia.marvin.io.formats.peptide;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.util.BasicAminoAcidSource;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.AminoAcidSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds amino acid residues: molecules whose atoms form one {@link AminoAcidSgroup} with
 * attachment point 1 on the alpha nitrogen and 2 on the backbone carbonyl carbon, as the
 * sequence builders of the structure model link them.
 */
public final class AminoAcidMoleculeSource {

    private AminoAcidMoleculeSource() {
    }

    /**
     * The standard amino acids as residues, each with the properties {@code short} (one-letter
     * code), {@code long} (three-letter code) and {@code name}.
     */
    public static List<Molecule> getMolecules() {
        BasicAminoAcidSource src = BasicAminoAcidSource.getInstance();
        List<Molecule> l = new ArrayList<>();
        for (String code : src.getAminoAcid1Letter()) {
            String[] aa = src.getAminoAcid(code);
            Molecule m = new Molecule();
            addResidue(m, aa, null);
            m.setName(aa[2]);
            m.setProperty("short", aa[0]);
            m.setProperty("long", aa[1]);
            m.setProperty("name", aa[2]);
            l.add(m);
        }
        return l;
    }

    /**
     * Adds a residue to a chain and bonds its nitrogen to the carbonyl carbon of the previous
     * residue.
     *
     * @param aa       the amino acid, as given by {@link BasicAminoAcidSource#getAminoAcid}
     * @param previous the S-group of the previous residue, or null for the first one
     * @return the S-group of the residue
     */
    static AminoAcidSgroup addResidue(Molecule chain, String[] aa, AminoAcidSgroup previous) {
        Molecule r;
        try {
            r = MolImporter.importMol(aa[3], "smiles");
        } catch (MolFormatException e) {
            throw new IllegalStateException("Bad amino acid structure " + aa[3], e);
        }
        // the hydroxy oxygen of the carboxyl group leaves
        MolAtom oh = r.getAtom(r.getAtomCount() - 1);
        MolAtom c = oh.getLigand(0);
        r.removeAtom(oh);
        MolAtom n = r.getAtom(0);
        MolAtom[] atoms = r.getAtomArray();
        chain.setDim(0);
        chain.fuse(r);
        AminoAcidSgroup sg = new AminoAcidSgroup(chain, aa[0], aa[1]);
        for (MolAtom a : atoms) {
            chain.setSgroupParent(a, sg, true);
        }
        sg.addAttachmentPoint(n, 1);
        sg.addAttachmentPoint(c, 2);
        if (previous != null) {
            chain.add(new MolBond(previous.getAttachmentPoint(2).getAtom(), n));
        }
        chain.valenceCheck();
        return sg;
    }
}
