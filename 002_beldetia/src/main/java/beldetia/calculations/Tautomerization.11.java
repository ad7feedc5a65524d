package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Many methods pass results through fields such as actAtomIndx, actAcc, restrict and pathCheck, so
 * call order matters. Donors and Acceptors hold dCount and aCount entries, with heteroD and
 * heteroA parallel to them by position.
 */
public final class Tautomerization {
    boolean aromatizalj = true;
	Molecule mol;
	Molecule oMol;
    Molecule fMol;
    private Charge charge;
    private RingAnalyzer rings;
	int[][] cHtab;
	int[] Acceptors;
	int[] Donors;
	int dCount;
	int aCount;
	int atomCount;
	int[][] di;
	int[] delocAble;
	int[] aAtom;
	int[] nbCount;
	int[] protonC;
	boolean restrict;
	boolean pathCheck;
    boolean pathCheckAliAcc;
	/**
	 * Island number per atom, counted from 1. 0 means the atom is in no island.
	 */
	int[] IslandIndex;
	int pL = 4;
    int exclAra;
    int araCount;
	int[] exAra;
    int[] oddAra;
    int exclAli;
    int[] exAli;
    int[] heteroD;
    int[] heteroA;
    boolean[] forcedA;
	int islandCount;
	boolean genericCalc;
	int actAtomIndx;
	int actInertAraX;
	int actDon;
	int actAcc;
	int actFalseCarbonAcceptor;
	int actFalseHeteroAcceptor;
	int actjcindx;
	int[] vv;// indices of atoms forced to stay aromatic
	int[] vvv;
	boolean oddDist;
    int araExoDbCount;
    int araExoSgCount;
	int loopCount;

    /**
     * Aromatic bonds and bonds between two aromatic atoms never count. A single or double bond
     * with exactly one aromatic end does not count either, but it is tallied in araExoSgCount or
     * araExoDbCount. These tallies only grow here.
     */
    private boolean isElectronCountContributor (int a1, int a2, int rIndex) {
        int x = getBondType(getBond(mol, a1, a2, true));
        if (x == MolBond.AROMATIC) {
            return false;
        } else if (x == MolBond.DOUBLE) {
            if (isArA(a1) && isArA(a2)) return false;
            if (isArA(a1) || isArA(a2)) {
                araExoDbCount++;
                return false;
            }
        } else if (x == MolBond.SINGLE) {
            if (isArA(a1) && isArA(a2)) return false;
            if (isArA(a1) || isArA(a2)) {
                araExoSgCount++;
                return false;
            }
        }
        return true;
    }

	/**
	 * Sized by a first counting pass. The atoms come in index order, and the array is empty when
	 * no atom has this island index.
	 */
	private MolAtom[] getIslandMolAtoms(int indx) {
		int c = 0;
		for (int i=0; i<atomCount; i++) if (IslandIndex[i]==indx) c++;
		MolAtom[] y = new MolAtom[c];
		int k = 0;
		for (int i=0; i<atomCount; i++) if (IslandIndex[i]==indx) {y[k] = oMol.getAtom(i); k++;}
		return y;
	}

    /**
     * vvv is parallel to vv and stays -1 except for recorded jumper carbons.
     */
    private void setAnyBondType() {
        int indx=0;
        if (aromatizalj) oMol.aromatize(2);
        vvv = new int[vv.length];
        for (int i=0; i<vv.length; i++) vvv[i] = -1;
        int y = 0;
        boolean jc = false;
        boolean jcc = false;
        MolBond actBond;
        MolAtom aa;
        int aindx;
        // Islands are numbered from 1. The non-island branch runs once per island, so with several
        // islands an aromatic carbon reaches setFalseAraJumperCarbon several times, and with no
        // islands nothing here runs.
        for (indx = 0; indx < islandCount; indx++) {
            for (int i=0; i<atomCount; i++) {
                if (IslandIndex[i] == indx + 1) {
					MolAtom a = oMol.getAtom(i);
                    jc = false;
                    jcc = false;
                    if (isJumperCarbon(i)) jc = true;
                    // bonds inside the island become any-type bonds
                    for (int j = 0; j < a.getBondCount(); j++) {
                        actBond = a.getBond(j);
                        aa = actBond.getOtherAtom(a);
                        aindx = oMol.indexOf(aa);
                        if (IslandIndex[aindx] == indx + 1) {
                            actBond.setType(0);
                            jcc = true;
                        }
                    }
                    // Only a jumper carbon with at least one bond inside its own island is
                    // recorded. vvv is indexed by actjcindx as it stands after the isJumperCarbon
                    // check.
                    if (jc && jcc) {
                        vvv[actjcindx] = 1;
                        y++;
                    }
                } else if (isArA(i)) {
                    if (protonC[i] == 6) setFalseAraJumperCarbon(i);
                    else {
                        if (isParDearaAtom(i)) {
                            MolAtom a = oMol.getAtom(i);
                            for (int j = 0; j < a.getBondCount(); j++) {
                                actBond = a.getBond(j);
                                aa = actBond.getOtherAtom(a);
                                aindx = oMol.indexOf(aa);
                                // Only bonds between two aromatic atoms become single. Bonds
                                // leaving the aromatic system keep their type.
                                if (isArA(aindx)) {
	                                actBond.setType(MolBond.SINGLE);
                                    if (getBond(mol, i, aindx, true).getType() == MolBond.AROMATIC) {}
                                }
                            }
                        }
                    }
                }
            }
        }
        // Dearomatization and the restoration on fMol run only after every bond type above is set.
        runSpecificDearomatization(oMol);
        setBackFalseAraBonds(fMol);
    }

    private void dearaAnybondedRing() {
    }

    private boolean isAnyBonded(int ai) {
        MolBond b;
        MolAtom a = oMol.getAtom(ai);
        for (int j=0; j<a.getBondCount(); j++) {
            b = a.getBond(j);
            if (b.getType() == 0) return true;
        } return false;
    }

    /**
     * True for atoms with protonC 7, 8 or 16 that have delocAble -1 and touch an island.
     */
    private boolean isParDearaAtom(int i) {
        boolean c = false;
        if (protonC[i] == 7 && delocAble[i] == -1) c = true;
        else if ((protonC[i] == 8 || protonC[i]==16) && delocAble[i] == -1) c = true;
        if (c && isNbIslandMember(i)) return true;
        else return false;
    }

    /**
     * cHtab entries at or above oMol's atom count are skipped.
     */
    private boolean isNbIslandMember(int ai) {
        int ac = oMol.getAtomCount();
        for (int i = 0; i< cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < ac) {
                if (IslandIndex[nb] != 0) return true;
            }
        }
        return false;
    }

    /**
     * Drops non-aromatic carbon donors with exactly four cHtab entries and sets their delocAble to
     * -1. The other donors keep their order.
     */
    private void excludeSaturatedAliCarbonDonors() {
        int j=0;
        int[] td = new int[atomCount];
        for (int i=0; i<dCount; i++) {
            int a = Donors[i];
            if (!isArA(a)) {
                if (protonC[a] == 6) {
                    if (cHtab[a].length != 4) {
                        td[j] = a;
                        j++;
                    } else delocAble[a] = -1;
                } else {
                    td[j] = a;
                    j++;
                }
            } else {
                td[j] = a;
                j++;
            }
        }
        dCount = j;
        Donors = new int[dCount];
        for (int i=0; i<dCount; i++) Donors[i] = td[i];
    }

    /**
     * A carbon with four neighbours, not protected and having a hydrogen, becomes a donor when an
     * unrestricted path reaches a hetero acceptor. A ring carbon also qualifies when a restricted
     * path through a ring neighbour does, and the first such neighbour ends the search.
     */
    private void createSaturatedAliCarbonDonors() {
        int j=0;
        int[] td = new int[atomCount];
        int t;
        boolean find;
        int[] z = new int[4];
        for (int i=0; i<atomCount; i++) {
            if (isDonor(i)) {
                td[j] = i;
                j++;
            } else if (protonC[i] == 6 && !isProtectedCarbon(i) && cHtab[i].length == 4 && isHExist(i)) {
                // restrict is a field read by calcDelocPath and is left at its last value.
                restrict = false;
                calcDelocPath(i,-1,-1);
                t = getUnsaturatedBondCount(i);
                if (isHeteroAcceptorExist(t, i)) {
                    td[j] = i;
                    delocAble[i] = 1;
                    j++;
                } else if (rings.isInRing()[i]) {
                    restrict = true;
                    z = getNbSphereAtoms(nbCount[i]);
                    find = false;
                    for (int v=0; v<4 && !find; v++) {
                        if (z[v] != -1) {
                            if (rings.isInRing()[z[v]]){
                                calcDelocPath(i,z[v],i);
                                t = getUnsaturatedBondCount(i);
                                if (isHeteroAcceptorExist(t, i)) {
                                    td[j] = i;
									delocAble[i] = 1;
                                    j++;
                                    find = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        dCount = j;
        Donors = new int[dCount];
        for (int i=0; i<dCount; i++) Donors[i] = td[i];
    }

    /**
     * di[acc][2] is the parent on the path. Any bond type code above MolBond.SINGLE passes.
     */
    private boolean isDBDirectionRight(int acc) {
        int parent = di[acc][2];
        if (getBond(parent, acc).getType() > MolBond.SINGLE) return true;
        else return false;
    }

    /**
     * heteroD is indexed by position in Donors, not by atom index.
     */
    private void excludeFalseHeteroDonor() {
        int j=0;
        int[] td = new int[atomCount];
        for (int i=0; i<dCount; i++) {
            int a = Donors[i];
            if (heteroD[i] != -1) {
                td[j] = a;
                j++;
            }
        }
        dCount = j;
        Donors = new int[dCount];
        for (int i=0; i<dCount; i++) Donors[i] = td[i];
    }

    private void excludeFalseAli_ArAAcceptor() {
        int j=0;
        int[] ta = new int[atomCount];
        for (int i=0; i<aCount; i++) {
            int a = Acceptors[i];
            if (isArA(a)) {
                if (!isExclAra(a)) {
                    ta[j] = a;
                    j++;
                }
            } else {
                if (!isExclAli(a)) {
                    ta[j] = a;
                    j++;
                }
            }
        }
        aCount = j;
        Acceptors = new int[aCount];
        for (int i=0; i<aCount; i++) Acceptors[i] = ta[i];
    }

    /**
     * usedAra makes each aromatic atom resolve once. One with heteroA -1 is excluded alone.
     * Otherwise its largest aromatic ring is taken: the whole ring is excluded when no acceptor or
     * donor joins it, else its delocalizable non-donor acceptors are kept.
     */
    private void excludeFalseHeteroAraAcceptor() {
        int j=0;
        int[] ta = new int[atomCount];
        int k=0;
        int[] exa = new int[atomCount];
        int a,ra,ri;
        boolean yy;
        int[] usedAra = new int[atomCount];
        for (int i=0; i<atomCount; i++) usedAra[i] = -1;
        for (int i=0; i<aCount; i++) {
            a = Acceptors[i];
            yy = false;
            if (isArA(a)) yy = true;
            if (yy && heteroA[i]==-1) {
                if (usedAra[a] == -1) {
                    exa[k] = a;
                    k++;
	                usedAra[a] = 1;
                }
            }else if (yy) {
                if (usedAra[a] == -1) {
                    ri = charge.getLargestAraRingIndex(a);
                    if (ri != -1) {
	                    if (!isAorDNbJoining(ri)) {
                            // the whole ring is excluded
                            for (int h = 0; h < charge.aAtoms[ri].length; h++) {
                                ra = charge.aAtoms[ri][h];
                                if (usedAra[ra] == -1) {
                                    exa[k] = ra;
                                    k++;
                                }
                                usedAra[ra] = 1;
                            }
                        } else {
                            for (int h = 0; h < charge.aAtoms[ri].length; h++) {
                                ra = charge.aAtoms[ri][h];
                                // A hetero ring atom with only single bonds is marked used but
                                // neither kept nor excluded, so it drops out when Acceptors is
                                // rebuilt.
                                if (singleBondedHeteroAra(ra)) {
                                } else if (usedAra[ra] == -1) {
                                    if (delocAble[ra]==1 && !isDonor(ra) && isAcceptor(ra)) {
                                        ta[j] = ra;
                                        j++;
                                    }
                                }
                                usedAra[ra] = 1;
                            }
                        }
                    } else {// aromatic atom without a ring index
	                    if (usedAra[a] == -1) {
                            if (!isDonor(a) && isAcceptor(a)) {
                                ta[j] = a;
                                j++;
                            }
                            usedAra[a] = 1;
                        }
                    }
                }
            } else {
                ta[j] = a;
                j++;
	            usedAra[a] = 1;
            }
        }
        // Acceptors is replaced only when at least one atom was excluded. With k == 0 the filtered
        // list in ta is discarded and the old Acceptors and aCount stay. Excluded atoms are
        // appended after the first exclAra entries of exAra.
        if (k != 0) {
            int[] ea = new int[exclAra];
            for (int i=0; i<exclAra; i++) ea[i] = exAra[i];
            exAra = new int[exclAra + k];
            for (int i=0; i<exclAra; i++) exAra[i] = ea[i];
            for (int i=exclAra; i<exclAra + k; i++) exAra[i] = exa[i-exclAra];
            exclAra += k;
            aCount = j;
            Acceptors = new int[aCount];
            for (int i = 0; i < aCount; i++) Acceptors[i] = ta[i];

        }
    }

    private boolean isNbAraRingExist (int ri, int[] u) {
        for (int h = 0; h < charge.aAtoms[ri].length; h++) {
            int ra = charge.aAtoms[ri][h];
            if (u[ra] == 1) return true;
        }
        return false;
    }

    private boolean singleBondedHeteroAra(int ra) {
        if (protonC[ra] != 6) {
            MolBond b;
            int ac = oMol.getAtomCount();
            for (int i = 0; i < cHtab[ra].length; i++) {
                int nb = cHtab[ra][i];
                if (nb < ac) {
                    b = getBond(ra, nb);
                    int bt = b.getType();
                    if (bt != 1) return false;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * The loop does not stop at the first hit, so actAtomIndx, set through isAorDNbExist, ends at
     * the last ring atom with a joining neighbour. The carbon rules apply only in generic mode.
     */
    private boolean isAorDNbJoining(int riIndx) {
        boolean cond = false;
        for (int i = 0; i < charge.aAtoms[riIndx].length; i++) {
            int ra = charge.aAtoms[riIndx][i];
            if (isAorDNbExist(riIndx, ra)) {
                cond = true;
            } else if (protonC[ra] != 6) {
                if (isDonor(ra)) cond = true;
                else if (isAcceptor(ra)) {
                    if (forcedA[ra]) cond = true;
                }
            } else {//carbon
                if (genericCalc) {
                    if (isForcedAraAtom(ra)) cond = true;
                    else if (forcedA[ra]) cond = true;
                    else if ((protonC[ra] == 6) && isAcceptor(ra)) cond = true;
                }
            }
        }
        return cond;
    }

    private boolean isForcedAraAtom(int ra) {
        for (int i=0; i<vv.length; i++) {
            if (vv[i] == ra) return true;
        }
        return false;
    }

    /**
     * With rIndex -1, every aromatic neighbour counts as outside the ring.
     */
    private boolean isAorDNbExist(int rIndex, int ai) {
        for (int i = 0; i< cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (!isArA(nb)) {
                    if (isAcceptor(nb) || isDonor(nb)) {
                        setActAtomIndex(nb);
                        return true;
                    }
                } else {//nb is ara
                    if (!isTheSameAraRing(rIndex, nb)) {
                        if (isAcceptor(nb) || isDonor(nb)) {
                            setActAtomIndex(nb);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns at the first acceptor or donor, so actInertAraX reflects only the neighbours scanned
     * before it.
     */
    private boolean isAcorDonNbExist(int ai, int ref) {
        actInertAraX = -1;
        for (int i = 0; i< cHtab[ai].length; i++) {
            int nb = cHtab[ai][i];
            if (nb < atomCount) {
                if (nb == ref) continue;
                if (isAcceptor(nb) || isDonor(nb)) return true;
                else if (isArA(nb) && protonC[nb]!=6) actInertAraX = nb;
            }
        }
        return false;
    }

    private boolean isExocyclicKeto(int a, int b) {
        if (!isArA(b) && !(rings.isInRing()[b])) {
            int bt = getBond(a,b).getType();
            if (bt == MolBond.DOUBLE) return true;
        }
        return false;
    }

    private boolean isTheSameAraRing(int ri, int ai) {
        if (ri == -1) return false;
        for (int i = 0; i < charge.aAtoms[ri].length; i++) {
            if (charge.aAtoms[ri][i] == ai) return true;
        }
        return false;
    }

    private boolean isTheSameAraRing(int[] ari, int ai) {
        for (int i = 0; i < ari.length; i++) {
            if (ari[i] == ai) return true;
        }
        return false;
    }

    /**
     * Reads actAtomIndx as left by isDBondedExactly and actAcc as left by isBetaAliXAccExist.
     */
    private boolean isDiBetaAliAraAccExist(int a ) {
        if (isArA(a)) {
            if (isDBondedExactly(a)) {
                int Y = actAtomIndx;
                if (!forcedA[Y]) return false;
            }
        }
        if (isDonorAbleBetaAraAccExist(a)) {
            if (isBetaAliXAccExist(a)) {
                if (forcedA[actAcc]) return true;
            }
        }
        return false;
    }

    /**
     * actDon here is a local, so the actDon and actAcc fields are untouched. A chain that starts
     * and ends on carbon is rejected.
     */
    private boolean isDonAccAccExist(int a) {
        if (!isArA(a)) return false;
        if (isAlphaAraDonExist(a)) {
            int actDon = actAtomIndx;
            if (protonC[actDon] == 7)
                if (isAlphaAraAccExist(a, true)) {
                    int actAcc1 = actAtomIndx;
                    if (isAlphaAraAccExist(actAcc1, true)) {
                        int actAcc2 = actAtomIndx;
                        if (protonC[a] == 6 && protonC[actAcc2] == 6) return false;
                        if (forcedA[actAcc1] && forcedA[actAcc2]) return true;
                    }
                }
        }
        return false;
    }

    private boolean isDiBetaAliAliDonAccExist(int a) {
        if (!isArA(a)) return false;
        boolean cond1 = false;
        boolean cond2 = false;
        for (int i = 0; i< cHtab[a].length; i++) {
            int nb = cHtab[a][i];
            if (nb < atomCount) {
                if (!isArA(nb)) {
                    if (isAlphaAliXAccExist(nb, a)) cond1 = true;
                } else if (isAlphaAliDonExist(nb, a)) cond2 = true;
            }
        }
        if (cond1 && cond2) return true;
        else return false;
    }

    /**
     * Runs in generic mode only. Keeps, forces or excludes each acceptor and appends the
     * exclusions to exAra, exAli and oddAra.
     */
    private void setTrueHeteroAcceptor() {
        if (!genericCalc) return;
        int[] ta = new int[atomCount];
        int j=0;
        int a;
        int[] c = new int[araCount];
        int[] cc = new int[araCount];
        // r collects new aliphatic exclusions, c and cc new aromatic ones, so their sizes bound
        // those counts.
        int aliCount = atomCount - araCount;
        int[] r = new int[aliCount];
        int aliAcc;
        for (int i=0; i<araCount; i++) {
            c[i] = -1;
            cc[i] = -1;
        }
        for (int i=0; i<aliCount; i++) r[i] = -1;
        // ta is prefilled with -1 so membership checks on its unfilled tail cannot match an atom
        // index.
        for (int i=0; i<atomCount; i++) ta[i] = -1;
        int exclAraCount = 0;
        int oddAraCount = 0;
        int exclAliCount = 0;
        boolean activeAgain = false;
        int t;
        for (int i=0; i<aCount; i++) {
            a = Acceptors[i];
            if (aAtom[a] == 1) {
                if (protonC[a] == 6) {
                    if (!isArrayElem(ta, a)) {
                        ta[j] = a;
                        j++;
                    }
                    // The beta hetero acceptor becomes forced only when carbon a is itself forced.
                    if (isBetaHeteroAraAccExist(a)) {
                        if (!isArrayElem(ta, actAtomIndx)) {
                            ta[j] = actAtomIndx;
                            if (isTrueAraAcc(actAtomIndx, a)) {
                                forcedA[actAtomIndx] = true;
                            }
                            j++;
                        }
                    } else if (isAlphaBetaAraAccExist(a, ta)) {
                        if (!isExcludedAtom(actAtomIndx)) {
                            c[exclAraCount] = actAtomIndx;
                            exclAraCount++;
                        }
                        if (!isOddAra(actAtomIndx)) {
                            cc[oddAraCount] = actAtomIndx;
                            oddAraCount++;
                        }
                    }
                } else {
                    // The path search for a hetero aromatic acceptor is restricted unless an
                    // aromatic donor is defined for it. A one-way nitrogen starts its path from
                    // actAtomIndx.
                    restrict = true;
                    pathCheck = true;
                    if (isAraDonorDefined(a, ta, null)) restrict = false;
                    if (isOneWayAraNitrogen(a)) {
                        calcDelocPath(a, actAtomIndx, a);
                    } else calcDelocPath(a, -1, -1);
                    t = getUnsaturatedBondCount(a);
                    if (isDonorOrAraAccExist(t, a, ta)) {
                        if (!isArrayElem(ta, a)) {
                            ta[j] = a;
                            j++;
                        }
                    } else if (is2AraAccNbExist(a)) {
                        if (!isExcludedAtom(a)) {
                            c[exclAraCount] = a;
                            exclAraCount++;
                        }
                        if (oddDist) {
                            if (!isOddAra(a)) {
                                cc[oddAraCount] = a;
                                oddAraCount++;
                            }
                        }
                    } else if (isBetaAraAccExist(a) && forcedA[actAcc]) {
                        if (!isArrayElem(ta, a)) {
                            ta[j] = a;
                            j++;
                        }
                    } else if (loopCount > 1) {
                        heteroA[i] = -1;
                        if (!isExcludedAtom(a)) {
                            c[exclAraCount] = a;
                            exclAraCount++;
                        }
                        if (oddDist) {
                            if (!isOddAra(a)) {
                                cc[oddAraCount] = a;
                                oddAraCount++;
                            }
                        }
                    } else {
                        ta[j] = a;
                        j++;
                    }
                }
            } else {//ali
                if (!isArrayElem(ta, a)) {
                    ta[j] = a;
                    j++;
                    actFalseCarbonAcceptor = -1;
                    actFalseHeteroAcceptor = -1;
                    if (genericCalc) {
                        if (!forcedA[a]) {
                            // pathCheckAliAcc is on only for this search. The false-acceptor
                            // fields were reset above, so any value they hold comes from this
                            // acceptor.
                            pathCheckAliAcc = true;
                            restrict = true;
                            pathCheck = true;
                            calcDelocPath(a, -1, -1);
                            pathCheckAliAcc = false;
                            if (isTrueAliAcc(a, pL)) {
                                forcedA[a] = true;
                                // An atom forced while already excluded sets activeAgain so it is
                                // removed from exAli below.
                                if (isExcludedAtom(a)) activeAgain = true;
                            }
                            if (actFalseCarbonAcceptor != -1) {
                                aliAcc = a;
                                if (!isExcludedAtom(aliAcc)) {
                                    r[exclAliCount] = aliAcc;
                                    exclAliCount++;
                                }
                            }
                            if (actFalseHeteroAcceptor != -1) {
                                aliAcc = a;
                                if (!isExcludedAtom(aliAcc)) {
                                    r[exclAliCount] = aliAcc;
                                    exclAliCount++;
                                }
                            }
                        }
                    }
               }
                
            }
        }
        // This append starts at exAra.length, not at exclAra.
        if (exclAraCount != 0) {
            int L = exAra.length;
            int[] ea = new int[L];
            for (int i=0; i<L; i++) ea[i] = exAra[i];
            exAra = new int[L+exclAraCount];
            for (int i=0; i<L; i++) exAra[i] = ea[i];
            for (int i=L; i<L+exclAraCount; i++) exAra[i] = c[i-L];
            exclAra = exclAraCount + L;
        }
        int cc1 = 0;
        // Forced entries are dropped from exAli, the survivors keep their order, and the new
        // exclusions follow. Example: an exAli of length 3 with one forced entry and exclAliCount
        // 2 gives length 4, two survivors then two new atoms. activeAgain forces this rebuild even
        // with no new exclusion, so a newly forced atom leaves the list.
        if (exclAliCount!=0 || activeAgain) {
            int L = exAli.length;
            int[] er = new int[L];
            // forced acceptors are removed from the excluded aliphatic list
            for (int i=0; i<L; i++) {
                er[i] = exAli[i];
                if (forcedA[exAli[i]]) {
                    er[i] = -1;
                    cc1++;
                }
            }
            exAli = new int[L+exclAliCount-cc1];
            int k = 0;
            for (int i=0; i<L; i++) {
                if (er[i] == -1) ;
                else {
                   exAli[k] = er[i];
                   k++;
                }

             }
            for (int i=k; i<k+exclAliCount; i++) exAli[i] = r[i-k];
            exclAli = exAli.length;
        }
        // Acceptors is rebuilt only when the kept count differs from aCount. heteroA is then
        // refilled with the acceptor indices themselves, so no entry stays -1 after a rebuild.
        if (j != aCount) {
            Acceptors = new int[j];
            for (int i=0; i<j; i++) Acceptors[i] = ta[i];
            aCount = j;
            heteroA = new int[aCount];
            for (int i=0; i<aCount; i++) heteroA[i] = Acceptors[i];
        }
        // pathCheck is cleared here. restrict keeps its last value.
        pathCheck = false;
        if (oddAraCount != 0) {
            int L = oddAra.length;
            int[] co = new int[L];
            for (int i=0; i<L; i++) co[i] = oddAra[i];
            oddAra = new int[oddAraCount+L];
            for (int i=0; i<L; i++) oddAra[i] = co[i];
            for (int i=L; i<L+oddAraCount; i++) oddAra[i] = cc[i-L];
        }
    }

    private boolean isTrueAraAcc(int aliAcc, int beta) {
        if (forcedA[beta]) return true;
        else return false;
    }


}
