/*
 * Picks the AtomMergeStrategy for one host/guest atom pair described by an AtomMergeContext.
 * createStrategy tests the guest atom in a fixed order: an SgroupAtom guest, then a bond to a
 * superatom in host, then a bondless fictional, special or existing atom, then an R-group
 * attachment change. The first matching test decides the strategy, and MulticenterSgroupAtom is
 * used when none match.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.util.moleculeutil.MergeUtil;

import com.beldetia.marvin.editor.model.AtomWrapper;
import com.beldetia.marvin.editor.model.MoleculeWrapper;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeContext;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeStrategy;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.strategies.AttachmentPointChanged;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.strategies.ConnectingBondToSuperAtom;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.strategies.FictionalOrSpecialAttribute;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.strategies.GuestAtomIsSgroupAtom;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.strategies.MulticenterSgroupAtom;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.strategies.NullOperation;

public class MergeStrategyFactory {

    private final AtomMergeContext atomMergeContext;
    private final MolAtom hostAtom;
    private final MolAtom guestAtom;
    private final MoleculeGraph host;
    private final MoleculeGraph guest;

    public MergeStrategyFactory(AtomMergeContext context) {
        this.atomMergeContext = context;
        this.hostAtom = context.getHostAtom();
        this.guestAtom = context.getGuestAtom();
        this.host = context.getHostGraph();
        this.guest = context.getGuestGraph();
    }

    public AtomMergeStrategy createStrategy() {
        AtomWrapper atomWrapper = new AtomWrapper(guestAtom);
        // An SgroupAtom guest gets GuestAtomIsSgroupAtom when MergeUtil allows the merge and
        // NullOperation otherwise; no later test is reached.
        if (guestAtom instanceof SgroupAtom) {
            if (MergeUtil.isMergePossible(hostAtom, guestAtom)) {
                return new GuestAtomIsSgroupAtom(atomMergeContext);
            } else {
                return new NullOperation();
            }
        } else if (isConnectigBondToSuperAtom()) {
            return new ConnectingBondToSuperAtom(atomMergeContext);
        } else if (atomWrapper.isFictionalOrSpecialAttributeAtom() || atomWrapper.isExistingAtom()) {
            if (guestAtom.getBondCount() == 0) {
                return new FictionalOrSpecialAttribute(atomMergeContext);
            }
        }
        if (isAttachmentPointChanged()) {
            return new AttachmentPointChanged(atomMergeContext);
        }
        // Fallback for every pair the earlier tests did not match.
        return new MulticenterSgroupAtom(atomMergeContext);
    }

    private boolean isAttachmentPointChanged() {
        MoleculeWrapper wrapped = new MoleculeWrapper(guest);
        // Matches a guest that is a single atom with atno 134 dropped on an RgMolecule host whose
        // R-group id for the host atom equals the guest atom's rgroup.
        boolean rgatomJoin = (guestAtom.getAtno() == 134
                && wrapped.isAtom()
                && this.host instanceof RgMolecule
                && ((RgMolecule) this.host).rgroupIdOf(hostAtom) == guestAtom.getRgroup());
        // Matches a single-atom guest with atno 138 whose R-group attachment point order is -1.
        boolean attachmentAdded = (wrapped.isAtom()
                && guestAtom.getAtno() == 138
                && guestAtom.getRgroupAttachmentPointOrder() == -1);
        return rgatomJoin || attachmentAdded;
    }

    private boolean isConnectigBondToSuperAtom() {
        // True when the host atom is an SgroupAtom, the guest is not a SelectionMolecule and the
        // guest atom has at least one bond.
        return hostAtom instanceof SgroupAtom // TODO: this does not  ensures that the structure is OK for connection because of fragments!
                && !(guest instanceof SelectionMolecule)
                && guestAtom.getBondCount() != 0;
    }
}
