package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public final class Tautomerization {
    Molecule oMol;
    private Charge charge;
    private PolarGroups polarGroups;
    int[][] cHtab;
    int[] Acceptors;
    int[] Donors;
    int dCount;
    int aCount;
    int atomCount;
    int[] protonC;
    double pH = Double.NaN;
    boolean dominantTautomerization = false;
    boolean protectExpH = true;
    boolean nGeneric = false;
    boolean ketenAllowed = true;
    boolean protectAmideGroups = false;
    boolean protectSulfuracidGroups = false;
    boolean protectCOOH = false;
    boolean protectAraDiaza = false;
    boolean protectGlyoxim = false;
    boolean protectNitroso = false;
    boolean stdCanonic = false;
    int actAtomIndx;
    int actRing;
    boolean ratTau = false;
    boolean latentAtomBlocked;
    boolean ali_tc = true;
    boolean ara_tc = true;
    boolean hjumpTau = true;

    // Rebuilds the donor and acceptor lists, leaving out atoms of protected or stable polar groups.
    private void fixEsterGroupsWithoutpKa() {
        // Each atom index lands in at most one list at most once, so j + k never exceeds atomCount
        // and both buffers are large enough.
        int[] td = new int[atomCount];
        int[] ta = new int[atomCount];
        int j = 0, k = 0;
        // used[g] is -1 until the first atom of group g has decided the group's fate; gState[g]
        // then holds that decision (true means excluded) for the group's later atoms.
        int[] used = new int[polarGroups.groups.length];
        boolean[] gState = new boolean[polarGroups.groups.length];
        for (int i = 0; i < polarGroups.groups.length; i++) {
            used[i] = -1;
            gState[i] = false;
        }
        // exclude is not reset per atom, so an atom whose groupIndex is negative reuses the value
        // left by the previous atom; it starts as true.
        boolean exclude = true;
        latentAtomBlocked = true;
        boolean yy = false;
        // yy is true only when explicit H protection is on and a pH has been set; it switches off
        // the COOH protection clause further down.
        if ((protectExpH && !Double.isNaN(pH))) {
            yy = true;
        }
        for (int i = 0; i < atomCount; i++) {
            // ms and mhc are reset for every atom and may be raised by the group branches before
            // being passed to getGroupHeteroCount.
            int ms = 3;
            int mhc = 2;
            if (isDonor(i)) {
                int type = polarGroups.carboxy[i];
                if (type == -1) {
                    // Atoms outside any carboxy type are kept, except protected carbons, which are
                    // kept only if isJumperCarbonRing3 holds.
                    if (isProtectedCarbon(i)) {
                        if (isJumperCarbonRing3(i)) {
                            td[j++] = i;
                        }
                    } else {
                        td[j++] = i;
                    }
                } else {
                    int prop = polarGroups.groupProperty[i];
                    int gtype = polarGroups.groupType[i];
                    if (prop == 950 && dominantTautomerization && isAraDiazaExist(i)) {
                        td[j++] = i;
                    } else if (prop == 4000 && type == 1880 && dominantTautomerization && hjumpTau && isPhenolicOHExist(i)) {
                        td[j++] = i;
                    } else {
                        int gi = polarGroups.groupIndex[i];
                        boolean sa = false;
                        if (isArA(i)) {
                            sa = true;
                        }
                        if (gi >= 0) {
                            if (used[gi] == -1) {
                                // preExcluded forces the group to stay in the lists whatever
                                // getGroupHeteroCount returns.
                                boolean preExcluded = false;
                                if (type == 200 && (ratTau || stdCanonic)) {
                                    if (isInstableRing(i)) {
                                        gState[gi] = false;
                                        exclude = false;
                                        preExcluded = true;
                                    } else if (isPreSulfImide(i)) {
                                        gState[gi] = false;
                                        exclude = false;
                                        preExcluded = true;
                                    }
                                }
                                // The branches below mainly shape limit, ms, mhc and preExcluded;
                                // their exclude and gState assignments are overwritten by the
                                // getGroupHeteroCount check that follows.
                                boolean limit = true;
                                if ((type == 1300) && (ratTau || stdCanonic)) {
                                    limit = false;
                                    exclude = true;
                                    gState[gi] = true;
                                } else if (isYlideness(type, prop, gtype)) {
                                    limit = false;
                                    exclude = true;
                                    gState[gi] = true;
                                    // ylide-like groups are dropped from the lists without further checks
                                    continue;
                                } else if ((type == 300 && prop == 700)) {
                                    ms = 4;
                                    mhc = 4;
                                } else if (type == 800) {
                                    limit = false;
                                    exclude = true;
                                    gState[gi] = true;
                                } else if (type == 300) {
                                    limit = false;
                                } else if (type == 200 && gtype == 850) {
                                    limit = false;
                                } else if (gtype == 21 && prop == 422) {
                                    mhc = 3;
                                } else if (gtype == 19) {
                                    limit = false;
                                } else if (gtype == 10) {
                                    limit = false;
                                } else if (type == 880) {
                                    if (prop == 572 && gtype == 2500) {
                                        exclude = false;
                                        preExcluded = true;
                                    } else {
                                        limit = false;
                                    }
                                } else if (type == 200 && prop == 410 && gtype == 13) {
                                    limit = false;
                                    if (actRing != -1 && !preExcluded) {
                                        exclude = true;
                                        gState[gi] = true;
                                    }
                                }
                                // This call decides the group: excluded only when it returns true
                                // and nothing set preExcluded.
                                if (getGroupHeteroCount(gi, ms, mhc, i, limit) && !preExcluded) {
                                    exclude = true;
                                    gState[gi] = true;
                                } else {
                                    exclude = false;
                                    gState[gi] = false;
                                }
                                // Marking the group as decided makes later atoms of the same group
                                // take the gState path and skip these checks.
                                used[gi] = 0;
                            } else {
                                if (gState[gi]) {
                                    exclude = true;
                                } else {
                                    exclude = false;
                                }
                            }
                        }
                        // An atom of an excluded group is still listed only if none of these
                        // holds: one of the always-dropped types, or a category covered by a
                        // protection flag that is switched on.
                        if (exclude) {
                            if (type != 100
                                    && type != 1300
                                    && type != 1880
                                    && !(type == 1200 && prop == 1950)
                                    && !(isDBCarbon(i) && !ketenAllowed)
                                    && type != 2
                                    && type != 1830
                                    && !(type == 1700 && prop == 2)
                                    && gtype != 19
                                    && gtype != 20
                                    && prop != 500
                                    && !(type == 500 && prop == 409 && (nGeneric && isGroupHasAlphaAraNb(i, gi)))
                                    && !(protectAmideGroups
                                    && !sa
                                    && ((type == 200 || type == 500)
                                    ? !isReactiveStableGroup(i, gi)
                                    : (gtype == 10 && prop == 411)))
                                    && !(protectAraDiaza
                                    && !sa
                                    && ((type == 1700 && prop == 3800) || type == 880))
                                    && !((protectSulfuracidGroups)
                                    && ((type == 300 && prop == 700)
                                    || type == 800))
                                    && !((protectCOOH)
                                    && (type == 300 && gtype == 17)
                                    && !(isHeteroCooh(gi))
                                    && !(prop == 9900)
                                    && !(prop == 800)
                                    && !yy)
                                    && !(protectGlyoxim && type == 1800)
                                    && !(protectNitroso && type == 1200)) {
                                td[j++] = i;
                            }
                        } else {
                            td[j++] = i;
                        }
                    }
                }
            } else if (isAcceptor(i)) {
                int atype = polarGroups.carboxy[i];
                if (atype == -1) {
                    ta[k++] = i;
                } else {
                    int aprop = polarGroups.groupProperty[i];
                    int agtype = polarGroups.groupType[i];
                    // In the dominant mode, with this property and isPhenolicOHExist, the atom
                    // stays an acceptor without any group checks.
                    if (aprop == 3800 && dominantTautomerization && isPhenolicOHExist(i)) {
                        ta[k++] = i;
                    } else if (aprop == 4000 && atype == 1880 && dominantTautomerization && hjumpTau && isPhenolicOHExist(i)) {
                        // This acceptor is appended to the donor list, not the acceptor list.
                        td[j++] = i;
                    } else {
                        int agi = polarGroups.groupIndex[i];
                        boolean sa = false;
                        if (isArA(i)) {
                            sa = true;
                        }
                        if (agi >= 0) {
                            if (used[agi] == -1) {
                                boolean preExcluded = false;
                                // Unlike the donor side, the acceptor side also lets unstable type
                                // 500 rings skip the group checks, and has no isPreSulfImide test.
                                if (atype == 200 && (ratTau || stdCanonic)) {
                                    if (isInstableRing(i)) {
                                        gState[agi] = false;
                                        exclude = false;
                                        preExcluded = true;
                                    }
                                } else if (atype == 500 && (ratTau || stdCanonic)) {
                                    if (isInstableRing(i)) {
                                        gState[agi] = false;
                                        exclude = false;
                                        preExcluded = true;
                                    }
                                }
                                boolean limit = true;
                                if (atype == 1300 && (ratTau || stdCanonic)) {
                                    limit = false;
                                    exclude = true;
                                    gState[agi] = true;
                                } else if (isYlideness(atype, aprop, agtype)) {
                                    limit = false;
                                    exclude = true;
                                    gState[agi] = true;
                                    // ylide-like groups are dropped from the lists without further checks
                                    continue;
                                } else if ((atype == 300 && aprop == 700)) {
                                    ms = 4;
                                    mhc = 4;
                                } else if (atype == 800) {
                                    limit = false;
                                    exclude = true;
                                    gState[agi] = true;
                                } else if (atype == 300) {
                                    limit = false;
                                } else if (atype == 200 && agtype == 850) {
                                    limit = false;
                                } else if (agtype == 21 && aprop == 422) {
                                    mhc = 3;
                                } else if (agtype == 19) {
                                    limit = false;
                                } else if (atype == 400) {
                                    limit = false;
                                } else if (agtype == 10) {
                                    limit = false;
                                } else if (atype == 200 && (aprop == 410 || aprop == 409) && agtype == 13) {
                                    limit = false;
                                    if (actRing != -1 && !preExcluded) {
                                        exclude = true;
                                        gState[agi] = true;
                                    }
                                } else if (atype == 1 && (aprop == 421 || aprop == 4500)) {
                                    if (!isDiAcetonLike(i)) {
                                        limit = false;
                                        exclude = true;
                                        gState[agi] = true;
                                    }
                                } else if (atype == 2 && nGeneric) {
                                    if (isAraEster(i)) {
                                        if (!ara_tc) {
                                            limit = false;
                                            exclude = false;
                                            preExcluded = true;
                                            gState[agi] = true;
                                        }
                                    } else {
                                        if (ali_tc) {
                                            limit = false;
                                            exclude = false;
                                            preExcluded = true;
                                            gState[agi] = true;
                                        }
                                    }
                                }
                                if (getGroupHeteroCount(agi, ms, mhc, i, limit) && !preExcluded) {
                                    exclude = true;
                                    gState[agi] = true;
                                } else {
                                    exclude = false;
                                    gState[agi] = false;
                                }
                                used[agi] = 0;
                            } else {
                                if (gState[agi]) {
                                    exclude = true;
                                } else {
                                    exclude = false;
                                }
                            }
                        }
                        if (exclude) {
                            if (atype != 100
                                    && atype != 1300
                                    && atype != 1880
                                    && !(atype == 1200 && aprop == 1950)
                                    && atype != 2
                                    && atype != 1830
                                    && !(atype == 1700 && aprop == 2)
                                    && agtype != 19
                                    && agtype != 20
                                    && aprop != 500
                                    && !((atype == 1 && aprop == 421 && nGeneric) ? isGroupHasAlphaAraNb(i, agi)
                                    : (atype == 500 && aprop == 409 && nGeneric) ? isGroupHasAlphaAraNb(i, agi) : false)
                                    && !(protectAmideGroups
                                    && !sa
                                    && ((atype == 200 || atype == 500)
                                    ? !isReactiveStableGroup(i, agi)
                                    : (agtype == 10 && aprop == 411)))
                                    && !(protectAraDiaza
                                    && !sa
                                    && ((atype == 1700 && aprop == 3800) || atype == 400))
                                    && !((protectSulfuracidGroups) && ((atype == 300 && aprop == 700) || atype == 800 || (aprop == 422 && agtype == 21)))
                                    && !((protectCOOH) && ((atype == 300 && agtype == 17) ? (!(isHeteroCooh(agi)) && !(aprop == 9900) && !(aprop == 800) && !yy) : ((atype == 1 && (aprop == 421 || aprop == 4500) && !isDiAcetonLike(i)))))
                                    && !(protectGlyoxim && atype == 1800)
                                    && !(protectNitroso && atype == 1200)) {
                                ta[k++] = i;
                            }
                        } else {
                            ta[k++] = i;
                        }
                    }
                }
            }
        }
        // The counts are copied into arrays of exact length, so Donors.length == dCount and
        // Acceptors.length == aCount afterwards.
        this.dCount = j;
        this.Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            this.Donors[i] = td[i];
        }
        this.aCount = k;
        this.Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            this.Acceptors[i] = ta[i];
        }
    }

    private boolean isHeteroCooh(int gi) {
        // Scans the atom indices of group gi; true on the first atom whose groupProperty is 43.
        int L = this.polarGroups.groups[gi].length;
        for (int i = 0; i < L; i++) {
            int ga = this.polarGroups.groups[gi][i];
            if (this.polarGroups.groupProperty[ga] == 43) {
                return true;
            }
        }
        return false;
    }

    private boolean isYlideness(int t, int p, int g) {
        // Ylide-like groups are only recognised in ratTau or stdCanonic mode; otherwise no group
        // is treated as ylide-like.
        if (!(ratTau || stdCanonic)) {
            return false;
        }
        if ((t == 1880 || t == 1200 || t == 100)
                && (p == 1950 || p == 4000 || p == 1880)
                && g != 600) {
            return true;
        }
        return false;
    }

    private boolean isDiAcetonLike(int ai) {
        // If the atom itself does not have protonC 6, the last neighbour that does is used
        // instead; if none does, the test fails.
        int carb = ai;
        if (this.protonC[carb] != 6) {
            for (int i = 0; i < this.cHtab[ai].length; i++) {
                int nb = this.cHtab[ai][i];
                if (nb < atomCount && this.protonC[nb] == 6) {
                    carb = nb;
                }
            }
            if (this.protonC[carb] != 6) {
                return false;
            }
        }
        // Looks at atoms two bonds from carb, skipping carb itself; any one match returns true.
        // Neighbour indices at or above atomCount are ignored.
        for (int i = 0; i < this.cHtab[carb].length; i++) {
            int nb = this.cHtab[carb][i];
            if (nb < atomCount) {
                for (int j = 0; j < this.cHtab[nb].length; j++) {
                    int nnb = this.cHtab[nb][j];
                    if (nnb < atomCount) {
                        if (nnb != carb) {
                            if (polarGroups.groupProperty[nnb] == 4500 || polarGroups.groupProperty[nnb] == 421 || polarGroups.carboxy[nnb] == 2) {
                                return true;
                            } else if ((polarGroups.groupType[nnb] == 21 || polarGroups.groupType[nnb] == 18) && polarGroups.carboxy[nnb] == 1) {
                                return true;
                            } else if (polarGroups.carboxy[nnb] == 100) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isReactiveStableGroup(int ai, int gi) {
        // Relies on the actAtomIndx field being set by the caller; for keto-like atoms the
        // neighbours of actAtomIndx are checked before those of ai.
        if (isKetoX(ai)) {
            if (isStableAccNbExist(actAtomIndx, gi)) {
                return true;
            } else if (isStableAccNbExist(ai, gi)) {
                return true;
            }
        } else {
            if (isGuanidineNbExist(ai, gi)) {
                return true;
            }
        }
        return false;
    }

    private boolean isGuanidineNbExist(int ai, int gi) {
        int L = this.cHtab[ai].length;
        for (int i = 0; i < L; i++) {
            int nb = this.cHtab[ai][i];
            // Only neighbours outside group gi count, so a guanidine match inside the same group
            // does not make the group stable.
            if (nb < atomCount && isDBonded(nb) && polarGroups.groupIndex[nb] != gi && polarGroups.carboxy[nb] == 1600) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter shadows the field of the same name, so the caller chooses whose neighbours are
     * checked.
     */
    private boolean isStableAccNbExist(int actAtomIndx, int gi) {
        int z = actAtomIndx;
        int L = this.cHtab[z].length;
        for (int i = 0; i < L; i++) {
            int nb = this.cHtab[z][i];
            // Any neighbour from another group for which isDBonded holds is enough.
            if (nb < atomCount && isDBonded(nb) && this.polarGroups.groupIndex[nb] != gi) {
                return true;
            }
        }
        return false;
    }

    private boolean isKetoX(int ai) {
        if (isDBonded(ai)) {
            MolAtom a = oMol.getAtom(ai);
            MolAtom aa = oMol.getAtom(actAtomIndx);
            int pca = a.getAtno();
            int pcaa = aa.getAtno();
            // True when ai satisfies isDBonded and ai or actAtomIndx has an atomic number other
            // than 6; two carbons give false.
            if (pca != 6 || pcaa != 6) {
                return true;
            }
        }
        return false;
    }

    // Rebuilds the donor and acceptor lists, leaving out atoms of negatively charged stable groups.
    private void fixStableIonicGroups() {
        int[] td = new int[atomCount];
        int[] ta = new int[atomCount];
        int j = 0, k = 0;
        for (int i = 0; i < atomCount; i++) {
            if (isDonor(i)) {
                int gi = polarGroups.groupIndex[i];
                int chgstate = polarGroups.getGroupCharge(gi);
                int type = polarGroups.carboxy[i];
                int prop = polarGroups.groupProperty[i];
                int gtype = polarGroups.groupType[i];
                // Charged groups that isUnstableType accepts are always kept, before any
                // charge-based exclusion.
                if (isUnstableType(i, type, prop, gtype)) {
                    td[j++] = i;
                } else {
                    // Groups with total charge -1 of these types are dropped from the donors; for
                    // type 2 this happens only on the donor side.
                    if (!((type == 300 && chgstate == -1)
                            || (type == 1700 && chgstate == -1 && prop == 6000)
                            || (type == 2 && chgstate == -1))) {
                        td[j++] = i;
                    }
                }
            } else if (isAcceptor(i)) {
                int gi = polarGroups.groupIndex[i];
                int chgstate = polarGroups.getGroupCharge(gi);
                int type = polarGroups.carboxy[i];
                int prop = polarGroups.groupProperty[i];
                int gtype = polarGroups.groupType[i];
                if (isUnstableType(i, type, prop, gtype)) {
                    ta[k++] = i;
                } else {
                    if (!((type == 300 && chgstate == -1)
                            || (type == 1700 && chgstate == -1 && prop == 6000 && gtype == 3200))) {
                        ta[k++] = i;
                    }
                }
            }
        }
        this.dCount = j;
        this.Donors = new int[dCount];
        for (int i = 0; i < dCount; i++) {
            this.Donors[i] = td[i];
        }
        this.aCount = k;
        this.Acceptors = new int[aCount];
        for (int i = 0; i < aCount; i++) {
            this.Acceptors[i] = ta[i];
        }
    }

    private boolean isUnstableType(int ai, int type, int prop, int gtype) {
        // Only type 300 groups can count as unstable, and only when their groupType is 870 or
        // their property is 9900 and some atom in them carries a charge.
        if (type == 300) {
            if (gtype == 870) {
                if (isChargedGroup(ai)) {
                    return true;
                }
            } else if (prop == 9900) {
                if (isChargedGroup(ai)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isChargedGroup(int ai) {
        int x = polarGroups.groupIndex[ai];
        // Assumes polarGroups and charge.getPolarGroups() describe the same groups, so c holds at
        // least as many entries as group x has atoms.
        int[] c = polarGroups.getChargeStateOfGroup(x);
        int size = charge.getPolarGroups().groups[x].length;
        for (int i = 0; i < size; i++) {
            if (c[i] != 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isSYExist(int ai) {
        int x = polarGroups.groupIndex[ai];
        int size = charge.getPolarGroups().groups[x].length;
        for (int i = 0; i < size; i++) {
            int ga = charge.getPolarGroups().groups[x][i];
            // Only sulfur members (atomic number 16) are tested, each against oxygen (8) as the
            // reference element.
            if (charge.atomArray[ga].getAtno() == 16) {
                if (isSYExist(ga, 8)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSYExist(int ai, int pcref) {
        int L = this.cHtab[ai].length;
        int c = 0, b = 0;
        for (int i = 0; i < L; i++) {
            int nb = this.cHtab[ai][i];
            if (nb < atomCount) {
                // Only neighbours joined by bond type 2 are counted: c counts the reference
                // element, b counts all other elements.
                if (getBondType(nb, ai) == 2) {
                    int pc = charge.atomArray[nb].getAtno();
                    if (pc == pcref) {
                        c++;
                    } else {
                        b++;
                    }
                }
            }
        }
        // True only when both kinds occur; for example two neighbours with atomic number 8 and
        // none of another element give c = 2, b = 0 and return false.
        if ((c != 0 && b != 0)) {
            return true;
        }
        return false;
    }

}
