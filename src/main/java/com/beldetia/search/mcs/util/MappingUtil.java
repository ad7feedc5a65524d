package com.beldetia.search.mcs.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.util.SmallestRingMembershipFinder;
import com.beldetia.search.vf2.Vf2Matcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class for creating and modifying maximum common substructures represented by atom and bond mappings.
 * This class is mainly responsible for creating atom mappings from a bond mapping,
 * and for adjusting the mappings, such as expanding them, removing small fragments and removing broken rings.
 * <p>
 * In the mappings, the i<sup>th</sup> element is the index of the target atom or bond mapped to the
 * i<sup>th</sup> query atom or bond, or -1 if it is not mapped.
 * </p>
 */
public final class MappingUtil {
    private MappingUtil() {
    }

    /**
     * Tries to expand the current substructure.
     * For each non-mapped atom of the query having a mapped neighbouring atom, seeks for extending atom and bond mapping
     * in order to increase the mapped query substructure.
     *
     * @param matcher the Vf2Matcher corresponding to the query and target molecules
     * @param atomMap the current atom mapping that is extended
     * @param bondMap the current bond mapping that is extended
     * @return {@code true} if at least one atom or bond is added to the current mapping
     */
    public static boolean expandSubstructure(Vf2Matcher matcher, int[] atomMap, int[] bondMap) {
        Molecule query = matcher.getQuery();
        Molecule target = matcher.getTarget();
        int qa = query.getAtomCount();
        int ta = target.getAtomCount();
        int qb = query.getBondCount();
        int tb = target.getBondCount();
        if (qa != atomMap.length) {
            throw new IllegalArgumentException("Atom mapping should have length equal to the number of atoms in the query molecule.");
        }
        if (qb != bondMap.length) {
            throw new IllegalArgumentException("Bond mapping should have length equal to the number of bonds in the query molecule.");
        }

        boolean change = false;

        // Reverse maps let each target atom or bond be checked in constant time for whether it is
        // already used, so the expansion never maps two query items to one target item.
        int[] atomRevMap = new int[ta];
        Arrays.fill(atomRevMap, -1);
        for (int i = 0; i < qa; i++) {
            if (atomMap[i] != -1) {
                atomRevMap[atomMap[i]] = i;
            }
        }
        int[] bondRevMap = new int[tb];
        Arrays.fill(bondRevMap, -1);
        for (int i = 0; i < qb; i++) {
            if (bondMap[i] != -1) {
                bondRevMap[bondMap[i]] = i;
            }
        }

        // Breadth-first search seeded with every mapped query atom; an atom is closed once
        // dequeued, so bonds back to closed neighbours were already handled from the other side
        // and are skipped.
        boolean[] closed = new boolean[qa];
        // Each query atom is enqueued at most once, either as a seed or when it becomes mapped, so
        // a queue of length qa cannot overflow.
        int[] queue = new int[qa];
        int qf = 0;
        int qe = 0;
        for (int i = 0; i < qa; i++) {
            if (atomMap[i] != -1) {
                queue[qe++] = i;
            }
        }
        while (qf < qe) {
            int u = queue[qf++];
            closed[u] = true;
            MolAtom ua = query.getAtom(u);
            for (int i = 0; i < ua.getBondCount(); i++) {
                MolAtom va = ua.getLigand(i);
                int v = query.indexOf(va);
                MolBond uvb = ua.getBond(i);
                int uv = query.indexOf(uvb);
                if (!closed[v]) {
                    if (atomMap[v] != -1) { //already mapped atom v
                        if (bondMap[uv] == -1) { //non-mapped bond
                            // Both ends are mapped, so the only candidate is the target bond
                            // joining their images; null means the target atoms are not bonded.
                            MolBond tuvb = target.getAtom(atomMap[u]).getBondTo(target.getAtom(atomMap[v]));
                            assert tuvb == null || bondRevMap[target.indexOf(tuvb)] == -1;
                            if (tuvb != null && matcher.matchWithoutAtoms(uvb, tuvb)) { //unmapped target bond between already mapped atoms
                                int tuv = target.indexOf(tuvb);
                                bondMap[uv] = tuv;
                                bondRevMap[tuv] = uv;
                                change = true;
                            }
                        }
                    } else { //non-mapped atom v
                        assert bondMap[uv] == -1;
                        int tu = atomMap[u];
                        MolAtom tua = target.getAtom(tu);
                        // The first free target neighbour that matches both atom and bond is taken
                        // greedily; no backtracking is done, so the result depends on target
                        // ligand order.
                        for (int j = 0; j < tua.getBondCount(); j++) {
                            MolAtom tva = tua.getLigand(j);
                            int tv = target.indexOf(tva);
                            if (atomRevMap[tv] == -1) { //non-mapped target atom tv
                                MolBond tuvb = tua.getBond(j);
                                int tuv = target.indexOf(tuvb);
                                assert bondRevMap[tuv] == -1;
                                if (matcher.match(va, tva) && matcher.matchWithoutAtoms(uvb, tuvb)) { //atom match
                                    atomMap[v] = tv;
                                    atomRevMap[tv] = v;
                                    // A newly mapped atom is enqueued so that the expansion
                                    // continues outward from it in the same pass.
                                    queue[qe++] = v;
                                    bondMap[uv] = tuv;
                                    bondRevMap[tuv] = uv;
                                    change = true;
                                    break; //v is mapped now, no more target neighbours are considered
                                }
                            }
                        }
                    }
                }
            }
        }
        return change;
    }

    /**
     * Creates a mapping of the query molecule atoms to the target molecule atoms corresponding
     * to the bond mapping.
     *
     * @param matcher the Vf2Matcher corresponding to the query and target molecules
     * @param bondMap the current bond mapping that should be valid.
     * @return atom mapping corresponding to the given bond mapping.
     * Mapped bonds that conflict with the atom mapping are unmapped,
     * and the array bondMap is modified accordingly.
     */
    public static int[] createAtomMapping(Vf2Matcher matcher, int[] bondMap) {
        Molecule queryMol = matcher.getQuery();
        Molecule targetMol = matcher.getTarget();
        int bCount1 = queryMol.getBondCount();
        int aCount1 = queryMol.getAtomCount();
        int aCount2 = targetMol.getAtomCount();
        int[] atomMap = new int[aCount1];
        Arrays.fill(atomMap, -1);
        boolean[] targetAtomTaken = new boolean[aCount2];

        List<MolBond> matchedBonds = new ArrayList<MolBond>();
        // An atom with two mapped bonds has a unique image: the target atom shared by the two
        // mapped target bonds.
        for (int i = 0; i < aCount1; i++) { //pick atoms with at least 2 mapped bonds for starting atom map
            MolAtom a = queryMol.getAtom(i);
            matchedBonds.clear();
            for (int j = 0; j < a.getBondCount(); j++) {
                MolBond b = a.getBond(j);
                if (bondMap[queryMol.indexOf(b)] > -1) {
                    matchedBonds.add(b);
                }
            }
            if (matchedBonds.size() >= 2) {
                MolBond b1 = matchedBonds.get(0);
                MolBond b2 = matchedBonds.get(1);
                MolBond tb1 = targetMol.getBond(bondMap[queryMol.indexOf(b1)]);
                MolBond tb2 = targetMol.getBond(bondMap[queryMol.indexOf(b2)]);
                // If tb1's first atom is not an endpoint of tb2, the shared atom must be tb1's
                // second atom. This assumes the two target bonds are adjacent, as a valid bond
                // mapping gives.
                int ti = (tb1.getAtom1() != tb2.getAtom1()) && (tb1.getAtom1() != tb2.getAtom2()) ? targetMol.indexOf(tb1.getAtom2()) : targetMol.indexOf(tb1.getAtom1());
                if (!targetAtomTaken[ti]) {
                    atomMap[i] = ti;
                    targetAtomTaken[ti] = true;
                } else { //the target atom is already taken, so one of the two bonds is unmapped
                    //b1 is unmapped if its other atom is unmapped, otherwise b2
                    int bondToRemove = atomMap[queryMol.indexOf(b1.getOtherAtom(a))] == -1 ? queryMol.indexOf(b1) : queryMol.indexOf(b2);
                    bondMap[bondToRemove] = -1;
                }
            }
        }
        // Second pass: atoms with only one mapped bond get their image from the bond's target
        // endpoints, oriented by whichever end is already known.
        for (int j = 0; j < bCount1; j++) { //try completing atom map from mapped bond endpoints
            if (bondMap[j] != -1) { //mapped bond
                MolBond b = queryMol.getBond(j);
                int u = queryMol.indexOf(b.getAtom1());
                int v = queryMol.indexOf(b.getAtom2());
                if ((atomMap[u] == -1) || (atomMap[v] == -1)) { //unmapped atom in mapped bond
                    MolBond tb = targetMol.getBond(bondMap[j]);
                    int tu = targetMol.indexOf(tb.getAtom1());
                    int tv = targetMol.indexOf(tb.getAtom2());
                    if ((atomMap[u] == -1) && (atomMap[v] == -1)) { //both atoms at the bond are unmapped
                        // With neither end fixed, the orientation is chosen by atom matching; if
                        // the straight orientation fails, the swapped one is taken without
                        // checking it.
                        if (matcher.match(b.getAtom1(), tb.getAtom1()) && matcher.match(b.getAtom2(), tb.getAtom2())) { //directed mapping is first
                            atomMap[u] = tu;
                            atomMap[v] = tv;
                        } else { //swapped mapping the other way around
                            atomMap[u] = tv;
                            atomMap[v] = tu;
                        }
                    } else if (atomMap[v] == -1) { //v is unmapped, u is mapped
                        // The mapped end fixes the orientation. If its image is neither endpoint
                        // of the target bond, no atom mapping can agree with this bond.
                        if (atomMap[u] == tu) {
                            atomMap[v] = tv;
                        } else if (atomMap[u] == tv) {
                            atomMap[v] = tu;
                        } else { //atom pair conflict, the bond mapping cannot correspond to a valid atom mapping
                            bondMap[j] = -1; //unmap this bond
                        }
                    } else if (atomMap[v] == tu) { //u is unmapped, v is mapped
                        atomMap[u] = tv;
                    } else if (atomMap[v] == tv) {
                        atomMap[u] = tu;
                    } else { //atom pair conflict, the bond mapping cannot correspond to a valid atom mapping
                        bondMap[j] = -1; //unmap this bond
                    }
                }
            }
        }
        return atomMap;
    }

    /**
     * Creates an integer array whose i<sup>th</sup> element is the fragment index of the i<sup>th</sup> bond of the source molecule
     * corresponding to a given bond mapping.
     *
     * @param mol     the source molecule
     * @param bondMap the bond mapping
     * @return The fragment indices corresponding to the bonds.
     * Those elements that correspond to non-mapped bonds are -1, other elements are unique indices to the fragments,
     * starting at 0 and running to {@code maxValue} where {@code maxValue} is the maximal element in the array.
     */
    public static int[] findBondFragments(Molecule mol, int[] bondMap) {
        int bCount1 = mol.getBondCount();
        int aCount1 = mol.getAtomCount();
        int componentCount = 0;
        int bi;
        int ai;
        int li;
        int[] bondComp = new int[bCount1];
        Arrays.fill(bondComp, -1);
        // The visited array is shared across fragments. This is sound because an atom reached from
        // one fragment's mapped bonds cannot belong to another fragment.
        boolean[] visited = new boolean[aCount1];
        int[] queue = new int[aCount1];
        int qfront = 0;
        int qback = 0;
        for (int k = 0; k < bCount1; k++) {
            if (bondMap[k] != -1 && bondComp[k] == -1) { //mapped bond not assigned to a fragment
                qback = 0;
                qfront = 0;
                //we start fragmenting from atom1 of the first unassigned mapped bond,
                // so fragments are numbered in the order of their first bond
                ai = mol.indexOf(mol.getBond(k).getAtom1());
                queue[qback++] = ai;
                visited[ai] = true;
                while (qfront < qback) { //explore component with atoms adjacent to mapped bonds
                    ai = queue[qfront++];
                    MolAtom a = mol.getAtom(ai);
                    for (int j = 0; j < a.getBondCount(); j++) {
                        bi = mol.indexOf(a.getBond(j));
                        // Only mapped bonds join atoms here, so fragments are connected components
                        // of the mapped-bond subgraph, not of the whole molecule.
                        if ((bondMap[bi] != -1) && (bondComp[bi] == -1)) { //adjacent bond mapped and not assigned to a fragment
                            bondComp[bi] = componentCount;
                            li = mol.indexOf(a.getLigand(j));
                            if (!visited[li]) {
                                queue[qback++] = li;
                                visited[li] = true;
                            }
                        }
                    }
                }
                componentCount++;
            }
        }
        return bondComp;
    }

    /**
     * Unmaps those atoms and bonds that belong to a fragment which is smaller than a specified threshold value.
     * The number of fragments does not go below 1, i.e. the fragment containing the most mapped bonds is kept.
     *
     * @param matcher      the Vf2Matcher corresponding to the query and target molecules
     * @param atomMap      the current atom mapping that is possibly modified
     * @param bondMap      the current bond mapping that is possibly modified
     * @param minBondCount the minimum size of a fragment that is not unmapped
     * @return {@code true} if the mapping was modified
     */
    public static boolean removeSmallExtraFragments(Vf2Matcher matcher, int[] atomMap, int[] bondMap, int minBondCount) {
        Molecule queryMol = matcher.getQuery();
        boolean modified = false;
        int[] bondComp = findBondFragments(queryMol, bondMap);
        int componentCount = 0;
        for (int i = 0; i < bondComp.length; i++) {
            // Fragment indices run from 0 without gaps, so the count is the maximum index plus
            // one, and it is 0 when no bond is mapped.
            if (bondComp[i] >= componentCount) {
                componentCount = bondComp[i] + 1;
            }
        }
        if (componentCount < 2) {
            return false; //skip analysing if fragmentation consists of only 1 fragment
        }
        int[] compSize = new int[componentCount]; //stores the size of components
        Arrays.fill(compSize, 0);
        for (int i = 0; i < bondComp.length; i++) {
            if (bondComp[i] > -1) {
                compSize[bondComp[i]]++;
            }
        }
        int max = 0; //keeping track of the biggest component
        // Ties keep the lowest index, that is the fragment whose first bond comes earliest, so
        // exactly one fragment always survives.
        for (int i = 1; i < compSize.length; i++) {
            if (compSize[i] > compSize[max]) {
                max = i;
            }
        }
        for (int c = 0; c < compSize.length; c++) {
            if (c != max && compSize[c] < minBondCount) {
                // componentCount is decremented here, but the value is not read afterwards.
                componentCount--;
            }
        }
        for (int j = 0; j < bondMap.length; j++) {
            if ((bondMap[j] > -1) && (bondComp[j] != max) && (compSize[bondComp[j]] < minBondCount)) { //any mapped bond that does not belong to the largest component
                // and whose component has less than the specified number of bonds is removed
                bondMap[j] = -1; //remove this bond match
                // Both end atoms are unmapped. This cannot remove an atom of a kept fragment,
                // because a kept fragment's atoms have no mapped bonds outside it.
                atomMap[queryMol.indexOf(queryMol.getBond(j).getAtom1())] = -1; //remove this atom match
                atomMap[queryMol.indexOf(queryMol.getBond(j).getAtom2())] = -1; //remove this atom match
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Wrapper method for {@link #removeSmallExtraFragments(com.beldetia.search.vf2.Vf2Matcher, int[], int[], int)}
     * with minimum fragment size specified as the total number of bonds in the query molecule.
     *
     * @param matcher        the Vf2Matcher corresponding to the query and target molecules
     * @param atomMap        the current atom mapping that is possibly modified
     * @param bondMap        the current bond mapping that is possibly modified
     * @return {@code true} if the mapping was modified
     */
    public static boolean removeAllExtraFragments(Vf2Matcher matcher, int[] atomMap, int[] bondMap) {
        // No fragment can have fewer bonds than the total bond count except by being smaller than
        // the molecule, so every fragment except the largest is dropped. An example is connected
        // mode.
        return removeSmallExtraFragments(matcher, atomMap, bondMap, bondMap.length);
    }

    /**
     * Unmaps the bonds that are mapped and belong to a query ring
     * smaller or equal to the specified threshold {@code maxRingSize},
     * but do not belong to such a ring within the mapped query substructure.
     * Atoms left without any mapped bond are unmapped as well.
     *
     * @param matcher     the Vf2Matcher corresponding to the query and target molecules
     * @param atomMap     the current atom mapping that is possibly modified
     * @param bondMap     the current bond mapping that is possibly modified
     * @param maxRingSize the maximum size of the rings that are considered
     * @return {@code true} if the mapping was modified
     */
    public static boolean removeBrokenRings(Vf2Matcher matcher, int[] atomMap, int[] bondMap, int maxRingSize) {
        boolean modified = false;
        Molecule query = matcher.getQuery();
        SmallestRingMembershipFinder querySmallRingFinder = new SmallestRingMembershipFinder(query, maxRingSize);
        boolean sub[] = new boolean[query.getBondCount()];
        for (int i = 0; i < query.getBondCount(); i++) {
            sub[i] = bondMap[i] != -1;
        }
        // The second finder sees only mapped bonds. A bond in a small query ring that lies in no
        // small ring of the substructure belongs to a partly mapped ring.
        SmallestRingMembershipFinder subSmallRingFinder = new SmallestRingMembershipFinder(query, maxRingSize, sub);
        for (int i = 0; i < query.getBondCount(); i++) {
            if (bondMap[i] != -1 && querySmallRingFinder.isRingBond(i) && !subSmallRingFinder.isRingBond(i)) {
                bondMap[i] = -1;
                modified = true;
            }
        }
        // Removing bonds can leave atoms with no mapped bond, and those atoms are unmapped. Atoms
        // unmapped before are untouched because their entries are already -1.
        if (modified) {
            for (int i = 0; i < query.getAtomCount(); i++) {
                MolAtom a = query.getAtom(i);
                boolean isolated = true;
                for (int j = 0; j < a.getBondCount(); j++) {
                    MolBond b = a.getBond(j);
                    if (bondMap[query.indexOf(b)] != -1) {
                        isolated = false;
                        break;
                    }
                }
                if (isolated) {
                    atomMap[i] = -1;
                }
            }
        }
        return modified;
    }

    /**
     * Returns the number of fragments of a specified molecule corresponding to a given bond mapping of the molecule.
     *
     * @param mol     the molecule having the bond mapping
     * @param bondMap the bond mapping
     * @return the number of fragments
     */
    public static int countFragments(Molecule mol, int[] bondMap) {
        int[] bondComp = findBondFragments(mol, bondMap);
        int fragmentCount = 0;
        for (int i = 0; i < bondComp.length; i++) {
            if (bondComp[i] >= fragmentCount) {
                fragmentCount = bondComp[i] + 1;
            }
        }
        return fragmentCount;
    }
}
