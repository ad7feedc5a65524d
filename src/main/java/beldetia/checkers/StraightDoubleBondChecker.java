/*
 * Reports double bonds in molecules with getDim above 1 for which getStereo2 returns CIS_TRANS but
 * whose stereo is not otherwise marked as either configuration. The inherited per-bond check
 * reports a bond when it returns true. A bond is exempt if its own stereo flags equal CIS_TRANS,
 * or if hasWigglyBond finds a wiggly bond on either end atom.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@CheckerInfo(
        name = "Straight Double Bond Checker",
        localMenuName = "Straight Double Bond",
        description = "Detects straight double bonds",
        noErrorMessage = "No straight double bond found",
        oneErrorMessage = "straight double bond found",
        moreErrorMessage = "straight double bonds found",
        severity = CheckerSeverity.WARNING,
        actionStringToken = "straightdoublebond",
        helpText = "Checker detects if a straight double bond can be either \"E\" or \"Z\" configuration."

)
@PublicApi
public class StraightDoubleBondChecker extends BondChecker {

	public StraightDoubleBondChecker() {
        super(StructureCheckerErrorType.STRAIGHT_DOUBLE_BOND);
    }

    @Override
    protected boolean check(Molecule molecule, MolBond bond) {
    	if(bond.getType()==MolBond.DOUBLE && molecule.getDim() > 1
    			&& molecule.getStereo2(bond) == MolBond.CIS_TRANS){
    		// stereo flags of the double bond itself
    		int stereo = bond.getFlags() & MolBond.STEREO2_MASK;
    		// A bond whose own flags already carry CIS_TRANS is not reported.
    		if(stereo == MolBond.CIS_TRANS){
    			return false;
    		} else
    			if(hasWigglyBond(bond.getAtom1()) || hasWigglyBond(bond.getAtom2())){
    				return false;
    			} else {
    				return true;
    			}

    	} else{
    		return false;
    	}
    }

	private boolean hasWigglyBond(MolAtom atom) {
		// Scans every bond on the atom, including the double bond itself; any one wiggly match is
		// enough.
		for(int i = 0; i<atom.getBondCount(); i++){
			// both stereo bits set marks a wiggly bond
			if((atom.getBond(i).getFlags() & MolBond.STEREO1_MASK)==MolBond.WIGGLY) return true;
		}
		return false;
	}


}
