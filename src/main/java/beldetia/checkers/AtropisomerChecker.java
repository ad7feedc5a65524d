/*
 * Reports atropisomerism found by CIP stereo recognition, limited to the ATROP descriptor type.
 * For each such descriptor, every stereo-active part contributes its stereo-active atom and then
 * its ligand atoms, looked up by index in the molecule. All of these go into one result with an
 * empty bond list and an error count of one, however many descriptors were found. When recognition
 * returns nothing, the method returns null, which means no error.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.stereo.CIPStereoRecognizer;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * Atropisomer Checker identifies atropisomers.
 */
@CheckerInfo(name = "Atropisomer Checker", localMenuName = "Atropisomer", description = "Detects atropisomers", noErrorMessage = "No atropisomers found", oneErrorMessage = "atropisomer found", moreErrorMessage = "atropisomers found", actionStringToken = "atropisomer", helpText = "Checker detects atropisomers")
@PublicApi
public class AtropisomerChecker extends AbstractStructureChecker {

    public AtropisomerChecker() {
        super(StructureCheckerErrorType.ATROPISOMER);
    }

    /**
     * An atropisomer is a stereoisomer which occurs due to hindered rotation of a sterogenic axis.
     * 
     * @param molecule The molecule to be checked
     * @return Error or null in case of no error
     */
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // Only ATROP descriptors are requested, so other stereo features are not computed here.
        EnumSet<CIPType> descriptorTypes = EnumSet.of(CIPType.ATROP);
        Collection<CIPStereoDescriptorIface> stereos = CIPStereoRecognizer.calculateCIPStereoDescriptors(molecule, descriptorTypes);
        if (!stereos.isEmpty()) {
            // Atoms are appended without removing duplicates, so an atom that appears in more than
            // one part or descriptor is listed more than once. The bond list is passed to the
            // result empty.
            List<MolAtom> atoms = new ArrayList<MolAtom>();
            List<MolBond> bonds = new ArrayList<MolBond>();
            for (CIPStereoDescriptorIface stereo : stereos) {
                if (CIPType.ATROP == stereo.getType()) {
                    for (StereoActivePart part : stereo.getStereoActiveParts()) {
                        atoms.add(molecule.getAtom(part.getStereoActiveAtom()));
                        for (int index : part.getLigands()) {
                            atoms.add(molecule.getAtom(index));
                        }
                    }
                }
            }
            // The last argument and getErrorDescription(1) both fix the count at one, so a
            // molecule with two atropisomeric axes still reports a single error that highlights
            // the atoms from both.
            return new DefaultStructureCheckerResult(this, 
                                                     atoms, 
                                                     bonds, 
                                                     StructureCheckerErrorType.ATROPISOMER, 
                                                     molecule, 
                                                     getErrorDescription(1),// error message...
                                                     this.getName(),
                                                     this.getLocalMenuName(), 
                                                     this.getHelpText(),
                                                     this.getIcon(),
                                                     1);
        }
        return null;
    }
}
