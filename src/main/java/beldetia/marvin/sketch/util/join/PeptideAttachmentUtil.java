/*
 * Chooses the attachment points through which two amino acid groups are joined, where order 1 is
 * N, 2 is C and 3 is another site. getDesiredAttachmentPointOrders first derives the connecting
 * group's order from where the two super atoms lie relative to each other. It then tries that
 * order's opposite on the target group, then a reversed pairing, and finally side-chain rules for
 * Cys, Asp, Glu and Lys, which may ask the user through a dialog. The result maps each group to
 * its order, or is null when no pairing fits. isValidPeptideConnection rejects a merge of two
 * amino acid groups on that null, and it passes no window, so no dialog opens on that path.
 */
package beldetia.marvin.sketch.util.join;

import beldetia.marvin.sketch.swing.modules.attachmentpointchooser.AttachmentPointChooserDialog;
import beldetia.marvin.sketch.swing.modules.attachmentpointchooser.AttachmentPointChooserResponse;
import beldetia.marvin.sketch.swing.modules.attachmentpointchooser.DefaultAminoAcidViewCreator;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.Window;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeptideAttachmentUtil {

    /**
     * @param order 1=N, 2=C, 3=other
     * @return true if the given attachment point order is free in the group
     */
    public static boolean isFreeAttachmentPointOrder(AminoAcidSgroup group, int order) {
        return group.getFreeAttachmentPointOrders().contains(order);
    }

    /**
     * A merging group to the left of the target gets 2. With x coordinates equal within 1e-6, it
     * gets 2 when its y is greater and 1 otherwise; a group to the right gets 1. For example,
     * merging x=0 and target x=1 gives 2.
     */
    private static int getDesiredAttachmentPointByPosition(AminoAcidSgroup mergingGroup, AminoAcidSgroup targetGroup) {
        if (isLeftTo(mergingGroup, targetGroup)){
            return 2;
        } else if (Math.abs(mergingGroup.getSuperAtom().getX() - targetGroup.getSuperAtom().getX()) < 1e-6) { // == 0
            return isAboveTo(mergingGroup, targetGroup) ? 2 : 1;
        }
        return 1;
    }

    public static Map<AminoAcidSgroup, Integer> getDesiredAttachmentPointOrders(final AminoAcidSgroup connectingGroup,
                                                                            final AminoAcidSgroup groupToConnect,
                                                                            final Window dialogAncestor) {

        // First choice: the target takes the opposite order, so connecting 2 pairs with target 1.
        int connectingAttachOrder = getDesiredAttachmentPointByPosition(connectingGroup, groupToConnect);
        Map<AminoAcidSgroup, Integer> sgroupAttPoint = new HashMap<>();
        if (isFreeAttachmentPointOrder(groupToConnect, swap1And2(connectingAttachOrder))) { // preferred attachments

            sgroupAttPoint.put(connectingGroup, connectingAttachOrder);
            sgroupAttPoint.put(groupToConnect, swap1And2(connectingAttachOrder));

        } else if (isFreeAttachmentPointOrder(groupToConnect, connectingAttachOrder)) { // second choice (C-C)

            // The roles are reversed here: the target takes the order first meant for the
            // connecting group, and the connecting group takes the other. Without a chained target
            // the map stays empty, and the method returns null.
            if (isChainingAminoAcids(groupToConnect)) {
                // C-C makes sense only when the attached group is already attached to something by its N terminal

                sgroupAttPoint.put(connectingGroup, swap1And2(connectingAttachOrder));
                sgroupAttPoint.put(groupToConnect, connectingAttachOrder);
            } // else we can not do anything

        } else if (isFreeAttachmentPointOrder(groupToConnect, 3)) { // Asp, Glu, Lys, Cys

            String groupToConnectName = groupToConnect.getThreeLetterName();
            String connectingGroupName = connectingGroup.getThreeLetterName();

            // The three-letter names are compared case-sensitively, and Cys with Cys joins through
            // order 3 on both sides.
            if (groupToConnectName.equals("Cys") && connectingGroupName.equals("Cys")) {

                sgroupAttPoint.put(connectingGroup, 3);
                sgroupAttPoint.put(groupToConnect, 3);
            } else if (groupToConnectName.equals("Asp") || groupToConnectName.equals("Glu")) {

                if (connectingGroup.getAttachmentPointCount() == 2) {
                    // if dragged group is free to connect through N and C, the connection to an Asp or Glu is preferably through N
                    sgroupAttPoint.put(connectingGroup, 1);
                    sgroupAttPoint.put(groupToConnect, 3);

                } else if (connectingGroupName.equals("Lys")) {
                    // With no window both groups use 3. Otherwise the user picks the connecting
                    // group's order with 2 disabled, and a rejected dialog leaves the map empty.
                    if (dialogAncestor == null) {
                        sgroupAttPoint.put(connectingGroup, 3);
                        sgroupAttPoint.put(groupToConnect, 3);
                    } else {
                        AttachmentPointChooserResponse apcr = openAttachmentChooserDialog(connectingGroup, dialogAncestor, Arrays.asList(2));
                        //if the dialog is not approved, we won't attach the AminoAcids so we do not return anything in that case
                        if (apcr.isApproved()) {
                            sgroupAttPoint.put(connectingGroup, apcr.getSelectedAttachPointOrder());
                            sgroupAttPoint.put(groupToConnect, 3);
                        }
                    }
                }
            } else if (groupToConnectName.equals("Lys")) {
                // This mirrors the Asp/Glu case: a connecting group with exactly two attachment
                // points uses 2, and an Asp or Glu connecting group uses 3, or a user-chosen order
                // with 1 disabled.
                if (connectingGroup.getAttachmentPointCount() == 2) {
                    sgroupAttPoint.put(connectingGroup, 2);
                    sgroupAttPoint.put(groupToConnect, 3);

                } else if (connectingGroupName.equals("Asp") || connectingGroupName.equals("Glu")) {
                    if (dialogAncestor == null) {
                        sgroupAttPoint.put(connectingGroup, 3);
                        sgroupAttPoint.put(groupToConnect, 3);
                    } else {
                        AttachmentPointChooserResponse apcr = openAttachmentChooserDialog(connectingGroup, dialogAncestor, Arrays.asList(1));
                        //if the dialog is not approved, we won't attach the AminoAcids so we do not return anything in that case
                        if (apcr.isApproved()) {
                            sgroupAttPoint.put(connectingGroup, apcr.getSelectedAttachPointOrder());
                            sgroupAttPoint.put(groupToConnect, 3);
                        }
                    }
                }
            }
        }
        // An empty map is turned into null, which callers read as no valid connection.
        return sgroupAttPoint.size() > 0 ? sgroupAttPoint : null;
    }

    private static AttachmentPointChooserResponse openAttachmentChooserDialog(final AminoAcidSgroup connectingGroup,
                                                                              final Window dialogAncestor,
                                                                              final List<Integer> disabledAttachPoints) {
        // The dialog receives a clone of the connecting group, and its title gets the group's
        // subscript appended.
        AttachmentPointChooserDialog dialog = new AttachmentPointChooserDialog(dialogAncestor, connectingGroup.clone(), 
                                                                               new DefaultAminoAcidViewCreator(), disabledAttachPoints);
        dialog.setTitle(dialog.getTitle() + " To (" + connectingGroup.getSubscript() + ")");
        dialog.open();

        return dialog.getUserResponse();
    }

    /**
     * True when an attachment point of order 1 or 2 is bonded to an atom that is an amino acid
     * group.
     */
    private static boolean isChainingAminoAcids(AminoAcidSgroup groupToConnect) {
        for (AttachmentPoint point : groupToConnect.getAttachmentPoints()) {
            if (point.getOrder() < 3 && point.getBond() != null) {
                if (isAminoAcidGroup(point.getBond().getOtherAtom(groupToConnect.getSuperAtom()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any value other than 1 maps to 1, so swap1And2(3) is 1.
     */
    private static int swap1And2(int retval) {
        return retval == 1 ? 2 : 1;
    }

    private static boolean isAboveTo(AminoAcidSgroup from, AminoAcidSgroup to) {
        // The comparison is strict, so equal y coordinates count as not above; isLeftTo behaves
        // the same on x.
        if (from.getSuperAtom().getY() > to.getSuperAtom().getY()) {
            return true;
        }
        return false;
    }

    private static boolean isLeftTo(AminoAcidSgroup from, AminoAcidSgroup to) {
        if (from.getSuperAtom().getX() < to.getSuperAtom().getX()) {
            return true;
        }
        return false;
    }

    public static boolean containsAminoAcidGroup(MoleculeGraph graph) {
        return getFirstContainedAminoAcidGroup(graph) != null;
    }
    
    public static boolean isAminoAcidGroup(MolAtom a) {
        // A null atom fails the instanceof test and gives false.
        return a instanceof SgroupAtom && ((SgroupAtom) a).getSgroup() instanceof AminoAcidSgroup;
    }
    
    public static AminoAcidSgroup asAminoAcidGroup(MolAtom a) {
        // Callers must check isAminoAcidGroup first; any other atom makes this cast throw
        // ClassCastException.
        return (AminoAcidSgroup) ((SgroupAtom) a).getSgroup();
    }

    public static AminoAcidSgroup getFirstContainedAminoAcidGroup(MoleculeGraph graph) {
        // Returns the first match in atom array order, or null when the graph has none.
        for (MolAtom atom : graph.getAtomArray()) {
            if (isAminoAcidGroup(atom)) {
                return asAminoAcidGroup(atom);
            }
        }
        return null;
    }

    /**
     * @return true if the two atoms are both not amino acid groups or belong to a valid peptide connection
     */
    public static boolean isValidPeptideConnection(MolAtom mergingAtom, MolAtom targetAtom) {
        // Pairs where either atom is not an amino acid group are always accepted. For two groups,
        // a null window means Lys with Asp or Glu pairs as 3-3 and never opens a dialog.
        if (isAminoAcidGroup(mergingAtom) && isAminoAcidGroup(targetAtom)) {
            AminoAcidSgroup mergingGroup = asAminoAcidGroup(mergingAtom);
            AminoAcidSgroup targetGroup = asAminoAcidGroup(targetAtom);

            Map<AminoAcidSgroup, Integer> desiredAttachOrder = getDesiredAttachmentPointOrders(mergingGroup, targetGroup, null);

            if (desiredAttachOrder == null) {
                return false;
            }
        }
        return true;
    }
    
}
