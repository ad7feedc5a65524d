package beldetia.formats.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The twenty standard amino acids: their one- and three-letter codes, names and structures.
 * Each structure is the SMILES of the free L-amino acid, starting with the alpha nitrogen and
 * ending with the backbone carbonyl carbon and its hydroxy oxygen, {@code ...C(=O)O}, so that
 * the residue of a chain is found from the atom order.
 */
public final class BasicAminoAcidSource {

    private static final String[][] AMINO_ACIDS = {
            {"A", "Ala", "Alanine", "N[C@@H](C)C(=O)O"},
            {"R", "Arg", "Arginine", "N[C@@H](CCCNC(=N)N)C(=O)O"},
            {"N", "Asn", "Asparagine", "N[C@@H](CC(=O)N)C(=O)O"},
            {"D", "Asp", "Aspartic acid", "N[C@@H](CC(=O)O)C(=O)O"},
            {"C", "Cys", "Cysteine", "N[C@@H](CS)C(=O)O"},
            {"E", "Glu", "Glutamic acid", "N[C@@H](CCC(=O)O)C(=O)O"},
            {"Q", "Gln", "Glutamine", "N[C@@H](CCC(=O)N)C(=O)O"},
            {"G", "Gly", "Glycine", "NCC(=O)O"},
            {"H", "His", "Histidine", "N[C@@H](Cc1c[nH]cn1)C(=O)O"},
            {"I", "Ile", "Isoleucine", "N[C@@H]([C@@H](C)CC)C(=O)O"},
            {"L", "Leu", "Leucine", "N[C@@H](CC(C)C)C(=O)O"},
            {"K", "Lys", "Lysine", "N[C@@H](CCCCN)C(=O)O"},
            {"M", "Met", "Methionine", "N[C@@H](CCSC)C(=O)O"},
            {"F", "Phe", "Phenylalanine", "N[C@@H](Cc1ccccc1)C(=O)O"},
            {"P", "Pro", "Proline", "N1CCC[C@H]1C(=O)O"},
            {"S", "Ser", "Serine", "N[C@@H](CO)C(=O)O"},
            {"T", "Thr", "Threonine", "N[C@@H]([C@@H](C)O)C(=O)O"},
            {"W", "Trp", "Tryptophan", "N[C@@H](Cc1c[nH]c2ccccc12)C(=O)O"},
            {"Y", "Tyr", "Tyrosine", "N[C@@H](Cc1ccc(O)cc1)C(=O)O"},
            {"V", "Val", "Valine", "N[C@@H](C(C)C)C(=O)O"},
    };

    private static final BasicAminoAcidSource INSTANCE = new BasicAminoAcidSource();

    private BasicAminoAcidSource() {
    }

    public static BasicAminoAcidSource getInstance() {
        return INSTANCE;
    }

    /**
     * The one-letter codes.
     */
    public List<String> getAminoAcid1Letter() {
        return column(0);
    }

    /**
     * The three-letter codes.
     */
    public List<String> getAminoAcid3Letter() {
        return column(1);
    }

    /**
     * The amino acid with the given one- or three-letter code, as {one-letter code,
     * three-letter code, name, SMILES}; null if unknown.
     */
    public String[] getAminoAcid(String code) {
        for (String[] aa : AMINO_ACIDS) {
            if (aa[0].equals(code) || aa[1].equalsIgnoreCase(code)) {
                return aa.clone();
            }
        }
        return null;
    }

    private static List<String> column(int c) {
        List<String> l = new ArrayList<>();
        for (String[] aa : AMINO_ACIDS) {
            l.add(aa[c]);
        }
        return Collections.unmodifiableList(l);
    }
}
