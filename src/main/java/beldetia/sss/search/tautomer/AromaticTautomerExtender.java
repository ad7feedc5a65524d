package beldetia.sss.search.tautomer;

import beldetia.sss.search.datasgroup.ElectronAndDTMatchingChecker;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Extends the tautomer regions of a generic tautomer by the aromatic systems they touch, since
 * moving electrons in a region shifts the double bonds of an aromatic ring it shares atoms with.
 * The tautomer and the decorated molecule it was recreated from index their atoms and bonds alike;
 * the bond types are read from the decorated molecule, since the tautomer's region bonds are
 * cleared.
 */
public class AromaticTautomerExtender {

    private final Molecule tautomer;
    private final Molecule decorated;

    public AromaticTautomerExtender(Molecule tautomer, Molecule tautomerDecoratedMol) {
        this.tautomer = tautomer;
        this.decorated = tautomerDecoratedMol;
    }

    /**
     * Adds every aromatic ring (smallest set of smallest rings) sharing an atom with a tautomer
     * region to the region.
     */
    public void fuseIntersectingAromaticRegionsToTautomerRegion() {
        int[][] rings = tautomer.getSSSR();
        for (DataSgroup region : regions()) {
            boolean changed = true;
            while (changed) {
                changed = false;
                for (int[] ring : rings) {
                    if (isAromaticRing(ring) && intersects(region, ring) && !containsAll(region, ring)) {
                        for (int a : ring) {
                            addAtom(region, tautomer.getAtom(a));
                        }
                        changed = true;
                    }
                }
            }
        }
    }

    /**
     * Adds the far atom of each double bond that starts from an atom of a region holding aromatic
     * bonds.
     */
    public void fuseDoubleBondsNextToAromaticTautomerRegion() {
        for (DataSgroup region : regions()) {
            if (!hasAromaticBond(region)) {
                continue;
            }
            for (MolAtom atom : region.getAtomArray()) {
                for (int i = 0; i < atom.getBondCount(); i++) {
                    MolBond bond = atom.getBond(i);
                    MolAtom other = bond.getOtherAtom(atom);
                    if (!region.contains(other) && decoratedType(bond) == MolBond.DOUBLE) {
                        addAtom(region, other);
                    }
                }
            }
        }
    }

    /**
     * Merges regions sharing an atom into one; the deuterium and tritium counts and the bonding
     * electron counts of the data are added up.
     */
    public void fuseIntersectingTautomerRegions() {
        List<DataSgroup> regions = regions();
        for (int i = 0; i < regions.size(); i++) {
            DataSgroup first = regions.get(i);
            for (int j = i + 1; j < regions.size(); j++) {
                DataSgroup second = regions.get(j);
                if (second.getAtomCount() == 0 || first.getAtomCount() == 0 || !sharesAtom(first, second)) {
                    continue;
                }
                String data1 = first.getData();
                String data2 = second.getData();
                for (MolAtom a : second.getAtomArray()) {
                    addAtom(first, a);
                    tautomer.setSgroupParent(a, second, false);
                }
                first.setData(electrons(data1) + electrons(data2) + "e"
                        + (ElectronAndDTMatchingChecker.getDCount(data1) + ElectronAndDTMatchingChecker.getDCount(data2)) + "D"
                        + (ElectronAndDTMatchingChecker.getTCount(data1) + ElectronAndDTMatchingChecker.getTCount(data2)) + "T");
                j = i; // the merged region may now touch regions checked before
            }
        }
    }

    private List<DataSgroup> regions() {
        return TautomerDecorationUtil.getGenericTautomerSgroups(tautomer);
    }

    private void addAtom(DataSgroup region, MolAtom atom) {
        if (!region.contains(atom)) {
            tautomer.setSgroupParent(atom, region, true);
        }
    }

    private int decoratedType(MolBond tautomerBond) {
        int index = tautomer.indexOf(tautomerBond);
        return index >= 0 && index < decorated.getBondCount() ? decorated.getBond(index).getType() : tautomerBond.getType();
    }

    private boolean isAromaticRing(int[] ring) {
        for (int i = 0; i < ring.length; i++) {
            MolBond bond = tautomer.getAtom(ring[i]).getBondTo(tautomer.getAtom(ring[(i + 1) % ring.length]));
            if (bond == null || decoratedType(bond) != MolBond.AROMATIC) {
                return false;
            }
        }
        return true;
    }

    private boolean hasAromaticBond(DataSgroup region) {
        for (MolBond bond : region.getBondArray()) {
            if (decoratedType(bond) == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    private boolean intersects(DataSgroup region, int[] ring) {
        for (int a : ring) {
            if (region.contains(tautomer.getAtom(a))) {
                return true;
            }
        }
        return false;
    }

    private boolean containsAll(DataSgroup region, int[] ring) {
        for (int a : ring) {
            if (!region.contains(tautomer.getAtom(a))) {
                return false;
            }
        }
        return true;
    }

    private static boolean sharesAtom(DataSgroup first, DataSgroup second) {
        Set<MolAtom> atoms = new HashSet<>(List.of(first.getAtomArray()));
        for (MolAtom a : second.getAtomArray()) {
            if (atoms.contains(a)) {
                return true;
            }
        }
        return false;
    }

    private static int electrons(String data) {
        if (data == null) {
            return 0;
        }
        int e = data.indexOf('e');
        try {
            return e > 0 ? Integer.parseInt(data.substring(0, e).trim()) : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
