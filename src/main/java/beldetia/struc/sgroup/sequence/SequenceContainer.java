/*
 * Keeps the sequences of a peptide chain in the order they were added and answers lookups across
 * all of them. Finding an amino acid scans the sequences in order and relies on each Sequence's
 * own search, so the first sequence holding that exact object is returned. The contains check is
 * built on that lookup.
 */
package beldetia.struc.sgroup.sequence;

import beldetia.struc.sgroup.AminoAcidSgroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A container class to group all the sequences of a peptide chain.
 */
public class SequenceContainer implements Iterable<Sequence> {

    private final List<Sequence> sequences;

    public SequenceContainer() {
        this.sequences = new ArrayList<>();
    }

    public void addSequence(Sequence sequence) {
        this.sequences.add(sequence);
    }

    public Sequence getSequence(int i) {
        return this.sequences.get(i);
    }

    public int getSequenceCount() {
        return this.sequences.size();
    }

    public boolean contains(AminoAcidSgroup aminoAcid) {
        return getSequence(aminoAcid) != null;
    }

    /**
     * Returns null when no sequence holds the object. Matching inside Sequence uses ==, not
     * equals.
     */
    public Sequence getSequence(AminoAcidSgroup aminoAcid) {
        for (Sequence seq : this.sequences) {
            if (seq.contains(aminoAcid)) {
                return seq;
            }
        }
        return null;
    }

    /**
     * Adds up each sequence's own count, so an amino acid object placed in two sequences is
     * counted twice.
     */
    public int getAminoAcidCount() {
        int asCount = 0;
        for (Sequence seq : this.sequences) {
            asCount += seq.getAminoAcidCount();
        }
        return asCount;
    }

    @Override
    public Iterator<Sequence> iterator() {
        return this.sequences.iterator();
    }

}
