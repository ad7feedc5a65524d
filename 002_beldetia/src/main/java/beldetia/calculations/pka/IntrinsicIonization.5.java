package beldetia.calculations.pka;

import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.Molecule;

/**
 * Writes CH-acid types into pkaAcidType rows for carbons next to keto-like groups. Columns used
 * here: 0 type code, 5 set to 4 when typed, 7 subtype, 8 ring index, 9 keto element code, and 1-4
 * and 10-11 for linked atoms, rings or flags.
 */
class IntrinsicIonization {
  protected int[][] pkaAcidType = null;
  protected int[][] pkaBasicType = null;

  private int acidicCarbon;
  int actAraNb;

  Charge charge;
  Molecule mol;
  /**
   * Atom neighbour table; indexes not below the atom count stand for hydrogens.
   */
  int[][] cHtab;

  private PolarGroups pg;

  /**
   * delocAble values 0 or 1
   */
  int[] delocAble;
  /**
   * <CODE>true</CODE> if the given atom is in a ring.
   */
  boolean[] isInRing;
  /**
   * nonAring contains the atom indexes of the non-arom rings.
   */
  int[][] nonAring;
  private int[] hconj;

  /**
   * <CODE>true</CODE> if the semiaromatic ring
   * containing acidic CH atom 
   */
  private boolean ARACH = false;


  private void setKetoAcid(final int ketoAtom) {

        boolean nketo = false;
        int alphaRIndex = -1;
        boolean kt = false;

        final int ac = this.mol.getAtomCount();
        int ai, nb;

        // For a nitrogen keto atom (N=O), the carbon comes from column 2 of its basic-type row
        // instead of from the neighbour table.
        if (getAtno(ketoAtom) == 7) { // NXO
            nketo = true;
            nb = this.pkaBasicType[ketoAtom][2];
        }
        else {
            // The first entry of the keto atom's neighbour row is taken as the carbonyl carbon.
            nb = this.cHtab[ketoAtom][0];
            if (this.isInRing[nb]) {
                alphaRIndex = this.charge.getRings().getSmallestRingIndex(nb);
                if (isInstableKetoTautomer(alphaRIndex)) {
                    kt = true;
                }
            }
        }


        final int ketoRoot = nb;
        int ketoCount = 0;
        int amideCount = 0;
        int PhamideCount = 0;
        int esterCount = 0;
        int alphaK = -1;
        boolean aldehyde = false;
        boolean sKeto = false;
        boolean oKeto = false;
        boolean seKeto = false;
        boolean sulphoxide = false;
        boolean xoxide = false;
        boolean halfPhenacyl = false;

        int bgKeto;

        if (getAtno(ketoAtom) == 16) {           // NXS
            sKeto = true;
        }
        else if (getAtno(ketoAtom) == 34) { // Se
            seKeto = true;
        }
        else if (getAtno(ketoAtom) == 8) {
            oKeto = true;
        }


        if (getAtno(nb) == 16) {                 // if C ->S
            sulphoxide = true;
        }
        else if (getAtno(nb) != 6) {          // if X->S
            xoxide = true;
        }


        // An entry at or past the atom count is an implicit hydrogen. Any hydrogen on the carbonyl
        // carbon, or a -1 charge on it, marks an aldehyde.
        for (int i = 0; i < this.cHtab[nb].length; i++) {
            if (this.cHtab[nb][i] >= ac) {
                aldehyde = true;
            }
            else if (getAtno(this.cHtab[nb][i]) == 1) {
                aldehyde = true;
            }
            else if (this.mol.getAtom(nb).getCharge() == -1) {
                aldehyde = true;
            }
            else if (isArA(this.cHtab[nb][i])) {
                halfPhenacyl = true;
                alphaK = this.cHtab[nb][i];
            }
        } // i

        // okc and oec hold the carbonyl's own keto or ester count, used to restart the counts for
        // each acidic carbon.
        int ri = 0, okc = 0, oec = 0, ra = 0;
        boolean ChdelocRing = false, araRing = false, semiAromatic = false,
                delocLikeNb = false;

        // Carboxy code 200 or 500 counts as amide, with 500 also counted as Ph-amide. Code 2
        // counts as ester, and anything else as keto.
        if (this.pg.getCarboxy()[ketoAtom] == 200 // thio- selenoureas?
                || this.pg.getCarboxy()[ketoAtom] == 500) {
            amideCount = 1;
            if (this.pg.getCarboxy()[ketoAtom] == 500) {
                PhamideCount = 1;
            }
        }
        else if (this.pg.getCarboxy()[ketoAtom] == 2) {
            esterCount = 1;
            oec = 1;
        }
        else {

            ketoCount = 1;
            okc = 1;
        }


        int azul, nba;
        int[] gks;
        int ct;

      // Only carbon neighbours are considered. Aromatic ones just set halfPhenacyl, and only those
      // passing isRCH become acidic carbons.
      for (int i = 0; i < this.cHtab[nb].length; i++) {
            ai = this.cHtab[nb][i];

            if (getAtno(ai) != 6) {
                continue;
            }
          if (isArA(ai)) {
                halfPhenacyl = true;
                continue;
            }

          if (!isRCH(ai)) {
                continue;
            }

            this.acidicCarbon = ai;
            // Keto and ester counts restart from the carbonyl's own type for each candidate
            // carbon, so neighbours counted for one CH do not carry over to the next. The amide
            // counts are not restarted here.
            ketoCount = okc;
            esterCount = oec;

          // Ylides are skipped after the counts are reset but before any column is written.
          if (isYlide(this.acidicCarbon)) {
              continue;
            }

            //deviation table 9
            if (oKeto) {
                this.pkaAcidType[this.acidicCarbon][9] = 0;  // keton O
            }
            if (sKeto) {
                this.pkaAcidType[this.acidicCarbon][9] = 1;  // keton S
            }
            if (seKeto) {
                this.pkaAcidType[this.acidicCarbon][9] = 2;  // keton Se
            }
            if (sulphoxide) {
                this.pkaAcidType[this.acidicCarbon][9] = 3;  // sulphoxide S
            }
            // Order matters in column 9. For a nitrogen keto atom none of the O, S or Se flags is
            // set, so nitroso is written only while the column still holds -1. Sulphoxide
            // overwrites the element code, and the X-oxide code, written last, wins.
            if (nketo && this.pkaAcidType[this.acidicCarbon][9] == -1) {
                this.pkaAcidType[this.acidicCarbon][9] = 5;  // nitroso
            }
            if (xoxide) {
                this.pkaAcidType[this.acidicCarbon][9] = 4;  // X=> O,S,Se
            }


            araRing = false;
            azul = -1;
            nba = -1;
            bgKeto = -1;

            boolean chdcR = false;

            for (int j = 0; j < this.cHtab[this.acidicCarbon].length; j++) {
                nba = this.cHtab[this.acidicCarbon][j];

                if (getAtno(nba) != 6) {
                    continue;      // csak szenek jöhetnek !
                }
                if (nba == nb) {  // mert a karbonilcsoport mellett vagyok
                    continue;
                }

                ct = this.pg.getCarboxy()[nba];

                // isDBBonded accepts a multiple bond to any neighbour of nba. isGammaKeto returns
                // nothing unless that bond goes to the acidic carbon.
                if (isDBBonded(nba)) { // gamma
                    bgKeto = nba;                // to Ka

                    gks = isGammaKeto(nba, this.acidicCarbon);
                    if (gks[0] != -1) {
                        this.pkaAcidType[gks[0]][5] = 4;
                        if (isDBViniliLike(gks[0])) {
                            this.pkaAcidType[gks[0]][0] = 706;
                        }
                        else if (esterCount > 0) {
                            this.pkaAcidType[gks[0]][0] = 707;
                        }
                        else {
                            this.pkaAcidType[gks[0]][0] = 705;
                        }

                        if (isTheSameRing(alphaRIndex, gks[0])) {
                            chdcR = isCHAcidDelocAbleRing(alphaRIndex, gks[0]);
                          if (chdcR) {
                                ra = this.charge.isSemiAromaticRing(alphaRIndex);
                              // Codes 4, 8, 12, 16 and 20 from isSemiAromaticRing mark a
                              // semi-aromatic ring and give subtype 16, while 300 gives 18. Both
                              // set ARACH.
                              if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                                    this.pkaAcidType[gks[0]][7] = 16;
                                    this.ARACH = true;
                                }
                              else if (ra == 300) {
                                    this.pkaAcidType[gks[0]][7] = 18;
                                    this.ARACH = true;
                                }
                            } // chdcR
                        } // isTheSameRing(alphaRIndex, gks[0])<=>


                        if (gks[1] != -1) {
                            this.pkaAcidType[gks[1]][5] = 4;
                            if (isDBViniliLike(gks[1])) {
                                this.pkaAcidType[gks[1]][0] = 706;
                            }
                            else if (esterCount > 0) {
                                this.pkaAcidType[gks[1]][0] = 707;
                            }
                            else {
                                this.pkaAcidType[gks[1]][0] = 705;
                            }

                            if (isTheSameRing(alphaRIndex, gks[1])) {
                                chdcR = isCHAcidDelocAbleRing(alphaRIndex, gks[1]);
                              if (chdcR) {
                                    ra = this.charge.isSemiAromaticRing(alphaRIndex);
                                  if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                                        this.pkaAcidType[gks[1]][7] = 16;
                                        this.ARACH = true;
                                    }
                                  else if (ra == 300) {
                                        this.pkaAcidType[gks[1]][7] = 18;
                                        this.ARACH = true;
                                    }
                                } // chdcR
                            } // isTheSameRing(alphaRIndex, gks[1])<=>
                        } // gks[1]
                    } // gks[0]
                } // isDBBonded
                if (isArA(nba)) {
                    araRing = true;
                    azul = nba;
                }

                if (ct == 1) {
                    delocLikeNb = true;
                    ketoCount++;
                    this.pkaAcidType[this.acidicCarbon][5] = 4;
                    this.pkaAcidType[this.acidicCarbon][0] = 100;
                }
                else if (ct == 200 || ct == 500) {
                    delocLikeNb = true;
                    // An amide neighbour is counted only while no keto or ester neighbour has set
                    // type 100. A keto or ester met later still overwrites 101 with 100, and the
                    // amide count stays.
                    if (this.pkaAcidType[this.acidicCarbon][0] != 100) {
                        this.pkaAcidType[this.acidicCarbon][5] = 4;
                        this.pkaAcidType[this.acidicCarbon][0] = 101;
                        amideCount++;
                        if (ct == 500) {
                            PhamideCount++;
                        }
                    }
                }
                else if (ct == 2) {
                    delocLikeNb = true;
                    esterCount++;
                    this.pkaAcidType[this.acidicCarbon][5] = 4;
                    this.pkaAcidType[this.acidicCarbon][0] = 100;
                }
                else if (ct == 400) {
                    delocLikeNb = true;
                }

            } // j

            // The carbonyl carbon's ring takes precedence. Otherwise the acidic carbon's own
            // smallest ring is used, which may be -1, and then ChdelocRing is false.
            if (alphaRIndex != -1) {
                ri = alphaRIndex;
            }
            else {
                ri = this.charge.getRings().getSmallestRingIndex(this.acidicCarbon);
            }


            this.pkaAcidType[this.acidicCarbon][8] = ri;
            ChdelocRing = isCHAcidDelocAbleRing(ri, this.acidicCarbon);


          if (ketoCount >= 1 && amideCount >= 1) {  // nsco, per definition
                this.pkaAcidType[this.acidicCarbon][7] = 10;
                if (ri != -1) {
                  if (ChdelocRing) {
                        ra = this.charge.isSemiAromaticRing(ri);
                      if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                            this.pkaAcidType[this.acidicCarbon][7] = 16;
                            this.ARACH = true;
                        }
                      else {
                            this.pkaAcidType[this.acidicCarbon][7] = 15;
                        }
                    } // CHdel
                }
            } // ketoCount>=1 && amideCount>=1

          else if (amideCount >= 2) {


              if (ChdelocRing) {
                    ra = this.charge.isSemiAromaticRing(ri);

                    semiAromatic = false;

                  if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                        semiAromatic = true;
                        this.ARACH = true;
                    }
                  else if (ra == 300) {
                        semiAromatic = true;
                        this.ARACH = true;
                    }

                  // A PhamideCount other than 1 or 2 falls through to codes 23 and 233.
                  if (PhamideCount == 1) {
                      if (semiAromatic) {
                            this.pkaAcidType[this.acidicCarbon][7] = 211;
                        }
                        else {
                            this.pkaAcidType[this.acidicCarbon][7] = 21;
                        }
                  }
                  else if (PhamideCount == 2) {
                      if (semiAromatic) {
                            this.pkaAcidType[this.acidicCarbon][7] = 222;
                        } // "5" means Pyriminone-like CH acidic atom
                      else if (ChdelocRing && this.nonAring[ri].length == 5) {
                            this.pkaAcidType[this.acidicCarbon][7] = 222;
                        }
                        else {
                            this.pkaAcidType[this.acidicCarbon][7] = 22;
                        }
                  } else {
                      if (semiAromatic) {
                            this.pkaAcidType[this.acidicCarbon][7] = 233;
                        }
                        else {
                            this.pkaAcidType[this.acidicCarbon][7] = 23;
                        }
                    }
                }
                else {
                    this.pkaAcidType[this.acidicCarbon][7] = 20;
                }
            } // amideCount>=2


          else if (esterCount >= 1 && ketoCount >= 1) {

              if (ri != -1) {
                  if (ChdelocRing) {
                        this.pkaAcidType[this.acidicCarbon][7] = 55;
                    }
                    else {
                        this.pkaAcidType[this.acidicCarbon][7] = 30;
                    }
              }
                else {
                    this.pkaAcidType[this.acidicCarbon][7] = 30;
                }
            }

          else if (esterCount >= 1 && amideCount >= 1) { // ketoCount = 0
                this.pkaAcidType[this.acidicCarbon][7] = 40; // ir szerint
            }


          else if (ketoCount >= 2) {  // karbonil két széllen; per def !!
              // ri may be -1 here. Column 7 is then written only if the ring check reports
              // semi-aromatic.
              ra = this.charge.isSemiAromaticRing(ri);
              semiAromatic = false; // semiarom CH sav
              if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                    semiAromatic = true; // AraCH

                    this.ARACH = true;
                }
              if (semiAromatic) {
                    this.pkaAcidType[this.acidicCarbon][7] = 501;
              }
              else if (ri != -1) {
                    this.pkaAcidType[this.acidicCarbon][7] = 50;
                  if (nketo) {
                        this.pkaAcidType[this.acidicCarbon][7] = 506;
                    }
                  if (isAraNbExist(this.acidicCarbon)) {
                        this.pkaAcidType[this.acidicCarbon][10] = this.charge.getRings().findSmallestAraRing(this.actAraNb);
                    }
                }
            } // ketoCount>=2


          else if (esterCount >= 2) {                        // karbonil
                                                             // kétszélen;
                                                             // per def !!
              if (ChdelocRing) {
                    this.pkaAcidType[this.acidicCarbon][7] = 36;
                }
                else {
                    this.pkaAcidType[this.acidicCarbon][7] = 35;
                }
            }


          else if (this.pkaAcidType[this.acidicCarbon][0] == -2) {

              if (esterCount == 1 && araRing) {
                  if (ChdelocRing) {
                        ra = this.charge.isSemiAromaticRing(ri);
                      if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                            this.pkaAcidType[this.acidicCarbon][7] = 16;
                            this.ARACH = true;
                        }
                      else {
                            this.pkaAcidType[this.acidicCarbon][7] = 15;
                        }
                    }
                    this.pkaAcidType[this.acidicCarbon][5] = 4;
                    this.pkaAcidType[this.acidicCarbon][0] = 68;
                }

              else if (esterCount == 1) {

                    this.pkaAcidType[this.acidicCarbon][5] = 4;
                    this.pkaAcidType[this.acidicCarbon][0] = 69;

                    // 3x C
                  if (delocLikeNb) {
                        this.pkaAcidType[this.acidicCarbon][7] = 32;
                    }
                    // 2x C
                  else if (this.cHtab[this.acidicCarbon].length < 4) {
                        this.pkaAcidType[this.acidicCarbon][7] = 22;
                    }

                  if (ChdelocRing) {
                        ra = this.charge.isSemiAromaticRing(ri);
                      if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                            this.pkaAcidType[this.acidicCarbon][7] = 16;
                            this.ARACH = true;
                        }
                      else {
                            this.pkaAcidType[this.acidicCarbon][7] = 15;
                        }
                    }
                }

              else if (ketoCount == 1 && araRing) { // (akkor mást nem is
                                                      // vizsgálok)

                  if (ChdelocRing) {
                        ra = this.charge.isSemiAromaticRing(ri);
                      if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                            this.pkaAcidType[this.acidicCarbon][7] = 16;
                            this.ARACH = true;
                        }
                      else {
                            this.pkaAcidType[this.acidicCarbon][7] = 15;
                        }
                    }
                    this.pkaAcidType[this.acidicCarbon][5] = 4;
                  if (aldehyde) {
                        this.pkaAcidType[this.acidicCarbon][0] = 71;
                    }
                    else {
                        this.pkaAcidType[this.acidicCarbon][0] = 65;
                      // The first aromatic neighbour goes to columns 1 and 10. If column 1 is
                      // already filled, it goes to columns 2 and 11 instead.
                      if (this.pkaAcidType[this.acidicCarbon][1] == -1) {
                          this.pkaAcidType[this.acidicCarbon][1] = azul;
                            this.pkaAcidType[this.acidicCarbon][10] = this.charge.getRings().findSmallestAraRing(azul);
                        }
                      else {
                          this.pkaAcidType[this.acidicCarbon][2] = azul;
                            this.pkaAcidType[this.acidicCarbon][11] = this.charge.getRings().findSmallestAraRing(azul);
                        }
                        this.pkaAcidType[this.acidicCarbon][3] = nb;
                      if (halfPhenacyl) {
                            this.pkaAcidType[this.acidicCarbon][4] = this.charge.getRings().findSmallestAraRing(alphaK);
                            this.pkaAcidType[this.acidicCarbon][7] = 90;
                        }
                      else if (!ChdelocRing) {
                            this.pkaAcidType[this.acidicCarbon][7] = 80;
                        }
                    }
                }

              else if (ketoCount == 1 && halfPhenacyl) {
                  if (ChdelocRing) {
                        ra = this.charge.isSemiAromaticRing(ri);
                      if (ra == 300) {
                            this.pkaAcidType[this.acidicCarbon][11] = 1;
                        }
                      if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) { // AroCH
                            this.pkaAcidType[this.acidicCarbon][7] = 16;
                            this.ARACH = true;
                        }
                      else {
                            this.pkaAcidType[this.acidicCarbon][7] = 15;
                        }
                    }

                    this.pkaAcidType[this.acidicCarbon][5] = 4;
                  if (aldehyde) {
                        this.pkaAcidType[this.acidicCarbon][0] = 71;
                    }
                    else {
                        this.pkaAcidType[this.acidicCarbon][0] = 650;
                    } // Phenacyl CH
                }

              else if (ketoCount == 1 && !isDBBonded(this.acidicCarbon)) {

                  if (ChdelocRing) {
                        ra = this.charge.isSemiAromaticRing(ri);
                      if (ra == 4 || ra == 8 || ra == 12 || ra == 16 || ra == 20) {
                            this.pkaAcidType[this.acidicCarbon][7] = 16;
                            this.ARACH = true;
                        }
                      else {
                            this.pkaAcidType[this.acidicCarbon][7] = 15;
                        }
                      if (ra == 300) {
                            this.pkaAcidType[this.acidicCarbon][11] = 1;
                        }
                    }
                    this.pkaAcidType[this.acidicCarbon][5] = 4;

                  if (aldehyde) {
                        this.pkaAcidType[this.acidicCarbon][0] = 70;
                        this.pkaAcidType[this.acidicCarbon][3] = ketoRoot;
                      if (bgKeto != -1) {
                            this.pkaAcidType[this.acidicCarbon][1] = 10;
                        } // gamma link
                    }
                    else {
                        this.pkaAcidType[this.acidicCarbon][0] = 67;
                      if (bgKeto != -1) {
                            this.pkaAcidType[this.acidicCarbon][1] = 10;
                        }
                      // The unstable keto tautomer code 50 overrides the gamma-link code 10
                      // written just above.
                      if (kt) {
                            this.pkaAcidType[this.acidicCarbon][1] = 50;
                        }
                    }
                }
            } // -2
        } // i
    }


    /**
     * Returns up to two ring CH carbons attached to the double bonded
     * neighbour <CODE>nba</CODE> of the acidic carbon, -1 where none.
     */
    private int[] isGammaKeto(final int nba, final int acCarb) {


      // Both slots start at -1, and callers test slot 0 before slot 1.
      final int[] zz = { -1, -1 };

      // An acidic carbon outside any ring yields no gamma atoms.
      if (!this.isInRing[acCarb]) {
            return zz;
        }
        int i;


        final int ac = this.mol.getAtomCount();
        int emi;
        int k = 0;
        if (getBondType(nba, acCarb) <= 1) {
            return zz; // No DB bond
        }

      for (i = 0; i < this.cHtab[nba].length; i++) {
            emi = this.cHtab[nba][i];

          // Hydrogen entries and the acidic carbon are skipped. A candidate must be carbon with
          // four neighbour entries, hydrogens included, and must pass isRCH.
          if (emi < ac && emi != acCarb) {
                // C=CH-CH
              if (this.cHtab[emi].length == 4
                      && getAtno(emi) == 6) {
                  if (isRCH(emi)) {
                        zz[k] = emi;
                      // Returning after the second hit keeps k within the two slots.
                      if (++k > 1) {
                            return zz;
                        }
                    }
                }
            }
        }

      return zz;
    } // isGammaKeto


    /**
     * True when at least three heavy-atom neighbours lie in some ring, not necessarily the same
     * ring. Hydrogen entries are not counted.
     */
    private boolean isCrossRingBond(final int ai) {

        int nb;
        int c = 0;

        final int ac = this.mol.getAtomCount();

      for (int i = 0; i < this.cHtab[ai].length; i++) {
            nb = this.cHtab[ai][i];
          if (nb < ac
                  && this.isInRing[nb]) {
                c++;
            }
        } // i

      if (c >= 3) {
            return true;
        }

      return false;
    }


    /**
     * False for -1 or a hydrogen index. True if any bond to a heavy neighbour has type above 1.
     */
    private boolean isDBBonded(final int nba) {


        final int ac = this.mol.getAtomCount();
        int i;

      if (nba == -1 || nba >= ac) {
            return false;
        }
        int nb;
        for (i = 0; i < this.cHtab[nba].length; i++) {
            nb = this.cHtab[nba][i];

          if (nb < ac && getBondType(nb, nba) > 1) {
                return true;
            }
        }

      return false;
    }// isDBBonded


    /**
     * True when every atom of the non-aromatic ring has delocAble 1 and hconj other than 1. An
     * empty ring row also gives true, since 0 equals 0.
     */
    private boolean isAllAtomDelocAble(final int rIndex) {

      if (rIndex == -1) { // Nem folyok vele tovabb, ha nem gyuru
            return false;
        }

        int r = 0;

      for (int i = 0; i < this.nonAring[rIndex].length; i++) {
          if (this.hconj[this.nonAring[rIndex][i]] != 1 && this.delocAble[this.nonAring[rIndex][i]] == 1) {
                r++;
            }

        }

      if (r == this.nonAring[rIndex].length) {
            return true;
        }
        return false;
    }


    /**
     * True when exactly one ring atom fails the delocAble/hconj test and the acidic carbon does
     * not pass it. A six-membered ring with five passing atoms and the CH gives true; six passing
     * atoms give false.
     */
    protected boolean isCHAcidDelocAbleRing(final int rIndex, final int acidC) {

      if (rIndex == -1) { // Nem folyok vele tovabb, ha nem gyuru
            return false;
        }

      // If the acidic carbon itself passes the delocalisable test, the ring cannot be the CH-acid
      // case.
      if (this.hconj[acidC] != 1 && this.delocAble[acidC] == 1) {
            return false;
        }

        int r = 0;

      for (int i = 0; i < this.nonAring[rIndex].length; i++) {
          if (this.hconj[this.nonAring[rIndex][i]] != 1 && this.delocAble[this.nonAring[rIndex][i]] == 1) {
                r++;
            }

        }

      if (r == this.nonAring[rIndex].length - 1) {
            return true; // value 1 means conj !
        }
        return false;
    }


    /**
     * Uses the smallest ring of the hetero atom; when that is -1 the result is false.
     */
    private boolean isHeteroCHAcidDelocAbleRing(final int hetero, final int acidC) {

        final int ri = this.charge.getRings().getSmallestRingIndex(hetero);

        boolean ChdelocRing = isCHAcidDelocAbleRing(ri, acidC);
      if (ChdelocRing) {
            return true;
        }

      return false;

    }
}
