package beldetia.calculations.stereo;

import beldetia.core.calculations.stereo.CIPStereoRecognizer;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the stereo elements of a molecule and lists each as an integer array:
 * {@code {type, value, stereo active atoms..., ligands...}}, where the type is 1 for a
 * tetrahedral centre, 2 for a cis/trans double bond, 3 for an atropisomeric axis and 4 for another
 * axial element, and the value is the ordinal of the descriptor's value. An atropisomeric axis
 * thus holds its two bond atoms at positions 2 and 3.
 */
public class StereoRecognizer {

    private final List<int[]> stereoDefinitions = new ArrayList<>();

    /**
     * Calculates the stereo elements of the molecule, replacing those found before.
     */
    public void calculateStereoAtoms(MoleculeGraph mol) {
        stereoDefinitions.clear();
        for (CIPStereoDescriptorIface d : CIPStereoRecognizer.calculateCIPStereoDescriptors(mol)) {
            List<Integer> def = new ArrayList<>();
            def.add(switch (d.getType()) {
                case TETRAHEDRAL -> 1;
                case CISTRANS -> 2;
                case ATROP -> 3;
                case AXIAL -> 4;
            });
            def.add(d.getStereoValue() instanceof Enum<?> e ? e.ordinal() : 0);
            StereoActivePart[] parts = d.getStereoActiveParts();
            for (StereoActivePart p : parts) {
                def.add(p.getStereoActiveAtom());
            }
            for (StereoActivePart p : parts) {
                for (int l : p.getLigands()) {
                    def.add(l);
                }
            }
            stereoDefinitions.add(def.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    /**
     * Returns the stereo elements found by the last {@link #calculateStereoAtoms(MoleculeGraph)}.
     */
    public int[][] getStereoDefinitions() {
        return stereoDefinitions.toArray(new int[0][]);
    }
}
