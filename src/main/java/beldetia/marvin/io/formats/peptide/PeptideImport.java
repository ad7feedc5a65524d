package beldetia.marvin.io.formats.peptide;

import beldetia.formats.MolFormatException;
import beldetia.formats.util.BasicAminoAcidSource;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.AminoAcidSgroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads peptide sequences, one a line, into molecules of amino acid S-groups linked from the
 * N to the C terminus; the C terminus keeps its hydroxy group. The sequence is given in
 * one-letter codes ({@code ACDG}) or three-letter codes ({@code AlaCysAsp} or
 * {@code Ala-Cys-Asp}); option {@code 1} or {@code 3} says which, otherwise it is guessed:
 * three-letter when the line is made of three-letter codes only.
 */
public class PeptideImport extends MolImportModule {

    @Override
    public boolean readMol(Molecule m) throws IOException {
        String line;
        do {
            line = getMolInputStream().readLine();
            if (line == null) {
                return false;
            }
        } while (line.isBlank());
        String opts = getOptions();
        int letters = opts != null && opts.contains("3") ? 3 : opts != null && opts.contains("1") ? 1 : 0;
        importSequence(m, line.strip(), letters);
        return true;
    }

    /**
     * Builds the peptide of a sequence into the molecule.
     *
     * @param letters 1 or 3 for one- or three-letter codes, 0 to guess
     * @throws MolFormatException if a code is unknown
     */
    static void importSequence(Molecule m, String seq, int letters) throws MolFormatException {
        m.clear();
        seq = seq.replaceAll("\\s", "");
        if (letters == 0) {
            letters = seq.matches("([A-Z][a-z]{2}-?)+") ? 3 : 1;
        }
        List<String> codes = new ArrayList<>();
        String s = seq.replace("-", "");
        for (int i = 0; i < s.length(); i += letters) {
            codes.add(s.substring(i, Math.min(s.length(), i + letters)));
        }
        BasicAminoAcidSource src = BasicAminoAcidSource.getInstance();
        AminoAcidSgroup prev = null;
        for (String code : codes) {
            String[] aa = letters == 1 ? src.getAminoAcid(code.toUpperCase()) : src.getAminoAcid(code);
            if (aa == null || letters == 1 && code.length() != 1) {
                throw new MolFormatException("Unknown amino acid \"" + code + "\" in " + seq);
            }
            prev = AminoAcidMoleculeSource.addResidue(m, aa, prev);
        }
        if (prev != null) {
            MolAtom c = prev.getAttachmentPoint(2).getAtom();
            MolAtom oh = new MolAtom(8);
            m.add(oh);
            m.add(new MolBond(c, oh));
            m.valenceCheck();
        }
    }
}
