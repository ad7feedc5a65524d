package beldetia.calculations;

import beldetia.struc.Molecule;

/*
 * Helper checks that look at the neighbours of an atom to find keto, enol,
 * phenol, vinyl-hydroxyl, aromatic and ring-related tautomer patterns.
 */
public class CanonicTautomer {

    /**
     * Supplies the neighbour table cHtab, atoms, ring data and polar-group codes. It must be set
     * before any check runs.
     */
    Charge charge;

    /**
     * The act* fields, esterHbond, amidineHBond and countInfo carry results out of the checks.
     * Each call overwrites them, so read them right after the call that set them.
     */
    int actType;
    int actSringIndx;
    /**
     * Neighbour entries at or above atomCount are skipped in the checks.
     */
    int atomCount;
    int actExoAtom;
    int actAtom;
    int actAlpha;
    int actBeta;
    int actGamma;
    int actVinilOH;
    boolean esterHbond=false;
    boolean amidineHBond=false;
    int[] actGammaKeto;

    int actNb;
    int actXH;
    int actPyr;
    int actAraRingIndex;
    int countInfo=0;
    
    /**
     * On success actExoAtom is the first double-bonded, non-carbon neighbour that has exactly one
     * entry in cHtab.
     */
    private boolean isKetoRoot(int ketoroot){
        int L = charge.cHtab[ketoroot].length;
        for (int i=0;i<L;i++){
            int X = charge.cHtab[ketoroot][i];
            if (X<atomCount && isDBonded(X) && charge.cHtab[X].length==1
                && charge.atomArray[X].getAtno()!=6){
                actExoAtom=X;
                return true;
            }
        }
        return false;
    }

    /**
     * Only a single-neighbour ketoOx qualifies, so the outer loop runs once. On success actAlpha,
     * actBeta and actGamma hold the three atoms of the chain.
     */
    private boolean isGammaVinilOHExist(int ketoOx){
        int L = charge.cHtab[ketoOx].length;
        if (L!=1){
            return false;
        }
        for (int i=0;i<L;i++){
            int ketoroot = charge.cHtab[ketoOx][i];
            if (ketoroot<atomCount && ketoroot!=ketoOx
                      && getBondType(ketoOx,ketoroot)==2){
                int LL = charge.cHtab[ketoroot].length;
                for (int j=0;j<LL;j++){
                    int nb = charge.cHtab[ketoroot][j];
                    if (nb<atomCount && nb!=ketoOx){
                        if (isDBonded(nb)){
                            // The vinyl root comes from actAtom as left by the isDBonded(nb) call
                            // just above, so no other check may run between the two.
                            int vinilRoot = actAtom;
                            if (isVinilNbExist(vinilRoot)){
                                actAlpha=ketoroot;
                                actBeta=nb;
                                actGamma=vinilRoot;
                                return true;
                            }
                        } else if (charge.isArA(nb)){
                            int LLL = charge.cHtab[nb].length;
                            for (int k=0;k<LLL;k++){
                                int nnb = charge.cHtab[nb][k];
                                if (nnb<atomCount && nnb!=ketoroot){
                                    int phenolRoot = nnb;
                                    if (isPhenolNbExist(phenolRoot)){
                                        actAlpha=ketoroot;
                                        actBeta=nb;
                                        actGamma=phenolRoot;
                                        return true;
                                    }
                                }
                            }
                        } else if (isBetaVinilOH(nb) && !charge.isInRing()[ketoroot]){
                            actAlpha=ketoroot;
                            actBeta=nb;
                            // actAtom here is the middle atom that isBetaVinilOH(nb) stored: the
                            // atom between nb and the vinyl OH it found.
                            int vinilRoot = actAtom;
                            actGamma=vinilRoot;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isVinilNbExist(int ai) {
        int L = charge.cHtab[ai].length;
        for (int i=0;i<L;i++){
            int nb = charge.cHtab[ai][i];
            if (nb<atomCount && isVinilOH(nb)){
                return true;
            }
        }
        return false;
    }

    private boolean isPhenolNbExist(int phenolroot) {
        int L = charge.cHtab[phenolroot].length;
        for (int i=0;i<L;i++){
            int nb = charge.cHtab[phenolroot][i];
            if (nb<atomCount && isPhenolOH(nb,phenolroot)){
                return true;
            }
        }
        return false;
    }

    /**
     * Same single-neighbour rule as isGammaVinilOHExist. isBetaVinilOH also leaves actAtom and
     * actVinilOH set on success.
     */
    private boolean isBetaVinilOHExist(int ketoOx){
        int L = charge.cHtab[ketoOx].length;
        if (L!=1){
            return false;
        }
        for (int i=0;i<L;i++){
            int ketoroot = charge.cHtab[ketoOx][i];
            if (ketoroot<atomCount && ketoroot!=ketoOx
                      && getBondType(ketoOx,ketoroot)==2 && isBetaVinilOH(ketoroot)){
                return true;
            }
        }
        return false;
    }

    private boolean isBetaPhenolOH(int ketoroot){
        int L = charge.cHtab[ketoroot].length;
        for (int i=0;i<L;i++){
            int nb = charge.cHtab[ketoroot][i];
            if (nb<atomCount){
                for (int j=0;j<charge.cHtab[nb].length;j++){
                    int nnb = charge.cHtab[nb][j];
                    if (nnb<atomCount && nnb!=ketoroot ){
                        if (isPhenolOH(nnb,nb)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isBetaVinilOH(int ketoroot){
        int L = charge.cHtab[ketoroot].length;
        for (int i=0;i<L;i++){
            int nb = charge.cHtab[ketoroot][i];
            if (nb<atomCount){
                for (int j=0;j<charge.cHtab[nb].length;j++){
                    int nnb = charge.cHtab[nb][j];
                    if (nnb<atomCount && nnb!=ketoroot){
                        if (isVinilOH(nnb)){
                            actAtom=nb;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both codes must match: carboxy 900 and group type 2500. On success actVinilOH is ai.
     */
    private boolean isVinilOH(int ai){
        int type = charge.getPolarGroups().carboxy[ai];
        int gType = charge.getPolarGroups().groupType[ai];
        if (type==900 && gType==2500){
            actVinilOH=ai;
            return true;
        }
        return false;
    }

    private boolean isExoCyclicVinilOH(int vinOH){
        int L = charge.cHtab[vinOH].length;
        for (int i=0;i<L;i++){
            int alpha = charge.cHtab[vinOH][i];
            if (alpha<atomCount){
                for (int j=0;j<charge.cHtab[alpha].length;j++){
                    int beta = charge.cHtab[alpha][j];
                    if (beta<atomCount && beta!=vinOH
                            && getBondType(beta,alpha)==2 && (charge.isArA(beta)
                            || charge.isInRing()[beta]) && (!charge.isArA(alpha))
                            && (!charge.isInRing()[alpha])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Passing -1 for alpha or beta falls back to searching all neighbours of vinOH. Otherwise only
     * the given pair is tested.
     */
    private boolean isExoCyclicVinilOH(int vinOH, int alpha, int beta){
        if (alpha!=-1 && beta!=-1){
            if (getBondType(beta,alpha)==2 && (charge.isArA(beta)
                    || charge.isInRing()[beta]) && (!charge.isArA(alpha))
                    && (!charge.isInRing()[alpha])){
                return true;
            } else {
                return false;
            }
        }
        return isExoCyclicVinilOH(vinOH);
    }

    /**
     * On success actVinilOH is ai, so a phenol match overwrites an earlier vinyl match.
     */
    private boolean isPhenolOH(int ai, int root){
        int type = charge.getPolarGroups().carboxy[ai];
        boolean ara = charge.isArA(root);
        if (type==900 && ara){
            actVinilOH=ai;
            return true;
        }
        return false;
    }

    private boolean isTauAblePhenol(int oh,Molecule m0){
        // actType stays -1 on failure, 1 for the pyridine-ring case and 2 for the other case. The
        // pyridine test comes first, so it wins when both would match.
        actType=-1;
        if (isPhenol(oh)){
            int alpha=actAtom;
            if (isAraPyrNExist(actAtom)){
                actType=1;
                return true;
            }
            if (isAntrachinonType(alpha,m0)){
                actType=2;
                return true;
            }
        }
        return false;
    }

    /**
     * On success actAtom is the first aromatic carbon neighbour.
     */
    private boolean isPhenol(int oh){
        int alpha;
        int type = charge.getPolarGroups().carboxy[oh];
        int L= charge.cHtab[oh].length;
        if (type!=900){
            return false;
        }
        for (int i=0;i<L;i++){
            alpha=charge.cHtab[oh][i];
            if (alpha<atomCount && charge.isArA(alpha)){
                int pc=charge.atomArray[alpha].getAtno();
                if (pc==6){
                    actAtom=alpha;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAntrachinonType(int alpha,Molecule m0){
        // a1 and a2 are looked up before any test, and the ring-size call also sets actSringIndx.
        // These side effects happen even when the C test below fails.
        int a1 = getAraNb(alpha,-1,m0);
        int a2 = getAraNb(alpha,a1,m0);
        int si = getAraRingSize(alpha);

        if (!charge.getSymbol(alpha).equals("C")){
            return false;
        }
        if (si<6){
            return false;
        }

        // Alpha needs exactly two aromatic bonds and each of its two aromatic neighbours exactly
        // three. Counts are limited by m0.getAtomCount(), not atomCount.
        if (getAraBondCount(alpha,-1,-1,m0)!=2){
            return false;
        }

        if (getAraBondCount(a1,-1,-1,m0)!=3){
            return false;
        }

        if (getAraBondCount(a2,-1,-1,m0)!=3){
            return false;
        }

        return true;
    }

    private int getAraBondCount(int any, int X, int Y, Molecule m0){
        int ac = m0.getAtomCount();
        int c=0;
        int L=charge.cHtab[any].length;
        for (int i=0;i<L;i++){
            int nb = charge.cHtab[any][i];
            if (nb<ac && charge.isArA(nb) && (nb!=X) && (nb!=Y)
                        && getBondType(any, nb)==4){
                c++;
            }
        }
        return c;
    }

    private boolean isAraPyrNExist(int root){
        int y = charge.findSmallestAraRing(root);
        if (y==-1){
            return false;
        }

        // actAraRingIndex is set as soon as a ring is found, even if the check then returns false.
        actAraRingIndex=y;
        int i=0;
        int j=0;
        int k=0;
        int a[]=new int[2];
        int b[]=new int[2];
        int g[]=new int[2];

        boolean alphaN=false;
        boolean gammaN=false;

        // a takes up to two ring atoms bonded to root. For a six-ring r0..r5 with root r0, a ends
        // up as r1 and r5.
        for (;i<charge.aAtoms[y].length && j<2;i++){
            int ra = charge.aAtoms[y][i];
            if (isNbAtoms(root, ra)){
                a[j]=ra;
                j++;
            }
        }

        i=0;
        j=0;
        // b and g each take up to two ring atoms that pass their adjacency filters, in ring-list
        // order. Slots left unfilled keep the int default 0.
        for (;i<charge.aAtoms[y].length && j<2;i++){
            int ra = charge.aAtoms[y][i];
            if (ra!=root && !isNbAtoms(ra,a)){
                b[j]=ra;
                j++;
            }
        }

        i=0;
        j=0;
        for (;i<charge.aAtoms[y].length && j<2;i++){
            int ra = charge.aAtoms[y][i];
            if (ra!=root && !isNbAtoms(ra,a) && !isNbAtoms(ra,b)){
                g[j]=ra;
                j++;
            }
        }

        // Only a and g are tested; the result is true if any of their atoms has carboxy code 2150.
        // b is used only to narrow g.
        for (i=0;i<a.length;i++){
            if (charge.getPolarGroups().carboxy[a[i]]==2150){
                alphaN=true;
            }
        }

        for (i=0;i<g.length;i++){
            if (charge.getPolarGroups().carboxy[g[i]]==2150){
                gammaN=true;
            }
        }

        if (!alphaN && ! gammaN){
            return false;
        }

        return true;
    }

    private boolean isNbAtoms(int a1, int a2){
        if (a1==-1 || a2==-1){
            return false;
        }

        for (int i=0;i<charge.cHtab[a1].length;i++){
            int nb=charge.cHtab[a1][i];
            if (nb==a2){
                return true;
            }
        }

        return false;
    }

    /**
     * Scans a in order. On a match actNb is set to that neighbour; it is left untouched otherwise.
     */
    private boolean isNbAtoms(int a1, int[] a){
        for (int j=0;j<a.length;j++){
            for (int i=0;i<charge.cHtab[a1].length;i++){
                int nb=charge.cHtab[a1][i];
                if (nb==a[j]){
                    actNb=nb;
                    return true;
                }
            }
        }
        return false;
    }

    private int getVinilOHCount(int alpha){
        int L = charge.cHtab[alpha].length;
        int c=0;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[alpha][i];
            if (nb<atomCount && isVinilOH(nb)){
                c++;
            }
        }
        return c;
    }

    private boolean isBetaKetoExist(int vinilOH){
        int L = charge.cHtab[vinilOH].length;
        // countInfo ends up as the count for the last alpha examined, which is the matching one
        // when true is returned.
        countInfo = 0;
        for (int i=0;i<L;i++){
            int alpha=charge.cHtab[vinilOH][i];
            if (alpha<atomCount){
                countInfo=getVinilOHCount(alpha);
                if (isKetoGroupNb(alpha)){
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isGammaElectronSenderExist(int vinilOH){
        int L = charge.cHtab[vinilOH].length;
        actAlpha=-1;
        amidineHBond=false;
        for (int i=0;i<L;i++){
            int alpha=charge.cHtab[vinilOH][i];
            if (alpha<atomCount){
                int LL = charge.cHtab[alpha].length;
                for (int j=0;j<LL;j++){
                    int beta=charge.cHtab[alpha][j];
                    if (beta<atomCount && beta!=vinilOH &&
                           getBondType(beta,alpha)==2 && isESenderNb(beta,alpha)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isESenderNb(int beta, int alpha){
        int L=charge.cHtab[beta].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[beta][i];
            if (nb<atomCount && nb!=alpha){
                int t=charge.getPolarGroups().carboxy[nb];
                // Codes 900, 950 and 1000 count only if nb has no neighbour other than beta with a
                // carboxy code other than -1.
                if (t==900 || t==950 || t==1000){
                    if (isEmptyNb(nb,beta)){
                        return true;
                    }
                }else if (t==1500){
                    if (charge.isInRing()[nb] && charge.isInRing()[alpha] &&
                            (!isTheSameRing(nb,alpha))){
                        amidineHBond=true;
                    }
                } else {
                    // Any other code counts when nb has implicit hydrogens and all its neighbours
                    // below atomCount are carbon.
                    if (isEHyperCarbon(nb)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isEmptyNb(int ai,int beta){

        for (int i=0;i<charge.cHtab[ai].length;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount && nb!=beta && (charge.getPolarGroups().carboxy[nb]!=-1)){
                return false;
            }
        }
        return true;
    }

    private boolean isEHyperCarbon(int ai){
        if (getHCount(ai)!=0 && isCEnviorement(ai)){
            return true;
        }
        return false;
    }

    private int getHCount(int ai){
        return charge.atomArray[ai].getImplicitHcount();
    }

    private boolean isCEnviorement(int ai){
        for (int i=0;i<charge.cHtab[ai].length;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount && charge.atomArray[nb].getAtno()!=6){
                return false;
            }
        }
        return true;
    }

    private boolean isGammaKetoExist(int XH){
        int L = charge.cHtab[XH].length;
        // Clears the outputs this check can set, so values from an earlier call do not leak into a
        // false result. isKetoGroupNb also clears actGamma, actXH and actPyr.
        actAlpha=-1;
        esterHbond=false;
        actPyr=-1;

        for (int i=0;i<L;i++){
            int alpha=charge.cHtab[XH][i];
            if (alpha<atomCount){
                int LL = charge.cHtab[alpha].length;
                for (int j=0;j<LL;j++){
                    int beta=charge.cHtab[alpha][j];
                    if (beta<atomCount && beta!=XH){
                        // Double and aromatic bonds both need a keto group on beta and both return
                        // at once. A single bond from a ring alpha only sets esterHbond and keeps
                        // scanning.
                        if (getBondType(beta,alpha)==2){
                            if (isKetoGroupNb(beta)) {
                                actAlpha = alpha;
                                actBeta = beta;
                                return true;
                            }
                        } else if (getBondType(beta,alpha)==4){
                            if (isKetoGroupNb(beta)) {
                                actAlpha = alpha;
                                actBeta = beta;
                                return true;
                            }
                        } else if (getBondType(beta,alpha)==1 && charge.isInRing()[alpha]
                                  && (isEsterNbExist(beta))) {
                                esterHbond=true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * beta must be in a ring. The partner must be a non-ring carbon with carboxy code 2.
     */
    private boolean isEsterNbExist(int beta){
        int L = charge.cHtab[beta].length;
        if (!charge.isInRing()[beta]){
            return false;
        }
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[beta][i];
            if (nb<atomCount && !charge.isInRing()[nb] &&
                    charge.getPolarGroups().carboxy[nb]==2
                    && charge.atomArray[nb].getAtno()==6){
                return true;
            }
        }
        return false;
    }

    private boolean isKetoGroupNb(int alpha){
        int L = charge.cHtab[alpha].length;
        actGamma=-1;
        actXH=-1;
        actPyr=-1;
        int hit=0;
        // A new array is made on every call, sized to the neighbour count and filled with -1.
        // isGammaKetoAvailable reads the one from the latest call.
        actGammaKeto = new int[L];
        for (int i=0;i<L;i++){
            actGammaKeto[i]=-1;
        }
        for (int i=0;i<L;i++){
            int ketoroot=charge.cHtab[alpha][i];

            if (ketoroot<atomCount && (getBondType(alpha,ketoroot)==1 ||
                                 getBondType(alpha,ketoroot)==4) ){
                if (isDBonded(ketoroot)){
                    // X is actAtom as left by isDBonded(ketoroot). Only this double-bonded branch
                    // counts as a hit; the aromatic branches below only set actXH, actGamma or
                    // actPyr and never change the result.
                    int X=actAtom;
                    if (charge.cHtab[X].length==1 && charge.atomArray[X].getAtno()!=6){
                         actGamma = ketoroot;
                         actGammaKeto[hit]=actGamma;
                         hit++;
                    }
                } else if (charge.isArA(ketoroot)){
                     getAliNbOfAra(ketoroot);
                    if (getAliNbOfAra(ketoroot)!=-1){
                        int type = charge.getPolarGroups().carboxy[actAtom];
                        int prop = charge.getPolarGroups().groupProperty[actAtom];
                        int gType = charge.getPolarGroups().groupType[actAtom];
                        if (type==900 && prop==950){
                            actXH=actAtom;
                            actGamma=ketoroot;
                        }
                    } else if (isPyrAraNbExist(ketoroot)){
                        actPyr=actAtom;
                    }
                }
            }
        }
        if (hit!=0) {
            return true;
        }
        return false;
    }

    private boolean isPyrAraNbExist(int ai){
        int L = charge.cHtab[ai].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount && getBondType(ai,nb)==4){
                int type = charge.getPolarGroups().carboxy[nb];
                if (type==2150){
                    actAtom=nb;
                    return true;
                }
            }
        }
        return false;
    }

    private int getAliNbOfAra(int ara){
        int L = charge.cHtab[ara].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[ara][i];
            if (nb<atomCount && !charge.isArA(nb)){
                actAtom=nb;
                return nb;
            }
        }
        return -1;
    }

    private boolean isRingKetoNbExist(int ai){
        int L = charge.cHtab[ai].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount && charge.getPolarGroups().carboxy[nb]==1
                    && charge.isInRing()[nb]){
                return true;
            }
        }
        return false;
    }

    private boolean isRingKetoAmideNbExist(int ai){
        if (ai==-1){
            return false;
        }
        int L = charge.cHtab[ai].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount){
                if (charge.getPolarGroups().carboxy[nb]==200){
                    if (charge.isInRing()[nb] && isKetoXNbExist(nb)){
                        return true;
                    }
                } else if (charge.getPolarGroups().carboxy[nb]==1
                             && charge.getPolarGroups().groupProperty[nb]==8000
                             && charge.isInRing()[nb]){
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isKetoXNbExist(int nb) {
        if (isDBonded(nb)){
            int pc = charge.getAtno(actAtom);
            // Accepts the chalcogens O, S, Se and Te as the double-bonded partner given by actAtom
            // after isDBonded.
            if (pc==8 || pc==16 || pc==34 || pc==52){
                return true;
            }
        }
        return false;
    }

    private boolean isKetoXNbExist2(int ai, int f){
        int L=charge.cHtab[ai].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount && charge.atomArray[nb].getAtno()==6 && nb!=f
                                      && isKetoXNbExist(nb)){
                return true;
            }
        }
        return false;
    }

    private boolean isBetaRingNExist(int ai){
        int L = charge.cHtab[ai].length;
        for (int i=0;i<L;i++){
            int nb=charge.cHtab[ai][i];
            if (nb<atomCount && charge.atomArray[nb].getAtno()==6
                    && charge.getPolarGroups().carboxy[nb]==1700
                    && getAliRingSize(nb,true)>15){
                return true;
            }
        }
        return false;
    }

    /**
     * f picks the largest ring rather than the smallest. Returns 0 for -1 or a non-ring atom, and
     * -1 if the atom is in a ring but no ring index is found.
     */
    private int getAliRingSize(int ai,boolean f) {
        int ris=0;
        if (ai==-1){
            return 0;
        }
        if (charge.isInRing()[ai]){
            if (f){
                ris=charge.getLargestRingIndex(ai);
            } else {
                ris=charge.getSmallestRingIndex(ai);
            }
            if (ris!=-1) {
                ris=charge.nonAring[ris].length;
            }
        }
        return ris;
    }

    /**
     * Returns 0 for -1, a non-aromatic atom, or no aromatic ring found. actSringIndx is reset to
     * -1 on every call.
     */
    private int getAraRingSize(int ai) {
        int ri=0;
        int L=0;
        actSringIndx=-1;
        if (ai==-1){
            return 0;
        }
        if (charge.isArA(ai)){
            ri=charge.findSmallestAraRing(ai);
            actSringIndx=ri;
            if (ri!=-1) {
                L=charge.aAtoms[ri].length;
            }
        }
        return L;
    }

    private boolean isGammaKetoAvailable(int alpha){
        // Reads actGammaKeto from the latest isKetoGroupNb call, so that call must come first;
        // before it the field is null.
        for (int i=0;i<actGammaKeto.length;i++){
            int ag = actGammaKeto[i];
            if (ag!=-1 && !isTheSameRing(alpha,ag)){
                return true;
            }
        }
        return false;
    }

    private boolean isGammaKetoRing(int XH){
        if (charge.isArA(XH)){
            int ri1= charge.getSmallestAraRingIndex(XH);
            if (ri1!=-1 && isKetoAraRing(ri1)){
                    return true;
            }
        }
        return false;
    }

    /**
     * A single-neighbour oxygen is never lonely. Any aromatic or double-bonded neighbour also
     * makes it false.
     */
    private boolean isLonelyROR(int oxy){
        int L = charge.cHtab[oxy].length;
        if (L==1){
            return false;
        }
        for (int i=0;i<L;i++){
            int alpha=charge.cHtab[oxy][i];
            if (alpha<atomCount){
                if (charge.isArA(alpha)){
                    return false;
                } else if (isDBonded(alpha)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every neighbour not joined by a double bond must be a carbon with at least four cHtab
     * entries. A single-neighbour root is false.
     */
    private boolean isLonelyKeto(int ketoroot){
        int L=charge.cHtab[ketoroot].length;
        if (L==1){
            return false;
        }
        for (int i=0;i<L;i++){
            int alpha=charge.cHtab[ketoroot][i];
            if (alpha<atomCount){
                if (getBondType(ketoroot,alpha)!=2){
                    if (charge.getAtno(alpha)!=6){
                        return false;
                    }
                    if (charge.cHtab[alpha].length<4){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * An aromatic atom counts as lonely when its smallest aromatic ring is all carbon, and also
     * when no such ring is found.
     */
    private boolean isLonelyAraKeto(int ketoroot){
        if (charge.isArA(ketoroot)){
            int ri=charge.findSmallestAraRing(ketoroot);
            if (ri!=-1){
                int L=charge.aAtoms[ri].length;
                for (int i=0;i<L;i++){
                    int ria=charge.aAtoms[ri][i];
                    if (charge.atomArray[ria].getAtno()!=6){
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
}
