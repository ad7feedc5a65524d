package beldetia.calculations;
import beldetia.common.util.MProgressMonitor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

public final class Tautomerization {

    private MProgressMonitor progressMonitor = null;

    Molecule mol;
    Molecule oMol;
    private Charge charge;
    private boolean criticalError;
    private RingAnalyzer rings;

    //  basic data structures of the class

    int [][] cHtab;
    int [] Acceptors;
    int [] Donors;
    int dCount;
    int aCount;
    private int [][] tAtoms; // [ti][j]
    int [][]tPath; // [ti][j]
    private int [][]latentPath;
    int atomCount;
    int [] sumTautomer;
    int tautomerCount;
    int latentTauCount;
    int [][] di;
    int [] delocAble;
    int [] tauIsIndx;
    //tautomer matrices access:[tnew][atom]
    int [][] tCharge; // [tnew][atom]
    int [][] tHCount; // tautomeric (indexed) hydrogen count
    int [][] tExpHCount; // explicit hydrogen count of referential tHCount
    int [][] tECount;
    int [][] tLPCount;
    int [][] tRCount;
    int [][] implicitRCount;
    int [][][] tCtab;
    int [][][] tBtab;
    int aSize;
    double pH= Double.NaN; // Acid/Base
    double calcStatus;
    int Tmax=5000;

    boolean radicalExist;
    int ActDonorType;
    int ActAcceptorType;

    //Calculation type variables
    boolean allowSymmetryFiltering=true;
    boolean getResStructures =false;
    boolean getMajorRestructures=true;
    boolean dominantTautomerization=false;
    int tautomerType;
    int tCount;
    boolean canTaur;
    boolean canReso;
    boolean dominantTauDistCalc=false;

    //molecule data
    boolean structError;


    int [] protectedDB; // [atom], -1 marks a protected double bond atom
    int[] parityOfAtom;
    int[] enhanceOfAtom;
    int [] wux; // wedge partner atom of each atom
    int [] wuxType;
    boolean protectCisTransinfo=false;
    boolean excludeChiralCenters=false;
    boolean genericCalc;
    boolean stdCalc;
    boolean excludeStrictChiralCenters=false;
    int [] newOldIndexMap;

    //coupling data
    int [][] tauCouples;
    int [] actUsedTau;

    boolean molAbsStereo;

   //ring-chain calc var-s
    boolean ringChainTau=false;
    int tRingCount;

    boolean [] upari;
    boolean [] su_up;

    boolean ratTau=false;

    private boolean isProtein=false;
    boolean hjumpTau=true;
    boolean limitedTauState=false;
    // molecule data
    boolean RxnMol=true;

    private void setXBond(MolBond mb) {
        // for stored tautomers to set the X bond
        MolAtom a1=mb.getCTAtom1();
        MolAtom a4=mb.getCTAtom4();
        mb.setStereo2Flags(a1,a4,192);
    }

    private void setCTUBond(MolBond mb) {
        MolAtom a1=mb.getCTAtom1();
        MolAtom a4=mb.getCTAtom4();
        mb.setStereo2Flags(a1,a4,448);
    }

    private void setWavyBond(MolBond mb, int bc) {
        // for stored tautomers to set the wavy bond
        MolAtom x=mb.getAtom1();
        // Nitrogen with bc 3 and charge 0 or below gets no wavy bond. Otherwise the 0x30 field is
        // set to 48, which deleteWedgeBond reads as wuxType 2.
        if (x.getAtno()==7 && bc==3 && x.getCharge()<=0) return;
        mb.setFlags(48,48);
    }


    /**
     * bc==4 centres get chirality copied from mol when they carry explicit H, otherwise the stored
     * parity. The low 3 flag bits always get the stored parity.
     */
    private void setChiralCenterParity(MolAtom a, Molecule m, int bc, int expHc) {
        int oldPAr;
        int i=indexOf(m,a); // old atom;
        int ii=m.indexOf(a); // new atom;

        if (parityOfAtom[i]==-1 || parityOfAtom[i]==3) return;
        if (bc==4) {
           if (expHc!=0) {
              oldPAr=parityOfAtom[i];
              m.setChirality(ii,mol.getChirality(newOldIndexMap[i]));
              setStereoGroupType(i,a);
              a.setFlags(oldPAr,7);
           } else {
              oldPAr=parityOfAtom[i];
              m.setParity(ii,oldPAr);
              setStereoGroupType(i,a);
              a.setFlags(oldPAr,7);
           }
           if (molAbsStereo) m.setAbsStereo(true);
        } else {
            setParityOfIrregularCenters(a,m,bc,expHc);
        }
    }

    private void setStereoGroupType(int ai, MolAtom a) {
        if (enhanceOfAtom[ai]!=0) {
            a.setStereoGroupType(enhanceOfAtom[ai]);
        }
    }

    /**
     * Only three-connected non-carbon centres are restored. Other centres keep what they have.
     */
    private void setParityOfIrregularCenters(MolAtom a, Molecule m, int bc, int expHc) {
        int oldPAr;
        if (bc==3 && a.getAtno()!=6) {
            int i=indexOf(m,a); // old atom;
            int ii=m.indexOf(a); // new atom;
           if (expHc==0) {
              m.setParity(ii,parityOfAtom[i]);
              a.setFlags(parityOfAtom[i],7);
           } else {
              m.setChirality(ii,mol.getChirality(newOldIndexMap[i]));
              oldPAr=parityOfAtom[i];
              a.setFlags(oldPAr,7);
           }
            if (molAbsStereo) m.setAbsStereo(true);
        }
    }

    /**
     * Per atom, records in wux the partner across a wedge, wavy, CTU or X bond. Modes 1 and 2 set
     * enhance nonzero only for atoms with 4 or more neighbours; mode 3 leaves it 0. If an atom has
     * several such bonds, the last one scanned wins. Ends with oMol.stereoClean().
     */
    private void deleteWedgeBond(int protectEnhancedStereo, boolean molAbsStereo) {
        for (int i=0;i<atomCount;i++) {
            MolAtom a=oMol.getAtom(i);
            int enhance=0;
            wux[i]=-1;
            int L=cHtab[i].length;
            if (protectEnhancedStereo==1 && L>=4) {
                enhance=11;
            } else if (protectEnhancedStereo==2 && L>=4) {
              if (molAbsStereo) {
                  enhance=111;
              } else {
                enhance=a.getStereoGroupType();
              }
            }
            int bc=a.getBondCount();
            int j=0,par=0;
            par=getInputLocalParity(i);

            // A parity centre without enhanced stereo loses its wedges: atom parity flags and the
            // bond's 0x30 field are cleared, with wuxType 1.
            if (par!=0 && enhance==0) {
              for (;j<bc;j++) {
                 MolBond mb=a.getBond(j);
                 if (mb.getStereo1(a)!=0) {
                    wux[i]=oMol.indexOf(mb.getOtherAtom(a));
                    wuxType[i]=1;
                    a.setFlags(0,7);
                    mb.setFlags(0,48);
                 }
              }
           } else {
            // Other atoms are handled only with exactly 3 connections, explicit plus implicit H;
            // their bonds are recorded but not cleared.
            if (bc+a.getImplicitHcount()!=3) continue;
            for (;j<bc;j++) {
              MolBond mb=a.getBond(j);
              int f=mb.getFlags() & 0x30;
              // Wavy marks both ends as type 2. The 0x1c0 values 448 and 192 are those written by
              // setCTUBond and setXBond.
              if (f==48) {
                wux[i]=oMol.indexOf(mb.getOtherAtom(a));
                wuxType[i]=2;
                wuxType[wux[i]]=2;
                continue;
              }
              f=mb.getFlags() & 0x1c0;
              if (f==448) {
                wux[i]=oMol.indexOf(mb.getOtherAtom(a));
                wuxType[i]=3;
                continue;
              }
              if (f==192) {
                wux[i]=oMol.indexOf(mb.getOtherAtom(a));
                wuxType[i]=4;
              }
            }
          }
       }
       oMol.stereoClean();
    }

    /**
     * setInputChirality and setInputEnhanceFlag must run before deleteChiralLabel and
     * deleteWedgeBond change the stereo data of oMol.
     */
    private void addCTinfo() {
        
        protectedDB=new int[atomCount];
        parityOfAtom=new int[atomCount];
        enhanceOfAtom=new int[atomCount];
        wux=new int [atomCount];
        wuxType=new int[atomCount];

        setInputChirality();
        setInputEnhanceFlag();
        boolean ff=false;
        for (int i=0;i<atomCount;i++) {
            if (isDonor(i) || isAcceptor(i)) {
                for (int j=0;j<cHtab[i].length;j++) {
                    int nb=cHtab[i][j];
                    if (nb>=atomCount) continue;
                    if (protectedDB[nb]==-1) continue;
                    MolBond mb=getBond(nb,i);
                    if (mb.getType()!=2) continue;
                    // A double bond with stereo info is protected only when protectCisTransinfo is
                    // set. Either way it is not checked as a ring bond.
                    if (oMol.getStereo2(mb)!=0) {
                        if (protectCisTransinfo) {
                          ff=true; // rearra pos
                          protectedDB[nb]=-1;
                          protectedDB[i]=-1;
                        }
                        continue;
                    } else if (oMol.canBeCT(nb,i)) { // chain or ring
                        int ridx=isAliphaticRingDB(nb,i);
                        if (ridx==-1) continue; // chain DB
                        int size=charge.nonAring[ridx].length;
                        // Only double bonds in non-aromatic rings of more than 7 atoms are
                        // protected. Chain bonds that can be cis/trans are not.
                        if (protectCisTransinfo && size>7) { // ringDB
                            ff=true; // rearra pos
                            protectedDB[nb]=-1;
                            protectedDB[i]=-1;
                        }
                    }
                }
            }
        }

        int [] td=new int[atomCount];
        int [] ta=new int[atomCount];

        int nd=0;
        int na=0;
        boolean findD=false;
        boolean findA=false;
        molAbsStereo=false;

        // Protected atoms lose delocAble and leave the donor and acceptor lists. Donor and
        // acceptor arrays are rebuilt before setDonAccArray, setInitECount and setInitBonds are
        // rerun.
        if (ff) {
            for (int i=0;i<atomCount;i++) {
                if (protectedDB[i]==-1) delocAble[i]=-1;
                if (isDonor(i) && (protectedDB[i]!=-1)) {td[nd]=i; nd++;}
                if (isAcceptor(i) && (protectedDB[i]!=-1)) {ta[na]=i; na++;}
            }
            dCount=nd;
            Donors=new int[dCount];
            for (int i=0;i<dCount;i++) Donors[i]=td[i];
            aCount=na;
            Acceptors=new int[aCount];
            for (int i=0;i<aCount;i++) Acceptors[i]=ta[i];

            setDonAccArray();
            setInitECount();
            setInitBonds();
        }

        for (int i=0;i<atomCount;i++) { td[i]=0; ta[i]=0;}
        nd=0;
        na=0;
        findD=false;
        findA=false;

        // Read before deleteChiralLabel, which clears the absolute stereo flag of oMol.
        if (oMol.isAbsStereo()) molAbsStereo=true;

        // excludeChiralCenters wins over excludeStrictChiralCenters. A donor or acceptor with any
        // input parity is dropped. The lists are replaced only if something was dropped.
        if (excludeChiralCenters) {
           for (int i=0;i<atomCount;i++) {
              int par=getInputLocalParity(i);
              oMol.getAtom(i);
              if (isDonor(i)) {
                   if (par !=0) {findD=true; delocAble[i]=-1;}
                   else {td[nd]=i; nd++;}
              } else if (isAcceptor(i)) {
                  if (par !=0) {findA=true; delocAble[i]=-1;}
                  else {ta[na]=i; na++;}
              }
           }
           deleteWedgeBond(1,molAbsStereo);

        } else if (excludeStrictChiralCenters) {

           // Strict mode drops a centre only when it has parity and an enhanced stereo group.
           // Absolute stereo counts as enhanced (111).
           for (int i=0;i<atomCount;i++) {
              int par=getInputLocalParity(i);
              MolAtom ma=oMol.getAtom(i);
              int enhance;
              if (molAbsStereo) {
                 enhance=111;
              } else {
                 enhance=ma.getStereoGroupType();
              }
              if (isDonor(i)) {
                  if (par !=0 && (enhance!=0)) {findD=true; delocAble[i]=-1;}
                  else {td[nd]=i; nd++;}
              } else if (isAcceptor(i)) {
                  if (par !=0 && (enhance!=0)) {findA=true; delocAble[i]=-1;}
                  else {ta[na]=i; na++;}
              }
           }

           deleteWedgeBond(2,molAbsStereo);

        } else {
          deleteChiralLabel();
          deleteWedgeBond(3,molAbsStereo);
        }
        if (findD) {
            dCount=nd;
            Donors=new int[dCount];
            for (int i=0;i<dCount;i++) Donors[i]=td[i];
        }
        if (findA) {
            aCount=na;
            Acceptors=new int[aCount];
            for (int i=0;i<aCount;i++) Acceptors[i]=ta[i];
        }

        if (findD || findA) {
            setDonAccArray();
            setInitECount();
            setInitBonds();
        }
    }

    private int isAliphaticRingDB(int nb, int i) {
        if (rings.isInRing()[nb] && rings.isInRing()[i]) {
            int ri=charge.getNonARingIndex(nb);
            if (isTheSameAliphaticRing(ri,i)) return ri;
        }
        return -1;
    }

    /**
     * If no ring partner is found, the last neighbour scanned is returned (0 when there is none),
     * not -1.
     */
    private int getA1Indx(int A2,int A3,int ridx) {
        int A1=0;
        for (int i=0;i<cHtab[A2].length;i++) {
            A1=cHtab[A2][i];
            if (A1>=atomCount) continue;
            if (rings.isInRing()[A1] && A1!=A3 && isTheSameAliphaticRing(ridx,A1))
             return A1;
        }
        return A1;
    }

    private int getA4Indx(int A2,int A3,int ridx) {
        int A4=0;
        for (int i=0;i<cHtab[A3].length;i++) {
            A4=cHtab[A3][i];
            if (A4>=atomCount) continue;
            if (rings.isInRing()[A4] && A4!=A2 && isTheSameAliphaticRing(ridx,A4))
             return A4;
        }
        return A4;
    }

    private boolean isTheSameAliphaticRing(int ri,int ai) {
        if (ri==-1) return false;
        for (int i=0;i<charge.nonAring[ri].length;i++) {
          if (charge.nonAring[ri][i]==ai) return true;
        }
        return false;
    }


    /**
     * Parities 1, 2 and 3 are kept and anything else becomes -1. setChiralCenterParity skips -1
     * and 3.
     */
    private void setInputChirality() {
            final int ODD=1;
            final int EVEN=2;
            final int EITHER=3;

         // atom data
            for (int i=0;i<atomCount;i++) {
              switch (getInputLocalParity(i)) {
                case ODD: { parityOfAtom[i]=ODD; break;}
                case EVEN: { parityOfAtom[i]=EVEN; break; }
                case EITHER: { parityOfAtom[i]=EITHER; break; }
                default: { parityOfAtom[i]=-1; break; }
              }
          }
    }

    private void setInputEnhanceFlag() {
      for (int i=0;i<atomCount;i++) {
        MolAtom ma=oMol.getAtom(i);
        enhanceOfAtom[i]=ma.getStereoGroupType();
      }
    }


    /**
     * With absolute stereo, all parities are re-read and the flag cleared, leaving stereo groups
     * untouched. Otherwise stereo groups are cleared on donors and acceptors only.
     */
    private void deleteChiralLabel() {
      if (oMol.isAbsStereo()) {
          setInputChirality();
          oMol.setAbsStereo(false);
          return;
      }
        int par;
        int enhance=0;
       // atom data
        for (int i=0;i<atomCount;i++) {
          par=getInputLocalParity(i);
          MolAtom ma=oMol.getAtom(i);
          enhance=ma.getStereoGroupType();
          if (isDonor(i)) {
              if (par!=0) {
                  parityOfAtom[i]=par;
                  if (enhance!=0) ma.setStereoGroupType(0);
              }
          } else if (isAcceptor(i)) {
              if (par!=0) {
                  parityOfAtom[i]=par;
                  if (enhance!=0) ma.setStereoGroupType(0);
              }
          } else {
              if (par!=0) parityOfAtom[i]=par;
          }
       }
    }

    /*
     * CREATE DA PAIRS method creates tautomer-able DA pairs
     */

    public void createDACouples() {
        if (isProtein) return;
        calculateDACouples();
    }

    private boolean isTauAbleMolecule() {
        initCalc();

        if (criticalError) return false;
        if (structError) {
            charge.setCriticalErrorFlag(true);
            return false;
        }
        if (charge.getCriticalErrorFlag()) return false;

        return isTauAble();
    }

    /**
     * Counts are zeroed before the error returns, so a failed run reports no tautomers. ratTau
     * conditions set here are undone at the end under the same test.
     */
    private void calculateDACouples() {

        if (!getResStructures && ratTau) {
           setRatTauConditions(true);
        }

        initCalc();

        tautomerCount = 0;
        latentTauCount = 0;
        tCount = 0;
        tRingCount=0;

        if (criticalError) return;
        if (structError) {
            charge.setCriticalErrorFlag(true);
            return;
        }
        // With limitedTauState, the charge critical error flag does not stop the run.
        if (!limitedTauState)
          if (charge.getCriticalErrorFlag()) return;

        if (isTauAble()) {
            initProgressMonitor();
            setProgressValue(10);
            setDACalcVariables();
            createSimpleTautomers();
            setProgressValue(35);

            createCombinedTautomers();
            if (latentTauCount==0) {
                setProgressValue(65);
            } else {
                setProgressValue(40);
            }

            boolean LatCreation=true;
            if (isNormalCanonic()) {
            }

            // Latent tautomers are skipped when major resonance structures are requested.
            if (getResStructures && getMajorRestructures && canReso) LatCreation=false;
            // upari is saved before latent creation and put back after. Changes made to it by
            // createLatentTautomers are dropped before the 1,4 step.
            storeUp();
            if (LatCreation) {
                createLatentTautomers();
                tautomerType=-1;
            }
            setBackUp();

            if (hjumpTau) createSimple14Tautomers();
            setProgressValue(70);
            if (allowSymmetryFiltering) {
                if (tautomerCount != 0) {
                    postFiltering();
                }
            }

          if (ringChainTau) countRingChainTautomers();

            setProgressValue(75);
            getExpectedTauCount();
        } else {
            initProgressMonitor();
            if (ringChainTau) countRingChainTautomers();
        }

        setProgressValue(100);

        // The distribution runs when dominantTauDistCalc is set, or for dominant tautomerization
        // once pH is given.
        if (dominantTauDistCalc) {
            calcTautomerDistr();
        } else {
            if (dominantTautomerization && !Double.isNaN(pH)) {
                calcTautomerDistr();
            }
        }
        if (!getResStructures && ratTau) {
           setRatTauConditions(false);
        }

    }

    private void storeUp() {
      su_up=new boolean[upari.length];
      for(int i=0;i<upari.length;i++) {
        su_up[i]=upari[i];
      }
    }

    private void setBackUp() {
        upari=su_up;
    }

    private boolean isRxnMolecule() {
        if (mol instanceof RxnMolecule) return true;
        return false;
    }

    /**
     * Reaction molecules pass only for a plain calculation with RxnMol set, and ring-chain is
     * turned off for them.
     */
    private boolean isTauAble() {
        if (isRxnMolecule()) {
          if (getResStructures||(dominantTauDistCalc && dominantTautomerization)||canTaur||canReso||genericCalc||stdCalc) return false;
          if (!RxnMol) return false;
          ringChainTau=false;
        }

        // A single kind of site suffices with a charge, canTaur, a radical, or more than one site.
        // For example, dCount 1 and aCount 0 gives false, dCount 2 gives true.
        if (dCount > 0 && aCount > 0) return true;
        if (aCount>0 || dCount>0) {
            if (getChargeFlag()) return true;
            if (canTaur) {
                return true;
            } else if (radicalExist) {
                return true;
            } else {
                if (dCount > 1 || aCount > 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    private void setDACalcVariables() {
        // One more than getSize. The cap of 500 applies only to dominant tautomerization.
        aSize = getSize(dCount,aCount)+1;
            if (dominantTautomerization && aSize>500) {
               aSize=500;
               if (aSize>Tmax) aSize=Tmax;
            }
            int size = dCount + aCount;
            tAtoms=new int[aSize][size];
            latentPath=new int[aSize][];
            tPath=new int[aSize][];
            tCtab=new int[aSize][][];
            tBtab=new int[aSize][][];
            tCharge=new int[aSize][];
            tHCount=new int[aSize][];
            tExpHCount=new int[aSize][];
            tECount=new int[aSize][];
            tLPCount=new int[aSize][];
            tRCount=new int[aSize][];
            implicitRCount=new int[aSize][];
            sumTautomer=new int [size];
            tauCouples=new int[aSize][2];
            tauIsIndx=new int [aSize];
            actUsedTau=new int [aSize];
    }

    // estimated size of the tautomer arrays from the donor and acceptor counts
    private int getSize(int dC,int aC) {
        int s=0;
        int dif=dC>aC?dC-aC:aC-dC;

        if (dif!=0) {
            if (dC>aC) {
                s=dC*dC*(dC*dC);
            } else { //(dC<aC)
                s=aC*aC*(aC*aC);
            }
        } else { // dC==aC
            s=dC*aC*(dC*aC);
        }
        if (dC==0) {
           s=aC*aC*(aC*aC);
        } else if (aC==0) {
           s=dC*dC*(dC*dC);
        } else if (getChargeFlag()) {
            if (aC>dC) {
                s=aC*aC*(dC*aC);
            } else if (dC>aC) {
                s=dC*dC*(aC*dC);
            }
        }
        if (getChargeFlag() || radicalExist) s=3*s;
        if (s>Tmax) s=Tmax;
        // Any estimate below 60 becomes 100, so aSize is at least 101.
        if (s<60) s=100;
        return s;
    }

    /*
     * Method for progress monitoring.
     */
    private void initProgressMonitor() {
        // Each run works on a fresh instance from newInstance, scaled 0 to 100.
        if (progressMonitor != null) {
            progressMonitor = progressMonitor.newInstance();
            progressMonitor.initProgressMonitor(
                "calculation in progress ...", 0, 100);
        }
        setProgressValue(0);
    }

    private void setProgressValue(double value) {
        calcStatus = value;
        if (progressMonitor != null) {
            progressMonitor.setProgressValue((int)calcStatus);
        }
    }

    private void incProgressValue(double value) {
        setProgressValue(calcStatus + value);
    }

    private void resetTa(int ti) {
        int size = dCount+aCount;
        for (int i = 0; i < size; i++) tAtoms[ti][i] = 0;
    }

    /**
     * Rows exist only for atoms with di[i][0]==1; the rest stay null. Only neighbours that also
     * pass that test are listed. setEmptyTBtab must run before setNewTBtab writes into the rows.
     */
    private void setTautomer(int ti) {
        tCtab[ti] = new int[atomCount][];
        tBtab[ti] = new int[atomCount][];
        // two passes: count the neighbours first, then fill them in

        for (int i=0;i<atomCount;i++) {
            if (di[i][0]==1) {
               int c=0;
               for (int j=0;j<cHtab[i].length;j++) {
                 int nb=cHtab[i][j];
                 if (nb<atomCount && di[nb][0]==1) c++;
               }
               tCtab[ti][i]=new int[c];
               int k=0;
               for (int j=0;j<cHtab[i].length;j++) {
                 int nb=cHtab[i][j];
                 if (nb<atomCount && di[nb][0]==1) {
                     tCtab[ti][i][k]=nb;
                     k++;
                 }
               }
            }
           
        }

        setEmptyTBtab(ti);
        setNewTBtab(ti);
    }

    /**
     * tPath starts with the acceptor and its next atom, and ends with the atom before the donor
     * and the donor. Each bond type is written at both ends, so the tables stay symmetric. With a
     * path of length 2, a3 is the acceptor and don is a2.
     */
    private void setNewTBtab(int tnew) {

        int ind;
        
        int acc=tPath[tnew][0];
        int a2= tPath[tnew][1];
        int a3;        
        int don;

        ind=getTCtabIndex(acc,a2,tnew);
        tBtab[tnew][acc][ind]=getAccBtype(acc,a2);

        ind=getTCtabIndex(a2,acc,tnew);
        tBtab[tnew][a2][ind]=getAccBtype(acc,a2);

        int L=tPath[tnew].length;
        a3=tPath[tnew][L-2];
        don=tPath[tnew][L-1];

        ind=getTCtabIndex(a3,don,tnew);
        tBtab[tnew][a3][ind]=getDonorBtype(a3,don);

        ind=getTCtabIndex(don,a3,tnew);
        tBtab[tnew][don][ind]=getDonorBtype(a3,don);

        setFixableSingleCarbonBond(tnew);
        setFixAbleDonors(tnew,don);
        setLatentFixablePAthBond(don,acc,tnew);
        setNotFixBonds(tnew);
        setTRestBonds(tnew);
    }

    /**
     * Returns -1 unless both the actual donor and acceptor are of type 10.
     */
    private int getFixableCoordinativeBond(int don,int acc, int ti) {
        // both the actual donor and acceptor are coordinative (type 10)
        if (ActDonorType==10
            && ActAcceptorType==10) {

              int com=getCommonCoordinativeAtom(acc,don,ti);
              return com;
        }
            return -1;

    }

    /**
     * Returns the first atom, in cHtab order, that is bonded to both ac and don and is not on path
     * ti, or -1.
     */
    private int getCommonCoordinativeAtom(int ac,int don,int ti) {
        for(int i=0;i<cHtab[ac].length;i++) {
            int nb=cHtab[ac][i];
            if (nb>=atomCount) continue;
            for (int j=0;j<cHtab[nb].length;j++) {
                int nnb=cHtab[nb][j];
                if (nnb>=atomCount) continue;
                if (nnb==don && !isPathAtom(nb,ti)) return nb;
            }
        }
        return -1;
    }

}
