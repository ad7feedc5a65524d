package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Path rules decide whether a hydrogen may move between donor and acceptor atoms of fMol. di[x][2]
 * is followed as the next atom index along a path, and di[x][1] is compared between atoms. In
 * every cHtab scan, entries at or above the atom count are skipped.
 */
public final class Tautomerization {
        Molecule mol;
        Molecule oMol;
        Molecule fMol;
        private RingAnalyzer rings;
        int [][] cHtab;
        int atomCount;
        int [][] di;
        int [] delocAble;
        int [] protonC;
        int [] IslandIndex;
        boolean protectAromacity = true;
        boolean [] forcedA;
        /**
         * With nGeneric false by default, isTauPathAllowed43 always returns true. protectAromacity
         * and ara_tc only matter once nGeneric is set.
         */
        boolean nGeneric = false;
                /**
                 * The code reads actAtomIndx, actBType, actDon, actAcc and actCommonNb right after
                 * calls such as isDBondedExactly, isDonorNbExist, isAraAccNbExist, isAraBondExist
                 * and isCommonNbExist, and treats them as those calls' results. Any call placed
                 * between such a helper and the read can change the value. Because of this shared
                 * state, one instance must not be used by two threads at once.
                 */
                int actAtomIndx;
                int actBType;
        int actDon;
        int actAcc;
        int actCommonNb;
        boolean ara_tc = true;

        /**
         * Walks aliDon, any, r1, r2 along di[..][2] and requires r2's next atom to be araC. aliDon
         * must fail isArA, r1 must fail it, and r2 and araC must pass it with a type-4 bond
         * between them. An acceptor aliDon is allowed only when it is forced.
         */
        private boolean isTauPathAllowed28(int aliDon,int araC){
                int any = di[aliDon][2];
                int r1  = di[any][2];
                int r2  = di[r1][2];

        if (isAcceptor(aliDon) == true && forcedA[aliDon] == false) return false;
        if (di[r2][2] != araC) return false;
        if (isArA(aliDon) == true) return false;
        if (isArA(araC) == false) return false;
        if (isArA(r2) == false) return false;
        if (getBond(fMol,r2,araC,false).getType() != 4) return false;
                if (isArA(r1) == true) return false;
                        return true;
        }

        private boolean isTauPathAllowed43(int araC,int d){
          // This rejects only when all guards hold, the actAtomIndx atom passes isArA,
          // isPreamideLike fails and ara_tc is true. Every other case returns true.
          if (nGeneric == true && protectAromacity == true && protonC[araC] == 6){
             if (isArA(araC) == true && isDBondedExactly(araC) == true){
                 if (isPreamideLike(actAtomIndx,d) == true)return true;
                if (isArA(actAtomIndx) == false) return true;
                 if (ara_tc == true)return false;
             }
          }
                return true;
        }
        /**
         * Returns the first listed neighbour of root that is neither ref1 nor ref2, or -1 when
         * there is none.
         */
        private int getOtherDirection(int root,int ref1,int ref2){
            int z,i;
            int ac = fMol.getAtomCount();
            for (i=0;i<cHtab[root].length;i++){
                z= cHtab[root][i];
                if (z<ac && z!=ref1 && z!=ref2) return z;
            }
            return -1;
        }
        /**
         * This is true only when actc passes isArA, d is a neighbour failing isArA, and another
         * neighbour passes isArA with protonC 7. If d is not a neighbour of actc, the result is
         * false.
         */
        private boolean isPreamideLike(int actc,int d){
            int a1,a2;
            int z,i;
            a1=0;
            a2=0;
            int ac = fMol.getAtomCount();
            if (isArA (actc) == false) return false;
            for (i=0;i<cHtab[actc].length;i++){
                z= cHtab[actc][i];
                if (z<ac){
                    if (z == d){
                        if (isArA (d) == false) a1 = 1;
                    }else{
                        if (isArA (z) == true && protonC[z] == 7) a2 = 1;
                    }
                }
            }
            if(a1==1  && a2 ==1) return true;
            return false;
        }
        private boolean isTauPathAllowed42(int araC,int any1){
            int don,acc;

            // -1 comes from lookups that found nothing, and it must not reach the array indexing
            // below.
            if (any1 == -1)return false;
        if (isArA(araC) == false) return false;
        acc = any1;
        if (isAcceptor(acc) == false) return false;
        don = getChildOfParent(araC,acc);
        if (isDonor(don) == false) return false;

                return true;
        }
        private boolean isTauPathAllowed41(int aliAcc,int araC) {
               // Precondition: on entry actAtomIndx must already hold the atom the caller matched,
               // because it seeds aliAcc_nb.
               int     aliAcc_nb = actAtomIndx;
                        boolean ketoAraC;
                        int Y,t;
        // aliAcc_nb switches to aliAcc's next atom when its di[..][1] value is larger.
        if (di[aliAcc_nb][1] > di[aliAcc][1]) aliAcc_nb = di[aliAcc][2];
         if (isArA(aliAcc_nb) == false) return false;
         t = di[aliAcc_nb][2];
                ketoAraC = isDBondedExactly(araC);
         // Y reads actAtomIndx after isDBondedExactly(araC) above, while aliAcc_nb took the value
         // present on entry. Swapping these lines or removing that call changes which atom Y
         // names.
         Y= actAtomIndx;
         if (Y!=araC && isEndDb(Y,araC) == true) return false;
                        // An exactly double bonded araC counts as keto only when its partner fails
                        // isArA.
                        if (isArA(Y) == true) ketoAraC = false;
                        // The special cases apply only when aliAcc_nb's next atom is araC. Any
                        // other layout falls to the final return true.
                        if (t==araC){
                                int tt = getNb(aliAcc_nb,aliAcc,araC);
                                if (isJumperCarbon(tt) == true){
                                        if  (getBond(fMol,tt,aliAcc_nb,false).getType() == 4){
                         if (isBetaAraForcedAExist(araC,aliAcc_nb) == true) return true;
                                                if (isDonorNbExist(tt,protonC[araC] == 6) == true) return true;
                                        }
                                }
                                int y = getBetaDon(araC,tt);
                                if (y != -1) {
                         if (ketoAraC == false)return true;
                                }
                                if (forcedA[aliAcc] == true && forcedA[araC] == true) return true;
                                if (isForcedAccNbExist(Y,araC) == true && forcedA[aliAcc] == true) {
                                        return true;
                                }
                                if (forcedA[aliAcc_nb] == true){
                        if (forcedA[Y] == true && isForcedAraAccNbExist(araC,aliAcc_nb,Y) == true) return true;
                                }
                                return false;
                        }
                return true;
        }

        private boolean isTauPathAllowed_41(int aliAcc,int araC) {
                        int v,vv,v1,v2;
                        MolBond f;
                        // This is called only for the actAtomIndx it leaves behind, and its
                        // boolean result is ignored. So aliAcc_nb is read even when aliAcc is not
                        // exactly double bonded.
                        isDBondedExactly(aliAcc);
                        int aliAcc_nb = actAtomIndx;
        if (isArA(aliAcc_nb) == false) return false;
                        v = getAraNb(aliAcc_nb,araC);
                        if (v != -1 && !forcedA[v]) return false;
                        // As above, the call is made only for actAtomIndx. araC_nb must be copied
                        // before the next isDBondedExactly call.
                        isDBondedExactly(araC);
                        int araC_nb = actAtomIndx;
                        // Neighbours of araC_nb are scanned while excluding aliAcc_nb. The second
                        // lookup also excludes the first result, and passes -1 when that result
                        // was -1.
                        vv = getAraNb(araC_nb,aliAcc_nb,araC);
                        if (vv != -1 && forcedA[vv]) return true;
                        vv = getAraNb(araC_nb,aliAcc_nb,vv);
                        if (vv != -1 && forcedA[vv]) return true;
                        vv = getAraNb(araC,araC_nb,aliAcc_nb);
                        if (vv != -1){
                                isDBondedExactly(vv);
                                int vv_nb = actAtomIndx;
                                v1 = getAraNb(vv_nb,vv);
                                v2 = getAraNb(araC_nb,araC);
                                // oMol is checked for this bond, not fMol, and null is handled
                                // because the atoms may not be bonded there.
                                f = getBond(oMol,v1, v2, false);
                                if (f != null && f.getType() == 2 && getBetaDonor(araC,aliAcc) != -1) return true;
                        }
                        return false;
        }
        /**
         * Returns the first donor two bonds from araC, where the first hop must pass
         * isAraBondExist. araC itself is not excluded.
         */
        private int getBetaDon(int araC){
                        int z,zz,jj;
                        int ac = fMol.getAtomCount();
                        for (jj=0;jj<cHtab[araC].length;jj++){
                                z= cHtab[araC][jj];
                                if (z<ac && isAraBondExist(fMol,araC,z,false) == true){
                                        for (zz=0;zz<cHtab[z].length;zz++){
                                                int ii= cHtab[z][zz];
                                                if (ii<ac && isDonor(ii) == true)return ii; 
                                        }
                                }
                        }
                return -1;
        }
        /**
         * Unlike the one-argument form, the first hop needs no aromatic bond, and only f1 is
         * excluded as a result.
         */
        private int getBetaDon(int ai,int f1){
                        int z,zz,jj;
                        int ac = fMol.getAtomCount();
                        for (jj=0;jj<cHtab[ai].length;jj++){
                                z= cHtab[ai][jj];
                                        if (z<ac){
                                        int ii;
                                                for (zz=0;zz<cHtab[z].length;zz++){
                                                        ii= cHtab[z][zz];
                                                        if (ii<ac && isDonor(ii) == true && ii!=f1)return ii; 
                                        }
                                }
                        }
                return -1;
        }
        /**
         * Returns the first donor or acceptor two bonds from araC other than araC itself, or -1.
         */
        private int getBetaDonOrAcc(int araC){
                        int z,zz,jj;
                        int ac = fMol.getAtomCount();
                        for (jj=0;jj<cHtab[araC].length;jj++){
                                z= cHtab[araC][jj];
                                if (z<ac && isAraBondExist(fMol,araC,z,false) == true){
                                        for (zz=0;zz<cHtab[z].length;zz++){
                                                int ii= cHtab[z][zz];
                                                if (ii<ac && ii!=araC && (isDonor(ii) == true || isAcceptor(ii) == true))return ii; 
                                        }
                                }
                        }
                return -1;
        }
        /**
         * Like getBetaDonOrAcc, but only donors count, and ref is excluded as well as araC.
         */
        private int getBetaDonor(int araC,int ref){
                        int zz,jj,ii,z;
                    int ac = fMol.getAtomCount();
                        for (jj=0;jj<cHtab[araC].length;jj++){
                                z= cHtab[araC][jj];
                                if (z<ac && isAraBondExist(fMol,araC,z,false) == true){
                                        for (zz=0;zz<cHtab[z].length;zz++){
                                                ii= cHtab[z][zz];
                                                if (ii<ac && ii!=araC && isDonor(ii)== true && ii!=ref)return ii; 
                                }                        
                                }
                        }
                return -1;
        }
        private boolean isTauPathAllowed3(int araAcc,int araC) {
                        int r,araAcc_nb;
                        // getR relies on actBType as described there.
                        araAcc_nb = di[araAcc][2];
                        r=getR(araAcc_nb);
                        if (r!=-1){
                                if (araC==r) return false;
                        }
                return true;
        }
        private boolean isTauPathAllowed_3(int XH,int araC) {
                        int Y,Z1,x,t;
                        int any;
                        MolBond f;
                        boolean bookta = false;
                        int any_nb;

                        any = di[XH][2];
                        if (isArA(any)== false)return false;
                        if (araC!=di[any][2]) return false;
                        t=getBond(fMol,araC,any,false).getType();
                        // bookta marks a bond between araC and any whose type is not 4. It is
                        // tested again where forcedA[Y] is false.
                        if (t != 4) bookta = true;
                        if (t == 1 && bookta){
                        if (isDonor(any) == false ){
                                if (forcedA[any] == false) return false;
                        }else{
                                        any_nb = getAraNb(any,araC,XH);
                                        if (any_nb == -1) return false;
                                        if (isDBondedExactly(any_nb) == true){
                                                // actAtomIndx is the partner reported by
                                                // isDBondedExactly(any_nb) just above.
                                                if (protonC[actAtomIndx] == 6 && protonC[any] == 6) return false;
                                        }
                                }
                        }
                        f = getBond(fMol,XH,any,false);
                        if (f.getType() != 4) return false;
                        if (isDBondedExactly(araC) == true){
                                // Y is saved here because isDBondedExactly(any) in the else branch
                                // reuses actAtomIndx, and protonC[Y] must still refer to araC's
                                // partner.
                                Y=actAtomIndx;
                                if (isArA(Y)== true){
                                        // actCommonNb is read only after isFiveMemRing_2 has
                                        // returned true through its shared-neighbour branch. The
                                        // && keeps delocAble from being indexed with a stale
                                        // value.
                                        if (isFiveMemRing_2(Y,XH,true) && delocAble[actCommonNb] != 1){
                                                if (forcedA[any] == true) return true;
                                                return false;
                                        }
                                        if (Y!=any){
                                                if (isAraKetoNbExist(Y,araC) == true){
                                                        return false;
                                                }
                                                if (forcedA[Y] == false && bookta == true)return false;
                                                if (forcedA[Y] == false && isLockedNbExist(Y) == true){
                                                return false;
                                                }
                                                if (forcedA[Y] == false){
                                                        x = getAraNb(araC,Y,any);
                                                        if (isForcedAraAccNbExist(Y,araC) == false){
                                                                if (x != -1 && isLockedNbExist(x) == true)return false;
                                                        }
                                                }
                                        }
                                }else{
                                if (forcedA[any] == true){
                                if (protonC[Y] == 6 && protonC[any] == 6)return false;
                        }else{
                                if (isJumperCarbon(any) == true){                       //jumper
                                        if (protonC[Y] == 6)return false;
                                }else{
                                        if (isDBondedExactly(any) == true){
                                                Z1=actAtomIndx;
                                                if (isDonorNbExist(Z1)){
                                                        // actDon is read as the donor found by
                                                        // isDonorNbExist(Z1).
                                                        if (protonC[Y] == 6 && protonC[actDon] == 6)return false;
                                                }else{
                                                        return false;
                                                }
                                        }else{
                                                return false;
                                        }
                                }
                        }
                                }
                }
                return true;
        }
        /**
         * Retries isTauPathAllowed35 from araAcc's other neighbour, but only if the first try
         * failed, araAcc passes isArA, the bond is type 4 and both neighbours share the same
         * di[..][1] value.
         */
        private boolean isTauPathAllowed35_A(int araAcc,int araC) {
                boolean r;
                int accNb1,accNb2;
                        accNb1 = di[araAcc][2];
                r =isTauPathAllowed35(araAcc,araC,accNb1);
                        if (r == false && isArA(araAcc)){
                                accNb2 = getNb(araAcc,accNb1);
                                if (accNb2 != -1){
                                    if (getBond(fMol,accNb2,araAcc,false).getType() == 4 && di[accNb2][1] == di[accNb1][1]){
                                                r =isTauPathAllowed35(araAcc,araC,accNb2);
                                        }
                        }
                }
                return r;

        }
        private boolean isTauPathAllowed35(int araAcc,int araC,int ara1) {
                        int t,ara2,ara3,tt;
                boolean bookta;

                        ara2 = di[ara1][2];
                        ara3 = di[ara2][2];
                        // All three intermediate atoms must pass isArA, and both end bonds must be
                        // type 4. A middle bond of a type other than 4 or 1 rejects.
                        if (isArA(ara1) == false || isArA(ara2) == false|| isArA(ara3) == false) return false;
                        if (getBond(fMol,ara1,ara2,false).getType() != 4) return false;
                        if (getBond(fMol,ara3,araC,false).getType() != 4) return false;
                        t=getBond(fMol,ara2,ara3,false).getType();
                                bookta = false;
                                if (t != 4) {
                                        if (t != 1)return false;
                                        if (isJumperCarbon(ara2) == true){
                                                if (isDBondedExactly(araC) == true && actAtomIndx== ara3
                        && forcedA[araAcc] == true && isDBondedExactly(araAcc) == true && actAtomIndx==ara1){
                                                                return true;
                                                        }
                                        }else{
                        // The empty branches accept at this stage. When either of the first two
                        // conditions holds, the remaining alternatives are skipped and control
                        // goes to the shared checks after the bond-type if.
                        if (isBetaAliDonOnAlphaAraExist(araAcc,ara1) == true)
                        {
                                        }else if (isJumperNbExist(ara2,ara1,ara3) == true)
                        {
                                        }
                        else if (isAraDonorNbExist(araAcc,ara1) == true)
                        {
                                                                if (di[actDon][1] != di[araAcc][1])return false;
                                        }
                        else if (isDonor(ara1) == true)
                                        {
                        if (forcedA[araAcc] == true && isDBondedExactly(ara2) == true && forcedA[actAtomIndx] == true)return true;
                                                                if (isAraAccNbExist(araAcc,-1) == false)return false;
                                                                if (di[actAcc][1] != di[araAcc][1])return false;
                                         }else{
                        if (forcedA[araAcc] == false)return false;
                        // From here on only an explicit return true accepts. Any fall-through from
                        // this branch reaches the bookta test further down and is rejected.
                        bookta = true;
                        if (isDBondedExactly(araAcc,ara1) == true)
                        {
                                                                if (isDonorNbExist(actAtomIndx,-1) == true || isForcedAraAccNbExist(actAtomIndx,araAcc) == true)
                                                                {
                                if (isDBondedExactly(ara2) == true && actAtomIndx==ara1 && isDBondedExactly(ara3) == true){
                                                                        if (actAtomIndx==araC)return true;       
                                                                        if (isLockedNbExist(araC) == false)return true;
                                                                }else
                                                                {
                                                                        return false;
                                                                }
                                                        }else{
                                                                return false;
                            }
                        }else if (isDBondedExactly(araAcc) == true && actAtomIndx == ara1 && forcedA[ara2] == true && getAraNbCount(ara3) == 2) return true;
                                        }
                                }
                                }else{       //bond type == 4
                             if (forcedA[araAcc] == true){
                                                         int y= -1;
                                                        // y stays -1 when araAcc is not exactly double
                                                        // bonded.
                                                        if (isDBondedExactly(araAcc) == true)y=actAtomIndx;                                                        
                                                        if (isDBondedExactly(ara2) == true){
                                                                if (actAtomIndx==ara1){
                                                                        int x = getNb(ara2,ara3,actAtomIndx);
                                                                        if (isFiveMemRing(x,y,false) == true && isDBondedExactly(ara3) == true && actAtomIndx==araC)return true;
                                                                }else if (isDonor(ara1) == true && actAtomIndx != ara3){
                                                                                        if (isFiveMemRing(actAtomIndx,y,false) == true && isDBondedExactly(ara3) == true && actAtomIndx==araC)return true;
                                                                }
                                                        }
                                                 
                                         }
                                }
                                // The three early return-true cases above come before this check,
                                // so the paths they accept never reach it.
                                if (di[ara3][2] != araC) return false;
                                if (isKetoAra(ara1) == true) return false;
                                if (isKetoAra(ara2) == true) return false;
                                if (isKetoAra(ara3) == true) return false;

                                // This rejects every path that entered the forcedA[araAcc]
                                // fallback branch above without returning.
                                if (bookta) return false;
                                tt = -1;
                                // bookta is reused with a new meaning. It is set when ara2 is
                                // is3AraBonded but ara1 is not, and line 398 then rejects.
                                bookta = false;
                                if (is3AraBonded(ara2) && !is3AraBonded (ara1))bookta = true;
                                  if (forcedA[araC] == false){
                                        if (isAcceptor(araAcc) == true && forcedA[araAcc] == false)return false;
        if (forcedA[araAcc] == true && isBetaAliDonOnAlphaAraExist(araAcc,ara1) == false)
        {
                if (isBetaAliAccOnAlphaAraExist(araAcc,ara1) == false)
                {
                                                        if (isDBondedExactly(araC) == true)
                                                        {
                                                                t = actAtomIndx;
                                                                if (t==ara3)
                                                                {
                                                                        if (isDBondedExactly(ara2)==true)
                                                                        {
                                                                                  tt=actAtomIndx;
                                                                                if (tt!= ara1 && forcedA[ara2] == false)return false;
                                                                                if (bookta)return false;
                                                                        return true;
                                                                        }
                                                                        return false;
                        }else{
                                                                          tt=getNb(ara1,ara2,araAcc);
                                                                          if (tt!= -1){
                                                                                if (isDBondedExactly(tt) == true){
                                                                                                MolBond b = getBond(oMol,t,tt,false);
                                                                                                if (b != null){
                                                                                                        if (b.getType() == 1) return true;
                                                                                                        return false;
                                                                                                 }
                                                                                                return false;
                                                                                }
                                                                                return false;
                                                                        }
                                                                return false;
                        }
                                                        }
                                                return false;
                                        }
                    if (forcedA[actAcc] == false)return false;
                    
                                        }

                                }
                return true;
        }
        /**
         * f selects the test: false means x and y are directly bonded, and true means they share a
         * neighbour that is delocAble 1 and passes isArA.
         */
        private boolean isFiveMemRing(int x,int y,boolean f){
                if (isArA(x) == false) return false;
                if (isArA(y) == false) return false;
                if (f == false && isNbAtoms(x,y) == true)  {
                        return true;
                }else if (f == true && isCommonNbExist(x,y) == true){
                        if (delocAble[actCommonNb] != 1) return false;
                        if (isArA(actCommonNb) == false) return false;
                        return true;
                }
                return false;
        }
        /**
         * This matches isFiveMemRing except that the shared neighbour's delocAble value is not
         * checked.
         */
        private boolean isFiveMemRing_2(int x,int y,boolean f){
        if (isArA(x) == false) return false;
        if (isArA(y) == false) return false;
        if (f == false && isNbAtoms(x,y) == true)  {
            return true;
         }else if (f == true && isCommonNbExist(x,y) == true){
        if (isArA(actCommonNb) == false) return false;
             return true;
        }
                return false;
        }
        /**
         * The path is araAcc, ara1, DON, ara3, araC along di[..][2]. DON must be a donor failing
         * isArA, flanked by atoms passing isArA through type-1 bonds, and none of the three may be
         * isKetoAra.
         */
        private boolean isTauPathAllowed36(int araAcc,int araC) {
                int DON,ara1,ara3;
                MolBond f;

                ara1 = di[araAcc][2];
                DON = di[ara1][2];
                ara3 = di[DON][2];
                if(isDonor(DON)  == false) return false;
                if (isArA(ara1) == true && isArA(DON) == false && isArA(ara3) == true){
                        f = getBond(fMol,ara1,DON,false);
                        if (f.getType() != 1)return false;
                        f = getBond(fMol,DON,ara3,false);
                        if (f.getType() != 1)return false;
                        if (di[ara3][2] != araC) return false;

                if (isKetoAra(ara1) == true) return false;
                if (isKetoAra(DON) == true) return false;
                if (isKetoAra(ara3) == true) return false;

                        return true;
                }
                return false;
        }
        /**
         * True when ai has a neighbour failing isArA joined by a type-2 bond.
         */
        private boolean isKetoAra(int ai){
                int jj,z;
                        int ac = fMol.getAtomCount();
                        for (jj=0;jj<cHtab[ai].length;jj++){
                                z= cHtab[ai][jj];
                                if (z<ac && isArA(z) == false){
                                        if (getBond(fMol,z,ai,false).getType() == 2){
                                                return true;
                                        }
                                }
                        }
                return false;
        }
        /**
         * Changes g in place. It does nothing when IslandIndex[ara] is 0.
         */
        private void setKetoAbleNbExist(int ara,Molecule g){
                        int c,jj;
                        MolAtom a;
                        MolBond b,y;
                        y=null;
                        boolean ac,d;
                        ac =false;
                        d=false;
                        if (IslandIndex[ara] == 0) return;
                        c=0;
                        a = g.getAtom(ara);
                        int L = a.getBondCount();
                        int [] ai = new int [L];
                for (jj=0;jj<L;jj++){
                ai[jj]= -1;
                        b=a.getBond(jj);
                        // When several type-4 bonds exist, only the last one seen is kept and can
                        // be changed.
                        if (b.getType()==4){
                                y = b;
                        }else if (b.getType()==0){
                                        ai[c]= g.indexOf(b.getOtherAtom(a));
                                        if (isDonor(ai[c]) == true){
                                                // Jumper carbons, and ring atoms with protonC 6, do
                                                // not count as donors here.
                                                if (isJumperCarbon(ai[c]) || (rings.isInRing()[ai[c]] && protonC[ai[c]] == 6))
                            {
                                //nothing to do
                            }else
                            {
                                d=true;
                                                }
                                        }else if (isAcceptor(ai[c])){
                                                ac=true;
                                        }
                                        c++;
                        }
                }
                // The type-4 bond becomes type 1 only if there are exactly two type-0 neighbours,
                // at least one of them an acceptor and at least one a qualifying donor.
                if (c == 2 && y != null && ac ==true && d) y.setType(1);
        }
        /**
         * True when any listed neighbour's bond type to ara differs between mol and fMol. Slots
         * holding -1 are skipped, and an empty array gives false.
         */
        private boolean isAliAraTransformOccured(int ara,int [] ai){
                        int jj,t,tt;
                        for (jj=0;jj<ai.length;jj++){
                        if (ai[jj] == -1) continue;
                        t=getBond(mol,ara,ai[jj],true).getType();
                        tt=getBond(fMol,ara,ai[jj],false).getType();
                        if (t!=tt) return true;
                    }
                return false;
                }

        /**
         * Returns the atom between dNb and aNb when the di[..][2] chain from dNb reaches aNb in
         * two steps, or -1 otherwise.
         */
        private int getCommon(int dNb,int aNb){
                int common = di[dNb][2];
                if (di[common][2] == aNb) return common;    
                return -1;
        }
        private int getR(int araC){
                        int jj;
                        int ac = fMol.getAtomCount();
                        int z;
                        for (jj=0;jj<cHtab[araC].length;jj++){
                                z= cHtab[araC][jj];
                                // actBType is tested after isAraBondExist(fMol, araC, z) has run
                                // for the same z, so the operand order of this && must stay.
                                if (z<ac && isAraBondExist(fMol,araC,z,false) == false && actBType == 1){
                                        return z;
                                }
                        }
                return -1;
        }
        private int getAra(int AliC){
                        int jj;
                        int ac = fMol.getAtomCount();
                        int z;
                        for (jj=0;jj<cHtab[AliC].length;jj++){
                                z= cHtab[AliC][jj];
                                if (z<ac && isArA(z) == true){
                                        return z;
                                }
                        }
                return -1;
        }
        /**
         * Returns only a neighbour that passes isArA with di[z][1] equal to d, or -1.
         */
        private int getAraOnDist(int AliC,int d){
                        int jj;
                        int ac = fMol.getAtomCount();
            int z;
                        for (jj=0;jj<cHtab[AliC].length;jj++){
                                z= cHtab[AliC][jj];
                                if (z<ac && isArA(z) == true && di[z][1]==d){
                                        return z;
                                }
                        }
                return -1;
        }
        /**
         * isDBonded must run first, because actAtomIndx is its partner. Nearby donor or acceptor
         * neighbours keep the bond from counting as fixed.
         */
        private boolean isFixedBond(int donNb, int don){
                if (isDBonded(donNb) == true){
                        if (isAraAccNbExist(donNb,actAtomIndx) == true)return false;
            if (isAraDonNbExist(donNb,don) == true)return false;
                            if (isInertAraExist(actAtomIndx,donNb) == true)return true;
                }
                return false;
        }
        /**
         * The neighbour bound here is the atomCount field, not fMol.getAtomCount() as in most
         * methods, so the two must agree.
         */
        private boolean isInertAraExist(int ai,int donNb){
                        int jj,nb;
                        for (jj=0;jj<cHtab[ai].length;jj++){
                                nb= cHtab[ai][jj];
                                if (nb<atomCount){
                                        if (isArA(nb) == true && nb != donNb){
                                                if (isAraBondExist(fMol,nb,ai,false) == true){
                                                        if (delocAble[nb] != 1){
                                                                return true;
                                                        }else if (isDelocAbleAraNbExist(nb,ai) == false){
                                                                return true;
                                                        }
                                            }
                                        }
                                }
                        }
                return false;
        }
        /**
         * This is true when no qualifying neighbour exists at all, including when ai has no listed
         * neighbours.
         */
        private boolean isDelocAbleAraNbExist(int ai,int ref){
                        int jj,nb;
                        for (jj=0;jj<cHtab[ai].length;jj++){
                                nb= cHtab[ai][jj];
                                if (nb<atomCount){
                                        if (isArA(nb) == true && nb != ref){
                                                if (isAraBondExist(fMol,nb,ai,false) == true){
                                                        if (delocAble[nb] != 1){
                                                                return false;
                                                        }
                                            }
                                        }
                                }
                        }
                return true;
        }
        /**
         * isAraKeto and isAraKeto2 differ only in whether the double bonded partner passes isArA.
         */
        private boolean isAraKeto(int ai){
                if (isDBonded(ai) && isArA(actAtomIndx) == false){
                        return true;
                }
                return false;
        }
        private boolean isAraKeto2(int ai){
                if (isDBonded(ai) && isArA(actAtomIndx) == true){
                        return true;
                }
                return false;
        }
        /**
         * Looks for a neighbour other than the ref atoms, joined by a type-4 bond, whose double
         * bonded partner fails isArA.
         */
        private boolean isAraKetoNbExist(int ara,int ref){
                int jj,L,nb;
                L = cHtab[ara].length;
                for (jj=0;jj<L;jj++){
                        nb= cHtab[ara][jj];
                        if (nb<atomCount && nb != ref){
                                if (getBond(fMol,nb,ara,false).getType() == 4){
                        if (isDBonded(nb) == true){
                        if (isArA(actAtomIndx) == false) return true;
                                }
                                }
                    }
                }
        return false;
    }
        private boolean isAraKetoNbExist(int ara,int ref1,int ref2){
                        int jj,L,nb;
                        L = cHtab[ara].length;    
                        for (jj=0;jj<L;jj++){
                                nb= cHtab[ara][jj];
                                if (nb<atomCount && nb != ref1 && nb != ref2){
                                        if (getBond(fMol,nb,ara,false).getType() == 4){
                                         if (isDBonded(nb) == true){
                if (isArA(actAtomIndx) == false) return true;
                                         }
                                         }
                            }
            }
                return false;
        }
        /**
         * Dispatches on di[araDA][1]: donors accept only 2, and acceptors accept 2 or 4. Any other
         * value, a -1 argument, or an atom that is neither donor nor acceptor gives false.
         */
        private boolean isAliDonOpen(int araDA, int target){
                 boolean s = false;
                 if (target == -1) return false;
                 if (araDA == -1) return false;
                 if (isDonor(araDA) == true){
                        if (di[araDA][1] == 2){
                        if (isTauPathAllowed_88(araDA,target) == true) s = true;
                        }
                 }else if (isAcceptor(araDA) == true){
                        if (di[araDA][1] == 2){
                                        if (isTauPathAllowed_89(araDA,target) == true) s = true;
                        }else if (di[araDA][1] == 4){
                                        if (isTauPathAllowed63(araDA,target) == true) s = true;
                        }
                 }
                 return s;
        }
}
