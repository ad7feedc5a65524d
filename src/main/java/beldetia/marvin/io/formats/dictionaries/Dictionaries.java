package beldetia.marvin.io.formats.dictionaries;

import beldetia.struc.DefaultDictionary;

/**
 * The residue dictionaries used when reading abbreviated residues: amino acids by their three-
 * or one-letter names, and the nucleotides of FASTA DNA and RNA sequences.
 */
public final class Dictionaries {

    private Dictionaries() {
    }

    /**
     * @param threeLetter whether the keys are three-letter names ("Ala") or one-letter codes
     */
    public static AminoAcidDictionary getAminoAcidDictionary(boolean threeLetter) {
        return new AminoAcidDictionary(threeLetter);
    }

    /**
     * The DNA nucleotides by FASTA code (A, C, G, T).
     */
    public static DefaultDictionary getFastaDNADictionary() {
        return new NucleotideDictionary("ACGT");
    }

    /**
     * The RNA nucleotides by FASTA code (A, C, G, U).
     */
    public static DefaultDictionary getFastaRNADictionary() {
        return new NucleotideDictionary("ACGU");
    }

    /**
     * Nucleotide names by FASTA code.
     */
    private static final class NucleotideDictionary extends DefaultDictionary {
        NucleotideDictionary(String codes) {
            for (char c : codes.toCharArray()) {
                String name = switch (c) {
                    case 'A' -> "Adenine";
                    case 'C' -> "Cytosine";
                    case 'G' -> "Guanine";
                    case 'T' -> "Thymine";
                    default -> "Uracil";
                };
                put(String.valueOf(c), name);
            }
        }
    }
}
