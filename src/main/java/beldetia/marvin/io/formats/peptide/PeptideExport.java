package beldetia.marvin.io.formats.peptide;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AminoAcidSgroup;

/**
 * Writes the amino acid S-groups of a molecule as a peptide sequence, from the residue whose
 * nitrogen is not bound to another residue along the peptide bonds; one-letter codes, or
 * three-letter codes with option {@code 3}.
 */
public class PeptideExport extends MolExportModule {

    private boolean threeLetter;

    @Override
    public Object open(String fmtopts) throws MolExportException {
        threeLetter = false;
        return super.open(fmtopts);
    }

    @Override
    protected int parseOption(String opts, int i) {
        int j = super.parseOption(opts, i);
        if (j > i) {
            return j;
        }
        char c = opts.charAt(i);
        if (c == '1' || c == '3') {
            threeLetter = c == '3';
            return i + 1;
        }
        return i;
    }

    @Override
    public boolean isCleanable() {
        return false;
    }

    @Override
    public Object convert(Molecule mol) throws MolExportException {
        AminoAcidSgroup first = null;
        for (Sgroup sg : mol.getSgroupArray()) {
            if (sg instanceof AminoAcidSgroup aa && next(mol, aa, 1) == null) {
                first = aa;
                break;
            }
        }
        if (first == null) {
            throw new MolExportException("No amino acid sequence in the molecule");
        }
        StringBuilder sb = new StringBuilder();
        for (AminoAcidSgroup aa = first; aa != null; aa = next(mol, aa, 2)) {
            sb.append(threeLetter ? aa.getThreeLetterName() : aa.getOneLetterName());
            if (sb.length() > 4 * mol.getAtomCount()) {
                throw new MolExportException("Cyclic amino acid sequence");
            }
        }
        return sb.append('\n').toString();
    }

    /**
     * The residue bound to the given attachment point of a residue, or null.
     */
    private static AminoAcidSgroup next(Molecule mol, AminoAcidSgroup aa, int order) {
        if (aa.getAttachmentPoint(order) == null) {
            return null;
        }
        MolAtom a = aa.getAttachmentPoint(order).getAtom();
        for (int k = 0; k < a.getBondCount(); k++) {
            Sgroup sg = mol.findSgroupOf(a.getLigand(k));
            if (sg instanceof AminoAcidSgroup other && other != aa) {
                return other;
            }
        }
        return null;
    }
}
