package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Classifies an acidic atom by writing one row of pkaAcidType. Column 0 holds the type code, 7 a
 * subtype, 8 the alpha atom, 3 the cross atom, 4 the beta or vinyl atom, 10 and 11 ring indices,
 * and 9 a count. Rows need at least 12 columns.
 */
class IntrinsicIonization {
    
    Molecule mol;
    private MolAtom[] atomArray;
    private PolarGroups pg;
    Charge charge;

    int[][] cHtab;  //Connections Table
    int[][] aAtoms;     // all ring atoms   
    int actAtom;          //actual atom
    int actAraNb;         //index of actual aromatic neighbour atom
    int[] sAra;           //smallest aromatic array, sAra[i]=-1 the i.atom not results aromaticity
    int[] delocAble;      //delocAble[i]=0 not delocable, >0 delocable and associated with ring number
    private int maxDelocLength;
    boolean[] isInRing;         //the i. atom in chain or ring
    int[][] nonAring;
    protected int[][] pkaAcidType = null;
    private boolean ARASH = false;


    /**
     * Fills row atom and returns true at the first matching rule, so the order of the checks sets
     * priority. When nothing matches it writes -2 to column 0 and returns false. cHtab, isInRing,
     * sAra, aAtoms and nonAring must be indexed by atom number.
     */
    private boolean getOHAcidDelocState(int atom, int aType) {
        pkaAcidType[atom][5] = aType;
        int j = 0;
        int i = 0;
        int alphaAtom = -1;
        int betaAtom = -1;
        int nit = -1;
        int vinbeta = -1;
        int bAroma = -1;
        int size = cHtab[atom].length;
        boolean betaAromRoot = false;
        
        if ((aType == 3) && isDBonded(atom) && isInRing[atom]) {
            // ARASH is only ever set to true in this method and never reset here.
            ARASH = true;
        }
        
        // Scanning stops either by returning at the first directly aromatic neighbour or when a
        // neighbour with an aromatic neighbour is found.
        while ((i < size) & !betaAromRoot) {
            int nb = cHtab[atom][i];
            int sizenb = cHtab[nb].length;
            // Hydrogens and indices above the atom count are skipped. The first terminal heavy
            // atom becomes alphaAtom only if none is set yet, while a non-terminal neighbour
            // always overwrites it, so the last branching neighbour wins. sizenb is zeroed so the
            // beta search below does not run for terminal neighbours.
            if (sizenb == 1) {
                if (nb > mol.getAtomCount()) {
                    sizenb = 0;
                } else {
                    if (getAtno(nb) == 1) {
                        sizenb = 0;
                    } else {
                        if (alphaAtom == -1) {
                            alphaAtom = nb;
                        }
                        sizenb = 0;
                    }
                }
            } else {
                alphaAtom = nb;
            }    
    
            // Search for aromatic neighbours
            if (isArA(nb)) {// Neigbour is aromatic
                int aAroma = nb;
                if (getAtno(nb) != 6) {
                    if (atomArray[nb].getCharge() == 1) {
                        pkaAcidType[atom][0] = 37;
                    }  else {
                        pkaAcidType[atom][0] = 38;
                    }
                } else pkaAcidType[atom][0] = 0;
                
                
                pkaAcidType[atom][1] = aAroma; //This is the ald-C index
                int[] rInfo = charge.findLargestRing(aAroma);
                //This is the ring index
                pkaAcidType[atom][10] = rInfo[0];
                
                int c = 0;
                int ri = charge.getRings().getLargestRingIndex(aAroma);
                // Column 11 keeps its earlier value when no largest ring index is found.
                if (ri != -1)
                    pkaAcidType[atom][11] = ri;
                
                if (rInfo[1] == 1) {// Aromatic Ring is isolated
                    pkaAcidType[atom][7] = 10;
                    // Make AtomDistances and search heteroAtoms on the ar.contact
                    getAtomDistances(atom, 6);
                    c = getHeteroAtomCount();
                    pkaAcidType[atom][9] = c;
                } else {// Aromatic Ring is condensed
                    getAtomDistances(atom, 4);
                    if (isHBondedArOH(atom)) {
                        pkaAcidType[atom][7] = 105;
                    }
                }
                return true;
            }
            
//Search for Beta Atoms that results cross Aromaticity
            for (j = 0; (j < sizenb) & !betaAromRoot; j++) {
                int nnb = cHtab[nb][j];
                if (isArA(nnb)) {
                    alphaAtom = nb;
                    betaAromRoot = true;
                    bAroma = cHtab[nb][j];
                    pkaAcidType[atom][2] = bAroma;
                }
            }
            i++;
        }

        String alphaAtomSymb;
        // With no heavy neighbour the symbol becomes "H" and index 0 stands in, so the cHtab
        // lookup at line 123 uses atom 0's row and column 8 holds 0.
        if (alphaAtom == -1) {
            alphaAtomSymb = "H";
            alphaAtom = 0;
        } else {
            alphaAtomSymb = atomArray[alphaAtom].getSymbol();
        }
        pkaAcidType[atom][8] = alphaAtom;

        int sizenb = cHtab[alphaAtom].length;
        int bondOrder = 0;
        int sCount = 0;
        int oCount = 0;
        int nCount = 0;
        int ketoCount = 0;
        int ohCount = 0;
        int shCount = 0;
        boolean vinil = false;
        int betaAtom2 = -1;
       //  carbon beta atom next to a non-carbon alpha atom; if found, it replaces betaAtom

        for (i = 0; i < sizenb; i++) {
            int nnb = cHtab[alphaAtom][i];
            //New beta atom is not the same as the atom (OH!)
            //The neigbour atom is not an art.atom   
            if ((nnb != atom) & (nnb < mol.getAtomCount())) {
                //Bond type is double or triple!
                bondOrder = getBondType(nnb, alphaAtom);
                // Only bond orders 2 and 3 count as keto or vinyl; type 4 falls into neither
                // branch.
                if ((bondOrder > 1) & (bondOrder < 4)) {
                    int atno = getAtno(nnb);
                    
                    if (pg.getChargeState()[nnb] == 900) {
                        pkaAcidType[atom][6] = nnb;
                    }
                    
                 //The atom is oxygen or sulfur (ketoCount)
                    if (atno == 16) {
                        sCount++;
                        ketoCount++;
                    } else if (atno == 8) {
                        oCount++;
                        ketoCount++;
                    } else {
                        // Any multiply bonded atom other than O or S counts as vinyl, N included;
                        // vinbeta keeps the last one.
                        if (atno == 7) {
                            nCount++;
                        }
                        vinil = true;
                        vinbeta = nnb;
                    }
                } else if (bondOrder == 1) {    
                    int atno = getAtno(nnb);
                    if (atno == 16) {
                        shCount++;
                    }
                    if (atno == 8) {
                        ohCount++;
                    }
                    // A single-bonded neighbour with carboxy code 2 becomes betaAtom only while
                    // none is set, and any later neighbour with another code replaces it. With
                    // neighbours coded 2 then 0, the second one wins.
                    if (pg.getCarboxy()[nnb] != 2) {
                        betaAtom = nnb;
                    } else if (betaAtom == -1) {
                        betaAtom = nnb;
                    }
                    // When the alpha atom is not carbon, the last single-bonded carbon is kept
                    // separately and overrides betaAtom at line 184.
                    if (!alphaAtomSymb.equals("C") && (atno == 6)) {
                        betaAtom2 = nnb;
                    }
                }
            }
        }

        if (betaAtom2 != -1) {
            betaAtom = betaAtom2;
        }

        int crossAtom = alphaAtom;
        // Column 3 always equals the alpha atom from here on; line 462 reads it back as such.
        pkaAcidType[atom][3] = crossAtom;

        //Case A - aromatic OH
        if (betaAromRoot) {
            if (ketoCount == 1) {
                //Type B     OH - C  = O 
                if (oCount == 1) {
                    if (alphaAtomSymb.equals("C")) {

                        pkaAcidType[atom][0] = 1;
                        int[] rInfo = charge.findLargestAraRingInfo(bAroma);
                        // The smallest aromatic ring is compared with the largest; only different
                        // indices count as condensed. A smallest ring of exactly 6 atoms leaves
                        // column 7 unchanged.
                        if (rInfo[0] != -1) {
                            pkaAcidType[atom][10] = charge.getRings().findSmallestAraRing(bAroma);
                            int zzz = pkaAcidType[atom][10];
                            if (aAtoms[zzz].length < 6) {
                                if (isCondensed(bAroma, zzz, rInfo[0]) == true) {
                                    pkaAcidType[atom][7] = 75;
                                }
                            } else if (aAtoms[zzz].length > 6) {
                                if (isCondensed(bAroma, zzz, rInfo[0]) == true) {
                                    pkaAcidType[atom][7] = 77;
                                }
                            }
                        }

                        // An isolated ring overrides the 75/77 result: 10, raised to 20 when
                        // rInfo[2] > 0, and 30 when the atom in rInfo[3] has carboxy code 1200.
                        if (rInfo[1] == 1) {
                            pkaAcidType[atom][7] = 10;
                            if (rInfo[2] > 0) {         //Additional OH
                                pkaAcidType[atom][7] = 20;
                                if (pg.getCarboxy()[rInfo[3]] == 1200) {
                                    pkaAcidType[atom][7] = 30;
                                }
                            }

                        }
                        return true;
                    } else if (alphaAtomSymb.equals("S")) {
                        if (vinil) {// OH - S - CH = O
                            pkaAcidType[atom][0] = 29;
                            return true;
                        }
                        pkaAcidType[atom][0] = 2; //OH-S-R    
                        return true;    //OH-S-R
                    } else if (alphaAtomSymb.equals("N")) {
                        pkaAcidType[atom][0] = 32;
                        return true;    //OH-N-R
                    } else if (alphaAtomSymb.equals("P")) {
                        pkaAcidType[atom][0] = 3;
                        return true;    //OH-P-R
                    } else if (isHalogen(alphaAtomSymb)) {
                        pkaAcidType[atom][0] = 30;
                        int[] rInfo = charge.findLargestRing(bAroma);
                        if (rInfo[1] == 1) {
                            pkaAcidType[atom][7] = 10;
                            if (rInfo[2] > 0) {
                                pkaAcidType[atom][7] = 20;
                                if (pg.getCarboxy()[rInfo[3]] == 1200) {
                                    pkaAcidType[atom][7] = 30;
                                }
                            }
                        }
                        return true;
                    }
                }
                // Reached also when oCount is 1 but the alpha symbol matched none of the cases
                // above.
                if (sCount == 1) {
                    //Type F  OH - C = S
                    if (alphaAtomSymb.equals("C")) {
                        pkaAcidType[atom][0] = 33;
                        return true;
                    }
                    if (alphaAtomSymb.equals("N")) {
                        pkaAcidType[atom][0] = 3;
                        return true;
                    }
                }     
            }

            
            
            if (((ketoCount == 2) & (oCount == 2))
                    & alphaAtomSymb.equals("S")) //Type D
            {
                pkaAcidType[atom][0] = 5;      //OHAraOH-S
                return true;
            }

            
             
            // A vinyl atom with an aromatic neighbour gives the gem-diol type 13; otherwise
            // setArCSHX assigns type 6.
            if (vinil) {
                //Type E    (Aromatic) OH-vinil-OH
                if (isAraNBexist(vinbeta) & betaAromRoot) //gem diol
                {
                   // gemdiol, this need not be deprotonated -> no MicroSpecies!
                    pkaAcidType[atom][0] = 13;
                         pkaAcidType[atom][4] = vinbeta;
                         pkaAcidType[atom][8] = alphaAtom;

                        if (isInRing[alphaAtom]) {
                       int ri = charge.getRings().getSmallestRingIndex(alphaAtom);
                       pkaAcidType[atom][10] =ri;
                   }
               
                         if (pg.getGroupProperty()[atom] == 8000)
                         {pkaAcidType[atom][7] = 70;}
                } 
               else {
                      pkaAcidType[atom][4] = vinbeta;           // C=C-OH
                      pkaAcidType[atom][8] = alphaAtom;
                      if (isInRing[alphaAtom]) {
                       int ri = charge.getRings().getSmallestRingIndex(alphaAtom);
                       pkaAcidType[atom][10] =ri;
                   }
                      // setArCSHX reads the alpha atom back from column 8, so column 8 must be
                      // written (line 295) before this call.
                      setArCSHX(atom, nCount);
                  }
                return true;
            }
           
            
            
            if (alphaAtomSymb.equals("O")) { //OAraOHx-O
                pkaAcidType[atom][0] = 7;
                return true;
            } else if (alphaAtomSymb.equals("As")) {
                if (ohCount != 0) {
                    pkaAcidType[atom][0] = 16;
                } else {
                    pkaAcidType[atom][0] = 18;
                }

                return true;
            } else
              if (alphaAtomSymb.equals("N")) {

                nit = pg.getCarboxy()[alphaAtom];
                if ((nit == 700) || (nit == 500)) {
                   pkaAcidType[atom][0] = 23;
                   return true; 
                }
            }

            
            if (alphaAtomSymb.equals("B")) {
                pkaAcidType[atom][8] = alphaAtom;
                pkaAcidType[atom][0] =  27; 
                return true;  
            }
            
        }//endOfB
        
        
        // Aliphatic residuumes    
        if (!betaAromRoot) {    //Aliphatic residuum
            //Type C -> C-Beta=O Acid
            if (ketoCount == 1) {
                if (oCount == 1) {
                    if (alphaAtomSymb.equals("C")) {
                        // With no OH or SH on the alpha carbon, the delocalisation path length
                        // picks the type: maxDelocLength 3 gives 8, and 4 or more gives 15.
                        // delocAble and maxDelocLength are copied from charge, so they must be
                        // read after calcExtendedDelocPath.
                        if (((ohCount == 0) && (shCount == 0))) {
                            charge.calcExtendedDelocPath(alphaAtom, 2);
                            delocAble = charge.delocAble;
                            maxDelocLength = charge.maxDelocLength;
                        if (maxDelocLength < 4) {
                            pkaAcidType[atom][0] = 8;

                        } else {
                            pkaAcidType[atom][0] = 15;
                        }
                        
                        pkaAcidType[atom][4] = betaAtom;
                        if (betaAtom != -1) {
                            if (isInRing[betaAtom]) {
                                int ri = charge.getRings().getSmallestRingIndex(betaAtom);
                                pkaAcidType[atom][10] = ri;
                                if (sAra[betaAtom] == 1) {
                                    pkaAcidType[atom][7] = 10;
                                }
                            }
                            // actAtom is the field here. This method never assigns it, and lines
                            // 365-378 store and use whatever value it holds after the isDBonded
                            // test.
                            if (isDBonded(betaAtom, alphaAtom)) {
                                pkaAcidType[atom][11] = actAtom;
                                if (pkaAcidType[atom][0] == 15) {
                                    if (isCarboxylNbExist(actAtom, betaAtom, true) == true) {
                                        pkaAcidType[atom][7] = 30;
                                        pkaAcidType[atom][1] = actAtom;
                                        int ri = charge.getRings().getSmallestRingIndex(actAtom);
                                        pkaAcidType[atom][10] = ri;
                                    } else if (getAraNb(actAtom, -1, false) != -1) {
                                        if (pkaAcidType[atom][7] != 10) // Alkenols: R-isAraNBexist(C)=O    
                                        {
                                         pkaAcidType[atom][7] = 20;
                                         pkaAcidType[atom][1] = actAtom;
                                         int ri = charge.getRings().findSmallestAraRing(actAtom);
                                         pkaAcidType[atom][10] = ri;
                                        }
                                     }
                                }
                            }
                        }
                        return true;
                        }
                        else {
                             pkaAcidType[atom][0] = 26; 
                             return true;
                        }
                    } 
                    
                    
                    
                    else if (alphaAtomSymb.equals("S")) {
                        pkaAcidType[atom][0] = 9;
                        pkaAcidType[atom][4] = betaAtom;
                        pkaAcidType[atom][9] = oCount;
                        return true;
                    } else if (alphaAtomSymb.equals("P")) {
                        pkaAcidType[atom][0] = 10;
                        pkaAcidType[atom][4] = betaAtom;
                        // The ester count is a default that the H and C count rules replace; a
                        // neighbouring carboxyl (11) overrides all of them.
                        int sType = getEsterCount(alphaAtom);
                        pkaAcidType[atom][7] = sType;
                        if ((getHCount(alphaAtom) == 1) && (getCcount(alphaAtom) == 1)) {
                            pkaAcidType[atom][7] = 25;
                        } else
                        if ((getHCount(alphaAtom) == 0) && (getCcount(alphaAtom) == 2)) {
                            pkaAcidType[atom][7] = 30;
                        } else if (getHCount(alphaAtom) == 2) {
                            pkaAcidType[atom][7] = 25;     // Phosphonates
                        } else if (getBondCount(alphaAtom) == 2) {
                            pkaAcidType[atom][7] = 35;  // Lactones
                        }

                        if (isNbCarboxylExist(atom, alphaAtom) == true) {
                            pkaAcidType[atom][7] = 11;
                        }
                        return true;
                    } else if (alphaAtomSymb.equals("N")) {
                        pkaAcidType[atom][0] = 21;
                        pkaAcidType[atom][4] = betaAtom;
                        // A +1 charge on nitrogen takes precedence over the nitronic acid test.
                        if (atomArray[alphaAtom].getCharge() == 1) {
                            pkaAcidType[atom][0] = 34;
                        } else if (isNitronicAcid(alphaAtom)) {
                            pkaAcidType[atom][0] = 35;
                        }
                        return true;
                    } else if (isHalogen(alphaAtomSymb)) {
                        pkaAcidType[atom][0] = 31;
                        pkaAcidType[atom][4] = betaAtom;
                        return true;
                    }
                } else if (sCount == 1) {
                    // Both branches give 11, so every alpha symbol with one C=S gets that type.
                    if (alphaAtomSymb.equals("C")) {
                        pkaAcidType[atom][0] = 11;
                        return true;
                    } else if (!alphaAtomSymb.equals("C")) {
                        pkaAcidType[atom][0] = 11;
                        return true;
                    }
                }
            }

            //Search for Enols

            //Type Acid enol
            if (((ketoCount == 2) & (oCount == 2))) {
                if (alphaAtomSymb.equals("S")) {
                    pkaAcidType[atom][0] = 12;
                    return true;
                } else if (alphaAtomSymb.equals("N")) {
                    pkaAcidType[atom][0] = 20;
                    return true;
                }
            }

            if (vinil) {
                if (alphaAtomSymb.equals("N")) {
                    pkaAcidType[atom][0] = 24;
                    
                    pkaAcidType[atom][4] = vinbeta;
                    int a = pkaAcidType[atom][3];
                    
                    
                    //crossATom
                    int chg = mol.getAtom(a).getCharge();

                    //Isozime product of NO group on aromatic ring Neitroso (R-ON=C) or species with tautumers otherwise
                    if (isPreNO2(chg, a)) {
                        pkaAcidType[atom][7] = 25;
                        if (isInRing[vinbeta]) {
                       int ri = charge.getRings().getSmallestRingIndex(vinbeta);
                       pkaAcidType[atom][10] =ri;
                   }
                    } else if (isAraNBexist(vinbeta)) {
                            pkaAcidType[atom][7] = 10;
                            int ri = charge.getRings().findSmallestAraRing(actAraNb); 
                        if (ri != -1) {
                            if (isHeteroAraRing(ri)) {
                                pkaAcidType[atom][7] = 11;
                                pkaAcidType[atom][10] = ri;
                                pkaAcidType[atom][2] = actAraNb;
                            } else {
                                if (isInRing[vinbeta]) {
                                  pkaAcidType[atom][10] =  charge.getRings().getSmallestRingIndex(vinbeta);
                                   }
                            } 
                        } else {
                            if (isInRing[vinbeta]) {
                                ri = charge.getRings().getSmallestRingIndex(vinbeta);
                              if (ri != -1) {
                                pkaAcidType[atom][10] = ri;
                                }
                            }
                         } 
                    } else if (isInRing[vinbeta]) {
                            int ri = charge.getRings().getSmallestRingIndex(vinbeta); 
                        if (ri != -1) {
                            pkaAcidType[atom][10] = ri;
                            pkaAcidType[atom][7] = 15;
                           if (isAllAtomDelocAble(ri)) {
                                    pkaAcidType[atom][7] = 20;
                            }
                        }
                     }               
                    
                     
                 return true;
                } 
                
                
                pkaAcidType[atom][0] = 13;
                pkaAcidType[atom][4] = vinbeta;
                pkaAcidType[atom][8] = alphaAtom;
                
                int[] y = new int[6];


                // On this path y stays all zeros, so the chain below still reaches its else
                // branches and can replace the columns 7 and 10 set here.
                if (sAra[alphaAtom] == 1) {                
                    int ri = charge.getRings().getLargestRingIndex(alphaAtom);
                    pkaAcidType[atom][10] = ri;
                    pkaAcidType[atom][11]= charge.getRings().getSmallestRingIndex(alphaAtom);
                    pkaAcidType[atom][7] = 5;
                    int riL = nonAring[ri].length;
                    if (riL == 7) {
                        pkaAcidType[atom][7] = 7;
                    }

                } else {
                    y = isKetoNbExist(atom, vinbeta);       //TAUTOMER
                }
                     
                                                   
                // y[0] of 1 or 2 gives subtype 3 or 4. A ring of more than 5 atoms then gives 303,
                // a smaller one 313, and 304 replaces either when neither y atom lies in that
                // ring.
                if (y[0] != 0) {
                  
                    if  (y[0]==1)  {
                       pkaAcidType[atom][7] = 3;
                    } else if  (y[0]==2)  {
                        pkaAcidType[atom][7] = 4;
                    }
                    
                    if (isInRing[alphaAtom]) 
                    {
                        int ri = charge.getRings().getSmallestRingIndex(alphaAtom);
                        pkaAcidType[atom][10] =ri;
                          
                        if (ri!= -1) {
                            if (nonAring[ri].length > 5)
                              {  pkaAcidType[atom][7] = 303;  }
                            else 
                              {  pkaAcidType[atom][7] = 313;  }
                            if (!(isTheSameRing(ri,y[1])|isTheSameRing(ri,y[2]))) //neither NH nor O is in this ring
                            {pkaAcidType[atom][7] = 304;}
                        }
                    }
                
                } else
                if ((!isInRing[alphaAtom]) & (isInRing[vinbeta]))
                  {
                    int ri = charge.getRings().getSmallestRingIndex(vinbeta);
                               if (isAllAtomDelocAble(ri)) 
                                 { pkaAcidType[atom][7] = 1 ;}
                               else pkaAcidType[atom][7] = 2 ;  
                                 
                  } else 
                {                  
                    int ri = charge.getRings().getSmallestRingIndex(alphaAtom);
                    int ra    = charge.isSemiAromaticRing(alphaAtom);                    
                    if (ra==300) {pkaAcidType[atom][10] = ri;}
                   
                    // Only a return value of 2 from isPrePyruvate changes the subtype.
                    int t = isPrePyruvate(vinbeta, betaAtom);
                    if (t == 2) {
                           pkaAcidType[atom][7] = 33;
                    }
                 
                }
                
                return true;    // ENOL

            }
            if (alphaAtomSymb.equals("O")) {//R-O-H
                pkaAcidType[atom][0] = 14;
                pkaAcidType[atom][4] = betaAtom;
                return true;
            } else if (alphaAtomSymb.equals("H")) {// Type PROPINE, fenil-acetamide
                pkaAcidType[atom][0] = 25;
                return true;
            } else if (alphaAtomSymb.equals("As")) {
                if (ohCount != 0) {
                    pkaAcidType[atom][0] = 17;
                } else {
                    pkaAcidType[atom][0] = 19;
                }
                return true;
            } else if (alphaAtomSymb.equals("N")) {
                // Nitrogen with carboxy code 200, 600, 700 or 500 gives 22. An aromatic alpha sets
                // subtype 10, replaced by 15 when betaAtom has group property 409 and an aromatic
                // neighbour.
                nit = pg.getCarboxy()[alphaAtom];
                if ((nit == 200) || (nit == 600) || (nit == 700) || (nit == 500)) {
                    if (sAra[alphaAtom] == 1) {
                        pkaAcidType[atom][7] = 10;
                    }
                    pkaAcidType[atom][0] = 22;
                    if ((betaAtom != -1) && (pg.getGroupProperty()[betaAtom] == 409)) {  // in Acetamidine
                        if (isAraNbExist(betaAtom)) {
                            pkaAcidType[atom][7] = 15;
                                      int ri = charge.getRings().findSmallestAraRing(actAraNb);
                                      pkaAcidType[atom][10] =ri;
                                      pkaAcidType[atom][2] = actAraNb;
                         } 
                    } 
                    return true;
                }
            }  

            
            // Two OH on boron give 28. With one or none, a delocalisable ring gives 42, otherwise
            // 41.
            if (alphaAtomSymb.equals("B")) {
                if (ohCount == 2) {
                   pkaAcidType[atom][0] =  28 ;
                   pkaAcidType[atom][8] =  alphaAtom;
                   return true;
                }
                else  {
                  if ((ohCount == 1) | (ohCount == 0)) {
                      if (isInRing[alphaAtom]) {
                         int ri = charge.getRings().getSmallestRingIndex(alphaAtom);
                         if (ri != -1) {
                            pkaAcidType[atom][10] = ri;
                             if (isDelocAbleRing(ri)) {
                                 pkaAcidType[atom][0] =  42 ;
                                 pkaAcidType[atom][8] =  alphaAtom;
                                 return true;
                             }
                         }
                      }
                      pkaAcidType[atom][0] = 41 ;
                      pkaAcidType[atom][8] = alphaAtom; 
                   
                }
               return true;
                }
            }
                
//P(OH)(OH)OH skel
            if (alphaAtomSymb.equals("P")) {
                // Only phosphorus with exactly five connections gets type 36.
                if (cHtab[alphaAtom].length == 5) {
                   pkaAcidType[atom][0] =  36;
                   pkaAcidType[atom][8] =  alphaAtom;
                   return true;
                   }
            }
              
                // The halogen type 39 grades its subtype by the number of multiply bonded O or S:
                // 3 gives 10, 2 gives 20, 1 gives 30, 0 gives 40.
                if ((alphaAtomSymb.equals("Cl")) || (alphaAtomSymb.equals("I")) || (alphaAtomSymb.equals("Br"))) {
                   if (ketoCount == 3) {
                   pkaAcidType[atom][0] =  39 ;
                   pkaAcidType[atom][8] =  alphaAtom; 
                   pkaAcidType[atom][7] =  10;     //ketoCount==3
                   return true;
                           }
                  if (ketoCount == 2) {
                   pkaAcidType[atom][0] =  39 ;
                   pkaAcidType[atom][8] =  alphaAtom; 
                   pkaAcidType[atom][7] =  20;     //ketoCount==2
                   return true;
                           }
                   if (ketoCount == 1) {
                   pkaAcidType[atom][0] =  39 ;
                   pkaAcidType[atom][8] =  alphaAtom; 
                   pkaAcidType[atom][7] =  30;     //ketoCount==1
                   return true;
                           }
                   if (ketoCount == 0) {
                   pkaAcidType[atom][0] =  39 ;
                   pkaAcidType[atom][8] =  alphaAtom; 
                   pkaAcidType[atom][7] =  40;     //ketoCount==0
                   return true;
                           }
        
                }
                // Any remaining multiply bonded oxygen gives 40, with the count kept in column 9.
                if (oCount != 0) { //N=O
                  pkaAcidType[atom][0] =  40 ;
                  pkaAcidType[atom][8] =  alphaAtom; 
                  pkaAcidType[atom][9] =  oCount;
                  return true;
                }

        
        }
          pkaAcidType[atom][0] = -2 ;   
          return false;
    }

    
    
    
    /**
     * With r set, both atoms must be ring atoms. The result is true when any neighbour of actAtom
     * below the atom count has carboxy code 300. The parameter actAtom shadows the field.
     */
    private boolean isCarboxylNbExist(int actAtom, int betaAtom, boolean r) {
        if (r) {
            if (!isInRing[betaAtom]) {
                return false;
            }
            if (!isInRing[actAtom]) {
                return false;
            }
        }
        
        for (int i = 0; i < cHtab[actAtom].length; i++) {
            int nb = cHtab[actAtom][i];
            if (nb < mol.getAtomCount()) {
                if (pg.getCarboxy()[nb] == 300) {
                    return true;    //furan-4-yl-acetic acid
                }
            }
        }
        return false;
    }

    
    /**
     * Only the two ring indices are compared; bAroma does not affect the result.
     */
    private boolean isCondensed(int bAroma, int sRi, int lRi) {
        if (sRi != lRi) {
            return true;
        }
        return false;
    }

    
    /**
     * True only when the atom has at least three bonds and exactly three of them are of type 4.
     */
    private boolean isCrossAra(int a, Molecule m) {
        MolAtom at = m.getAtom(a);
        if (!at.hasAromaticBond()) {
            return false;
        }
        if (at.getBondCount() < 3) {
            return false;
        }
        
        int L = at.getBondCount();
        int c = 0;
        for (int i = 0; i < L; i++) {
            if (at.getBond(i).getType() == 4) {
                c++;
            }
        }
        if (c == 3) {   
            return true;
        }
        
        return false;
     }
    
  
    
    /**
     * Assigns type 6. Subtype precedence is group property 8000 (70), then any nitrogen vinyl
     * neighbour (1), then an aromatic alpha atom (40); otherwise column 7 is left as it was.
     */
    private void setArCSHX(int atom, int nCount) {
     
               int alphaAtom   =  pkaAcidType[atom][8];                   
              pkaAcidType[atom][0] = 6; 
              if (pg.getGroupProperty()[atom] == 8000) { 
                  pkaAcidType[atom][7] = 70;
              }
              else if ( nCount != 0) { 
                  pkaAcidType[atom][7] = 1;  /*NCC=CO -> extended conjugation*/}
              else 
               if (sAra[alphaAtom] == 1) {
                      pkaAcidType[atom][7] = 40;
               } 
                  
     }
    
}
