package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"ClassWithoutLogger"})
public class AttachmentConverter {

    private final ArrayList<MolAtom> atomListForMultipleAttachment = new ArrayList();
    private final ArrayList<MolAtom> atomListForSimpleAttachment = new ArrayList();
    private final HashMap<MolAtom, Integer> attachmentValues = new HashMap();
    private final HashMap<MolAtom, ArrayList<Integer>> attachmentOrderList;

    // The simple pass must run before the removal below changes the molecule, since both passes
    // read the ligands of the original atoms.
    public AttachmentConverter(Molecule mol) {

        //simple attachment points
        convertAPOInformation(mol, atomListForSimpleAttachment, attachmentValues);

        //multiple attachment points: collect the orders of the attachment point
        //ligands of each atom
        attachmentOrderList = new HashMap();
        // Only atoms with at least one ligand of atomic number 138 are recorded here, and only
        // those ligands are returned for removal.
        ArrayList<MolAtom> attachmentPoints =
                calculateAPOInformation(mol, atomListForMultipleAttachment, attachmentOrderList);

        // We remove the attachmentpoints
        removeMultipleAttachmentPoints(attachmentPoints);
    }

    /**
     * Gives back the atoms with multiple attachment points.
     *
     * @return List of atoms.
     */
    public ArrayList<MolAtom> getAtomListForMultipleAttachment() {
        // The internal list is returned, so changes made by the caller alter this converter's
        // state.
        return atomListForMultipleAttachment;
    }

    /**
     * Gives back the atoms with simple attachment points.
     *
     * @return List of atoms.
     */
    public ArrayList<MolAtom> getAtomListForSimpleAttachment() {
        return atomListForSimpleAttachment;
    }

    /**
     * Gives back the R-Group attachment point value for a given atom.
     *
     * @param atom the mol atom to calculate the attachment point value
     * @return the attachment point value of an atom (1 , 2, or 3)
     */
    public int getOrderValue(MolAtom atom) {
        // Atoms without an attachment point are never put in the map, so unboxing the missing
        // value throws a NullPointerException for them.
        return attachmentValues.get(atom);
    }

    /**
     * Gives back the R-Group attachment point orders for a given atom.
     *
     * @param atom the mol atom to get the attachment point orders for
     * @return the attachment point orders of an atom
     */
    public ArrayList<Integer> getOrderValues(MolAtom atom) {
        // Returns null for atoms that have no ligand of atomic number 138.
        return attachmentOrderList.get(atom);
    }

    private ArrayList<MolAtom> convertAPOInformation(
            Molecule mol,
            ArrayList<MolAtom> atomList,
            HashMap<MolAtom, Integer> attachmentValues) {

        ArrayList<MolAtom> attachmentPoints = new ArrayList();
        MolAtom[] atoms = mol.getAtomArray();
        for (MolAtom atom : atoms) {
            ArrayList<MolAtom> ligands = new ArrayList();
            int value = getRgroupAttachmentPoint(atom, ligands);
            if (value > 0) {
                attachmentValues.put(atom, value);
                atomList.add(atom);
            }
            // Ligands are gathered for every atom, even when value is 0.
            attachmentPoints.addAll(ligands);
        }
        return attachmentPoints;
    }

    private void removeMultipleAttachmentPoints(ArrayList<MolAtom> atoms) {
        for (MolAtom atom : atoms) {
            // Each atom is removed from its own parent, which need not be the molecule given to
            // the constructor.
            atom.getParent().removeAtom(atom);
        }
    }

    private ArrayList<MolAtom> calculateAPOInformation(
            Molecule mol,
            ArrayList<MolAtom> atomList,
            HashMap<MolAtom, ArrayList<Integer>> attachmentValues) {

        ArrayList<MolAtom> attachmentPoints = new ArrayList();
        MolAtom[] atoms = mol.getAtomArray();
        for (MolAtom atom : atoms) {
            ArrayList<MolAtom> ligands = new ArrayList();
            ArrayList<Integer> orders = calculateRgroupAttachmentPoint(atom, ligands);
            if (orders.size() > 0) {
                attachmentValues.put(atom, orders);
                atomList.add(atom);
                attachmentPoints.addAll(ligands);
            }
        }
        return attachmentPoints;
    }

    /**
     * Gives back the special R-Group atom value.
     *
     * @param atom the mol atom to calculate the attachment point value
     * @param apos in this list all the R-Group attachment Point atoms will apear.
     * @return 1 if in the atom has only 1 APO 2 if in the atom has only 2 APO,
     * 3 if the atom has both 1 and 2 APO. 0 if the atom has neither.
     */
    public static int getRgroupAttachmentPoint(MolAtom atom, ArrayList<MolAtom> apos) {
        boolean firstAPO = false;
        boolean secondAPO = false;
        // apos may be null; then only the return value is computed.
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getLigand(i).getAtno() == 138) {
                if (apos != null) {
                    apos.add(atom.getLigand(i));
                }
            }
            // The order checks apply to every ligand, not only to those of atomic number 138.
            if (atom.getLigand(i).getRgroupAttachmentPointOrder() == 1) {
                firstAPO = true;
            }
            if (atom.getLigand(i).getRgroupAttachmentPointOrder() == 2) {
                secondAPO = true;
            }
        }
        if (firstAPO && secondAPO) {
            return 3; // attachment point orders 1 and 2
        }
        if (firstAPO) {
            return 1; // attachment point order 1
        }
        if (secondAPO) {
            return 2; // attachment point order 2
        }
        return 0; // no attachment points 
    }

    private ArrayList<Integer> calculateRgroupAttachmentPoint(MolAtom atom, ArrayList<MolAtom> apos) {
        ArrayList<Integer> orders = new ArrayList();
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getLigand(i).getAtno() == 138) {
                if (apos != null) {
                    apos.add(atom.getLigand(i));
                    // Orders are recorded only when apos is non-null, so a null list always yields
                    // an empty result. They follow bond order and keep duplicates; ligands with
                    // orders 2 and 1 give [2, 1].
                    orders.add(atom.getLigand(i).getRgroupAttachmentPointOrder());
                }
            }
        }
        return orders;
    }

}
