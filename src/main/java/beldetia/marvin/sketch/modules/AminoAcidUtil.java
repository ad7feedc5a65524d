package beldetia.marvin.sketch.modules;

import beldetia.marvin.paint.internal.bond.BondType;
import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides general methods for the process of
 * modification of the 3rd attachment point of Asp and Glu.
 * 1. Check for Asp or Glu S-group /method name: isAspOrGluAminoAcid/
 * 2. get Asp or Glu who has an attachment point
 *    to another atom via a given bond on the 3rd place /method name: getAspOrGluAminoAcidAt3rdAttPointConnectedToBond [ or ...ToAtom]
 * 3. Give OH group back to the free 3rd attachment point of an Asp or Glu
 * 4. If OH is attached to free 3rd attachment point of an Asp or Glu
 *    in a Sgroup, then clear OH /method name: clearOHOn3rdAttPointInAspOrGlu/
 *
 */

public class AminoAcidUtil
{
    /**
     * This method checks a S-group and returns
     * true if the S-Group is an "Asp" or "Glu".
     *
     * @param sGroup the S-group to be checked
     * @return true if sGroup is "Asp" or "Glu"
     */

    public static boolean isAspOrGluAminoAcid(SuperatomSgroup sGroup)
    {
        if (sGroup != null)
        {
            String subscript = sGroup.getSubscript();
            // A null subscript would throw here; a null S-group gives false.
            return subscript.equals("Asp") || subscript.equals("Glu");
        }
        return false;
    }

    /**
     * Returns the Asp or Glu S-groups of the given atoms that are
     * connected through the given bond at their 3rd attachment point.
     *
     * @param atoms the atoms
     * @param bond the given bond
     * @return list of Asp or Glu S-Groups.
     */
    public static List<SuperatomSgroup> getAspOrGluAminoAcidAt3rdAttPointConnectedToBond(Collection<MolAtom> atoms, MolBond bond)
    {
        List<SuperatomSgroup> ret = new ArrayList<>();
        for (MolAtom atom : atoms)
        {
            SuperatomSgroup sGroup = getAspOrGluConnectingAt3rdAttP(atom, bond);
            if (sGroup != null)
            {
                ret.add(sGroup);
            }

        }
        return ret;
    }

    /**
     * Return a list of Asp or Glu S-groups if they are attached
     * to a given atom on their 3rd attachment points
     *
     * @param origAtom the given atom
     * @return the list of Asp or Glu S-groups
     */
    public static List<SuperatomSgroup> getAspOrGluAminoAcidAt3rdAttPointConnectedToAtom(MolAtom origAtom)
    {
        // Every bond of the atom is tested from its neighbour's side, so a matching group on the
        // far end is found.
        MolBond[] bondArray = origAtom.getBondArray();
        List<SuperatomSgroup> ret = new ArrayList<>();

        for (MolBond bond : bondArray)
        {
            MolAtom neighbor = bond.getOtherAtom(origAtom);
            SuperatomSgroup sGroup = getAspOrGluConnectingAt3rdAttP(neighbor, bond);
            if (sGroup != null)
            {
                ret.add(sGroup);
            }
        }
        return ret;
    }

    /*
    Utility method for the getAspOrGluAminoAcidAt3rdAttPointConnectedTo... methods
     */
    private static SuperatomSgroup getAspOrGluConnectingAt3rdAttP(MolAtom atom, MolBond bond)
    {
        SuperatomSgroup sGroup = SgroupUtilShadow.getSGroupOfAtom(atom);
        // The group must be Asp or Glu, and its 3rd attachment bond must be this bond with a
        // non-oxygen attachment atom.
        if (isAspOrGluAminoAcid(sGroup) &&
                isBondConnectingToSgroupAt3rdAttP(sGroup, bond, atom))
        {
            return sGroup;
        }
        return null;
    }

    /*
    Returns true if the S-group has a 3rd attachment point,
    its bond is the given bond and its attachment atom is not an oxygen
     */
    private static boolean isBondConnectingToSgroupAt3rdAttP(SuperatomSgroup sgroup, MolBond bond, MolAtom atom)
    {
        if (sgroup != null &&
                sgroup.hasOrder(3))
        {
            AttachmentPoint attachPoint = sgroup.getAttachmentPoint(3);
            MolBond attachBond = attachPoint.getBond();
            MolAtom attachAtom = attachPoint.getAtom();
            return attachBond != null &&
                    attachBond.equals(bond) &&
                    attachAtom.getAtno() != 8;
        }
        return false;
    }

    private static AttachmentPoint getLastAttachPointInSgroup(SuperatomSgroup sGroup)
    {
        List<Integer> attachOrder = sGroup.getAttachmentPointOrders();
        int attachPointsNum = sGroup.getAttachmentPointCount();
        // Takes the last entry of the order list; with no attachment points the index is -1 and
        // get throws.
        return sGroup.getAttachmentPoint(attachOrder.get(attachPointsNum - 1));
    }

    // Returns the contracted Asp or Glu S-group whose free 3rd attachment atom is a carbon
    private static SuperatomSgroup getAspOrGluIfGiveBackOH(SgroupAtom atom)
    {
        SuperatomSgroup sGroup = atom.getSgroup();
        if (isAspOrGluAminoAcid(sGroup) &&
                !sGroup.getFreeAttachmentPointOrders().isEmpty())
        {
            List<Integer> attachOrders = sGroup.getFreeAttachmentPointOrders();
            // Only contracted groups with a free 3rd point qualify, and only when that point's
            // atom is carbon (atomic number 6).
            if (sGroup.isContracted() && attachOrders.contains(3))
            {
                MolAtom attachAtom3 = sGroup.getAttachmentPoint(3).getAtom();
                return attachAtom3.getAtno() == 6 ? sGroup : null;
            }
        }
        return null;
    }

    public static void giveOHbackToFreeAttPointInAspOrGlu(MoleculeGraph molGraph, MolEditor editor)
    {
        List<MolAtom> sgAtomList = Arrays.stream(molGraph.getAtomArray()).
                filter(atom -> atom instanceof SgroupAtom).
                toList();

        if (!sgAtomList.isEmpty())
        {
            sgAtomList.forEach(sgAtom ->
            {
                SuperatomSgroup sGroup = getAspOrGluIfGiveBackOH((SgroupAtom)sgAtom);
                if (sGroup != null)
                {
                    SgroupAtom sAtom = sGroup.getSuperAtom();
                    DPoint3 saP = sAtom.getLocation();
                    // Adding the oxygen expands and re-contracts the group, so the superatom
                    // location is saved first and restored afterwards.
                    addOHbackToSGroup(sGroup, editor);
                    sAtom.setLocation(saP);
                }
            });
        }
    }

    /*
    For each of the super atom groups in the sGroups list,
    add back an OH group in the free 3rd attachment point, assuming that the
    last attachment point order is 3.
    */
    public static void addOHGroupBackToAminoAcidGroups(List<SuperatomSgroup> sGroups, MolEditor editor)
    {
        for (SuperatomSgroup sGroup : sGroups)
        {
            addOHbackToSGroup(sGroup, editor);
        }
    }

    private static void addOHbackToSGroup(SuperatomSgroup sGroup, MolEditor editor)
    {
        // Attachment points are edited on the expanded group, then it is contracted again if it
        // started contracted.
        boolean contracted = sGroup.isContracted();
        if (contracted)
        {  // expand it
            sGroup.expand(0);
        }

        MolAtom lastAttachAtom =
                getLastAttachPointInSgroup(sGroup).getAtom();
        MolAtom anOxygen = createAnOxygen(lastAttachAtom, editor);

        MolBond newBond =
                new MolBond(lastAttachAtom, anOxygen, BondType.SINGLE.getValue());
        // The old last attachment point is removed and the new oxygen becomes the attachment point
        // in its place.
        sGroup.removeAttachmentPoints(lastAttachAtom);
        addLigandAndAttPointToSgroup(sGroup, anOxygen, newBond);

        // Valences are rechecked after the new atom and bond are in the parent molecule.
        sGroup.getParentMolecule().valenceCheck();

        if (contracted)
        {
            sGroup.contract(0);
        }
    }

    private static MolAtom createAnOxygen(MolAtom otherAtom, MolEditor editor)
    {
        AtomActions aac = new AtomActions(editor);
        // The oxygen is placed where a new single-bonded neighbour of the attachment atom would
        // go.
        DPoint3 newAtomCoordinates =
                aac.getNewAtomCoordinates(otherAtom, BondType.SINGLE.getValue(), 0);

        MolAtom anOxygen = new MolAtom(8);
        anOxygen.setLocation(newAtomCoordinates);
        return anOxygen;
    }

    private static void addLigandAndAttPointToSgroup(SuperatomSgroup sGroup, MolAtom atom, MolBond bond)
    {
        // The atom goes into the S-group and the bond into its graph, and both also go into the
        // parent molecule.
        sGroup.add(atom);
        sGroup.addAttachmentPoint(atom);
        sGroup.getSgroupGraph().add(bond);
        sGroup.getParentMolecule().add(atom);
        sGroup.getParentMolecule().add(bond);
    }

    public static void clearOHOn3rdAttPointInAspOrGlu(List<MolAtom> atomList)
    {
        Map<MolAtom, SuperatomSgroup> atomsInSGroup = getSgroupsIfAspOrGluAt3rdAttPoint(atomList);
        if (!atomsInSGroup.isEmpty())
        {
            // Each matched atom is passed to change3rdAttAtomOfSgroup along with its group.
            atomsInSGroup.forEach(AminoAcidUtil::change3rdAttAtomOfSgroup);
        }
    }

    /*
    Overload of the previous method for a single S-group and attachment point order
     */
    public static void clearOHOn3rdAttPointInAspOrGlu(SuperatomSgroup sgroup, Integer order)
    {
        // Any order other than 3, or a non-Asp/Glu group, leaves the group unchanged.
        if (order == 3 && isAspOrGluAminoAcid(sgroup))
        {
            change3rdAttAtomOfSgroup(sgroup.getSuperAtom(), sgroup);
        }
    }


    /**
     * Returns a Map in which the given atoms are mapped to the
     * Asp or Glu SGroups they belong to at a free 3rd attachment point.
     * If there are no such atoms, the map is empty.
     *
     * @param atomList the atoms to check
     * @return the Map with atoms mapped to Asp or Glu SGroups
     */
    private static Map<MolAtom, SuperatomSgroup> getSgroupsIfAspOrGluAt3rdAttPoint(List<MolAtom> atomList)
    {
        Map<MolAtom, SuperatomSgroup> atomsInSgroup = new HashMap<>();
        // Null or empty input, and null entries, give an empty map rather than an error.
        if (atomList != null && !atomList.isEmpty())
        {
            atomList.forEach(atom ->
            {
                if (atom != null)
                {
                    SuperatomSgroup sGroup = getSgroupIfAtomInAspOrGluAnd3rdAttPoint(atom);
                    if (sGroup != null)
                    {
                        atomsInSgroup.put(atom, sGroup);
                    }
                }
            });
        }
        return atomsInSgroup;
    }

    private static SuperatomSgroup getSgroupIfAtomInAspOrGluAnd3rdAttPoint(MolAtom atom)
    {
        SuperatomSgroup sGroup = SgroupUtilShadow.getSGroupOfAtom(atom);
        if (isAspOrGluAminoAcid(sGroup) &&
                !sGroup.getFreeAttachmentPointOrders().isEmpty())
        {
            List<Integer> attachOrders = sGroup.getFreeAttachmentPointOrders();
            if (sGroup.isExpanded() && attachOrders.contains(3))
            {
                MolAtom origAttachAtom = sGroup.getAttachmentPoint(3).getAtom();
                // Takes the first bond of the 3rd attachment atom as the link to its neighbour;
                // the neighbour must be the given atom for a match.
                MolBond attachA_Bond = origAttachAtom.getBond(0);
                MolAtom newAttachAtom = attachA_Bond.getOtherAtom(origAttachAtom);
                return newAttachAtom == atom ? sGroup : null;
            }
            else if (sGroup.isContracted() && attachOrders.get(0) == 3)
            {
                return sGroup;
            }
        }
        return null;
    }

    private static void change3rdAttAtomOfSgroup(MolAtom atom, SuperatomSgroup sGroup)
    {
        // A superatom of a contracted group is expanded first so the attachment atoms can be
        // edited, then contracted again.
        if (atom instanceof SgroupAtom && sGroup.isContracted())
        {
            sGroup.expand(0);
            MolAtom newAttachAtom = remove3RdAttPointFromSgroupAndGetNewAtom(sGroup);
            // The neighbour of the removed oxygen, or the unchanged original atom, becomes the new
            // attachment point.
            sGroup.addAttachmentPoint(newAttachAtom);
            sGroup.contract(0);
        }
        else
        { // simply remove the 3rd attachment point, put the attachment atom
            MolAtom newAttachAtom = remove3RdAttPointFromSgroupAndGetNewAtom(sGroup);
            sGroup.addAttachmentPoint(newAttachAtom);
        }
    }

    /*
    If the 3rd attachment atom is an oxygen, removes it together with its bond
    and returns its neighbour; otherwise returns the original attachment atom.
     */
    private static MolAtom remove3RdAttPointFromSgroupAndGetNewAtom(SuperatomSgroup sgroup)
    {
        MolAtom origAttachAtom = sgroup.getAttachmentPoint(3).getAtom();
        if (origAttachAtom.getAtno() == 8)
        {
            // The oxygen's first bond is taken as its link to the neighbour that becomes the new
            // attachment atom.
            MolBond attachA_Bond = origAttachAtom.getBond(0);
            MolAtom newAttachAtom = attachA_Bond.getOtherAtom(origAttachAtom);
            // The oxygen and its bond are removed from both the S-group and the parent molecule.
            sgroup.removeAtom(origAttachAtom);
            sgroup.getParentMolecule().removeAtom(origAttachAtom);
            sgroup.removeBond(attachA_Bond);
            sgroup.getParentMolecule().removeBond(attachA_Bond);
            return newAttachAtom;
        }
        return origAttachAtom;
    }

    /*
    Adds the non-superatom atom of showMolecule to pnta in the molecule mol.
     */
    public static void addShowMolToMoleculeAtAspOrGlu(Molecule showMolecule, Molecule mol, SgroupAtom pnta)
    {
        SuperatomSgroup sas = (SuperatomSgroup)showMolecule.getSgroup(0);
        // The first free attachment order of the target group is used; an empty list throws here.
        int order = pnta.getSgroup().getFreeAttachmentPointOrders().get(0);
        clearOHOn3rdAttPointInAspOrGlu(pnta.getSgroup(), order);
        MolAtom[] showAtoms = showMolecule.getAtomArray();
        // Whichever of the first two atoms is not the superatom is taken as the atom to attach.
        MolAtom otherAtom = showAtoms[0] == sas.getSuperAtom()
                ? showAtoms[1]
                : showAtoms[0];
        //to keep the shown molecule, we need to clone the atoms/bonds before adding them to mol
        MolAtom showAtom = otherAtom.clone();
        // The clone is joined to pnta with a single bond (order 1).
        MolBond newBond = new MolBond(pnta, showAtom, MolBond.SINGLE);
        //safe to add the cloned atoms/bonds to mol
        mol.add(showAtom);
        mol.add(newBond);
        mol.valenceCheck();
    }

    public static void change3rdAttachPointOHinAspOrGlu(Molecule mcf)
    {
        List<Sgroup> sgroupList = Arrays.
                stream(mcf.getSgroupArray()).
                filter(sg -> sg instanceof SuperatomSgroup).
                toList();
        if (!sgroupList.isEmpty())
        {
            sgroupList.forEach(sgroup ->
            {
                // Only super-atom groups with an X state of 2 are processed.
                if (sgroup.getXState() == 2) {
                    change3rdAttPointInSgroup((SuperatomSgroup)sgroup);
                }
            });
        }
    }

    public static void change3rdAttachPointOHinAspOrGlu(MolAtom atom)
    {
        if (atom instanceof SgroupAtom)
        {
            SuperatomSgroup saSgroup = ((SgroupAtom)atom).getSgroup();
            change3rdAttPointInSgroup(saSgroup);
        }
    }

    private static void change3rdAttPointInSgroup(SuperatomSgroup sgroup)
    {
        List<Integer> attPoints = sgroup.getFreeAttachmentPointOrders();
        // Only groups whose 3rd attachment point is free are changed; the superatom location is
        // saved and restored around the change.
        if (attPoints.contains(3) )
        {
            SgroupAtom sAtom = sgroup.getSuperAtom();
            DPoint3 saP = sAtom.getLocation();
            clearOHOn3rdAttPointInAspOrGlu(sgroup, 3);
            sAtom.setLocation(saP);
        }
    }
}
