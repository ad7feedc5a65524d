package beldetia.sss.search;

import beldetia.struc.CIPStereoDescriptorIface;

import java.util.Arrays;

/**
 * One cis-trans, axial, atropisomeric or syn-anti (bicyclo) stereo definition of a molecule.
 * <p>
 * The pillars are the stereo active atoms (one for a bicyclo atom). {@code ligands[i]} is the
 * reference ligand of side i and {@code otherLigands[i]} its partner on the same side (-1 if the
 * side has one ligand only); the value describes the arrangement of the reference ligands.
 */
public class HigherOrderStereoRecord {

    private final HigherOrderStereoType type;
    CIPStereoDescriptorIface.CIPValue value;
    int[] pillars;
    int[] ligands;
    int[] otherLigands;
    private final CIPStereoDescriptorIface stereoDescriptor;

    public HigherOrderStereoRecord(HigherOrderStereoType type, CIPStereoDescriptorIface.CIPValue value,
            int[] pillars, int[] ligands, int[] otherLigands, CIPStereoDescriptorIface stereoDescriptor) {
        this.type = type;
        this.value = value;
        this.pillars = pillars;
        this.ligands = ligands;
        this.otherLigands = otherLigands;
        this.stereoDescriptor = stereoDescriptor;
    }

    /**
     * Copies a record; the index arrays are copied, so the copy can be reindexed alone.
     */
    public HigherOrderStereoRecord(HigherOrderStereoRecord record) {
        this(record.type, record.value, record.pillars.clone(), record.ligands.clone(),
                record.otherLigands.clone(), record.stereoDescriptor);
    }

    public HigherOrderStereoType getType() {
        return type;
    }

    public CIPStereoDescriptorIface.CIPValue getValue() {
        return value;
    }

    public int[] getPillars() {
        return pillars;
    }

    public int[] getLigands() {
        return ligands;
    }

    public int[] getOtherLigands() {
        return otherLigands;
    }

    /**
     * @return the descriptor the record was made from, or null for bicyclo records
     */
    public CIPStereoDescriptorIface getStereoDescriptor() {
        return stereoDescriptor;
    }

    @Override
    public String toString() {
        return type + " " + value + " pillars=" + Arrays.toString(pillars) + " ligands=" + Arrays.toString(ligands)
                + " otherLigands=" + Arrays.toString(otherLigands);
    }
}
