package beldetia.core.calculations.stereo;

import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Calculates the CIP stereo descriptors for stereogenic centers and double bonds.
 * <p>
 * All calls are delegated to {@link beldetia.calculations.cip.recognizer.CIPStereoRecognizer}.
 */
@PublicApi
public class CIPStereoRecognizer {

    /**
     * Calculates the CIP descriptors of the given molecule.
     *
     * @param molecule the input {@link MoleculeGraph}.
     * @return The collection containing the calculated stereo descriptors.
     * @see CIPStereoDescriptorIface
     * @see beldetia.calculations.cip.recognizer.CIPStereoRecognizer#calculateCIPStereoDescriptors(MoleculeGraph)
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph molecule) {
        // The molecule is passed on unchanged; this class adds no checks of its own, so the
        // delegate alone decides the result and the handling of any input.
        return beldetia.calculations.cip.recognizer.CIPStereoRecognizer.calculateCIPStereoDescriptors(molecule);
    }

    /**
     * Calculates the CIP descriptors of the given molecule.
     *
     * @param molecule the input {@link MoleculeGraph}.
     * @param iupac    flag passed on to the underlying recognizer.
     * @return The collection containing the calculated stereo descriptors.
     * @see CIPStereoDescriptorIface
     * @see beldetia.calculations.cip.recognizer.CIPStereoRecognizer#calculateCIPStereoDescriptors(MoleculeGraph, boolean)
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph molecule,
                                                                                     boolean iupac) {
        // Same as the one-argument form, except that the iupac flag is forwarded as given.
        return beldetia.calculations.cip.recognizer.CIPStereoRecognizer.calculateCIPStereoDescriptors(molecule, iupac);
    }

    /**
     * Calculates the CIP descriptors of the given molecule, restricted to the given descriptor types.
     *
     * @param molecule        the {@link MoleculeGraph} to calculate.
     * @param descriptorTypes the type of the searched descriptors.
     * @return The collection containing the calculated stereo descriptors.
     * @see CIPStereoDescriptorIface
     * @see beldetia.calculations.cip.recognizer.CIPStereoRecognizer#calculateCIPStereoDescriptors(MoleculeGraph, EnumSet)
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph molecule,
                                                                                     EnumSet<CIPStereoDescriptorIface.CIPType> descriptorTypes) {
        // The descriptorTypes set only restricts which descriptor kinds the delegate returns.
        return beldetia.calculations.cip.recognizer.CIPStereoRecognizer.calculateCIPStereoDescriptors(molecule, descriptorTypes);
    }

}
