package beldetia.marvin.io.formats.peptide;

/**
 * Recognizes residues of biopolymer sequences by their names.
 */
public final class ResidueRecognizer {

    /**
     * The residue dictionaries: amino acids, DNA and RNA nucleotides.
     */
    public enum DictionaryName {
        AMINO_ACID, DNA, RNA
    }

    private ResidueRecognizer() {
    }
}
