/*
 * Reconciles the atom and bond set tables of two MDocuments. Each atom and bond of a document's
 * main molecule graph carries a set index from 0 to 63, naming an entry that holds a color mode,
 * an RGB value, and a font for atoms or a thickness for bonds. mergeSets renumbers the sets used
 * in doc1's graph to fit doc2's table, reusing a matching doc2 entry or writing doc1's definition
 * into a free doc2 slot. copySets copies entries index for index, and copyDefaultSetColor copies
 * only entry 0.
 */
package beldetia.marvin.util;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.Arrays;

public class ColorSetUtil {

    /**
     * Mutates doc1's graph by rewriting set indices, and doc2's set table; doc1's own table is
     * only read.
     */
    public static void mergeSets(MDocument doc1, MDocument doc2) {
        ColorSetUtil.mergeAtomSets(doc1, doc2);
        ColorSetUtil.mergeBondSets(doc1, doc2);
    }

    private static void mergeBondSets(MDocument doc1, MDocument doc2) {
        MoleculeGraph m = doc1.getMainMoleculeGraph();
        MoleculeGraph mg = doc2.getMainMoleculeGraph();
        // setRefs maps an original doc1 index to its doc2 index and is -1 while unresolved;
        // usedSet marks doc2 indices already taken. Both cover indices 0 to 63, so every set index
        // must lie in that range.
        int[] setRefs = new int[64];
        Arrays.fill(setRefs,-1);
        boolean[] usedSet = new boolean[64];


        int usedSetIndex = 0;
        for (int j = 0; j < mg.getBondCount(); j++) {
            int seq = mg.getBond(j).getSetSeq();
            if (seq >= 0) {
                usedSet[seq] = true;
            }
        }
        // Index 0 is never handed out as a new slot, and bonds in doc1's set 0 keep their index.
        usedSet[0] = true;
        for (int j = 0; j < m.getBondCount(); j++) {
            int seq = m.getBond(j).getSetSeq();
            if (seq > 0) {
                if (setRefs[seq] == -1) {
                    // Scans doc2 entries from 0 upward and takes the first whose RGB and thickness
                    // equal doc1's entry, so a doc1 set may map onto doc2's set 0.
                    for (int k = 0; k < doc2.getBondSetSize()
                                   && setRefs[seq] == -1;
                            k++) {
                        if ((doc2.getBondSetRGB(k) == doc1.getBondSetRGB(seq))
                             && doc2.getBondSetThickness(k) == doc1.getBondSetThickness(seq)) {
                            setRefs[seq] = k;
                            m.getBond(j).setSetSeq(k);
                        }
                    }

                    if (setRefs[seq] == -1) {
                        int newIndex = -1;
                        // Finds the lowest free index at or above the last one allocated. Example:
                        // doc2's bonds use 0, 1 and 2, and doc1 has unmatched sets 5 then 7. Set 5
                        // gets 3; the scan for set 7 then starts at 3, finds it taken and gives 4.
                        for (int l = usedSetIndex; l <= 63 && newIndex < 0; l++) {
                            newIndex = usedSet[l] ? -1 : l;
                        }

                        // When all of 1 to 63 are taken, the bond keeps its old index and setRefs
                        // stays -1, so each later bond of that set repeats the search.
                        if (newIndex > 0 && newIndex <= 63) {
                            usedSet[newIndex] = true;

                            // With an empty doc1 bond table the new entry gets mode 2; otherwise
                            // it copies doc1's mode, and the RGB is copied only for mode 1.
                            if (doc1.getBondSetSize() == 0) {
                                doc2.setBondSetColorMode(newIndex, 2);
                            } else {
                                doc2.setBondSetColorMode(newIndex,doc1.getBondSetColorMode(seq));
                            }

                            if (doc1.getBondSetColorMode(seq)==1) {
                             doc2.setBondSetRGB(newIndex, doc1.getBondSetRGB(seq));
                            }
                            doc2.setBondSetThickness(newIndex, doc1.getBondSetThickness(seq));
                            m.getBond(j).setSetSeq(newIndex);
                            usedSetIndex = newIndex;
                            setRefs[seq] = newIndex;
                        }
                    }
                } else {
                    // Reuses the mapping made for the first bond of this set, so every bond of one
                    // doc1 set lands in the same doc2 set.
                    m.getBond(j).setSetSeq(setRefs[seq]);
                }
            }
        }
    }

    /**
     * True when the RGB values are equal and the fonts are equal; two null fonts count as equal,
     * while a null and a non-null font do not.
     */
    private static boolean isSameAtomSet(MDocument doc1, MDocument doc2, int seq1, int seq2) {
        boolean fontEquals = false;
        if (doc1.getAtomSetFont(seq1) == null) {
            if (doc2.getAtomSetFont(seq2) == null) {
                fontEquals = true;
            }
        } else {
            fontEquals = doc1.getAtomSetFont(seq1).equals(
                                                              doc2.getAtomSetFont(seq2));
        }
        return doc1.getAtomSetRGB(seq1) == doc2.getAtomSetRGB(seq2)
                && fontEquals;
    }

    private static void mergeAtomSets(MDocument doc1, MDocument doc2) {
        MoleculeGraph m = doc1.getMainMoleculeGraph();
        MoleculeGraph mg = doc2.getMainMoleculeGraph();
        // With no atom set color mode on doc2, the atom indices in doc1 are left untouched.
        if (!doc2.isAtomSetColorModeSet()) {
            return;
        }


        int[] setRefs = new int[64];
        Arrays.fill(setRefs,-1);
        boolean[] usedSet = new boolean[64];


        int usedSetIndex = 0;
        for (int j = 0; j < mg.getAtomCount(); j++) {
            int seq = mg.getAtom(j).getSetSeq();
            if (seq >= 0) {
                usedSet[seq] = true;
            }
        }
        usedSet[0] = true;
        for (int j = 0; j < m.getAtomCount(); j++) {
            int seq = m.getAtom(j).getSetSeq();
            if (seq > 0) {
                if (setRefs[seq] == -1) {
                    for (int k = 0; k < doc2.getAtomSetSize()
                                   && setRefs[seq] == -1;
                            k++) {
                        // The arguments are passed doc2 first, matching the parameter order of
                        // isSameAtomSet.
                        if (isSameAtomSet(doc2, doc1, k, seq)) {
                            setRefs[seq] = k;
                            m.getAtom(j).setSetSeq(setRefs[seq]);
                        }
                    }


                    if (setRefs[seq] == -1) {
                        int newIndex = -1;
                        for (int l = usedSetIndex; l <= 63 && newIndex < 0; l++) {
                            newIndex = usedSet[l] ? -1 : l;
                        }

                        if (newIndex > 0 && newIndex <= 63) {
                            usedSet[newIndex] = true;

                            if (doc1.getAtomSetSize() == 0) {
                                doc2.setAtomSetColorMode(newIndex, 2);
                            } else {
                                doc2.setAtomSetColorMode(newIndex,
                                                        doc1.getAtomSetColorMode(seq));
                            }
                            if (doc1.getAtomSetColorMode(seq) == 1) {
                                doc2.setAtomSetRGB(newIndex, doc1.getAtomSetRGB(seq));
                            }
                            // In place of the bond thickness, the atom entry's font is copied,
                            // even when it is null.
                            doc2.setAtomSetFont(newIndex, doc1.getAtomSetFont(seq));
                            m.getAtom(j).setSetSeq(newIndex);
                            usedSetIndex = newIndex;
                            setRefs[seq] = newIndex;
                        }
                    }


                } else {
                    m.getAtom(j).setSetSeq(setRefs[seq]);
                }
            }
        }
    }

    public static void copySets(MDocument doc, MDocument source) {
        // A null source copies nothing. Only indices used by the source's main graph are copied,
        // each to the same index in doc; a set shared by many atoms is written once per atom with
        // the same values.
        if (source != null) {
            MoleculeGraph m = source.getMainMoleculeGraph();

            for (int j = 0; j < m.getAtomCount(); j++) {
                int seq = m.getAtom(j).getSetSeq();
                if (seq >= 0) {
                  doc.setAtomSetColorMode(seq, source.getAtomSetColorMode(seq));
                  if (source.getAtomSetColorMode(seq)==1) {
                      doc.setAtomSetRGB(seq, source.getAtomSetRGB(seq));
                  }
                  doc.setAtomSetFont(seq, source.getAtomSetFont(seq));
                }
            }

            for (int j = 0; j < m.getBondCount(); j++) {
                int seq = m.getBond(j).getSetSeq();
                if (seq >= 0) {
                    doc.setBondSetColorMode(seq, source.getBondSetColorMode(seq));
                    if (source.getBondSetColorMode(seq)==1) {
                     doc.setBondSetRGB(seq, source.getBondSetRGB(seq));
                    }
                    doc.setBondSetThickness(seq, source.getBondSetThickness(seq));
                }
            }
        }
    }


    /**
     * Copies atom and bond set 0 from document into the piece's document, falling back to a new
     * MDocument built from the piece. Nothing is copied when document is null or its atom set
     * color mode is unset, and that same atom condition also governs the bond entry.
     */
    public static void copyDefaultSetColor(MDocument document, Molecule piece)  {
        if (piece == null) {
            return;
        }
        MDocument to = piece.getDocument();
        if (to == null) {
            to = new MDocument(piece);
        }
        if (document != null && document.isAtomSetColorModeSet()) {
            to.setAtomSetColorMode(0, document.getAtomSetColorMode(0));
            if (document.getAtomSetColorMode(0)==1) {
              to.setAtomSetRGB(0, document.getAtomSetRGB(0));
            }
            to.setAtomSetFont(0, document.getAtomSetFont(0));
            to.setBondSetColorMode(0,document.getBondSetColorMode(0));
            if (document.getBondSetColorMode(0)==1) {
                to.setBondSetRGB(0, document.getBondSetRGB(0));
              }
            to.setBondSetThickness(0,document.getBondSetThickness(0));
        }
    }
}
