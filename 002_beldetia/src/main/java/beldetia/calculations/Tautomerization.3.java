package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public final class Tautomerization {
   Molecule mol, oMol, neutraloMol, fMol;   
   
   private Charge charge;
   private boolean criticalError;

   boolean getResStructures = false;
   boolean dominantTautomerization = false;   
   /**
    * 0 is treated as outside any island.
    */
   int[] IslandIndex;  // index is atom identity , value is island index
   
   boolean canTaur, canReso;
   boolean dominantTauDistCalc = false;
   int[][] cHtab;
   int atomCount;
   int[] delocAble;
   int[] protonC;
   int pL = 4;
   // algorithm behavior controller
   boolean protectAromacity = true;
   boolean protectCharge = false;
   boolean excludeAntiAromaticity = true;
   boolean genericCalc;
   boolean nGeneric = false; // non-generic calc , special tautomer set
   int[] indxShift;
   int[] aA;   // array of atom indices temp.
   boolean ketenAllowed = true;
   boolean protectEsterGroups = true;
   boolean protectAmideGroups = false;
   boolean protectSulfuracidGroups = false;
   boolean protectCOOH = false;
   boolean protectAraDiaza = false;
   boolean protectGlyoxim = false;
   boolean protectNitroso = false;
   boolean protectedCarbon = false;
   boolean stdCanonic = false;
   boolean noResonant; // NO RESONANT STRUCTURE EXIST
   int expHCount;   
   boolean partialNeutralization = false;
   boolean showWigglyBond = true;
   /**
    * Shared scratch value, written by getAraNbCount1 and isMetalNbExist.
    */
   int actAtomIndx;
   int actAnyCount;
   int actjcindx;
   boolean ratTau = false;
   boolean[] osetting;
   int opL;
   boolean allTau = true;
   int[] vvv;
   boolean[] araID;

   /**
    * Counts single-bonded, non-carbon neighbours with charge -1 among the first bc bonds. bc must
    * not exceed the atom's bond count.
    */
   private int countNbXAnion(MolAtom a, int bc) {
      int chgc = 0;
      for( int i = 0; i < bc; ++i ) {
         MolBond mb = a.getBond(i);
         if( mb.getType() == 1 ) {
            MolAtom aa = mb.getOtherAtom(a);
            int pc_ = aa.getAtno();
            if( pc_ != 6 && aa.getCharge() == -1 ) {
               ++chgc;
            }
         }
      }
      return chgc;
   }

   Molecule getNeutraloMol() {
      return neutraloMol;
   }

   /**
    * Null when no explicit hydrogens were counted.
    */
   Molecule getExplicitizedMol() {
      if( expHCount != 0 ) {
         return oMol;
      } else {
         return null;
      }
   }

   /**
    * Besides returning the structure, this sets araID, noResonant and saltFlag. It can raise
    * criticalError but never clears it. Wiggly bonds are hidden only for canonical tautomer runs.
    */
   public Molecule setCanonicResonant(Molecule mol) {
      CanonicResonant cr = new CanonicResonant();
      cr.setMolecule(mol);
      cr.setParentOfCanonicalStructureConserved(true);
      if( canTaur ) {
         cr.setWigglyBondVisibility(false);
         if( ratTau ) {
            cr.setProtectedCarbon(true);
         }
      }
      cr.protectSulfurAcidGroups(protectSulfuracidGroups);
      cr.protectAmideGoups(protectAmideGroups);
      cr.protectAraDiaza(protectAraDiaza);
      cr.protectCOOHGroups(protectCOOH);
      cr.protectGlyoximGroups(protectGlyoxim);
      cr.protectNitrosoGroups(protectNitroso);
      cr.setCalcAbleType(canTaur || dominantTauDistCalc);
      cr.calcCanonicalResonant();
      araID = cr.getResAraAtomIndex();
      mol = cr.getCanonicResonant();
      noResonant = cr.isThesame();
      if( cr.getCriticalErrorFlag() ) {
         criticalError = true;
      }
      setSaltFlag(cr.getSaltFlag());
      return mol;
   }

   boolean saltFlag;

   public boolean getSaltFlag() {
      return saltFlag;
   }

   private void setSaltFlag(boolean s) {
      saltFlag = s;
   }

   /**
    * Does nothing unless dominantTauDistCalc or canTaur is set. A critical error returns before
    * neutraloMol is assigned. Neutralization is skipped for protected charge or salts.
    */
   private void setCommonForm() {
      if( dominantTauDistCalc || canTaur ) {
         oMol = setCanonicResonant(oMol);
         if( criticalError ) {
            return;
         }
         if( dominantTauDistCalc || partialNeutralization || canTaur ) {
            if( !isStandardization() ) {
               atomCount = oMol.getAtomCount();
               if( !protectCharge && !saltFlag ) {
                  setNeutralState();
               }
            } else {
               atomCount = oMol.getAtomCount();
               if( !protectCharge && !saltFlag ) {
                  setNeutralState();
               }
            }
         }
         // neutraloMol and oMol refer to the same object, so anything aromatize changes in place
         // shows in both.
         neutraloMol = oMol;
         oMol.aromatize(0x00000002);
      }
   }

   
   /**
    * Returns the index in oMol of the atom on the far side of bond 0. It returns -1 when
    * getBond(0) throws ArrayIndexOutOfBoundsException.
    */
   private int getExpHBaseAtomIndex(MolAtom hi) {
      MolAtom ba = null;
      try {
         MolBond b = hi.getBond(0);
         ba = b.getOtherAtom(hi);
      } catch(ArrayIndexOutOfBoundsException e) {
         return -1;
      }
      return oMol.indexOf(ba);
   }
   

   /**
    * Maps an index through indxShift, then finds where it occurs in aA. With one match that
    * position is returned. With several, the jth (0-based) is returned, and a jth past the last
    * match keeps the last one. With none, -1. Example: aA = {3,5,3}, shifted index 3: jth 0 gives
    * 0, jth 1 gives 2, jth 5 gives 2.
    */
   private int getOldExpHIndex(int oHh, int jth) {
      int c = 0;
      boolean find = false;
      oHh -= indxShift[oHh];
      int best_ExpHi = -1;
      for( int i = 0; i < aA.length; ++i ) {
         if( aA[i] == oHh ) {
            ++c;
            best_ExpHi = i;
         }
      }
      if( c > 1 ) {
         c = 0;
         for( int i = 0; i < aA.length; ++i ) {
            if( aA[i] == oHh ) {
               if( c == jth ) {
                  best_ExpHi = i;
               }
               ++c;
            }
         }
      }
      return best_ExpHi;
   }

   
   /**
    * Returns the position of the item-th (0-based) entry of aA equal to ba. Example: aA = {3,5,3},
    * ba 3, item 1 gives 2. With fewer matches it returns 0, the same value as a match at position
    * 0.
    */
   private int getExpHindex(int ba, int item) {
      int c = 0;
      boolean find = false;
      int best_i = 0;
      for( int i = 0; i < aA.length; ++i ) {
         if( aA[i] == ba ) {
            find = true;
            best_i = i;
            if( c == item ) {
               return best_i;
            }
            ++c;
         }
      }
      return 0;
   }

   
   /**
    * For each atom accepted by isArA, compares its type-4 bonds with the bond types in mol and
    * rewrites them in oMol and g. The branch depends on which ends have a nonzero IslandIndex. A
    * type-1 bond seen along the way is remembered in kb/keya, and is set back to 4 once anyc or
    * arac reaches 2.
    */
   private void setBackFalseAraBonds(Molecule g) {
      MolBond b;
      MolAtom atomI, atomAai;
      int ac = g.getAtomCount();
      int[] w = charge.getSemiAromaticAtomIndexes_r300();
      int[] ww = charge.getSemiAromaticAtomRIndexes_r300();
      int anyc = 0, arac = 0, pc;
      for( int i = 0; i < ac; ++i ) {
         if( isArA(i) ) {
            MolAtom a = g.getAtom(i);
            anyc = 0;
            int keya = -1;
            arac = 0;
            int bc = a.getBondCount();
            MolBond kb = null;
            for( int j = 0; j < a.getBondCount(); ++j ) {
               b = a.getBond(j);
               if( b.getType() == 4 ) {
                  int aai = g.indexOf(b.getOtherAtom(a));
                  if( (IslandIndex[i] != 0) && (IslandIndex[aai] == 0)) {
                     int t = getBond(mol, i, aai, true).getType();
                     if( t != 4) {
                        if( isActiveJCRing(w, ww, i) ) {
                           if( isJustified(i, aai) ) {
                              getBond(oMol, i, aai, false).setType(4);
                           } else {
                              getBond(oMol, i, aai, false).setType(t);
                           }
                        } else {
                           getBond(oMol, i, aai, false).setType(t);
                        }
                        b.setType(t);
                     } else {
                        if( getBond(oMol, i, aai, false).getType() == 1) {
                           if( t == 4) {
                              b.setType(1);
                           } else {
                              kb = b;
                              keya = aai;
                           }
                        } else if( getBond(oMol, i, aai, false).getType() == 4) {
                           if( isOddAra(aai) ) {
                              if( getAraNbCount(i, fMol, oMol) == 2 && actAnyCount != 0) {
                                 getBond(oMol, i, aai, false).setType(1);
                                 // Skips the anyc count below for this bond.
                                 continue;
                              }
                           } else {
                              ++arac;
                           }
                        }
                     }
                  } else if( (IslandIndex[aai] != 0) && (IslandIndex[i] == 0)) {
                     int t = getBond(mol, i, aai, true).getType();
                     if( t != 4) {
                        if( isActiveJCRing(w, ww, i) ) {
                           if( isJustified(i, aai) ) {
                              getBond(oMol, i, aai, false).setType(4);
                           } else {
                              getBond(oMol, i, aai, false).setType(t);
                           }
                        } else {
                           getBond(oMol, i, aai, false).setType(t);
                        }
                        b.setType(t);
                     } else {
                        if( getBond(oMol, i, aai, false).getType() == 1) {
                           if( t == 4) {
                              b.setType(1);
                           } else {
                              kb = b;
                              keya = aai;
                           }
                        } else if( getBond(oMol, i, aai, false).getType() == 4) {
                           if( isOddAra(i) ) {
                              if( getAraNbCount(aai, fMol, oMol) == 2 && actAnyCount != 0) {
                                 getBond(oMol, i, aai, false).setType(1);
                                 // Skips the anyc count below for this bond.
                                 continue;
                              }
                           } else {
                              ++arac;
                           }
                        }
                     }
                  } else if( (IslandIndex[aai] == 0) && (IslandIndex[i] == 0)) {
                     int t = getBond(mol, i, aai, true).getType();
                     if( t != 4) {
                        if( isActiveJCRing(w, ww, i) ) {
                           if( isJustified(i, aai) ) {
                              getBond(oMol, i, aai, false).setType(4);
                           } else {
                              getBond(oMol, i, aai, false).setType(t);
                           }
                        } else {
                           getBond(oMol, i, aai, false).setType(t);
                        }
                        b.setType(t);
                     } else {
                        // Only when neither end has a non-single bond to any other neighbour does
                        // the bond become type 2.
                        if( isSingleNbBonded(i, aai) && isSingleNbBonded(aai, i)
                           ) {
                           getBond(oMol, i, aai, false).setType(2);
                           b.setType(2);
                        } else if( getBond(oMol, i, aai, false).getType() == 1) {
                           if( t == 4) {
                              b.setType(1);
                           } else {
                              kb = b;
                              keya = aai;
                           }
                        } else if( getBond(oMol, i, aai, false).getType() == 4) {
                           ++arac;
                        }
                     }
                  }
               }
               // Runs once per bond with the current b. It counts type-0 bonds between two carbons
               // on a carbon with exactly three bonds.
               if( bc == 3 ) {
                  atomI = oMol.getAtom(i);
                  pc = atomI.getAtno();
                  if( pc == 6 ) {
                     int aai = g.indexOf(b.getOtherAtom(a));
                     atomAai = oMol.getAtom(aai);
                     pc = atomAai.getAtno();
                     if( pc == 6 && getBond(oMol, i, aai, false).getType() == 0 ) {
                        ++anyc;
                     }
                  }
               }
            }
            if( (keya != -1) && anyc == 2 ) {
               getBond(oMol, i, keya, false).setType(4);
               kb.setType(4);
            }
            if( (keya != -1) && arac == 2 ) {
               getBond(oMol, i, keya, false).setType(4);
               kb.setType(4);
            }
         }
      }
   }
   
   /**
    * True only for a carbon–carbon bond that is type 1 in oMol with actjcindx at one end.
    */
   private boolean isJustified(int i, int aai) {
      MolAtom i_ = oMol.getAtom(i);
      int pc = i_.getAtno();
      if( pc == 6 ) {
         MolAtom aai_ = oMol.getAtom(aai);
         pc = aai_.getAtno();
         if( pc != 6 ) {
            return false;
         }
         if( getBond(oMol,i,aai,true).getType() == 1 ) {
            if( actjcindx == i || actjcindx == aai ) {
               return true;
            }
         }
      }
      return false;
   }
   
   /**
    * Needs w[i] == 1. It then looks for a jumper carbon among the atoms sharing ring index ww[i].
    * The vvv test reads actjcindx, not the scanned atom.
    */
   private boolean isActiveJCRing(int[] w, int[] ww, int i) {
      if( w[i] != 1 ) {
         return false;
      }
      int rIndx = ww[i];
      for( int m = 0; m < ww.length; ++m ) {
         if( ww[m] == rIndx ) {
            if( isJumperCarbon(m) ) {
               if( vvv[actjcindx] == 1 ) {
                  return true;
               }
            }
         }
      }
      return false;
   } 
   
   
   /**
    * Needs both atoms to have a delocAble entry other than -1. Neighbour indices at or past the
    * oMol atom count are skipped. An atom with no other neighbours gives true.
    */
   private boolean isSingleNbBonded(int a1, int ref) {
      if( delocAble[a1] != -1 && delocAble[ref] != -1 ) {
         int ac = oMol.getAtomCount();
         int L  = cHtab[a1].length;
         for( int i = 0; i < L; ++i ) {
            int nb = cHtab[a1][i];
            if( nb < ac ) {
               if( nb == ref ) continue;
               int t = getBond(oMol,nb,a1,false).getType();
               if( t != 1 ) return false;
            }
         }
         return true;
      }
      return false;
   }
   
   /**
    * Keto aromatic atoms lose their type-4 bonds, which become type 1, when either end lies in a
    * nonzero island. Other aromatic atoms go to setKetoAbleNbExist.
    */
   private void runSpecificDearomatization(Molecule g) {
      if( nGeneric == true ) {
      }
      int ac = g.getAtomCount();
      for( int i = 0; i < ac; ++i ) {
         if( isArA(i) ) {
            if( isKetoAra(i) ) {
               MolAtom a = g.getAtom(i);
               MolBond b;
               for( int j = 0; j < a.getBondCount(); ++j ) {
                  b = a.getBond(j);
                  if( b.getType() == 4 ) {
                     if( IslandIndex[i] != 0 ) {
                        b.setType(1);
                     } else {
                        if( IslandIndex[g.indexOf(b.getOtherAtom(a))] != 0 ) {
                           b.setType(1);
                        }
                     }
                  }
               }
            } else {
               setKetoAbleNbExist(i, g);
            }
         }
      }
   }
   
   /**
    * Turns the type-4 bonds of an atom to type 2 when it and its single aromatic partner each have
    * exactly one such partner.
    */
   private void setOrphanAraBonds(Molecule g) {
      MolBond b;
      int ac = g.getAtomCount();
      for( int i = 0; i < ac; ++i ) {
         if( isArA(i) ) {
            if( getAraNbCount1(i) == 1 ) {
               // Reads actAtomIndx as set by the call just above, and this call overwrites it.
               if( (getAraNbCount1(actAtomIndx) == 1) ) {
                  MolAtom a = g.getAtom(i);
                  for( int j = 0; j < a.getBondCount(); ++j ) {
                     b = a.getBond(j);
                     if( b.getType() == 4 ) {
                        b.setType(2);
                     }
                  }
               }
            }
         }
      }
   }
   
   // counts aromatic neighbours bonded aromatically; the last one found is kept in actAtomIndx
   private int getAraNbCount1(int a) {
      int L  = cHtab[a].length;
      int ac = oMol.getAtomCount();
      int c = 0;
      for( int i = 0; i < L; ++i ) {
         int nb = cHtab[a][i];
         if( nb < ac && isArA(nb) ) {
            if( getBond(oMol,nb, a, false).getType() == 4 ) {
               actAtomIndx = nb;
               ++c;
            }
         }
      }
      return c;
   }
   
   /**
    * Copies bond types from Km onto the type-4 bonds of aromatic atoms in Am. Atoms are matched by
    * index, so both molecules must share atom order. A bond with no match in Km keeps its type.
    */
   private void setKekuleBondPattern(Molecule Am, Molecule Km) {
      for( int i = 0; i < Am.getAtomCount(); ++i ) {
         if( isArA(i) ) {
            MolAtom a = Am.getAtom(i);
            MolAtom ka = Km.getAtom(i);
            for( int j=0; j<a.getBondCount(); ++j ) {
               MolBond AactBond = a.getBond(j);
               if( AactBond.getType() == 4 ) {
                  MolAtom aa = AactBond.getOtherAtom(a);
                  int ai = Am.indexOf(aa);
                  boolean find = false;
                  for( int k=0; !find && k<ka.getBondCount(); ++k ) {
                     MolBond KactBond = ka.getBond(k);
                     aa = KactBond.getOtherAtom(ka);
                     int ki = Km.indexOf(aa);
                     if( ki == ai ) {
                        int bt = KactBond.getType();
                        AactBond.setType(bt);
                        find = true;
                     }
                  }
               }
            }
         }
      }
   }

   // init saves the current settings and applies the restrictive ones, otherwise restores them
   private void setRatTauConditions(boolean init) {
      // Must be called with init true before false, otherwise osetting is not yet allocated.
      // protectCharge is saved and restored but not forced.
      if( !getResStructures && !dominantTautomerization &&
            !canTaur && !canReso
            && !genericCalc){
         allTau = true;
         dominantTautomerization = true;
      } else {
         allTau = false;
      }
      if( !ratTau ) return;

      if( init ) {
         osetting = new boolean[15];
         opL = pL;
         osetting[0] = showWigglyBond;
         osetting[1] = ketenAllowed;
         osetting[2] = protectAmideGroups;
         osetting[3] = protectAraDiaza;
         osetting[4] = protectSulfuracidGroups;
         osetting[5] = protectCOOH;
         osetting[6] = protectAromacity;
         osetting[7] = protectCharge;
         osetting[8] = excludeAntiAromaticity;
         osetting[9] = protectEsterGroups;
         osetting[10] = stdCanonic;
         osetting[11] = protectGlyoxim;
         osetting[12] = protectNitroso;
         osetting[13] = protectedCarbon;

         pL = 4;
         showWigglyBond = true;
         ketenAllowed = false;
         protectAmideGroups = true;
         protectAraDiaza = true;
         protectSulfuracidGroups = true;
         protectCOOH = true;
         protectAromacity = true;
         excludeAntiAromaticity = true;
         protectEsterGroups = true;
         stdCanonic = true;
         protectGlyoxim = true;
         protectNitroso = true;
         protectedCarbon = true;
      } else {
         pL = opL;
         showWigglyBond = osetting[0];
         ketenAllowed = osetting[1];
         protectAmideGroups = osetting[2];
         protectAraDiaza = osetting[3];
         protectSulfuracidGroups = osetting[4];
         protectCOOH = osetting[5];
         protectAromacity = osetting[6];
         protectCharge = osetting[7];
         excludeAntiAromaticity = osetting[8];
         protectEsterGroups = osetting[9];
         stdCanonic = osetting[10];
         protectGlyoxim = osetting[11];
         protectNitroso = osetting[12];
         protectedCarbon = osetting[13];
      }
   }
   

   /**
    * Overwrites all five mode flags at once.
    */
   public void resetTauTypeFlags(boolean dF, boolean gF, boolean ctF, boolean crF, boolean rsF) {
      dominantTautomerization = dF;
      genericCalc = gF;
      canTaur = ctF;
      canReso = crF;
      getResStructures = rsF;
   }

   /**
    * Runs on a fresh instance, so only default settings apply.
    */
   public static boolean isTautomerAble(Molecule m) {
      Tautomerization t = new Tautomerization();
      t.setMolecule(m);
      return t.isTauAbleMolecule();
   }
   

   /**
    * Looks at the atom in mol, not oMol.
    */
   private boolean isLigandBondExist(int ai) {
      MolAtom a = mol.getAtom(ai);
      for( int i = 0; i < a.getBondCount(); ++i ) {
         if( a.getBond(i).getType() == 9 ) {
            return true;
         }
      }
      return false;
   }

   private boolean isAcceptorLigandType(int acc) {
      if( isLigandBondExist(acc) ) {
         return true;
      }
      return false;
   }
   

   /**
    * False when no Charge object is set. Neighbour indices at or past atomCount are skipped.
    */
   private boolean isMetalNbExist(int ai) {
      if( charge == null ) {
         return false;
      }
      for( int i = 0; i < cHtab[ai].length; ++i ) {
         int nb = cHtab[ai][i];
         if( nb < atomCount ) {
            if( charge.isAnyMetal(protonC[nb], mol.getAtom(nb)) ) {
               return true;
            }
         }
      }
      return false;
   }
   
   /**
    * Leaves actAtomIndx at the metal neighbour when true, otherwise at the last neighbour checked.
    */
   private boolean isMetalNbExist(Molecule m, int ai) {
      MolAtom a = m.getAtom(ai);
      MolAtom aa;
      for( int i = 0; i < a.getBondCount(); ++i ) {
         MolBond mb = a.getBond(i);
         aa = mb.getOtherAtom(a);
         actAtomIndx = m.indexOf(aa);
         if( CriticalErrorCalculation.isMetal(aa.getAtno(), aa) ) {
            return true;
         }
      }
      return false;
   }
   
   private boolean isAtomHasCoordinateBond(Molecule m, int ai) {
      MolAtom a = m.getAtom(ai);
      for( int i = 0; i < a.getBondCount(); ++i ) {
         MolBond mb = a.getBond(i);
         if( mb.getType() == 9 ) {
            return true;
         }
      }
      return false;
   }
}
