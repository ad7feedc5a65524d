/*
 * Detects metal centres sandwiched between five-membered carbon rings. check1 first collects atoms
 * whose atomic number is in a fixed list. It then gathers five-atom rings from two sources:
 * smallest-set rings that are all carbon and are aromatic, have two double bonds, or are all
 * ANY-bonded, and rings rebuilt from the outer edges of fused three-membered rings. Metals that
 * sit in a ring or mix ring and non-ring neighbours are dropped. If any metal remains and at least
 * two rings were found, the result highlights the metals, ring atoms and metal–ring bonds, with an
 * error count of half the ring total.
 */
package beldetia.checkers;

import beldetia.checkers.result.MetalloceneCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@CheckerInfo(name = "Metallocene Error Checker",
             localMenuName = "Metallocene",
             description = "Detects Metallocene",
             noErrorMessage = "No metallocene found",
             oneErrorMessage = "metallocene found",
             moreErrorMessage = "metallocenes found",
             severity = CheckerSeverity.ERROR,
             actionStringToken = "metallocene",
             helpText = "Checker detects incorrect metallocene representations")
@PublicApi
public class MetalloceneErrorChecker extends AbstractStructureChecker {

    /**
     * Atomic numbers that isMetal accepts. The static block fills it once and it is only read
     * afterwards, so each lookup is a linear contains() over eleven boxed values.
     */
    private final static List<Integer> metallicAtomNumbers = new ArrayList<Integer>(11);

    static {
        metallicAtomNumbers.add(Integer.valueOf(22));
        metallicAtomNumbers.add(Integer.valueOf(23));
        metallicAtomNumbers.add(Integer.valueOf(24));
        metallicAtomNumbers.add(Integer.valueOf(26));
        metallicAtomNumbers.add(Integer.valueOf(27));
        metallicAtomNumbers.add(Integer.valueOf(28));
        metallicAtomNumbers.add(Integer.valueOf(30));
        metallicAtomNumbers.add(Integer.valueOf(40));
        metallicAtomNumbers.add(Integer.valueOf(42));
        metallicAtomNumbers.add(Integer.valueOf(44));
        metallicAtomNumbers.add(Integer.valueOf(74));
    }

    /**
     * check1 does not report this type in its result; it passes the type chosen by calcErrorType
     * instead.
     */
    public MetalloceneErrorChecker() {
        super(StructureCheckerErrorType.METALLOCENE);
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // Stays 0 unless some metal survives the neighbour filtering below, and 0 leads to a null
        // return.
        int ringErrorCount = 0;
        List<MolAtom> metalAtoms = new ArrayList<MolAtom>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if (isMetal(atom)) {
                metalAtoms.add(atom);
            }
        }

        // With no listed metal there is nothing to report, so ring perception is skipped entirely.
        if (metalAtoms.isEmpty()) {
            return null;
        }

        // fiveLongRings holds one atom list per ring for the result, fiveLongRingIndices keeps
        // SSSR positions so ring atoms and bonds can be re-read later, and ringAtoms gathers every
        // ring atom so metal neighbours can be classified.
        List<List<MolAtom>> fiveLongRings = new ArrayList<List<MolAtom>>();
        List<Integer> fiveLongRingIndices = new ArrayList<Integer>();
        List<MolAtom> ringAtoms = new ArrayList<MolAtom>();

        // Works as a parity set: a bond stays here only if it occurs in an odd number of
        // triangles, so edges shared by two triangles cancel and the outline remains. Example: a
        // five-ring drawn as the fan (a,b,c),(a,c,d),(a,d,e) yields nine bond entries; a–c and a–d
        // are each added then removed, leaving a–b, b–c, c–d, d–e and e–a.
        List<MolBond> mergedThreeRingBonds = new ArrayList<MolBond>();
        int[][] sssr = mol.getSSSR();
        for (int i = 0; i < sssr.length; i++) {
            int[] currentRingIndices = sssr[i];
            // Only five-membered and three-membered SSSR rings matter; all other sizes are
            // ignored.
            if (currentRingIndices.length == 5) {
                //ONLY 5-LONG CARBON RINGS
                if (containsOnlyCarbon(currentRingIndices, mol) &&
                    (StructureCheckerHelper.isAromatic(currentRingIndices, mol) ||
                     isCyclopentadien(currentRingIndices, mol) || isAnyBondSystem(currentRingIndices, mol))) {
                    fiveLongRingIndices.add(i);
                    List<MolAtom> atoms = new ArrayList<MolAtom>();
                    for (int j = 0; j < currentRingIndices.length; j++) {
                        MolAtom atom = mol.getAtom(currentRingIndices[j]);
                        ringAtoms.add(atom);
                        atoms.add(atom);
                    }
                    fiveLongRings.add(atoms);
                }
            } else if (currentRingIndices.length == 3) {
                //COLLECT MERGED 3-RINGS
                for (int j = 0; j < currentRingIndices.length; j++) {
                    // The modulo pairs the last ring atom with the first, so all three edges of
                    // the triangle are toggled.
                    MolBond bond = mol.getAtom(currentRingIndices[j]).getBondTo(mol.getAtom(currentRingIndices[(j + 1) % currentRingIndices.length]));
                    if (mergedThreeRingBonds.contains(bond)) {
                        mergedThreeRingBonds.remove(bond);
                    } else {
                        mergedThreeRingBonds.add(bond);
                    }
                }
            }
        }

        List<MolAtom> mergedFiveLongRingAtoms = new ArrayList<MolAtom>();
        List<MolBond> mergedFiveLongRingBonds = new ArrayList<MolBond>();
        int mergedFiveLongRingCount = 0;
        // walk the outer bonds of merged 3-rings to find closed 5-long rings
        while (!mergedThreeRingBonds.isEmpty()) {
            MolBond bond = mergedThreeRingBonds.remove(0);
            List<MolBond> bondList = new ArrayList<MolBond>();
            bondList.add(bond);
            MolAtom startAtom = bond.getAtom1();
            MolAtom otherAtom = bond.getOtherAtom(startAtom);

            boolean ringFound = false;
            boolean hasNeighbour = true;
            while (!mergedThreeRingBonds.isEmpty() && (!ringFound && hasNeighbour)) {
                // The walk always continues from the newest end atom; if no remaining bond touches
                // it, the chain is open and this seed is abandoned.
                bond = removeBondWithAtom(mergedThreeRingBonds, otherAtom);
                hasNeighbour = bond != null;
                if (hasNeighbour) {
                    // A bond that touches a listed metal with four or more bonds is removed but
                    // not followed. otherAtom stays put, so the next candidate at the same atom is
                    // tried.
                    if ((!metalAtoms.contains(bond.getAtom1()) || bond.getAtom1().getBondCount() < 4) && (!metalAtoms.contains(bond.getAtom2()) || bond.getAtom2().getBondCount() < 4)) {
                        bondList.add(bond);
                        otherAtom = bond.getOtherAtom(otherAtom);
                        // Closure is tested with equals(), whereas removeBondWithAtom matches
                        // endpoints by reference.
                        ringFound = startAtom.equals(otherAtom);
                    }
                }
            }
            // Closed chains of any other length are dropped, and their bonds are already consumed.
            // Five bonds in a closed chain touch five atoms, and the lists below keep each atom
            // once.
            if (ringFound && bondList.size() == 5) {
                mergedFiveLongRingCount++;
                List<MolAtom> fiveLongRing = new ArrayList<MolAtom>();
                for (MolBond molBond : bondList) {
                    if (!mergedFiveLongRingBonds.contains(molBond)) {
                        mergedFiveLongRingBonds.add(molBond);
                    }
                    if (!mergedFiveLongRingAtoms.contains(molBond.getAtom1())) {
                        mergedFiveLongRingAtoms.add(molBond.getAtom1());
                    }
                    if (!mergedFiveLongRingAtoms.contains(molBond.getAtom2())) {
                        mergedFiveLongRingAtoms.add(molBond.getAtom2());
                    }
                    if (!ringAtoms.contains(molBond.getAtom1())) {
                        ringAtoms.add(molBond.getAtom1());
                    }
                    if (!ringAtoms.contains(molBond.getAtom2())) {
                        ringAtoms.add(molBond.getAtom2());
                    }
                    if (!fiveLongRing.contains(molBond.getAtom1())) {
                        fiveLongRing.add(molBond.getAtom1());
                    }
                    if (!fiveLongRing.contains(molBond.getAtom2())) {
                        fiveLongRing.add(molBond.getAtom2());
                    }
                }
                fiveLongRings.add(fiveLongRing);
            }
        }

        // Each metal is classified by its neighbours. A non-ring neighbour with atomic number 137
        // counts as a multicentre link, and any other non-ring neighbour counts as a plain link. A
        // metal is dropped if it has multicentre links but no ring neighbour, if it has both ring
        // and plain links, or if it is itself a ring atom. Example: a metal bonded only to ten
        // ring carbons is kept, and adding one non-ring neighbour drops it. A metal with no bonds
        // is kept.
        Set<MolAtom> removableMetallicAtoms = new HashSet<MolAtom>();
        for (MolAtom metalAtom : metalAtoms) {
            boolean hasMulticenterConnection = false;
            boolean hasNonRingConnection = false;
            boolean hasRingConnection = false;
            for (int i = 0; i < metalAtom.getBondCount(); i++) {
                MolAtom otherAtom = metalAtom.getBond(i).getOtherAtom(metalAtom);
                if (!ringAtoms.contains(otherAtom) && otherAtom.getAtno() == 137) {
                    hasMulticenterConnection = true;
                } else if (!ringAtoms.contains(otherAtom)) {
                    hasNonRingConnection = true;
                } else {
                    hasRingConnection = true;
                }
            }
            if ((hasMulticenterConnection && !hasRingConnection) || (hasNonRingConnection && hasRingConnection)) {
                removableMetallicAtoms.add(metalAtom);
                continue;
            }
            if (ringAtoms.contains(metalAtom)) {
                removableMetallicAtoms.add(metalAtom);
            }
        }

        metalAtoms.removeAll(removableMetallicAtoms);
        //IN CASE OF ERROR, ADD MASK
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        List<MolBond> bonds = new ArrayList<MolBond>();
        // Builds the highlight mask for each surviving metal: the atoms of every qualifying SSSR
        // ring, bonds from those atoms to the metal, and bonds from outline-ring atoms to the
        // metal. Every qualifying ring is added for each metal, whether or not it is bonded to
        // that metal.
        for (MolAtom atom : metalAtoms) {
            if (!atoms.contains(atom)) {
                atoms.add(atom);
            }
            for (Integer idx : fiveLongRingIndices) {
                addAtoms(mol, sssr, atoms, idx);
                addBonds(mol, sssr, bonds, atom, idx);
            }
            for (MolAtom mergedAtom : mergedFiveLongRingAtoms) {
                MolBond bondTo = mergedAtom.getBondTo(atom);
                if (bondTo != null) {
                    bonds.add(bondTo);
                }
            }
        }
        // The ring count covers every qualifying ring in the molecule. It is set only when a metal
        // survived; otherwise it stays 0 and null is returned.
        if (!metalAtoms.isEmpty()) {
            atoms.addAll(mergedFiveLongRingAtoms);
            ringErrorCount = mergedFiveLongRingCount + fiveLongRingIndices.size();
        }

        final StructureCheckerErrorType errorType = calcErrorType(ringErrorCount);
        // Two rings form one sandwich, so the reported count is ringErrorCount / 2 with integer
        // division: 2 rings give 1, 3 give 1, 4 give 2. Fewer than two rings produce no result.
        return ringErrorCount < 2 ? null :
                new MetalloceneCheckerResult(this, atoms, bonds, errorType, mol,
                getErrorDescription(ringErrorCount / 2),
                getName(), getLocalMenuName(), getHelpText(), getIcon(),
                fiveLongRings, metalAtoms, ringErrorCount / 2);
    }

    /**
     * Matches on atomic number alone, which is autoboxed for the list lookup.
     */
    private static boolean isMetal(MolAtom atom) {
        return metallicAtomNumbers.contains(atom.getAtno());
    }

    /**
     * Removes and returns the first bond of the list that has the given atom as an endpoint,
     * or returns null if there is none.
     */
    private static MolBond removeBondWithAtom(List<MolBond> bonds, MolAtom otherAtom) {
        for (int i = 0; i < bonds.size(); i++) {
            final MolBond bond = bonds.get(i);
            // Endpoints are compared by reference, and removal stops at the first match, so list
            // order decides which branch the walk follows.
            if (bond.getAtom1() == otherAtom || bond.getAtom2() == otherAtom) {
                bonds.remove(bond);
                return bond;
            }
        }
        return null;
    }

    /**
     * Atomic number 6 is carbon, and an empty index array yields true.
     */
    private static boolean containsOnlyCarbon(int[] currentRingIndices, final Molecule mol) {
        for (int i = 0; i < currentRingIndices.length; i++) {
            if (mol.getAtom(currentRingIndices[i]).getAtno() != 6) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts double bonds around the ring, pairing each atom with the next. It is true when there
     * are exactly two and no two come one after another in the walk, e.g. D,S,D,S,S.
     */
    private static boolean isCyclopentadien(int[] currentRingIndices, final Molecule mol) {
        int doubleBondCount = 0;
        boolean containsOnlyCarbon = true;
        boolean twoNeighbourDoubleBond = false;
        boolean lastWasDouble = false;
        for (int i = 0; i <= currentRingIndices.length - 1; i++) {
            MolAtom atom = mol.getAtom(currentRingIndices[i]);
            containsOnlyCarbon = atom.getAtno() == 6;
            // The modulo 5 assumes a five-atom ring, and check1 calls this only for such rings.
            // Consecutive ring atoms are expected to be bonded, since the result of getBondTo is
            // used directly.
            if (atom.getBondTo(mol.getAtom(currentRingIndices[(i + 1) % 5])).getType() == MolBond.DOUBLE) {
                doubleBondCount++;
                if (lastWasDouble) {
                    twoNeighbourDoubleBond = true;
                }
                lastWasDouble = true;
            } else {
                lastWasDouble = false;
            }
        }
        return containsOnlyCarbon && doubleBondCount == 2 && !twoNeighbourDoubleBond;
    }

    /**
     * True only when all five ring bonds have the query type ANY; the first bond of any other type
     * ends the scan.
     */
    private static boolean isAnyBondSystem(int[] currentRingIndices, final Molecule mol) {
        for (int i = 0; i <= currentRingIndices.length - 1; i++) {
            MolAtom atom = mol.getAtom(currentRingIndices[i]);
            final int type = atom.getBondTo(mol.getAtom(currentRingIndices[(i + 1) % 5])).getType();
            if (type != MolBond.ANY) {
                return false;
            }
        }
        return true;
    }


    /**
     * Exactly two rings is the unambiguous case, and 3 or more map to METALLOCENE_AMBIGUOUS.
     * Values below 2 also map there, but check1 returns null for them.
     */
    private static StructureCheckerErrorType calcErrorType(int ringErrorCount) {
        if (ringErrorCount == 2) {
            return StructureCheckerErrorType.METALLOCENE;
        } else {
            return StructureCheckerErrorType.METALLOCENE_AMBIGUOUS;
        }
    }

    /**
     * Adds each bond between an atom of SSSR ring idx and the metal; ring atoms not bonded to the
     * metal are skipped.
     */
    private static void addBonds(Molecule mol, int[][] sssr, List<MolBond> bonds, MolAtom atom, Integer idx) {
        int[] indices = sssr[idx];
        for (int i = 0; i < indices.length; i++) {
            MolBond bond = mol.getAtom(indices[i]).getBondTo(atom);
            if (bond != null) {
                bonds.add(bond);
            }
        }
    }

    /**
     * Appends all atoms of SSSR ring idx without checking for duplicates.
     */
    private static void addAtoms(Molecule mol, int[][] sssr, List<MolAtom> atoms, Integer idx) {
        for (int i = 0; i < sssr[idx].length; i++) {
            atoms.add(mol.getAtom(sssr[idx][i]));
        }
    }
}
