/*
 * Runs structural checks on a query and rethrows their RgroupAttachmentException or
 * ExpansionException as IllegalArgumentException, keeping the message and the cause. An RgMolecule
 * gets three attachment checks, with bond types ignored, followed by the Markush structure check;
 * any other Molecule gets only the position-variation check.
 */
package beldetia.sss.search.util;

import beldetia.enumeration.ExpansionCounter;
import beldetia.enumeration.ExpansionException;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.util.rgmol.RgroupAttachmentChecker;
import com.beldetia.util.rgmol.RgroupAttachmentException;

public class RgMolValidator {

    private RgMolValidator() {}

    public static void validate(Molecule mol) {
        try {
            if (mol instanceof RgMolecule) {
                RgroupAttachmentChecker checker = new RgroupAttachmentChecker(mol);
                checker.checkInconsistentAttachmentBonds(RgroupAttachmentChecker.CheckingMode.IGNORE_BOND_TYPES);
                checker.checkIllegalAttachmentPoints();
                checker.checkAttachmentAtomsOnScaffold();
                ExpansionCounter.checkMarkushStructure(mol);
            } else {
                ExpansionCounter.checkPositionVariation(mol);
            }
        } catch (RgroupAttachmentException | ExpansionException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
