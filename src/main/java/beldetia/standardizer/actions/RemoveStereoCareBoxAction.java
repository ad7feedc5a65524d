/*
 * Clears the stereo care bond flag on every bond that carries it. Both end atoms of each such bond
 * are recorded as modified in a Changes object, which is returned even when no bond had the flag.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * Removes stereo care boxes from the molecule.
 *
 */
@StandardizerActionInfo(name = "Remove Stereo Care Box", 
        description = "Removes stereo care boxes of the molecule", 
        actionStringToken = "removestereocarebox", 
        iconPath = "/beldetia/standardizer/actions/icons/remove_stereo_care_box24.png", 
        xmlToken = "RemoveStereoCareBox", 
        tags = "Stereo", 
        helpText = "Removes stereo care boxes of the molecule")
@PublicApi
public final class RemoveStereoCareBoxAction extends AbstractStandardizerAction {
    public RemoveStereoCareBoxAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule container) {
        Changes changes = new Changes(container);
        MolBond[] bonds = container.getBondArray();
        for (MolBond bond : bonds) {
            // 0x200 is the stereo care box bond flag
            if ((bond.getFlags() & MolBond.STEREO_CARE) != 0) {
                // Only the stereo care bit is cleared and the other flag bits are kept. For
                // example, flags 0x201 become 0x001.
                bond.setFlags(bond.getFlags()
                        & ~MolBond.STEREO_CARE);
                // Both ends are recorded, so an atom shared by two flagged bonds is passed to
                // modifyAtom more than once.
                changes.modifyAtom(bond.getAtom1(), false);
                changes.modifyAtom(bond.getAtom2(), false);
            }
        }
        return changes;
    }
}
