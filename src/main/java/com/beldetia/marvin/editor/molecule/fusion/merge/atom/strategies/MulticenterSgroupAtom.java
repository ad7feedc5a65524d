/*
 * Merge strategy for multicenter Sgroup atoms. When the host atom has atomic number 137, the guest
 * atom's single neighbour is moved and the host and guest roles are swapped, so from then on the
 * 137 atom is handled as guestAtom. The non-final atom fields and switchWasMade carry that swap
 * into replaceHostToBeGuestInPlace. That method merges the host atom into the guest atom, removes
 * it and, after a swap, fuses the graphs. merge() itself returns null.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge.atom.strategies;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.util.moleculeutil.MergeUtil;

import com.beldetia.marvin.editor.model.AtomWrapper;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeContext;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeStrategy;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.operation.AtomMergeUtil;

public class MulticenterSgroupAtom implements AtomMergeStrategy {

    private final AtomMergeContext context;
    
    /**
     * These fields are not final because switchAtoms exchanges them, and every later step reads
     * the swapped values.
     */
    private MolAtom hostAtom, guestAtom;

    private final MoleculeGraph host, guest;
    
    private boolean switchWasMade = false;
    
    public MulticenterSgroupAtom(final AtomMergeContext context) {
        this.context = context;
        this.hostAtom = context.getHostAtom();
        this.guestAtom = context.getGuestAtom();
        this.host = context.getHostGraph();
        this.guest = context.getGuestGraph();
    }

    @Override
    public MolAtom merge() {
        // 137: multicenter pseudo atom
        if (hostAtom.getAtno() == 137) {
            makeGuestsBondHalfAsLong();
            switchAtoms();
        }
        // After a swap, guestAtom holds the 137 atom. So this branch runs only when no swap
        // happened and the guest atom has atomic number 0. In that case it ungroups the host
        // Sgroup if needed and merges attributes from the guest atom onto the host atom.
        if (guestAtom.getAtno() == 0) {
            new GuestAtomIsSgroupAtom(context).ungroupHostSgroupIfNeeded();
            new AtomMergeUtil(guestAtom, hostAtom).merge();
        }
        guestAtom.twicesumbonds(false, false);
        replaceHostToBeGuestInPlace();
        return null;
    }
    
    private void replaceHostToBeGuestInPlace() {
        // The location and the fragment test are taken before the host atom is merged and removed
        // from guest. This lets the guest atom be put at the host atom's old spot afterwards,
        // which happens only when both atoms were in the same fragment.
        final DPoint3 hostAtomLocation = hostAtom.getLocation();
        final boolean inSameFragment = AtomWrapper.inSameFragment(guestAtom, hostAtom);
        // mergeAtoms runs only when both atoms still belong to a parent graph.
        if ((hostAtom.getParent() != null) && (guestAtom.getParent() != null)) {
            MergeUtil.mergeAtoms(hostAtom, guestAtom);
        }
        guest.removeAtom(hostAtom);
        // After a swap, the atom removed above was the original guest atom, and what remains of
        // the guest graph is fused into host.
        if (switchWasMade) {
            host.fuse(guest);
        }
        if (inSameFragment) {
            guestAtom.setLocation(hostAtomLocation);
        }
    }
    
    private void switchAtoms() {
        final MolAtom tmp = hostAtom;
        hostAtom = guestAtom;
        guestAtom = tmp;
        switchWasMade = !switchWasMade;
    }
    
    /**
     * Moves the guest atom's only neighbour further out along their bond by half of its current
     * offset. For example, a guest atom at (0,0,0) and a neighbour at (2,0,0) put the neighbour at
     * (3,0,0). Atoms with any other bond count are left alone.
     */
    private void makeGuestsBondHalfAsLong() {
        if (guestAtom.getBondCount() == 1) {
            final DPoint3 guestAtomLocation = guestAtom.getLocation();
            final MolBond guestAtomBond = guestAtom.getBond(0);
            final MolAtom otherAtom = guestAtomBond.getOtherAtom(guestAtom);
            final DPoint3 otherAtomLocation = otherAtom.getLocation();
            otherAtomLocation.x += (otherAtomLocation.x - guestAtomLocation.x) * 0.5;
            otherAtomLocation.y += (otherAtomLocation.y - guestAtomLocation.y) * 0.5;
            otherAtomLocation.z += (otherAtomLocation.z - guestAtomLocation.z) * 0.5;
            otherAtom.setLocation(otherAtomLocation);
        }
    }
    
}
