package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Holds the isTauPathAllowedNN rule checks. Each one starts from its given atom, follows di[..][2]
 * step by step, and returns false at the first test that fails.
 */
public final class Tautomerization{
    Molecule oMol;
    Molecule fMol;
    private RingAnalyzer rings;
    int[][] cHtab;
    int[][] di;
    int[] protonC;
    boolean[] forcedA;
    /**
     * Defaults to true. isTauPathAllowed83 reads it before accepting the isDonCHExist case.
     */
    boolean ketenAllowed = true;
    /**
     * actAtomIndx, actDon, actAcc, actForcedA and actCommonNb are read right after a helper check
     * such as isDBondedExactly or isDonorNbExist succeeds. Keep each read next to its check,
     * because another helper call in between may leave a different value.
     */
    int actAtomIndx;
    int actDon;
    int actAcc;
    int actForcedA;
    int actCommonNb;
    /**
     * Walks aliAcc -> aliAcc_nb -> R1 -> ara1 -> ara2 through di[..][2]. aliAcc_nb and R1 must
     * fail isArA, ara1 must pass it, and ara2 must equal araC. The R1–aliAcc_nb bond in fMol must
     * be type 1.
     */
    private boolean isTauPathAllowed81(int aliAcc, int araC){
        int aliAcc_nb = (int) di[aliAcc][2];
        if(!isDonor(aliAcc_nb)){return false;}
        if(isArA(aliAcc_nb)){return false;}
        int R1 = (int) di[aliAcc_nb][2];
        if(isArA(R1)){return false;}
        int ara1 = (int) di[R1][2];
        if(!isArA(ara1)){return false;}
        // An acceptor neighbour on R1 besides ara1 blocks the path unless actAcc is forced.
        if(isAccNbExist(R1, ara1) && !forcedA[actAcc]){return false;}
        int ara2;
        ara2 = (int) di[ara1][2];
        if(ara2 != araC){return false;}
        if(getBond(fMol, R1, aliAcc_nb, false).getType()!=1){return false;}
        if(isDonDonExist(aliAcc_nb, R1)){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Same walk as isTauPathAllowed81, with three changes. aliAcc_nb must be a forced acceptor, it
     * must be joined to R1 by a type 2 bond in fMol, and R1 needs a donor neighbour.
     */
    private boolean isTauPathAllowed82(int aliAcc, int araC){
        int aliAcc_nb = (int) di[aliAcc][2];
        if(isArA(aliAcc_nb)){return false;}
        int R1 = (int) di[aliAcc_nb][2];
        if(isArA(R1)){return false;}
        int ara1 = (int) di[R1][2];
        if(!isArA(ara1)){return false;}
        int ara2;
        ara2 = (int) di[ara1][2];
        if(ara2 != araC){return false;}
        if(!isAcceptor(aliAcc_nb)){return false;}
        int t=getBond(fMol, R1, aliAcc_nb, false).getType(); 
        if(t!=2){return false;}
        if(!forcedA[aliAcc_nb]){return false;}
        if(!isDonorNbExist(R1)){return false;}
        if(isDonDonExist(aliAcc_nb, R1)){
            return true;
        }else{
            return false;
        }
    }
    /**
     * The chain is Acc -> any -> X -> ara through di[..][2], and an X of -1 ends the search. The
     * Acc–any bond type in fMol picks the branch: type 1 runs extra donor and acceptor tests,
     * types 2 and 3 go straight on, and any other type returns false.
     */
    private boolean isTauPathAllowed83(int Acc, int araC){
        int t;
        if(!forcedA[Acc]){return false;}
        int any =  (int) di[Acc][2];
        int X = (int) di[any][2];
        if(X == -1){return false;}
        int ara = (int) di[X][2];
        if(!isArA(ara)){return false;}
        t=getBond(fMol, any, Acc, false).getType(); 
        // inv is set only in the type 1 branch. It later makes yy come from getAcceptorNb instead
        // of getDonorNb.
        boolean inv=false;
        if(t==1){
            if(isBetaDonorOnAlphaAliExist(Acc, X) && isForcedAccNbExist(X, ara, any) && getBond(fMol, ara, X, false).getType() == 1){
                return true;
            }
            if(!isDonor(any)){return false;}
            int y = getAcceptorNb(Acc, any, -1);
            if(!isAcceptor(y)){return false;}
            inv=true;
        }else if(t!=2 && t!=3){
                return false;
        }
        // From any the path must continue any -> ara1 -> ara2 -> araC, with ara1 passing isArA.
        int ara1 = (int) di[any][2];
        if(!isArA(ara1)){return false;}
        int ara2 =  (int) di[ara1][2];   
        if(di[ara2][2] != araC){return false;}            
        int Y=-1;
        if(forcedA[X] && isDBondedExactly(ara2)){
            Y=actAtomIndx;
            if(actAtomIndx == araC){
                int xx= getAraNb(X, ara2, any);
                if(isDonorNbExist(xx)){return true;}
                if(protonC[araC] != 6){
                    if(isForcedAccNbExist(xx, ara1)){return true;}
                }
                if(isForcedHeteroAccNbExist(xx, ara1)){return true;}
                if(isDBondedExactly(X)){
                    if(actAtomIndx == xx){
                        if(isForcedAccNbExist(xx, X)){
                            if(isDBondedExactly(actForcedA)){
                                if(isHeteroDonorNbExist(actAtomIndx)){return true;}
                                if(isForcedAccNbExist(xx, X, actForcedA)){
                                    if(isDBondedExactly(actForcedA)){
                                        if(isHeteroDonorNbExist(actAtomIndx)){return true;}
                                    }
                                }
                            }
                        }
                    }
                }
            }else{
                if(!isArA(any) && rings.isInRing()[any]){
                    if(isForcedAccNbExist(any, Acc, X)){
                        int xxx= getAraNb(X, ara2, any);
                        if(xxx != -1 && isDBondedExactly(xxx)){
                            int xxx_ = getAraNb(araC, ara2);
                            MolBond bond = getBond(oMol, actAtomIndx, xxx_, false);
                            if(bond != null && bond.getType()==1){
                                return true;
                            }                                    
                        }
                    }
                }else{
                    int xxx= getAraNb(araC, ara2);
                    int xxx_= getAraNb(ara2, araC, X);
                    if(xxx_ != -1 && forcedA[xxx_]){
                        int v= getAraNbSBonded(xxx_, ara2);
                        if(v != -1 && isDBondedExactly(v) && forcedA[actAtomIndx]){
                            MolBond bond = getBond(oMol, xxx, actAtomIndx, false);
                            if(bond != null && bond.getType()==1){
                                if(isForcedHeteroAccNbExist(any, ara1)){
                                    return true;
                                }                                                                            
                            }                                    
                        }
                    }
                }
            }
        }
        int aNb=getNb(ara1, any, ara2);
        if(isArA(aNb)){
            if(isForcedAccNbExist(aNb, ara1)){
                MolBond bond = getBond(fMol, actForcedA, aNb, false);
                if(bond != null && bond.getType()==1){
                    t=getBond(oMol, aNb, ara1, false).getType();
                    int tt=getBond(oMol, ara1, ara2, false).getType();
                    if(
                       (t==1 && tt==2) || (t==2 && tt==1)
                    ){
                        if(!isAraKeto(aNb) && !isAraKeto(ara2)){
                            return true; 
                        }
                    }
                }
            }
            if(getBond(fMol, ara2, araC, false).getType()==4){
                if(isDonorNbExist(aNb) && forcedA[ara1]){
                    MolBond bond = getBond(fMol, actDon, aNb, false);
                    if(bond != null && bond.getType()==1){
                        t=getBond(oMol, aNb, ara1, false).getType();
                        int tt=getBond(oMol, ara1, ara2, false).getType();
                        if(
                           (t==1 && tt==2) || (t==2 && tt==1)
                        ){
                            if(!isAraKeto(aNb) && !isAraKeto(ara2)){
                                return true; 
                            }
                        }
                    }
                }
            }
        }
        // isDonDonExist is tried first, then isDonForcedAExist; either one accepts when Acc is
        // outside rings. The isDonCHExist case also needs any to be forced and ketenAllowed to be
        // true.
        if(isDonDonExist(Acc, any)){ 
            if(!rings.isInRing()[Acc]){
                return true;
            }
        }else if(isDonForcedAExist(Acc, any)){ 
            if(!rings.isInRing()[Acc]){
                return true;
            }
        }else if(isDonCHExist(Acc, any) && !rings.isInRing()[Acc] && forcedA[any] && ketenAllowed){
            return true;
        }


        // When protonC[Acc] is not 6 and ara1 is not forced, the path goes on only if
        // isDBondedExactly(ara1) holds and the atom left in actAtomIndx is forced.
        if(protonC[Acc]!=6 && !forcedA[ara1]){
            if(isDBondedExactly(ara1)){
                if(!forcedA[actAtomIndx]){
                    return false;
                }
            }else{
                return false;
            }
        }
        int y= getDonorNb(any, ara1);
        int yy;
        if(y!=-1){
            if(!inv){
                yy=getDonorNb(Acc, any);
            }else{
                yy=getAcceptorNb(Acc, any, -1);
            }
            if(forcedA[Acc]){
                if(getBond(fMol, ara2, araC, false).getType()==4){
                    if(isHeteroDonorNbExist(y)){
                        return true;
                    }else if(isDonorNbExist(y) && isForcedAccNbExist(ara1, any) && protonC[actForcedA] != 6){
                        return true;
                    }
                }
            }
            if(isAccNbExist(y, any)){
                // With protonC[actAcc] equal to 6 the answer is settled here. It is true only if
                // yy and actAcc share an acceptor neighbour and protonC[yy] is not 6; otherwise it
                // is false.
                if(protonC[actAcc] == 6){
                    if(isCommonNbExist(yy, actAcc)){
                        if(isAcceptor(actCommonNb)){
                            if(protonC[yy]==6){
                                return false;
                            }else{
                                return true;
                            }
                        }
                    }
                    return false;
                }
                if(getBond(fMol, y, actAcc, false).getType()!=1){return false;}
                // An atom with protonC 7, positive charge in oMol and three or more bonds is
                // rejected, even when every earlier condition held.
                if(protonC[actAcc] == 7 && getChg(actAcc) > 0 && getBCount(actAcc) >= 3){return false;}
                return true;
            }
        }else{
            y= getAcceptorNb(any, Acc, ara1);
            if(y!=-1){
                yy = getDbondedNb(y);
                if((yy != -1) && (protonC[yy] != 6) && isDonDonExist(yy, y)){ 
                    return true;
                }
            }
        }                                           
        return false;
    }
    /**
     * Returns the first neighbour in cHtab[ai] whose fMol bond to ai is type 2, or -1 if there is
     * none. Entries at or above oMol's atom count are skipped before getBond is called.
     */
    private int getDbondedNb(int ai){
        int L=cHtab[ai].length;
        int ac=oMol.getAtomCount();
        for(int i=0;i<L;i++){
            int nb = cHtab[ai][i];
            if(nb < ac && getBond(fMol, ai, nb, false).getType()==2){
                return nb;
            }
        }
        return -1;
    }
    /**
     * The chain is Acc -> any -> R1 -> ara2 -> araC through di[..][2]. Acc must be forced, and the
     * Acc–any bond in fMol must be type 2 or 3.
     */
    private boolean isTauPathAllowed84(int Acc, int araC){
        if(!forcedA[Acc]){return false;}
        int any = (int) di[Acc][2];
        int R1 = (int) di[any][2];
        int ara2 = (int) di[R1][2];
        int Y=-1;
        if(isDBondedExactly(R1)){
            Y=actAtomIndx;
        }
        int x=-1, xx=-1, yy=-1;
        // bookta starts true, so a non-donor R1 that passes isDBondedExactly returns false. The
        // exception is a partner that is forced and is not ara2: that clears bookta and lets the
        // later checks run.
        boolean bookta=true;
        if(!isDonor(R1)){
            if(Y != -1){
                x= getNb(any, R1, Acc);
                xx= getNb(ara2, R1, araC);
                if(Y != ara2 && forcedA[Y]){
                    bookta=false;
                }else{
                    if(x!=-1 && xx!=-1){
                        if(forcedA[x] && !isArA(x)){
                            if(forcedA[xx] && isArA(xx) && isDBondedExactly(xx)){
                                MolBond mb = getBond(fMol, actAtomIndx, x, false);
                                if(mb != null){
                                    int tt = mb.getType();
                                    if(tt==1){
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
                if(bookta){
                    return false;
                }
            }
        }
        if(isArA(R1) && !isJumperCarbon(R1)){return false;}
        if(!isArA(ara2)){return false;}
        if(di[ara2][2] != araC){return false;}
        int t=getBond(fMol, Acc, any, false).getType();
        if(t!=2 && t!=3){return false;}
        t=getBond(oMol, ara2, araC, false).getType();
        // bookta is reused from here on and now records whether ara2 passes isAraKeto.
        bookta=false;
        if(t==1){
            if(isAraKeto(ara2)){bookta=true;}
            // When the oMol bond ara2–araC is type 1, a locked neighbour on araC or a keto ara2
            // leads to extra tests on the atom found by isDBondedExactly(araC).
            if(isLockedNbExist(araC) || bookta){
                if(isDBondedExactly(araC)){
                    int Z1=actAtomIndx;
                    if(isDonorNbExist(Z1)){return true;}
                    if(isForcedAccNbExist(Z1, araC)){return true;}
                    if(Z1==ara2 && Z1 != ara2 || bookta){return false;}
                    if(isForcedAccNbExist(ara2, araC, R1) && isLockedNbExist(araC, true)){return false;}
                }
            }
        }
        if(protonC[Acc] == 7 && getChg(Acc) > 0 && getBCount(Acc) >= 3){return false;}
        
        return true;
    }   
    /**
     * Bond count and charge come from oMol, not fMol.
     */
    private int getBCount(int ai){
        MolAtom atom=oMol.getAtom(ai);
        int bc=atom.getBondCount();
        return bc;
    }
    private int getChg(int ai){
        MolAtom atom=oMol.getAtom(ai);
        int charge = atom.getCharge();
        return charge;
    }
    /**
     * Needs aliAcc -> R1 -> R2, where R1 is a non-aromatic acceptor with a type 2 bond to R2 in
     * fMol. Passes when either aromatic atom near R2 has araC in its di[..][2].
     */
    private boolean isTauPathAllowed86(int aliAcc, int araC){
        int R1 = (int) di[aliAcc][2];
        if(isArA(R1)){return false;}
        if(!isAcceptor(R1)){return false;}
        int R2 = (int) di[R1][2];
        if(getBond(fMol, R1, R2, false).getType()!=2){return false;}
        int ara1 = getAra(R2);
        if(ara1 == -1){return false;}
        int ara2 = getAraNb(R2, ara1);
        if(ara2 == -1){return false;}
        if(di[ara1][2] != araC && di[ara2][2] != araC){return false;}
        return true;
    }
    /**
     * Like isTauPathAllowed86, but with the single aromatic atom from getAra(R2), whose di[..][2]
     * must be araC.
     */
    private boolean isTauPathAllowed85(int aliAcc, int araC){
        int R1 = (int) di[aliAcc][2];
        if(isArA(R1)){return false;}
        if(!isAcceptor(R1)){return false;}
        int R2 = (int) di[R1][2];
        if(getBond(fMol, R1, R2, false).getType()!=2){return false;}
        int ara = getAra(R2);
        if(ara == -1){return false;}
        if(di[ara][2] != araC){return false;}
        return true;
    }
    /**
     * Donor form of isTauPathAllowed85: R1–R2 must be a type 1 bond, and R2 must be non-aromatic
     * and pass isDBonded.
     */
    private boolean isTauPathAllowed_85(int aliAcc, int araC){
        int R1 = (int) di[aliAcc][2];
        if(isArA(R1)){return false;}
        if(!isDonor(R1)){return false;}
        int R2 = (int) di[R1][2];
        if(getBond(fMol, R1, R2, false).getType()!=1){return false;}
        if(isArA(R2)){return false;}
        if(!isDBonded(R2)){return false;}
        int ara = getAra(R2);
        if(ara == -1){return false;}
        if(di[ara][2] != araC){return false;}
        return true;
    }
    /**
     * A donNb whose protonC is not 6 passes at once. When it is 6, a beta hetero acceptor on donNb
     * is needed.
     */
    private boolean isTauPathAllowed90(int AliXH, int donNb, int araC){
        if(di[donNb][2] != araC){return false;}
        int any = di[AliXH][2];
        if(protonC[donNb] != 6){return true;}
        if(isBetaHeteroAccExist(donNb, any)){return true;}
        return false;
    }
    private boolean isTauPathAllowed91(int DON, int araC){
        int any = (int) di[DON][2];
        int ara1 = (int) di[any][2];
        if(!isArA(ara1)){return false;}
        int ara2 =  (int) di[ara1][2];   
        if(di[ara2][2] != araC){return false;} 
        int y=getBetaDon(ara1);
        // A beta donor on ara1 counts only when it is not DON itself.
        if(y!=-1 && y != DON){
            return true;
        }
        int R=-1, d=-1, a=-1;
        if(isDBondedExactly(any)){
            R =  actAtomIndx;
            if(isDonorNbExist(R, -1)){
                d =  actDon;
                if(isForcedAccNbExist(ara1, any)){
                    if(isArA(actForcedA)){
                        a =  actForcedA;
                        return true;                
                    }
                }
            }    
        }   
        return false;
    }    
    private boolean isTauPathAllowed92(int DON, int araC){
        int any = (int) di[DON][2];
        // ara1 is not taken from DON's chain but is whatever actAtomIndx holds on entry. The
        // caller has to leave the intended atom there before calling.
        int R = actAtomIndx;
        int ara1 = R;
        if(!forcedA[R]){return false;}
        if(!isArA(ara1)){return false;}
        int ara2 =  (int) di[ara1][2];
        if(!isArA(ara2)){return false;}
        if(getBond(fMol, ara1, ara2, false).getType()!=4){return false;}
        if(getBond(fMol, ara2, araC, false).getType()!=4){return false;}
        // This shortcut returns true before the any–ara1 bond type and the di[ara2][2] == araC
        // test are checked. Moving it below them would narrow what passes.
        if(getBond(oMol, ara2, araC, false).getType() == 2 && getBond(oMol, ara1, ara2, false).getType() == 1){return true;}
        if(getBond(fMol, any, ara1, false).getType()!=1){return false;}
        if(di[ara2][2] != araC){return false;}
        if(forcedA[R] && isDonorNbExist(R) && protonC[actDon] != 6){
            return true;          
        }
        if(!isDonDonExist(R, any)){return false;}
        if(isAccNbExist(R, any)){
            if(protonC[actAcc] == 6){return false;}                                
            if(getBond(fMol, actAcc, R, false).getType()!=1){return false;}
            return true;
        }
        return false;
    }
    private boolean isTauPathAllowed95(int donNb, int aliAcc, int araC){
        int aliAcc_nb = (int) di[aliAcc][2];
        if(di[aliAcc_nb][2] != araC){return false;}
        if(isArA(aliAcc) || isArA(aliAcc_nb)){return false;}
        if(isAcceptor(aliAcc_nb)){
            if(forcedA[aliAcc_nb]){
                if(protonC[aliAcc_nb] != 6){
                    return true;
                }
            }else{
                int y = getBetaAliDon(aliAcc_nb);
                if(y != -1){
                    if(protonC[y] != 6){return true;}
                    if(protonC[aliAcc_nb] != 6){return true;}
                }
            }
            if(isDBondedExactly(aliAcc_nb) && actAtomIndx == araC){
                return true;
            }
        }else{
            if(isDonor(aliAcc_nb)){
                if(protonC[aliAcc_nb] != 6){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Accepts ara with protonC 6 and charge 0, or protonC 7 and charge 1. Every other pair is
     * rejected.
     */
    private boolean isTauPathAllowed96(int aliAcc, int araC){
        int ara = (int) di[aliAcc][2];
        if(!isArA(ara)){return false;}
        if(di[ara][2] != araC){return false;}
        int chg=getCharge(ara);
        if(protonC[ara]==6){
            if(chg==0){
                return true;
            }            
        }else{
            if(protonC[ara]==7){
                if(chg==1){
                    return true;
                }
            }
        }
        return false;
    }
    private boolean isTauPathAllowed97(int aliAcc, int araC){
        int ara = (int) di[aliAcc][2];
        if(!isArA(ara)){return false;}
        if(di[ara][2] != araC){return false;}
        if(getBond(fMol, ara, aliAcc, false).getType()!=4){return false;}

        return true;
    }
    /**
     * jumper is set when donNb has no donor neighbour besides don but does have a jumper
     * neighbour. In that case a non-aromatic type 2 bond at ara1 also needs a beta donor on araC.
     */
    private boolean isTauPathAllowed98(int don, int donNb, int araC){
        boolean jumper=false;
        if(!isDonorNbExist(donNb, don)){
            if(isJumperNbExist(donNb, don)){
                jumper=true;
            }else{
                return false;
            }
        }
        int don2 = (int) di[donNb][2];
       if(!isDonor(don2)){return false;}
        int ara1 = (int) di[don2][2];
        if(!isArA(ara1)){return false;}
        if(getBond(fMol, ara1, don2, false).getType()!=1){return false;}
        int t=getBond(fMol, ara1, araC, false).getType();
        if(t!=4){return false;}
        if(jumper){
            t = getNb(ara1, araC, don2);
            if(!isArA(t) && getBond(fMol, ara1, t, false).getType() == 2){
                if(!isBetaAliDonOnAlphaAraExist(araC, ara1)){return false;}
            }
        }
        return true;
    }
    /**
     * Each di[..][2] result is checked for -1 before it is used as an index.
     */
    private boolean isTauPathAllowed99(int don, int donNb, int araC){
        int ara2 = (int) di[donNb][2];
        if(ara2 == -1){return false;}
        int ara1 = (int) di[ara2][2];
        if(ara1 == -1){return false;}
        int t=getBond(fMol, ara1, araC, false).getType();
        if(t != 4){return false;}
        int ara=getAraNb(ara2, donNb, ara1);
        if(ara == -1){return false;}
        if(!isDonorNbExist(ara, don)){return false;}
        t = getNb(ara1, araC, ara2);                               
        if(t != -1 && !isArA(t) && getBond(fMol, ara1, t, false).getType() == 2){ 
            if(!isBetaAliDonOnAlphaAraExist(araC, ara1)){return false;}
        }        
        return true;
    }    
    /**
     * This overload takes accNb directly; the two-argument overload reads it from di[acc][2].
     */
    private boolean isTauPathAllowed_99(int acc, int accNb, int araC){
        int t=getBond(fMol, acc, accNb, false).getType();
        if(t!=2){return false;}
        int ara2 = (int) di[accNb][2];
        if(ara2 == -1){return false;}
        t=getBond(fMol, ara2, accNb, false).getType();
        if(t!=1){return false;}
        int ara1 = (int) di[ara2][2];
        if(ara1 == -1){return false;}
        t=getBond(fMol, ara1, araC, false).getType();
        if(t != 4){return false;}
        int ara=getAraNb(ara2, ara1);
        if(ara == -1){return false;}
        if(!isDonorNbExist(ara)){return false;}
        return true;
    }    
    private boolean isTauPathAllowed_99(int acc, int araC){
        int	accNb = (int) di[acc][2];
        int t=getBond(fMol, acc, accNb, false).getType();
        if(t!=2){return false;}
        int ara2 = (int) di[accNb][2];
        if(ara2 == -1){return false;}
        t=getBond(fMol, ara2, accNb, false).getType();
        boolean j2=false;
        // A bond other than type 1 between ara2 and accNb is allowed only when ara2 is a jumper
        // carbon. j2 records this for isRingKetoType_1 and isRingKetoType4.
        if(t!=1){
            if(isJumperCarbon(ara2)){
                j2=true;
            }else{
                return false;
            }
        }
        int ara1 = (int) di[ara2][2];
        if(ara1 == -1){return false;}
        t=getBond(fMol, ara1, araC, false).getType();
        if(t != 4){return false;}
        int ara=getAraNb(ara2, ara1);
        if(ara == -1){return false;}
        if(!isDonorNbExist(ara)){
        }
        // The ring-keto tests run in this order, and the first match returns true.
        if(isRingKetoType1(acc, accNb, ara, ara2)){return true;}
        if(isRingKetoType2(acc, accNb, ara, ara2)){return true;}
        if(isRingKetoType3(acc, accNb, ara, ara2)){return true;}
        if(isRingKetoType_1(ara1, araC, j2)){
            return true;
        }
        if(isRingKetoType4(ara1, araC, j2, ara2)){
            return true;
        }
        return false;
    }
    /**
     * True only when j2 is set and the oMol bond ara1–araC is type 2.
     */
    private boolean isRingKetoType_1(int ara1, int araC, boolean j2){
        if(getBond(oMol, ara1, araC, false).getType() == 2){
            if(j2){
                return true;
            }
        }
        return false;
    }
    private boolean isRingKetoType4(int ara1, int araC, boolean j2, int ara2){
        if(j2){
            int t = getNb(ara1, ara2, araC);
            if(isArA(t)){
                if(forcedA[t]){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns true whenever ara3 is not a jumper carbon; the forced checks apply only in the
     * jumper case.
     */
    private boolean isRingKetoType5(int xh, int ara1, int araC, int ara2, int ara3){
        boolean j2 = isJumperCarbon(ara3);
        boolean c1=false, c2=false, c3=false, c4=false;
        if(j2){
            int t = getNb(ara2, ara1, ara3);
            if(t == -1){return false;}
            if(isArA(t) && !forcedA[t]){return false;}
            if(!forcedA[ara1]){return false;}
            if(!forcedA[ara2]){return false;}
            t = getNb(ara3, ara2, xh);
            if(t == -1){return false;}
            if(!forcedA[t]){return false;}
        }
        return true;
    }
    /**
     * t starts at -1, so when no bond joins zz and actForcedA the result is false.
     */
    private boolean isRingKetoType1(int acc, int accNb, int ara, int ara2){
        int t = -1;
        if(isForcedAliAccNbExist(ara, ara2) && isDBondedExactly(actForcedA)){
            int X = actAtomIndx;
            if(X != -1){
                if(X != ara){
                    int zz= getNb(accNb, ara2, acc);
                    if(zz != -1){
                        if(!forcedA[zz]){return false;}
                        MolBond bond = getBond(fMol, zz, actForcedA, false);
                        if(bond != null){
                            t = bond.getType();
                        }
                        if(t==1){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
