/*
 * Extends the default logP atom-contribution model. Charged oxygens in certain fragments get their
 * own contribution IDs, and charged nitrogen lookups cannot turn the inherited UNKNOWN flag on.
 * After the base descriptors are built, it writes an H-bond count and one zwitterion pair count
 * into fixed descriptor slots. It reads the inherited fields fragmentId, actualAtom, UNKNOWN and
 * ionizer.
 */
package beldetia.calculations.training.logp;

import beldetia.calculations.pka.Ionizer;
import beldetia.struc.Molecule;

import java.util.List;

public class LogPUserModel extends LogPDefaultModel {


    /**
     * Slots 140 to 148 are written directly, so a non-empty descriptor array must hold at least
     * 149 entries.
     */
    private static final int HBondDescriptor = 140;
    private static final int[] zwitterIonDescriptors = new int[] { 141, 142, 143, 144, 145, 146, 147, 148 };

    @Override
    protected double setDescriptor(int i, double[] descriptor) {
        return super.setDescriptor(i, descriptor);
    }

    @Override
    public double[] getDescriptors(Molecule data, boolean forceData, Ionizer ionizer) {
        final double[] descriptors = super.getDescriptors(data, forceData, ionizer);
        // An empty array is returned untouched, with no structural descriptors added.
        if (descriptors.length > 0)
            setStructuraldescriptors(descriptors, getMolecule(data));
        return descriptors;
    }

    @Override
    protected int getNPlusR4NitrogenID(int atom, List<Integer> atomContributions) {
        // Saves UNKNOWN before the base lookup. If the current atom is charged and the flag was
        // false beforehand, it is forced back to false, so a charged atom cannot turn it on.
        boolean isUnkown = UNKNOWN;
        int id = super.getNPlusR4NitrogenID(atom, atomContributions);
        if (isCharged(actualAtom) && !isUnkown)
            UNKNOWN = false;
        return id;

    }

    @Override
    protected int getChargedNPlusR4NitrogenID() {
        // For fragment 9 the charged ID is 101; any other fragment falls back to the base ID.
        switch (fragmentId) {
            case 9:
                return 101;
        }
        return super.getChargedNPlusR4NitrogenID();
    }

    @Override
    protected int getSP3NitrogenID(int atom, List<Integer> atomContributions) {
        boolean isUnkown = UNKNOWN;
        int id = super.getSP3NitrogenID(atom, atomContributions);
        if (isCharged(actualAtom) && !isUnkown)
            UNKNOWN = false;
        return id;
    }

    @Override
    protected int get1OxigenID(int atom, List<Integer> atomContributions) {
        // Only charged atoms are remapped: fragment 1 goes to 175 and fragment 50 to 176, each
        // recorded in atomContributions before returning. All other cases use the base lookup.
        if (isCharged(atom))
            switch (fragmentId) {
                case 1:
                    atomContributions.add(175);
                    return 175;
                case 50:
                    atomContributions.add(176);
                    return 176;
            }
        return super.get1OxigenID(atom, atomContributions);
    }

    @Override
    protected int get2OxigenID(int atom, List<Integer> atomContributions) {
        if (isCharged(atom))
            switch (fragmentId) {
                case 222:
                case 217:
                    atomContributions.add(174);
                    return 174;
            }
        return super.get2OxigenID(atom, atomContributions);
    }

    @Override
    protected int get3OxigenID(int atom, List<Integer> atomContributions) {
        if (isCharged(atom))
            switch (fragmentId) {
                case 18:
                case 13:
                case 8:
                    atomContributions.add(173);
                    return 173;
                case 3:
                    atomContributions.add(172);
                    return 172;
            }
        return super.get3OxigenID(atom, atomContributions);
    }

    @Override
    protected boolean isZwitterion(Molecule mol) {
        return false;
    }

    private void setStructuraldescriptors(double[] descriptors, Molecule molecule) {
        descriptors[HBondDescriptor] = this.ionizer.getlogPHBondCount();
        setZwitterIonDescriptors(molecule, descriptors);
    }

    /**
     * Picks the first cation/anion pairing, in the fixed order below, whose counts are both
     * positive, and stores the smaller count in that pairing's slot. For example, aliKation 2 and
     * aliAnion_CO 1 select slot 0, so descriptor 141 becomes 1; the other seven slots keep
     * whatever the base model set.
     */
    private void setZwitterIonDescriptors(Molecule molecule, double[] descriptors) {
        final LogPUtil.IonicDescriptor ions = new LogPUtil.IonicDescriptor(molecule, this.ionizer);
        int idx = -1;
        int count1 = 0;
        int count2 = 0;
        if (ions.aliKation > 0 && ions.aliAnion_CO > 0) {
            idx = 0;
            count1 = ions.aliAnion_CO;
            count2 = ions.aliKation;
        } else if (ions.aliAnion_CO > 0 && ions.araKation > 0) {
            idx = 1;
            count1 = ions.aliAnion_CO;
            count2 = ions.araKation;
        } else if (ions.aliKation > 0 && ions.aliAnion_O > 0) {
            idx = 2;
            count1 = ions.aliAnion_O;
            count2 = ions.aliKation;
        } else if (ions.araKation > 0 && ions.aliAnion_XOOO > 0) {
            idx = 3;
            count1 = ions.aliAnion_XOOO;
            count2 = ions.araKation;
        } else if (ions.aliKation > 0 && ions.aliAnion_XOOO > 0) {
            idx = 4;
            count1 = ions.aliAnion_XOOO;
            count2 = ions.aliKation;
        } else if (ions.aliKation > 0 && ions.aliAnion_S > 0) {
            idx = 5;
            count1 = ions.aliAnion_S;
            count2 = ions.aliKation;
        } else if (ions.aliKation > 0 && ions.aliAnion_N > 0) {
            idx = 6;
            count1 = ions.aliAnion_N;
            count2 = ions.aliKation;
        } else if (ions.aliKation > 0 && ions.aliAnion_C > 0) {
            idx = 7;
            count1 = ions.aliAnion_C;
            count2 = ions.aliKation;
        }

        if (idx > -1) {
            descriptors[zwitterIonDescriptors[idx]] = Math.min(count1, count2);
        }
    }


}
