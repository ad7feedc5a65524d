package beldetia.calculations;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public final class Tautomerization {

    Molecule oMol;                          //original molecule
    Molecule fMol;
    private RingAnalyzer rings;
    int[][] cHtab;                          //connection table of the atoms (atom -> neighbors)
    int[][] di;
    int[] protonC;                          //atomic numbers of the atoms
    boolean[] forcedA;
    boolean ketenAllowed = true;

    int actAtomIndx;
    int actDon;
    int actAcc;
    int actCommonNb;
    int actUndeloc;
    
    /* aromatic version */
    private boolean isTauPathAllowed_52(int araAcc, int aliDon){
        // This method walks four atoms Y, X, A1, A2 by repeatedly following di[..][2] from aliDon.
        // The walk only happens when di[aliDon][1] is 4.
        if (di[aliDon][1] != 4) return false;
        int Y = aliDon, X = di[Y][2], A1 = di[X][2], A2 = di[A1][2];
        int damnyqe = 0;
        // damnyqe holds each bond type in turn. The A1-X bond may be single or double, and type_2
        // records the double case, which later lets a non-donor X pass.
        if ((damnyqe = getBond(fMol, A1, X, false).getType()) != 1 && damnyqe != 2) return false;
        boolean type_2 = damnyqe == 2; //double bond between A1 and X
        if ((damnyqe = getBond(fMol, araAcc, A2, false).getType()) != 4) return false;
        // The A2-A1 bond counts as single if it is single in either fMol or oMol.
        if ((damnyqe = getBond(fMol, A2, A1, false).getType()) != 1 && (damnyqe = getBond(oMol, A2, A1, false).getType()) != 1) return false;
        if (!isDonor(Y)) return false;
        if (!isDonor(X) && !type_2) return false;
        if (!isArA(A2)) return false;
        // The path is refused whenever Y or X passes isArA.
        if( !isArA(Y) && !isArA(X)){
            if (!isForcedAccNbExist(A1, X)){
                if (!type_2) return false;
                if(!isDonorNbExist(A1)) return false;
                if (protonC[actDon] == 6) return false;
            }
            if (isDBondedExactly(A2)){
                // Order matters here: actAtomIndx is read straight after isDBondedExactly(A2)
                // returns true.
                if (actAtomIndx == araAcc) return true;
                int ZZZ = getAraNb(araAcc,A2), ZZZZZ = getAraNb(ZZZ,araAcc);
                if (isInertAra(ZZZZZ)) return false;
                ZZZ = getAraNb(actAtomIndx,A2);
                if (isInertAra(ZZZ)) return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * This is a stricter twin of the aromatic version. Bond types come only from oMol, A1-X and
     * araAcc-A2 must both be double, and A2-A1 must be single.
     */
    private boolean isTauPathAllowed52(int araAcc, int aliDon){
        if (di[aliDon][1] != 4) return false;
        int Y = aliDon, X = di[Y][2], A1 = di[X][2], A2 = di[A1][2];
        int damnyqe = 0;
        if ((damnyqe = getBond(oMol, A1, X, false).getType()) != 2) return false;
        if (getBond(oMol, araAcc, A2, false).getType() != 2) return false;
        if ((damnyqe = getBond(oMol, A2, A1, false).getType()) != 1) return false;
        if (!isDonor(Y)) return false;
        if (!isArA(A2)) return false;
        if( !isArA(Y) && !isArA(X)){
            return true;
        }
        return false;
    }

    /**
     * Only d == 1 with a carbon araC and a forced araAcc is accepted. z and zz are aromatic
     * neighbours of araAcc and X that exclude each other, and both must exist.
     */
    private boolean isTauPathAllowed_53(int araAcc, int araC, int d){
        if (d != 1) return false;
        if (araC == -1) return false;

        // X comes from araAcc's row when di[araC][1] is 0, and from araC's row otherwise.
        int X = (di[araC][1] == 0) ? di[araAcc][2] : di[araC][2];
        int damnyqe = protonC[araC];
        if (damnyqe != 6) return false;
        if (!forcedA[araAcc]) return false;
        int z = getAraNb(araAcc,X); if (z == -1) return false;
        if(!isJumperCarbon(z)) return false;
        int zz = getAraNb(X,araAcc); if (zz == -1) return false;
        if ( isCommonNbExist(z, zz) ){
            return true;
        }
        return false;
    }

    /**
     * aliAcc needs di[aliAcc][1] == 2, a single fMol bond to ara1, a forced flag, and must not
     * pass isArA. The ara1-araAcc bond must be aromatic (type 4).
     */
    private boolean isTauPathAllowed101(int araAcc, int aliAcc){
        int ara1 = di[aliAcc][2];
        if (di[aliAcc][1] != 2) return false;
        if (getBond(fMol, ara1, aliAcc, false).getType() != 1) return false;
        if (getBond(fMol, ara1, araAcc, false).getType() != 4) return false;
        if (!forcedA[aliAcc]) return false;
        if (isArA(aliAcc)) return false;
        if (!isDBondedExactly(araAcc)) return false;
        int Y = actAtomIndx;
        // A locked neighbour on araAcc or ara1 is tolerated only when actAtomIndx is ara1 itself.
        if (isLockedNbExist(araAcc) && Y != ara1) return false;
        if (isLockedNbExist(ara1) && Y != ara1) return false;
        return true;
    }

    /**
     * Only d == 2 is accepted. A non-carbon araC must be forced, and then a double araAcc-X bond
     * in oMol is enough.
     */
    private boolean isTauPathAllowed53(int araAcc, int araC, int d){
        boolean c1 = false;
        if (d != 2) return false;
        int X = (di[araC][1] == 0) ? di[araAcc][2] : di[araC][2];
        int damnyqe = getBond(oMol,araAcc,X,false).getType();
        if (protonC[araC] != 6){
            if (!forcedA[araC]) return false;
            if (damnyqe == 2) return true;
        }
        int tt = getBond(oMol,araC,X,false).getType();
        if ( damnyqe == 2){
            if (tt != 1) return false;
            // c1 records that araAcc-X is double and araC-X is single, which tightens the
            // forced-acceptor test below.
            c1 = true;
            if (isLockedNbExist(araAcc, true) && protonC[araAcc] != 6 ){
                if (forcedA[X] && forcedA[araAcc]) return true;
                if ( isFiveMemRing(actUndeloc,araC,true) ) return false;
            }
        }else if ( damnyqe == 1 && tt != 2){
            if (isJumperCarbon(X) && isFiveMemAraLoopExist(araAcc, X)) return true;
            if (!isCrossAra(X,fMol)) return false;
        }
        if (forcedA[araAcc]) {
            if (isAraKeto(araC)) {
                if (forcedA[actAtomIndx]) return true;
            } else if (!c1 || ((!isLockedNbExist(araC)) && (!isLockedNbExist(araAcc) || (forcedA[X]) ||
                    (isDBondedExactly(araC) && forcedA[actAtomIndx])))) {
                return true;
            }
        }
        // These are the fallback rules once the forced-acceptor tests fail. bookta blocks the
        // donor-neighbour shortcut when araAcc is exactly double bonded and the atom in
        // actAtomIndx has a locked neighbour.
        if (isDonor(araC)) return true;
        boolean bookta = false;
        if ( ( isDBondedExactly(araAcc) && isLockedNbExist(actAtomIndx) ) ) bookta = true;
        if (forcedA[araC] && actAtomIndx ==  X) return true;
        if ( isDBondedExactly(araC) ){
            if (isDonorNbExist(actAtomIndx) && (!bookta)) return true;
            if (isForcedAccNbExist(actAtomIndx,araC)) return true;
            return false;
        }else {
            return true;
        }
    }

    /**
     * The chain araAcc-A1-A2-A3 must be all type 4 in fMol. The path is refused when both A1 and
     * A2 have three aromatic neighbours.
     */
    private boolean isTauPathAllowed54(int araAcc, int aliDon){
        if (di[aliDon][1] != 4) return false;
        int Y = aliDon, A3 = di[Y][2], A2 = di[A3][2], A1 = di[A2][2];
        int y = 0;
        if ((y = getBond(fMol, A2, A3, false).getType()) != 4) return false;
        if ((y = getBond(fMol, araAcc, A1, false).getType()) != 4) return false;
        if ((y = getBond(fMol, A1, A2, false).getType()) != 4) return false;
        if (!isDonor(Y)) return false;
        if (is3AraBonded(A1) && is3AraBonded(A2)) return false;
        return true;
    }
    /*checks whether exactly 3 neighbors are bonded aromatically*/
    private boolean is3AraBonded(int parent) {
        int y = 0;
        int c = 0;
        int len = cHtab[parent].length;
        int s = oMol.getAtomCount();
        // cHtab entries at or above oMol's atom count are skipped before isArA or getBond sees
        // them.
        for (int i = 0; i < len; i++){
            y = cHtab[parent][i];
            if (y < s && isArA(y) && ( getBond(fMol, y, parent, false).getType() == 4 ) ) c++;
        }
        if (c == 3) return true;
        return false;
    }
    
    /**
     * The start atom is actAtomIndx, not a parameter. It must not pass isArA, and the chain from
     * it must reach araC in three steps over type 4 bonds.
     */
    private boolean isTauPathAllowed55(int AliAcc, int araC){
        int any = -1, ara1, ara = -1;
        any = actAtomIndx; if ( isArA(any) ) return false;
        ara1 = di[any][2]; if (!isArA(ara1)) return false;
        ara = di[ara1][2];
        if (di[ara][2]!= araC) return false;
        if (getBond(fMol, ara, ara1, false).getType() != 4) return false;
        if (getBond(fMol, ara, araC, false).getType() != 4) return false;
        if (!forcedA[AliAcc]) return false;
        if ( isInvertableAcc(any) ) {
            if (isHDonDonExist(AliAcc, any))  return true;
            if (isHDonAccExist(AliAcc, any) && 
                    isDonDonExist(actAcc, actDon) ) return true;
        }
        return false;
    }
    
    /**
     * Returns false when actAtomIndx is -1 after the isDBondedExactly(X) test. Y re-reads
     * actAtomIndx after a second test on A1, so the two reads can differ.
     */
    private boolean isTauPathAllowed56(int acc, int D){
        int X = acc, A1, A2, Y;
        if ( isArA(acc) && isArA(D) ) return false;
        if ( !isDBondedExactly(X)) return false;
        A2 = actAtomIndx;
        if ( A2 != -1 ) {
            if (isDonorNbExist(A2)) return true;
            A1 = di[D][2];
            if ( isDBondedExactly(A1) ){
                Y = actAtomIndx;
                if ( isDonorNbExist(Y)) return true;
            }
        }else{ return false; }
        return false;
    }
    
    /**
     * Neither acc nor D may be carbon, and at least one must pass isArA. Z gets one retry,
     * excluding the first Z, when it is not a neighbour of A1 in oMol.
     */
    private boolean isTauPathAllowed58(int acc, int D){
        if (acc == -1) return false;
        int ara1, X = acc, A1,  Y, Z;
        if (!(isArA(acc) || isArA(D))) return false;
        ara1 = D;
        if (protonC[acc] == 6 || protonC[ara1] == 6) return false;
        if ( getBond(oMol, X, ara1, false).getType() != 1 ) return false;
        A1 = getAraChildOfParent(ara1);
        if (A1 == -1 ) return false;
        if ( getBond(oMol, ara1, A1, false).getType() != 1 ) return false;
        Y = getAraChildOfParent(X,ara1);
        Z = getAraChildOfParent(Y);
        if (!isNbAtoms(oMol, A1, Z)) Z = getAraChildOfParent(Y,Z);
        if (Z == -1) return false;
        if (!isNbAtoms(oMol,A1,Z)) return false;
        if ( getBond(fMol, Y, Z, false).getType() != 4 ) return false;
        return true;
    }
    
    /**
     * This has the same -1 guard on actAtomIndx as isTauPathAllowed56, read after
     * isDBondedExactly(ara1).
     */
    private boolean isTauPathAllowed57(int acc, int Y){
        int ara1 = -1, X = acc, A2, A1;
        ara1 = X;
        if ( !isDBondedExactly(ara1) ) return false;
        A2 = actAtomIndx;
        if (A2 != -1 ) {
            if ( isDonorNbExist(A2) ) return true;
            if ( forcedA[Y] && di[Y][2] == A2 && getBond(fMol, A2, Y, false).getType() == 1 ) return true;
            A1 = di[Y][2];
            if (!isDonorNbExist(Y)) return false;
            if (!isDonorNbExist(A1)) return false;
            return true;
        }
        return false;
    }

    /**
     * Only d == 4 is accepted, and the path is refused when either don or araAcc is carbon.
     */
    private boolean isTauPathAllowed59(int araAcc, int don, int d){
        if (d != 4) return false;
        if (protonC[don] != 6 && protonC[araAcc] != 6){
            if (isArA(don)) return false;
            int any1 = di[don][2];
            if (isArA(any1)) return false;
            if (!isDBonded(any1)) return false;
            int any2 = di[any1][2];
            // any2 must equal actAtomIndx as read after isDBonded(any1).
            if (any2 != actAtomIndx) return false;
            if (isArA(any2)) return false;
            int ara1 = di[any2][2];
            if (!isArA(ara1)) return false;
            if (isDBondedExactly(ara1)){
                if (actAtomIndx == araAcc) return true;
                int t = getAraNb(araAcc,ara1), tt = getAraNb(t,araAcc);
                if (isInertAra(tt)) return false;
                t = getAraNb(actAtomIndx,ara1);
                if (isInertAra(t)) return false;
            }
            return true;
        }
        return false;
    }

    private boolean isTauPathAllowed5(int XH, int araC){
        int donNb = di[XH][2];
        if (isDBonded(donNb)){
            int p = di[actAtomIndx][2];
            if (di[p][1] == 1 && isDBonded(p) && actAtomIndx == araC) return true;
            return false;
        }
        return false;
    }

    /**
     * The acceptor must carry H, must not be in a ring and must not pass isArA. A false
     * ketenAllowed refuses the path. In fMol, any-aliAccH must be single and any-x double.
     */
    private boolean isTaupathAllowed1(int aliAccH, int x){
        int any = di[x][2];
        if (!isAcceptor(aliAccH)) return false;
        if (!isHExist(aliAccH)) return false;
        if (isArA(aliAccH)) return false;
        if (rings.isInRing()[aliAccH]) return false;
        if (!ketenAllowed) return false;
        if (getBond(fMol, any, aliAccH, false).getType() != 1) return false;
        if (getBond(fMol, any, x, false).getType() != 2) return false;
        return true;
    }

    private boolean isTaupathAllowed_1(int aliAcc, int ach){
        int x = aliAcc;
        int any = di[ach][2];
        if (!isAcceptor(ach)) return false;
        if (!isHExist(ach)) return false;
        if (isArA(ach)) return false;
        if (rings.isInRing()[ach]) return false;
        if (!ketenAllowed) return false;
        if (getBond(fMol, any, ach, false).getType() != 1) return false;
        // A single any-x bond needs x exactly double bonded, any and x both non-carbon, and any a
        // donor. Any other bond type passes.
        int tt = getBond(fMol, any, x, false).getType();
        if (tt == 1){
            if (isDBondedExactly(x) && protonC[any] != 6 && protonC[x] != 6 && isDonor(any)) return true;
            return false;
        }
        return true;
    }

    /**
     * Returns true when getR finds nothing (-1). Only the combined forced/donor test can refuse.
     */
    private boolean isTauPathAllowed2(int araXH, int araC){
        int XH_nb = di[araXH][2];
        int XH_nnb = getR(XH_nb);
        if (XH_nnb != -1){
            int t = di[XH_nnb][2];
            if (di[t][1] == 1 && (!forcedA[t] || !forcedA[XH_nb] || !forcedA[XH_nnb])
                    && (!forcedA[t] || !isDonor(XH_nb) || !forcedA[XH_nnb])) return false;
        }
        return true;
    }

    /**
     * Returns true at once when araC fails isArA. It refuses only when the chain ends at an atom
     * that is single bonded to AliAcc in fMol.
     */
    private boolean isTauPathAllowed20(int AliAcc, int araC){
        if (!isArA(araC)) return true;
        int araC_nb = getR(araC);
        if (araC_nb != -1){
            int t = di[araC_nb][2];
            if (di[t][1] == 2){
                int tt = di[t][2];
                if (di[tt][1] == 1 && getBond(fMol, AliAcc, tt, false).getType() == 1) return false;
            }
        }
        return true;
    }

    private boolean isTauPathAllowed21(int araXH, int araC){
        int ara1 = di[araXH][2];
        int DON = di[ara1][2];
        if (getBond(fMol, ara1, DON, false).getType() != 1) return false;
        if (!isArA(ara1)) return false;
        if (isArA(DON)) return false;
        if (!isDonor(DON)) return false;
        int ara2 = di[DON][2];
        if (!isArA(ara2)) return false;
        if (getBond(fMol, ara2, DON, false).getType() != 1) return false;
        if (di[ara2][1] != 1) return false;
        if (di[ara2][2] != araC) return false;
        if (isDBondedExactly(ara1) && isArA(actAtomIndx)) return true;
        if (isJumperCarbon(ara1)) return true;
        return false;
    }

    private boolean isTauPathAllowed_21(int araXH, int araC){
        int ara1 = di[araXH][2];
        if (!isDBondedExactly(ara1)) return false;
        int any1 = actAtomIndx, any2 = di[any1][2];
        if (any2 == -1) return false;
        if (isArA(any1) && isArA(any2) && getBond(fMol, any2, any1, false).getType() == 4 && isDBondedExactly(any2)
                && actAtomIndx == araC) return true;
        if (isArA(any1)) return false;
        if (isArA(any2)) return false;
        if (getBond(fMol, any2, araC, false).getType() != 1) return false;
        if (!isDBondedExactly(any2)) return false;
        if (isBetaAliDonOnAlphaAraExist(araC)) return true;
        return false;
    }

    private boolean isTauPathAllowed22(int araXH, int araC){
        int ara1 = di[araXH][2];
        if (!isArA(ara1)) return false;
        int any1 = di[ara1][2], any2 = di[any1][2];
        if (any2 == -1) return false;
        if (!isArA(any1)) return false;
        if (!isArA(any2)) return false;
        if (getBond(fMol, any2, any1, false).getType() != 1) return false;
        return true;
    }

    private boolean isTauPathAllowed_22(int araXH, int araC){
        int ara1 = di[araXH][2];
        if (!isArA(ara1)) return false;
        int any1 = di[ara1][2], any2 = di[any1][2];
        if (any2 == -1) return false;
        if (!isArA(any1)) return false;
        if (!isArA(any2)) return false;
        if (getBond(fMol, any2, any1, false).getType() != 4) return false;
        if (!forcedA[any1]) return false;
        if (di[any2][2] != araC) return false;
        if (getBond(fMol, any2, araC, false).getType() != 4) return false;
        if (isAraKeto(any2) && isDBondedExactly(araC) && actAtomIndx != -1 && !forcedA[actAtomIndx]
                && !isDonorNbExist(actAtomIndx)) return false;
        if (isLockedNbExist(ara1) && isDBondedExactly(any2) && actAtomIndx != araC) return false;
        if (forcedA[ara1]){
            if (protonC[araC] == 6 && protonC[araXH] == 6) return false;
            if (getBond(fMol, any1, ara1, false).getType() != 4){
                if (isDBondedExactly(ara1)){
                    int x = actAtomIndx;
                    if (x != any1){
                        int xx = getNb(araXH, ara1);
                        if (isFiveMemRing(x, xx, true)){
                            if (isDonorNbExist(x, actCommonNb)) return true;
                            if (isForcedAccNbExist(x, actCommonNb, ara1)) return true;
                            return false;
                        }
                    }
                }
            }else if (isDBondedExactly(ara1)){
                int x = actAtomIndx;
                if (x != any1){
                    int xx = getNb(araXH, ara1);
                    if (isFiveMemRing(x, xx, true)){
                        int xxx = getNb(xx, actCommonNb, araXH);
                        if (isDonor(actCommonNb)) return true;
                        if (xxx != -1 && (forcedA[xxx] || isDonor(xxx))) return true;
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean isTauPathAllowed25(int aliAcc, int aliDon){
        if (isArA(aliDon)) return true;
        int t = getAra(aliDon);
        if (t != -1){
            int tt = getAra(aliAcc);
            if (tt != -1 && isAcceptor(tt)) return true;
        }
        return false;
    }

    /**
     * Same as isTauPathAllowed20, except the first neighbour comes from getAra instead of getR.
     */
    private boolean isTauPathAllowed30(int AliAcc, int AliC){
        if (isArA(AliC)) return true;
        int AliC_nb = getAra(AliC);
        if (AliC_nb != -1){
            int t = di[AliC_nb][2];
            if (di[t][1] == 2){
                int tt = di[t][2];
                if (di[tt][1] == 1 && getBond(fMol, AliAcc, tt, false).getType() == 1) return false;
            }
        }
        return true;
    }

    /**
     * Uses di[aliAcc][2] instead of actAtomIndx when actAtomIndx has the larger di[..][1]. A beta
     * donor on araC is then required.
     */
    private boolean isTauPathAllowed40(int aliAcc, int araC){
        int aliAcc_nb = actAtomIndx;
        if (di[aliAcc_nb][1] > di[aliAcc][1]) aliAcc_nb = di[aliAcc][2];
        if (isArA(aliAcc_nb)) return false;
        int t = di[aliAcc_nb][2];
        if (t == araC){
            int y = getBetaDon(araC);
            if (y != -1) return true;
            return false;
        }
        return false;
    }
    
    /**
     * Z is reassigned twice. When getAraNb finds no further aromatic neighbour (-1), the method
     * falls through to true.
     */
    private boolean isTauPathAllowed_60(int aliC, int aliAcc){
        if (!forcedA[aliAcc]) return false;
        int Z=-1,Y = di[aliAcc][2];
        if (!isDBonded(aliAcc)) return false;
        if (Y != actAtomIndx) return false;
        if (isArA(Y) && isArA(aliC) && isDBondedExactly(aliC) && isDBondedExactly(Y)) return false;
        if (!isDBonded(aliC)) return false;
        Z = actAtomIndx;
        if ( isDonorNbExist(Z,aliC) && getBond(fMol, Z, actDon, false).getType() == 1 && protonC[aliAcc] != 6) return true;
        if (!forcedA[Z]){if (isEndDb(Z, aliC)) return false;}
        int yy = getNb(Y,aliC,aliAcc);
        if (isArA(aliC) && isDonor(yy) && isDonorNbExist(yy,true)) return true;
        if (!isForcedAccNbExist(Z, aliC)){
            if (!isArA(aliC)) return false;
            Z = getAraNb(aliC, Z, Y);
            if (Z != -1){
            if (!isForcedAccNbExist(Z, aliC)) return false;
            }
        }
        return true;
    }
    
    /**
     * Returns the first neighbour in cHtab order that passes isArA and is neither X nor Y, or -1.
     * With several candidates, table order decides.
     */
    private int getAraNb(int any, int X, int Y){
        int s = oMol.getAtomCount();
        int n = 0;
        for (int i = 0; i < cHtab[any].length; i++){
            n = cHtab[any][i];
            if (n < s && isArA(n) && n != X && n != Y) return n;
            }
        return -1;
    }
    
    /**
     * Tries at most two aromatic candidates: the first neighbour other than X, then the next one
     * excluding it as well. Returns whichever is single bonded to any in oMol, else -1.
     */
    private int getAraNbSBonded(int any, int X){
        int z = getAraNb(any,X);
        MolBond f = getBond(oMol,z,any,false);
        if(f != null && f.getType() == 1) return z;
        z = getAraNb(any,X,z);
        f = getBond(oMol,z,any,false);
        if(f != null && f.getType() == 1) return z;
        return -1;
    }
}
