/*
 * Assigns atoms of a Molecule to polar functional groups by filling parallel per-atom arrays:
 * carboxy holds a principal class code (-1 for none), groupIndex the group number, groupType and
 * groupProperty finer codes, and chargeState 1000 for anions or 900 for cations. setGroups runs
 * init, makes one classifying pass over the atoms, lets resetFalseGroups revise the labels, then
 * has setAtomicGroups build per-group atom lists. Private helpers hand back the atom they matched
 * through shared scratch fields such as actAtom and actOxy, so each result must be read before the
 * next helper call. A molecule must be set first; ring data is built lazily.
 */
package beldetia.calculations;

import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.util.moleculeutil.ConnectionTableUtil;

/**
 * <p>
 * Encapsulates polar groups in the system.
 */

public class PolarGroups
{
  /**
   * Sentinel compared against aN slots and actOxy; the same -1 value marks unassigned entries in
   * every per-atom array.
   */
  int UNKNOWN = -1;

  /**
   * Per-atom group number, an index into groups, or -1; every atom whose carboxy is not -1 must
   * hold a value in 0..gCount-1 by the time setAtomicGroups runs, because its counting step
   * indexes by it.
   */
  protected int[] groupIndex;
  /**
   * Per-atom secondary codes, both starting at -1. In the amide branches of setGroups new groups
   * get property 409, or 411 when two amide nitrogens share a root, and atoms joined to an
   * existing amide group are relabelled 410.
   */
  protected int[] groupType;
  protected int[] groupProperty;
  /**
   * Per-atom charge marker: 1000 for atoms treated as anionic, 900 for cationic, 0 otherwise;
   * getChargeStateOfGroup maps these back to -1 and +1.
   */
  protected int[] chargeState;
  /**
   * Atom lists per group, rebuilt by setAtomicGroups from groupIndex; null until setGroups has
   * run.
   */
  protected int[][] groups;
  /**
   * Per-atom principal class code returned by getPrincipalType; -1 means the atom is in no polar
   * group.
   */
  protected int[] carboxy;
  int atomCount;
  Molecule mol;
  /**
   * Connection table from ConnectionTableUtil: row a lists a's neighbours, and indices at or above
   * atomCount are treated as hydrogens throughout (getSymbol returns "H" for them).
   */
  int[][] cHtab;
  /**
   * Filled lazily by isArA on first use after init().
   */
  boolean[] isArom;
  /**
   * Optional per-atom flags supplied by setsAraAtoms; isSemiAra reads value 1 as true and treats a
   * null array as all false.
   */
  int[] sAra;
  /**
   * Next free group number; after setGroups it also gives the number of groups, so groups has
   * gCount rows.
   */
  protected int gCount;
  /**
   * Scratch outputs: helpers such as isDBExist, getDBCount, isMaybeAlkohol and isKetoNbExist store
   * the atom, charge or bond type they matched here. Callers read them right after the call,
   * because the next helper overwrites them.
   */
  int actAtom, actPyrO, actChg, actOxy, actketoRoot, actketo, actpyroleN, actAraN, actBondType;
  /**
   * Set by isKetoNbExist when the keto root it found is aromatic; setPyrroleAmide uses it to
   * choose 7850 over 7800.
   */
  boolean araketo;
  /**
   * Summary flags exposed through isAzideGroupExist, isAraOxExist and
   * isProtonatedYlideOxygenExist; setGroups clears the last three at the start of each run.
   */
  boolean azideExist = false;
  boolean araOxExist = false;
  boolean pYlideOExist = false;
  /**
   * Set by setPyrroleAmide when a pyrrole-type nitrogen sits next to a conjugated keto group;
   * resetFalseGroups reads it right after that call.
   */
  boolean actIsoster = false;
  /**
   * Ring analysis shared by the ring helpers; getRings(mol, -1) creates it on first use, and
   * setMolecule drops it when a different molecule is set.
   */
  private RingAnalyzer rings;
  int aromType;

  /**
   * Leaves mol null, so setMolecule must be called before setGroups.
   */
  public PolarGroups(){}

  public PolarGroups(Molecule m)
  {
    mol = m;
  }

  /**
   * Keeps the cached ring analysis when the same Molecule instance is set again; a different
   * instance forces it to be rebuilt lazily.
   */
  public void setMolecule(Molecule m)
  {
    if(m != mol)
    {
      rings = null;
    }
    mol = m;
  }

  /**
   * Sizes every per-atom array to the current atom count and rebuilds the connection table, so
   * each setGroups call sees the molecule as it is now. isArom is cleared so isArA recomputes
   * aromatic flags, but rings is left as it is.
   */
  private void init()
  {
    atomCount = mol.getAtomCount();
    cHtab = ConnectionTableUtil.createCHTable(mol);
    isArom = null;
    carboxy = new int[atomCount];
    groupIndex = new int[atomCount];
    groupType = new int[atomCount];
    groupProperty = new int[atomCount];
    chargeState = new int[atomCount];
  }

  /**
   * Returns the field itself; a later setGroups allocates a new array through init, so an array
   * handed out earlier keeps the old values.
   */
  public int[] getCarboxy()
  {
    return carboxy;
  }

  private MolAtom getAtom(int ai)
  {
    return mol.getAtom(ai);
  }

  /**
   * Main entry: fills every per-atom array, gCount and groups for the current molecule and
   * discards the results of any earlier run.
   */
  public void setGroups()
  {
    init();

    gCount = 0;

    // Free atoms must read -1 before the pass, because helpers test carboxy[x] == -1 and
    // groupProperty[x] != -1 to decide whether an atom is free or already grouped.
    for(int i = 0; i < atomCount; i++)
    {
      carboxy[i] = -1;
      groupIndex[i] = -1;
      groupType[i] = -1;
      groupProperty[i] = -1;
      chargeState[i] = 0;
    }

    // These flags are cleared per run.
    azideExist = false;
    araOxExist = false;
    pYlideOExist = false;
    // Per-root flags, cleared for every terminal atom, that record what the root atom carries:
    // amide N, OR, OH, nitro N, a second terminal oxygen (crossAtom), a C=C or C=N partner
    // (vinil), a halogen, or a terminal N (cyano).
    boolean alphaAra = false, alkoxy = false, keto = false, thioketo = false, alkohol = false, amide = false,
         nitro = false, cyano = false, halo = false, crossAtom = false, nitroso = false, vinil = false;
    int OR = -1, OH = -1, RXO2 = -1, rootC = -1;
    // Six-slot lists for the root's amide nitrogens and its OR and OH neighbours, each ended by
    // -1; aN[1] is read even when only one amide N was found, which is why every slot is reset for
    // each atom.
    int[] aN = {-1, -1, -1, -1, -1, -1};
    int[] amideNType = {-1, -1, -1, -1, -1, -1};
    int[] ORIndex = {-1, -1, -1, -1, -1, -1};
    int[] OHIndex = {-1, -1, -1, -1, -1, -1};

    int t = 0, q = 0;
    // Tags stored in amideNType: ARA when the amide N has an aromatic neighbour, ALI otherwise.
    int ARA = 1, ALI = 2;


    //Primary Polar sites System//
    for(int i = 0; i < atomCount; i++)
    {

      // isDbBonded also tags charges, anions, ylides, imines and nitro groups as side effects. It
      // returns true for terminal atoms with a multiple bond, for terminal halogens and for some
      // cationic two-neighbour atoms, and only those reach the root-based classification below.
      if(isDbBonded(i)){
        String symb = getSymbol(i);

        // For a terminal atom the only neighbour is the root; in the two-neighbour cationic case
        // the first table entry is taken.
        int nb = cHtab[i][0];
        rootC = nb;
        alphaAra = false;
        alkoxy = false;
        keto = false;
        alkohol = false;
        amide = false;
        nitro = false;
        nitroso = false;
        cyano = false;
        crossAtom = false;
        halo = false;
        vinil = false;
        thioketo = false;
        OR = -1;
        OH = -1;
        RXO2 = -1;
        int aCount = 0;
        int carbon = -1;
        int orCount = 0, ohCount = 0, vinilC = -1, vinilN = -1, vinilKetene = -1;
        for(int j = 0; j < 6; j++)
        {
          amideNType[j] = -1;
          aN[j] = -1;
          ORIndex[j] = -1;
          OHIndex[j] = -1;
        }

        // Skips hydrogen atoms and roots that are connection-table hydrogens (index at or above
        // atomCount).
        if(!symb.equals("H") && rootC < atomCount)
        {

          // Sulfur is flagged so the chalcogen branch below treats C=S like C=O and later picks
          // thio codes such as 309 and 22.
          if(symb.equals("S"))
          {
            thioketo = true;
          }

          if(symb.equals("O") || thioketo || symb.equals("Se") || symb.equals("Te"))
          {

            // A nitrogen root marks a nitro or nitroso candidate; a sulfur root with two multiple
            // bonds or a high bond sum (isCrossAtom) is itself stored in the second-oxygen slot
            // RXO2.
            if(getSymbol(nb).equals("N")){
              nitro = true;
            }else if(getSymbol(nb).equals("S") && isCrossAtom(nb))
            {
              crossAtom = true;
              RXO2 = nb;
            }

            keto = true;
            // Each other neighbour of the root is classified: chalcogens as OH, OR or a second
            // terminal oxygen, nitrogens as amide or imine nitrogens, carbons as possible vinyl
            // partners; the OR and OH lists then let acids, esters and phosphates be grouped as
            // one unit.
            for(int j = 0; j < cHtab[nb].length; j++)
            {

              int nnb = cHtab[nb][j];

              if(nnb != i & nnb < atomCount)
              {
                String symb2 = getSymbol(nnb);

                if(symb2.equals("O") || symb2.equals("S") || symb2.equals("Se") || symb2.equals("Te"))
                {

                  if(cHtab[nnb].length == 2)
                  {
                    // isAlkohol returns 900 when one of the two neighbours is a hydrogen and 1000
                    // when both are heavy atoms, so R-O-H becomes OH and R-O-R' becomes OR.
                    int ind = isAlkohol(nnb);

                    if(ind == 900){
                      OH = nnb;
                      alkohol = true;
                      OHIndex[ohCount] = OH;
                      ohCount++;
                    }else if(ind == 1000){
                      OR = nnb;
                      alkoxy = true;
                      ORIndex[orCount] = OR;
                      orCount++;
                    }

                  }else if(cHtab[nnb].length == 1)
                  {
                    // A terminal chalcogen on the root: neutral or cationic ones count as the
                    // second double-bonded oxygen, as in sulfones or nitro groups; anionic ones
                    // count as a deprotonated OH, as in a carboxylate.
                    int chg = getAtom(nnb).getCharge();

                    if(chg == 0)
                    {
                      crossAtom = true;
                      RXO2 = nnb; //in case of X, RXO1 for X and RXO2 for RXO
                    }else if(chg > 0)
                    {
                      crossAtom = true;
                      RXO2 = nnb;
                    }else if(chg < 0)
                    {
                      OH = nnb;
                      alkohol = true;
                      OHIndex[ohCount] = OH;
                      ohCount++;
                    }


                  }

                }else if(symb2.equals("N"))
                {

                  // A three-neighbour nitrogen that does not carry charge +1 is an amide nitrogen;
                  // any aromatic neighbour marks it ARA and sets alphaAra, as in an anilide.
                  if(cHtab[nnb].length == 3)
                  {

                    if(getAtom(nnb).getCharge() != 1)
                    {
                      amide = true;
                      aN[aCount] = nnb;
                      amideNType[aCount] = ALI;

                      for(int k = 0; k < cHtab[nnb].length; k++)
                      {

                        if(isArA(cHtab[nnb][k]))
                        {
                          alphaAra = true;
                          amideNType[aCount] = ARA;
                        }

                      }

                      aCount++;
                    }

                  }else if(cHtab[nnb].length == 4)
                  {
                    if(getAtom(nnb).getCharge() == 1)
                    {
                      amide = true;

                      aN[aCount] = nnb;
                      amideNType[aCount] = ALI;

                      for(int k = 0; k < cHtab[nnb].length; k++)
                      {

                        if(isArA(cHtab[nnb][k]))
                        {
                          alphaAra = true;
                          amideNType[aCount] = ARA;
                        }

                      }

                      aCount++;
                    }

                  }else if(cHtab[nnb].length == 2)
                  {
                    int chg = getAtom(nnb).getCharge();
                    if(chg < 0)
                    {
                      amide = true;
                      aN[aCount] = nnb;
                      amideNType[aCount] = ALI;

                      for(int k = 0; k < cHtab[nnb].length; k++)
                      {

                        if(isArA(cHtab[nnb][k]))
                        {
                          alphaAra = true;
                          amideNType[aCount] = ARA;
                        }

                      }
                      aCount++;
                    }else
                    {
                      vinil = true;
                      vinilN = nnb;

                      if(getBondType(nnb, nb) == MolBond.DOUBLE)
                      {
                        vinilKetene = 1;
                      }

                    }

                  }


                }else if(symb2.equals("C"))
                {
                  // Only the last carbon neighbour is kept; isVinyl reports any bond above single
                  // between the root and this carbon.
                  carbon = nnb;

                  if(isVinyl(nb, nnb))
                  {
                    vinil = true;
                    vinilC = carbon;
                  }

                }
              }

            }

          }else if(getSymbol(i).equals("F") || getSymbol(i).equals("Cl") || getSymbol(i).equals("Br")
                   || getSymbol(i).equals("I"))
          {
            halo = true;

            if(isArA(rootC))
            {
              alphaAra = true;
            }

          }else if(getSymbol(i).equals("N"))
          {
            cyano = true;
          }

        }

        // isNitroso needs exactly one terminal non-anionic O or S (or one double-bonded cationic
        // two-neighbour O or S) on the nitrogen. A nitro group with =O and -O(-) also passes, so
        // the order below, with isTrueNitro tested first, decides between the two.
        if(nitro)
        {

          if(isNitroso(rootC))
          {
            nitroso = true;
          }else
          {
            nitroso = false;
          }

        }

        //--------------  Further groups assignments ---------------//


        if(isTrueNitro(nitro, rootC, i))
        {
          t = 100;

          carboxy[i] = t;
          carboxy[rootC] = t;
          carboxy[actAtom] = t;

          groupIndex[i] = gCount;
          groupIndex[rootC] = gCount;
          groupIndex[actAtom] = gCount;

          groupProperty[i] = 1880;
          groupProperty[rootC] = 1880;
          groupProperty[actAtom] = 1880;

          gCount++;

        }else if(amide && crossAtom && vinil && vinilC != -1)
        { //---isocyane (--N=C=C=O) ---//

          carboxy[i] = 200;
          carboxy[rootC] = 200;
          int amideN = aN[0];
          carboxy[amideN] = 200;
          groupIndex[i] = gCount;
          groupIndex[rootC] = gCount;
          groupIndex[amideN] = gCount;

          groupType[i] = 13;
          groupType[rootC] = 13;
          groupType[amideN] = 13;
          groupProperty[i] = 9700;
          groupProperty[rootC] = 9700;
          groupProperty[amideN] = 9700;

          gCount++;

        }else if(amide && crossAtom)
        {

          if(vinilN != -1)
            RXO2 = vinilN;

          carboxy[i] = 800;
          carboxy[rootC] = 800;
          carboxy[RXO2] = 800;
          int amideN = aN[0];
          carboxy[amideN] = 200;

          if(aN[1] != UNKNOWN)
            carboxy[aN[1]] = 200;

          // isGroupAssignedYet checks i, aN[0], aN[1] and rootC in that order and returns the
          // first existing groupProperty, groupType and groupIndex found; c[0] == -1 means none of
          // them is grouped yet.
          int[] c = isGroupAssignedYet(i, aN, rootC);
          if(c[0] == 410)
          {
            groupIndex[i] = c[2];
            groupIndex[rootC] = c[2];
            groupIndex[RXO2] = c[2];
            groupIndex[amideN] = c[2];

            groupType[i] = 850;
            groupType[rootC] = 850;
            groupType[RXO2] = 850;
            groupType[amideN] = 850;

            groupProperty[i] = 410;
            groupProperty[rootC] = 410;
            groupProperty[RXO2] = 410;
            groupProperty[amideN] = 410;

            if(aN[1] != UNKNOWN)
            {
              groupIndex[aN[1]] = c[2];
              groupType[aN[1]] = 850;
              groupProperty[aN[1]] = 410;
            }

          }else if(c[0] == 409 || c[0] == 411)
          {

            for(int k = 0; k < atomCount; k++)
            {

              if(groupIndex[k] == c[2])
              {
                groupProperty[k] = 410;
              }

            }

            groupIndex[i] = c[2];
            groupIndex[rootC] = c[2];
            groupIndex[RXO2] = c[2];
            groupIndex[amideN] = c[2];

            groupType[i] = 850;
            groupType[rootC] = 850;
            groupType[RXO2] = 850;
            groupType[amideN] = 850;

            groupProperty[i] = 410;
            groupProperty[rootC] = 410;
            groupProperty[RXO2] = 410;
            groupProperty[amideN] = 410;

            if(aN[1] != UNKNOWN)
            {
              groupIndex[aN[1]] = c[2];
              groupType[aN[1]] = 850;
              groupProperty[aN[1]] = 410;
            }

          }else
          {

            groupIndex[i] = gCount;
            groupIndex[rootC] = gCount;
            groupIndex[RXO2] = gCount;
            groupIndex[amideN] = gCount;

            if(vinilN != -1)
            {
              groupType[i] = 9740;
              groupType[rootC] = 9740;
              groupType[RXO2] = 9740;
              groupType[amideN] = 9740;
            }

            groupProperty[i] = 410;
            groupProperty[rootC] = 410;
            groupProperty[RXO2] = 410;
            groupProperty[amideN] = 410;

            if(aN[1] != UNKNOWN)
            {
              groupIndex[aN[1]] = gCount;
              groupType[aN[1]] = 850;
              groupProperty[aN[1]] = 410;
            }

            gCount++;

          }

        }else if(amide & (alkoxy || alkohol) & !alphaAra)
        {
          carboxy[i] = 600;

          int k;
          for(k = 0; k < aCount; k++)
          {
            int amideN = aN[k];
            carboxy[amideN] = 200;
          }
          carboxy[rootC] = 600;

          int OH_OR1 = -1, OH_OR2 = -1;
          if(alkohol)
          {
            carboxy[OH] = 300;
            OH_OR2 = OH;
          }

          if(alkoxy)
          {
            carboxy[OR] = 2;
            OH_OR1 = OR;
          }

          // Existing amide-like group: 409 and 411 groups are relabelled 410 and their members
          // adopt c[1] as type, while a 410 group is simply joined; every new member takes the
          // found index c[2].
          int[] c = isGroupAssignedYet(i, aN, rootC);

          if(c[0] == 409)
          {

            for(k = 0; k < atomCount; k++)
            {

              if(groupIndex[k] == c[2])
              {
                groupType[k] = c[1];
                groupProperty[k] = 410;
              }

            }

            groupProperty[i] = 410;
            groupProperty[rootC] = 410;

            groupType[i] = c[1];
            groupType[rootC] = c[1];

            groupIndex[i] = c[2];
            groupIndex[rootC] = c[2];

            for(k = 0; k < aCount; k++)
            {
              int amideN = aN[k];
              groupIndex[amideN] = c[2];
              groupProperty[amideN] = 410;
              groupType[amideN] = c[1];
            }

            if(OH_OR1 != -1)
            {
              groupProperty[OH_OR1] = 410;
              groupType[OH_OR1] = c[1];
              groupIndex[OH_OR1] = c[2];
            }

            if(OH_OR2 != -1)
            {
              groupProperty[OH_OR2] = 410;
              groupType[OH_OR2] = c[1];
              groupIndex[OH_OR2] = c[2];
            }

          }else if(c[0] == 410)
          {
            groupProperty[i] = c[0];
            groupProperty[rootC] = c[0];

            groupType[i] = c[1];
            groupType[rootC] = c[1];

            groupIndex[i] = c[2];
            groupIndex[rootC] = c[2];

            for(k = 0; k < aCount; k++)
            {
              int amideN = aN[k];
              groupIndex[amideN] = c[2];
              groupProperty[amideN] = c[0];
              groupType[amideN] = c[1];
            }

            if(OH_OR1 != -1)
            {
              groupProperty[OH_OR1] = 410;
              groupType[OH_OR1] = c[1];
              groupIndex[OH_OR1] = c[2];
            }

            if(OH_OR2 != -1)
            {
              groupProperty[OH_OR2] = 410;
              groupType[OH_OR2] = c[1];
              groupIndex[OH_OR2] = c[2];
            }

          }else if(c[0] == 411)
          {

            for(k = 0; k < atomCount; k++)
            {

              if(groupIndex[k] == c[2])
              {
                groupType[k] = c[1];
                groupProperty[k] = 410;
              }

            }

            groupIndex[i] = c[2];
            groupIndex[rootC] = c[2];

            groupType[i] = c[1];
            groupType[rootC] = c[1];

            groupProperty[i] = 410;
            groupProperty[rootC] = 410;

            for(k = 0; k < aCount; k++)
            {
              int amideN = aN[k];
              groupIndex[amideN] = c[2];
              groupProperty[amideN] = 410;
              groupType[amideN] = c[1];
            }

            if(OH_OR1 != -1)
            {
              groupProperty[OH_OR1] = 410;
              groupType[OH_OR1] = c[1];
              groupIndex[OH_OR1] = c[2];
            }

            if(OH_OR2 != -1)
            {
              groupProperty[OH_OR2] = 410;
              groupType[OH_OR2] = c[1];
              groupIndex[OH_OR2] = c[2];
            }

          }else
          {
            q = 409;

            if(thioketo)
            {
              q = 309;
            }

            groupIndex[i] = gCount;
            groupType[i] = 16;
            groupProperty[i] = q;

            if(OH_OR1 != -1)
            {
              groupIndex[OH_OR1] = gCount;
              groupType[OH_OR1] = 16;
              groupProperty[OH_OR1] = q;
            }

            if(OH_OR2 != -1)
            {
              groupIndex[OH_OR2] = gCount;
              groupType[OH_OR2] = 16;
              groupProperty[OH_OR2] = q;
            }

            for(k = 0; k < aCount; k++)
            {
              int amideN = aN[k];
              groupIndex[amideN] = gCount;
              groupType[amideN] = 16;
              groupProperty[amideN] = q;
            }

            groupProperty[rootC] = q;
            groupIndex[rootC] = gCount;
            groupType[rootC] = 16;

            gCount++;
          }

          //  Thiocarboxylate
          if(getSymbol(rootC).equals("S") &&
                  (cHtab[rootC].length == 5 || getDBCount(rootC) == 2))
          {
            groupProperty[i] = 3500;
            groupProperty[rootC] = 3500;

            for(k = 0; k < aCount; k++)
            {
              int amideN = aN[k];
              groupProperty[amideN] = 3500;
            }

          }

        }else if(amide && (alkoxy || alkohol) && alphaAra)
        {
          carboxy[i] = 700;
          groupIndex[i] = gCount;
          groupType[i] = 15;

          if(alkoxy)
          {
            carboxy[OR] = 2;
            groupIndex[OR] = gCount;
            groupType[OR] = 15;
          }

          if(alkohol)
          {
            carboxy[OH] = 300;
            groupIndex[OH] = gCount;
            groupType[OH] = 15;
          }

          int amideN = aN[0];
          carboxy[amideN] = 700;
          groupIndex[amideN] = gCount;
          groupType[amideN] = 15;
          carboxy[rootC] = 700;
          groupIndex[rootC] = gCount;
          groupType[rootC] = 15;

          //  Thiocarboxylate
          if(getSymbol(rootC).equals("S") &&
                  (cHtab[rootC].length == 5 || getDBCount(rootC) == 2))
          {
            groupProperty[i] = 3500;
            groupProperty[rootC] = 3500;
            groupProperty[amideN] = 3500;
          }

          if(aN[1] != -1)
          {
            carboxy[aN[1]] = 700;
            groupIndex[aN[1]] = gCount;
            groupType[aN[1]] = 15;
            groupProperty[aN[1]] = groupProperty[amideN];
          }

          gCount++;

        }else if(amide && alphaAra && aCount == 1)
        {
          q = (getSymbol(i).equals("O") ? 13 : 11);
          carboxy[i] = 500;
          carboxy[aN[0]] = 500;
          carboxy[rootC] = 500;
          int[] c = isGroupAssignedYet(i, aN, rootC);

          if(c[0] == 409)
          {

            for(int k = 0; k < atomCount; k++)
            {

              if(groupIndex[k] == c[2])
              {
                groupType[k] = q;
                groupProperty[k] = 410;
              }

            }

            groupProperty[i] = 410;
            groupProperty[aN[0]] = 410;
            groupProperty[rootC] = 410;

            groupType[i] = c[1];
            groupType[aN[0]] = c[1];
            groupType[rootC] = c[1];

            groupIndex[i] = c[2];
            groupIndex[aN[0]] = c[2];
            groupIndex[rootC] = c[2];

          }else if(c[0] == 410)
          {
            groupProperty[i] = c[0];
            groupProperty[aN[0]] = c[0];
            groupProperty[rootC] = c[0];

            groupType[i] = c[1];
            groupType[aN[0]] = c[1];
            groupType[rootC] = c[1];

            groupIndex[i] = c[2];
            groupIndex[aN[0]] = c[2];
            groupIndex[rootC] = c[2];

          }else if(c[0] == 411)
          {

            for(int k = 0; k < atomCount; k++)
            {

              if(groupIndex[k] == c[2])
              {
                groupType[k] = q;
                groupProperty[k] = 410;
              }

            }

            groupIndex[i] = c[2];
            groupIndex[aN[0]] = c[2];
            groupIndex[rootC] = c[2];

            groupType[i] = q;
            groupType[aN[0]] = q;
            groupType[rootC] = q;

            groupProperty[i] = 410;
            groupProperty[aN[0]] = 410;
            groupProperty[rootC] = 410;

          }else
          {
            groupIndex[i] = gCount;
            groupIndex[aN[0]] = gCount;
            groupIndex[rootC] = gCount;
            groupType[i] = q;
            groupType[aN[0]] = q;
            groupType[rootC] = q;
            groupProperty[i] = 409;
            groupProperty[aN[0]] = 409;
            groupProperty[rootC] = 409;
            gCount++;
          }

        }else if(amide & alphaAra & aCount == 2)
        {
          q = (getSymbol(i).equals("O") ? 10 : 12);
          carboxy[i] = 500;
          carboxy[rootC] = 500;
          carboxy[aN[0]] = (amideNType[0] == ARA ? 500 : 200);
          carboxy[aN[1]] = (amideNType[1] == ARA ? 500 : 200);
          int[] c = isGroupAssignedYet(i, aN, rootC);

          if(c[0] != 410 && c[0] != 409)
          {

            if(c[0] == 411)
            {

              for(int k = 0; k < atomCount; k++)
              {

                if(groupIndex[k] == c[2])
                {
                  groupType[k] = q;
                  groupProperty[k] = 409;
                }

              }

              groupIndex[i] = c[2];
              groupIndex[aN[0]] = c[2];
              groupIndex[aN[1]] = c[2];
              groupIndex[rootC] = c[2];
              groupType[i] = q;
              groupType[aN[0]] = q;
              groupType[aN[1]] = q;
              groupType[rootC] = q;
              groupProperty[i] = 409;
              groupProperty[aN[0]] = 409;
              groupProperty[aN[1]] = 409;
              groupProperty[rootC] = 409;

            }else
            {
              groupIndex[i] = gCount;
              groupIndex[aN[0]] = gCount;
              groupIndex[aN[1]] = gCount;
              groupIndex[rootC] = gCount;
              groupType[i] = q;
              groupType[aN[0]] = q;
              groupType[aN[1]] = q;
              groupType[rootC] = q;
              groupProperty[i] = 411;
              groupProperty[aN[0]] = 411;
              groupProperty[aN[1]] = 411;
              groupProperty[rootC] = 411;
              gCount++;
            }

          }else
          {

            if(c[0] == 409)
            {

              for(int k = 0; k < atomCount; k++)
              {

                if(groupIndex[k] == c[2])
                {
                  groupType[k] = c[1];
                  groupProperty[k] = 410;
                }

              }

            }

            groupProperty[i] = 410;
            groupProperty[aN[0]] = 410;
            groupProperty[aN[1]] = 410;
            groupProperty[rootC] = 410;

            groupType[i] = c[1];
            groupType[aN[0]] = c[1];
            groupType[aN[1]] = c[1];
            groupType[rootC] = c[1];

            groupIndex[i] = c[2];
            groupIndex[aN[0]] = c[2];
            groupIndex[aN[1]] = c[2];
            groupIndex[rootC] = c[2];

          }

        }else if(amide && keto && aCount == 1 && !nitro)
        {
          q = (getSymbol(i).equals("O") ? 13 : 11);
          carboxy[i] = 200;
          carboxy[aN[0]] = 200;

          carboxy[rootC] = 200;
          int[] c = isGroupAssignedYet(i, aN, rootC);

          if(c[0] != 409 && c[0] != 3500)
          {

            if(c[0] == 410)
            {
              groupProperty[i] = c[0];
              groupProperty[aN[0]] = c[0];
              groupProperty[rootC] = c[0];

              groupType[i] = c[1];
              groupType[aN[0]] = c[1];
              groupType[rootC] = c[1];

              groupIndex[i] = c[2];
              groupIndex[aN[0]] = c[2];
              groupIndex[rootC] = c[2];

            }else if(c[0] == 411)
            {

              for(int k = 0; k < atomCount; k++)
              {

                if(groupIndex[k] == c[2])
                {
                  groupType[k] = q;
                  groupProperty[k] = 410;
                }

              }

              groupIndex[i] = c[2];
              groupIndex[aN[0]] = c[2];
              groupIndex[rootC] = c[2];

              groupType[i] = q;
              groupType[aN[0]] = q;
              groupType[rootC] = q;

              groupProperty[i] = 410;
              groupProperty[aN[0]] = 410;
              groupProperty[rootC] = 410;

            }else
            {
              groupIndex[i] = gCount;
              groupIndex[aN[0]] = gCount;
              groupIndex[rootC] = gCount;

              groupType[i] = q;
              groupType[aN[0]] = q;
              groupType[rootC] = q;

              groupProperty[i] = 409;
              groupProperty[aN[0]] = 409;
              groupProperty[rootC] = 409;
              gCount++;
            }

          }else
          {

            for(int k = 0; k < atomCount; k++)
            {

              if(groupIndex[k] == c[2])
              {
                groupType[k] = q;
                groupProperty[k] = 410;
              }

            }
            groupProperty[i] = 410;
            groupProperty[aN[0]] = 410;
            groupProperty[rootC] = 410;

            groupType[i] = q;
            groupType[aN[0]] = q;
            groupType[rootC] = q;

            groupIndex[i] = c[2];
            groupIndex[aN[0]] = c[2];
            groupIndex[rootC] = c[2];
          }

        }else if(amide && keto && aCount == 2 && !nitro)
        {
          q = (getSymbol(i).equals("O") ? 13 : 11);
          carboxy[i] = 200;
          carboxy[aN[0]] = 200;
          carboxy[aN[1]] = 200;
          carboxy[rootC] = 200;
          int[] c = isGroupAssignedYet(i, aN, rootC);

          if(c[0] == 409)
          {

            for(int k = 0; k < atomCount; k++)
            {

              if(groupIndex[k] == c[2])
              {
                groupType[k] = q;
                groupProperty[k] = 410;
              }

            }

            groupProperty[i] = 410;
            groupProperty[aN[0]] = 410;
            groupProperty[aN[1]] = 410;
            groupProperty[rootC] = 410;

            groupType[i] = c[1];
            groupType[aN[0]] = c[1];
            groupType[aN[1]] = c[1];
            groupType[rootC] = c[1];

            groupIndex[i] = c[2];
            groupIndex[aN[0]] = c[2];
            groupIndex[aN[1]] = c[2];
            groupIndex[rootC] = c[2];

          }else if(c[0] == 410)
          {
            groupProperty[i] = c[0];
            groupProperty[aN[0]] = c[0];
            groupProperty[aN[1]] = c[0];
            groupProperty[rootC] = c[0];

            groupType[i] = c[1];
            groupType[aN[0]] = c[1];
            groupType[aN[1]] = c[1];
            groupType[rootC] = c[1];

            groupIndex[i] = c[2];
            groupIndex[aN[0]] = c[2];
            groupIndex[aN[1]] = c[2];
            groupIndex[rootC] = c[2];

          }else if(c[0] == 411)
          {

            for(int k = 0; k < atomCount; k++)
            {

              if(groupIndex[k] == c[2])
              {
                groupType[k] = q;
                groupProperty[k] = 410;
              }

            }

            groupIndex[i] = c[2];
            groupIndex[aN[0]] = c[2];
            groupIndex[aN[1]] = c[2];
            groupIndex[rootC] = c[2];

            groupType[i] = q;
            groupType[aN[0]] = q;
            groupType[aN[1]] = q;
            groupType[rootC] = q;

            groupProperty[i] = 410;
            groupProperty[aN[0]] = 410;
            groupProperty[aN[1]] = 410;
            groupProperty[rootC] = 410;

          }else
          {
            groupIndex[i] = gCount;
            groupIndex[aN[0]] = gCount;
            groupIndex[aN[1]] = gCount;
            groupIndex[rootC] = gCount;

            groupType[i] = q;
            groupType[aN[0]] = q;
            groupType[aN[1]] = q;
            groupType[rootC] = q;

            groupProperty[i] = 411;
            groupProperty[aN[0]] = 411;
            groupProperty[aN[1]] = 411;
            groupProperty[rootC] = 411;

            gCount++;
          }

        }else if(alkohol && nitroso)
        {

          if(setYlideNO2(rootC))
          {

            groupIndex[i] = gCount;
            groupProperty[i] = 1880;

            groupIndex[OH] = gCount;
            groupProperty[OH] = 1880;

            groupIndex[rootC] = gCount;
            groupProperty[rootC] = 1880;

          }else
          {

            carboxy[i] = 300;
            groupIndex[i] = gCount;
            groupProperty[i] = 600;

            carboxy[OH] = 300;
            groupIndex[OH] = gCount;
            groupProperty[OH] = 600;

            carboxy[rootC] = 300;
            groupIndex[rootC] = gCount;
            groupProperty[rootC] = 600;
            groupType[i] = 7000;
            groupType[OH] = 7000;
            groupType[rootC] = 7000;

          }

          pYlideOExist = true;

          gCount++;
        }else if(alkoxy && nitroso)
        {
          carboxy[i] = 2;
          groupIndex[i] = gCount;
          groupType[i] = 14;

          carboxy[OR] = 2;
          groupIndex[OR] = gCount;
          groupType[OR] = 14;
          carboxy[rootC] = 2;
          groupIndex[rootC] = gCount;
          groupType[rootC] = 14;

          gCount++;

        }else if(nitroso)
        {
          carboxy[i] = 1200;
          groupIndex[i] = gCount;

          carboxy[rootC] = 1200;
          groupIndex[rootC] = gCount;

          if(getAtom(rootC).getCharge() == 1)
          {
            groupType[i] = 2200;
            groupType[rootC] = 2200;
          }

          gCount++;

        }else
        {

          // A nitrogen root that is neither a true nitro nor a nitroso: carboxy 100, or 1300 when
          // the last carbon neighbour is aromatic, with the second terminal oxygen added if one
          // was found.
          if(nitro)
          {
            t = 100;

            if(carbon != -1 && isArA(carbon))
            {
              t = 1300;
            }

            carboxy[i] = t;
            groupIndex[i] = gCount;

            carboxy[rootC] = t;
            groupIndex[rootC] = gCount;

            if(RXO2 != -1)
            {
              carboxy[RXO2] = t;
              groupIndex[RXO2] = gCount;
            }

            gCount++;

          }else if(cyano)
          {
            carboxy[i] = 400;
            groupIndex[i] = gCount;

            carboxy[rootC] = 400;
            groupIndex[rootC] = gCount;

            if(isAraNbExist(rootC))
            {

              groupType[i] = 24;
              groupType[rootC] = 24;
            }

            // A cationic N root puts the terminal N in a cumulated system: a carbanion on the root
            // gives a diazo group (3650), an anionic or H-bearing third nitrogen gives an azide
            // (6500, that N gets carboxy 1500), otherwise property 3600 is used.
            if(getAtom(rootC).getCharge() == 1 && getSymbol(rootC).equals("N"))
            {
              if(isDiazoMethanLike(rootC, i))
              {
                groupProperty[i] = 3650;
                groupProperty[rootC] = 3650;
                groupProperty[actAtom] = groupProperty[i];
                carboxy[actAtom] = carboxy[i];
                groupIndex[actAtom] = groupIndex[i];
                groupType[actAtom] = groupType[i];
              }else if(isAzidlike(rootC, i))
              {
                groupProperty[i] = 6500;
                groupProperty[rootC] = 6500;
                groupProperty[actAtom] = 6500;
                carboxy[actAtom] = 1500;
                groupIndex[actAtom] = groupIndex[i];
                groupType[actAtom] = groupType[i];
                azideExist = true;
              }else
              {
                groupProperty[i] = 3600;
                groupProperty[rootC] = 3600;
              }
            }

            gCount++;

          } else if(alkoxy && keto && alkohol){
            q = 2;

            if(getSymbol(rootC).equals("S"))
            {
              q = 19;
            }else if(getSymbol(rootC).equals("P"))
            {
              q = 20;
            }

            int z = 0;
            int g = gCount;

            // For a phosphorus root, an OR that already has property 500 lends its group index g,
            // so this root joins the phosphate ester group that an earlier atom started instead of
            // opening a new one.
            while(ORIndex[z] != -1 && z < 6)
            {
              if(q == 20 && groupProperty[ORIndex[z]] == 500)
              {
                g = groupIndex[ORIndex[z]];
              }
              z++;
            }
            z = 0;
            while(ORIndex[z] != -1 && z < 6)
            {
              carboxy[ORIndex[z]] = 2;
              groupIndex[ORIndex[z]] = g;
              groupType[ORIndex[z]] = q;
              groupProperty[ORIndex[z]] = 500;
              z++;
            }

            // OH members get type 17 and property 3000 on phosphorus or 700 on sulfur.
            for(z = 0; OHIndex[z] != -1 && z < 6; z++)
            {
              carboxy[OHIndex[z]] = 300;
              groupIndex[OHIndex[z]] = g;
              groupType[OHIndex[z]] = 17;

              if(q == 20)
              {
                groupProperty[OHIndex[z]] = 3000;
              }else if(q == 19)
              {
                groupProperty[OHIndex[z]] = 700;
              }

            }

            // A second terminal oxygen joins with type 17, and both it and the root take q as
            // property.
            if(crossAtom)
            {
              carboxy[RXO2] = 300;
              groupIndex[RXO2] = g;
              groupType[RXO2] = 17;
              groupProperty[RXO2] = q;
              groupProperty[rootC] = q;
            }
            carboxy[i] = 300;
            groupIndex[i] = g;
            groupType[i] = 17;
            carboxy[rootC] = 300;
            groupIndex[rootC] = g;
            groupType[rootC] = 17;

            gCount++;

          }else if(alkoxy && keto)
          {
            int z = 0;
            q = 0;

            if(getSymbol(rootC).equals("S"))
            {
              q = 19;
            }else if(getSymbol(rootC).equals("P"))
            {
              q = 20;
            }

            if(crossAtom)
            {
              carboxy[i] = 2;
              groupIndex[i] = gCount;
              groupType[i] = q;

              carboxy[rootC] = 2;
              groupIndex[rootC] = gCount;
              groupType[rootC] = q;

              carboxy[RXO2] = 2;
              groupIndex[RXO2] = gCount;
              groupType[RXO2] = q;

              while(ORIndex[z] != -1 && z < 6)
              {
                carboxy[ORIndex[z]] = 2;
                groupIndex[ORIndex[z]] = gCount;
                groupType[ORIndex[z]] = q;
                groupProperty[ORIndex[z]] = 500;
                z++;
              }

            }else
            {
              carboxy[i] = 2;
              groupIndex[i] = gCount;

              carboxy[OR] = 2;
              groupIndex[OR] = gCount;

              carboxy[rootC] = 2;
              groupIndex[rootC] = gCount;

              groupProperty[OR] = 500;

              // Type 19 or 20 for S or P roots, 22 when the terminal atom is sulfur (thioester),
              // and 14 for ordinary esters; q stays 0 for carbon roots.
              if(q != 0)
              {
                groupType[i] = q;
                groupType[OR] = q;
                groupType[rootC] = q;
              }else if(getSymbol(i).equals("S"))
              {
                groupType[i] = 22;
                groupType[OR] = 22;
                groupType[rootC] = 22;
              }else
              {
                groupType[i] = 14;
                groupType[OR] = 14;
                groupType[rootC] = 14;
              }

            }

            gCount++;

          }else if(alkohol && keto)
          {
            carboxy[i] = 300;
            groupIndex[i] = gCount;
            groupType[i] = 17;
            carboxy[rootC] = 300;
            groupIndex[rootC] = gCount;
            groupType[rootC] = 17;

            for(int k = 0; k < ohCount; k++)
            {
              carboxy[OHIndex[k]] = 300;
              groupIndex[OHIndex[k]] = gCount;
              groupType[OHIndex[k]] = 17;
            }

            // With a second terminal oxygen the property depends on the OH count and on a
            // double-bonded imine N: two OH give 735 and one gives 700, and either becomes 9900
            // when vinilKetene is set.
            if(crossAtom)
            {

              if(ohCount == 2 && vinilKetene != -1)
              {
                groupProperty[i] = 9900;

                for(int k = 0; k < ohCount; k++)
                  groupProperty[OHIndex[k]] = 9900;

                groupProperty[rootC] = 9900;
                groupProperty[RXO2] = 9900;
              }else if(ohCount == 2)
              {
                groupProperty[i] = 735;

                for(int k = 0; k < ohCount; k++)
                  groupProperty[OHIndex[k]] = 735;

                groupProperty[rootC] = 735;
                groupProperty[RXO2] = 735;
              }else if(ohCount == 1 && vinilKetene != -1)
              {
                groupProperty[i] = 9900;
                groupProperty[OH] = 9900;
                groupProperty[rootC] = 9900;
                groupProperty[RXO2] = 9900;
              }else
              {
                groupProperty[i] = 700;
                groupProperty[OH] = 700;
                groupProperty[rootC] = 700;
                groupProperty[RXO2] = 700;
              }

              carboxy[RXO2] = 300;
              groupIndex[RXO2] = gCount;
              groupType[RXO2] = 17;

            }else if(!getSymbol(rootC).equals("C") && isCrossAtom(rootC))
            {
              int typ = 800;

              if(getSymbol(rootC).equals("P"))
              {
                typ = 805;
              }

              groupProperty[i] = typ;
              groupProperty[OH] = typ;
              groupProperty[rootC] = typ;
            }

            gCount++;

          }else if(keto)
          {

            if(getSymbol(i).equals("O"))
            {
              q = 21;
            }else
            {
              q = 18;
            }
            carboxy[i] = 1;
            carboxy[rootC] = 1;

            if(isArA(rootC))
            {
              groupProperty[rootC] = 1100;
              groupProperty[i] = 1100;
            }

            groupIndex[rootC] = gCount;
            groupIndex[i] = gCount;
            groupType[i] = q;

            groupType[rootC] = q;

            // A second terminal oxygen on the root, as in a sulfone, gives property 422 to the
            // root and both oxygens.
            if(crossAtom)
            {
              groupProperty[rootC] = 422;
              groupProperty[i] = 422;
              groupProperty[RXO2] = 422;
            }else
            {
              // isAldehyde: r[0] 1 gives 421 (two heavy neighbours plus a hydrogen, e.g.
              // CH3-CH=O), r[0] 2 gives 3010 and pulls in the other heteroatom (two heteroatom
              // neighbours and no H, e.g. O=C=N-R), and r[1] 3 gives 4500 (acetone: c 3, hetero 1,
              // two four-neighbour carbons).
              int[] type = isAldehyde(rootC, i);

              if(type[0] == 1)
              {
                groupProperty[rootC] = 421;
                groupProperty[i] = 421;
              }else if(type[0] == 2)
              {
                groupProperty[rootC] = 3010;
                groupProperty[i] = 3010;
                groupProperty[type[1]] = 3010;
              }else if(type[1] == 3)
              {
                groupProperty[rootC] = 4500;
                groupProperty[i] = 4500;
              }else if(vinil && !getSymbol(rootC).equals("C") && groupProperty[rootC] != 1100)
              {
                groupProperty[rootC] = 3500;
                groupProperty[i] = 3500;
              }

            }

            gCount++;
          }

          //-------- adding halogen groups ----//
          if(halo)
          {
            carboxy[i] = 1400;
            groupIndex[i] = gCount;

            if(alphaAra)
            {
              groupProperty[i] = 25;
            }

            gCount++;
          }

        }

      }else if(cHtab[i].length == 2)
      {

        if(carboxy[i] == -1){

          String symb = getSymbol(i);

          if(!symb.equals("S") && !symb.equals("O"))
          {

            // A neutral aromatic two-neighbour nitrogen (pyridine type) becomes carboxy 2150;
            // resetFalseGroups later checks it for an imidazole ring.
            if(isArA(i))
            {

              // aromatic nitrogen
              if(symb.equals("N"))
              {

                if(cHtab[i].length == 2)
                {
                  int chg = mol.getAtom(i).getCharge();

                  if(chg == 0)
                  {
                    carboxy[i] = 2150;
                    groupIndex[i] = gCount;
                    gCount++;
                  }

                }else if(cHtab[i].length == 3)
                {
                  int chg = mol.getAtom(i).getCharge();

                  if(chg == 1)
                  {
                    carboxy[i] = 2150;
                    groupIndex[i] = gCount;
                    gCount++;
                  }

                }

              }

            }else if(symb.equals("N") && chargeState[i] == 1000 && isAnilineLike(i))
            {
              carboxy[i] = 880;
              groupIndex[i] = gCount;
              gCount++;
            }

          }else if(getAtom(i).getCharge() == 1)
          {
            int nitrogen = chargedNitroso(i);

            if(nitrogen != -1)
            {
              carboxy[i] = 1200;

              groupIndex[i] = gCount;

              if(carboxy[nitrogen] == -1)
              {
                carboxy[nitrogen] = 1200;
                groupIndex[nitrogen] = gCount;
              }

              if(!isHExist(i))
              {
                groupType[i] = 2200;
                groupType[nitrogen] = 2200;
              }

              gCount++;
            }

          }else
          {
            carboxy[i] = isAlkohol(i);

            if(carboxy[i] == 1000)
            {

              if(isDiArylEther(i))
              {
                carboxy[i] = 1100;
                groupIndex[i] = gCount;

                if(isArA(i))
                {
                  araOxExist = true;
                }
              }else if(isArOR(i))
              {
                groupType[i] = 23;
              }

            }else if(carboxy[i] == 900 && isPnenolLike(i))
            {
              groupProperty[i] = 950;

            }

            groupIndex[i] = gCount;

            gCount++;
          }

        }

      }else if(cHtab[i].length == 3)
      {

        if(carboxy[i] == -1)
        {
          String symb = getSymbol(i);

          if(symb.equals("N"))
          {

            if(isAnilineLike(i))
            {
              carboxy[i] = 880;
              groupIndex[i] = gCount;
              gCount++;

            // Pyridine - N-oxide ( or any N heteroarom. ) type

            }else if(isPyrRNOLike(i))
            {
              carboxy[i] = 1200;
              carboxy[actPyrO] = 1200;
              groupIndex[i] = gCount;
              groupIndex[actPyrO] = gCount;
              groupProperty[i] = 4000;
              groupProperty[actPyrO] = 4000;
              gCount++;

            }else if(!isArA(i))
            {
              carboxy[i] = 950;
              groupIndex[i] = gCount;
              getHcount(i);

              if(getHcount(i) == 2)
              {
                groupProperty[i] = 780;
              }else if(getHcount(i) == 1)
              {
                groupProperty[i] = 781;
              }else if(getHcount(i) == 0)
              {
                groupProperty[i] = 782;
              }

              gCount++;

            }else if(isPyrrolN(i))
            {
            }
          }

        }

      }else if(cHtab[i].length == 4)
      {

        if(carboxy[i] == -1)
        {
          String symb = getSymbol(i);

          if(symb.equals("C"))
          {
            int hal = getHalNbCount(i);
            if(hal == 3){
              carboxy[i] = 2000;
              groupIndex[i] = gCount;
              gCount++;
            }else if(hal == 2)
            {
              //CHX2 type
              carboxy[i] = 2100;
              groupIndex[i] = gCount;
              gCount++;
            }

          }else if(symb.equals("N") && chargeState[i] == 900)
          {
            carboxy[i] = 1990;
            groupIndex[i] = gCount;

            if(getHcount(i) == 3){
              groupProperty[i] = 780;
            }else if(getHcount(i) == 2)
            {
              groupProperty[i] = 781;
            }else if(getHcount(i) == 1)
            {
              groupProperty[i] = 782;
            }

            gCount++;
          }

        }

      }

    }

    // ============================= //

    resetFalseGroups();

    setAtomicGroups();
  }

  /**
   * Counts neighbour entries at or above the molecule's atom count, i.e. connection-table
   * hydrogens; explicit H atoms inside the molecule are not counted here.
   */
  private int getHcount(int ai)
  {
    int L = cHtab[ai].length;
    int c = 0;
    int ac = mol.getAtomCount();

    for(int i = 0; i < L; i++)
    {
      if(cHtab[ai][i] >= ac)
        c++;
    }

    return c;
  }

  /**
   * Marks a free non-aromatic atom and its double-bonded carbon partner as an alkene group 2907,
   * each side only if its type and property are still -1, and spends one group number if either
   * was marked. isDBondedExactly must run first because it sets actAtom.
   */
  private void setEtene(int ai)
  {

    if(carboxy[ai] != -1)
      return;

    boolean f = false;

    if(!isArA(ai) && isDBondedExactly(ai) && getSymbol(actAtom).equals("C")
            && carboxy[actAtom] == -1)
    {

      if(groupType[ai] == -1 && groupProperty[ai] == -1)
      {
        groupType[ai] = 2907;
        groupProperty[ai] = 2907;
        carboxy[ai] = 2907;
        groupIndex[ai] = gCount;
        f = true;
      }

      if(groupType[actAtom] == -1 && groupProperty[actAtom] == -1)
      {
        groupType[actAtom] = 2907;
        groupProperty[actAtom] = 2907;
        carboxy[actAtom] = 2907;
        groupIndex[actAtom] = gCount;
        f = true;
      }

      if(f)
        gCount++;
    }
  }

  /**
   * Counts heavy neighbours that are halogens, whether already tagged 1400 or recognised by
   * symbol.
   */
  private int getHalNbCount(int ai)
  {
    int nb = 0;
    int c = 0;

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      nb = cHtab[ai][i];

      if(nb < atomCount)
      {

        if(carboxy[nb] == 1400)
        {
          c++;
        }else if(isHalogen(nb))
        {
          c++;
        }

      }

    }

    return c;
  }

  private boolean isHalogen(int i)
  {
    String symb = getSymbol(i);

    if(symb.equals("F") || symb.equals("Cl") || symb.equals("Br")
            || symb.equals("I"))
    {
      return true;
    }

    return false;
  }

  /**
   * True when any heavy neighbour is aromatic; used to flag phenol-type OH.
   */
  private boolean isPnenolLike(int ai)
  {

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];
      if(nb < atomCount && isArA(nb))
      {
        return true;
      }

    }

    return false;
  }

  /**
   * True when a heavy neighbour carries the nitro code 100.
   */
  private boolean isNbNO2(int ai)
  {

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount && carboxy[nb] == 100)
      {
        return true;
      }

    }

    return false;
  }

  /**
   * For a cationic atom of an O-N(+) ylide (property 1950), collects up to two partners: members
   * of a 1880 group, or 900 alkoholates typed 2500, after a C= bond, or when ai has a multiple
   * bond. With two found and a C= or N= bond on ai, the three get type 610 if both partners are
   * anionic, 600 if one is.
   */
  private void setNitronate(int ai)
  {
    int c = 0;
    int[] nn = new int[2];
    boolean dbc = false, n_dbc = false, chgC = false, roh = false;

    if(chargeState[ai] == 900)
    {

      for(int i = 0; i < cHtab[ai].length; i++)
      {
        int nb = cHtab[ai][i];

        if(nb < atomCount)
        {

          if(carboxy[nb] == 1880 && c < 2)
          {
            nn[c] = nb;
            c++;
          }else if(getBondType(nb, ai) == MolBond.DOUBLE)
          {

            if(getSymbol(nb).equals("C"))
            {
              dbc = true;
            }else if(getSymbol(nb).equals("N"))
            {
              n_dbc = true;
            }

          }else if(getCharge(nb) == -1)
          {

            if(getSymbol(nb).equals("C"))
            {
              chgC = true;
            }

          }else if(carboxy[nb] == 900 && c < 2)
          {

            if(groupType[nb] == 2500)
            {
              nn[c] = nb;
              c++;
            }else if(dbc)
            {
              nn[c] = nb;
              c++;
            }else if(isDBExist(ai))
            {
              nn[c] = nb;
              c++;
            }

          }

        }

      }

      if(c == 2 && (dbc || n_dbc))
      {

        if(chargeState[nn[0]] == 1000 && chargeState[nn[1]] == 1000)
        {
          groupType[nn[0]] = 610;
          groupType[nn[1]] = 610;
          groupType[ai] = 610;
        }else if(chargeState[nn[0]] == 1000 || chargeState[nn[1]] == 1000)
        {
          groupType[nn[0]] = 600;
          groupType[nn[1]] = 600;
          groupType[ai] = 600;
        }

      }

    }

  }

  /**
   * Anionic carbon next to a nitro atom: that atom and all its heavy neighbours get type 620.
   */
  private void setPreNitronate(int ci)
  {

    if(chargeState[ci] == 1000)
    {

      for(int i = 0; i < cHtab[ci].length; i++)
      {
        int nb = cHtab[ci][i];
        if(nb < atomCount && carboxy[nb] == 100)
        {
          setNbGroupType(nb, 620);
        }

      }

    }

  }

  /**
   * Sets type t on ai and every heavy neighbour, overwriting earlier types.
   */
  private void setNbGroupType(int ai, int t)
  {
    groupType[ai] = t;

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount)
      {
        groupType[nb] = t;
      }

    }

  }

  /**
   * Connection-table hydrogen indices count as neutral.
   */
  private int getCharge(int nb)
  {

    if(nb < atomCount)
      return mol.getAtom(nb).getCharge();
    else
      return 0;
  }

  /**
   * Looks among r's heavy neighbours other than g for a carbanion (atomic number 6, charge -1) and
   * leaves the first match in actAtom.
   */
  private boolean isDiazoMethanLike(int r, int g)
  {

    for(int i = 0; i < cHtab[r].length; i++)
    {
      int nb = cHtab[r][i];
      if(nb < atomCount && nb != g)
      {
        MolAtom am = getAtom(nb);
        int pc = am.getAtno();
        if(pc == 6 && am.getCharge() == -1)
        {
          actAtom = nb;
          return true;
        }

      }

    }

    return false;
  }

  /**
   * Finds a nitrogen neighbour of np other than n that is anionic or has implicit hydrogens,
   * leaving it in actAtom.
   */
  private boolean isAzidlike(int np, int n)
  {

    for(int i = 0; i < cHtab[np].length; i++)
    {
      int nb = cHtab[np][i];
      if(nb < atomCount && nb != n)
      {
        int pc = mol.getAtom(nb).getAtno();
        if(pc == 7)
        {
          int chg = mol.getAtom(nb).getCharge();
          int hc = mol.getAtom(nb).getImplicitHcount();

          if(chg < 0 || hc != 0)
          {
            actAtom = nb;
            return true;
          }
        }

      }

    }

    return false;
  }

  /**
   * Aromatic three-neighbour atom with a non-aromatic oxygen: N=O with neutral N and an O of
   * charge 0 or +1, or N(+)-O(-); the oxygen is left in actPyrO.
   */
  private boolean isPyrRNOLike(int ai)
  {

    if(!isArA(ai))
    {
      return false;
    }

    int chg_o, chg_n, bt_nO;
    chg_n = mol.getAtom(ai).getCharge();
    int L = cHtab[ai].length;

    if(L == 3)
    {

      for(int i = 0; i < L; i++)
      {
        int nb = cHtab[ai][i];

        if(nb < atomCount && getSymbol(nb).equals("O") && !isArA(nb))
        {
          bt_nO = getBondType(nb, ai);

          if(bt_nO == MolBond.DOUBLE)
          {

            if(chg_n == 0)
            {
              chg_o = mol.getAtom(nb).getCharge();
              if(chg_o == 0 || chg_o == 1)
              {
                actPyrO = nb;
                return true;
              }
            }

          }else if(bt_nO == MolBond.SINGLE && chg_n == 1)
          {
            chg_o = mol.getAtom(nb).getCharge();
            if(chg_o == -1)
            {
              actPyrO = nb;
              return true;
            }
          }

        }

      }

    }

    return false;
  }

  /**
   * Aromatic nitrogen without a double bond: a two-neighbour anion returns true with actpyroleN
   * left at -1, and a neutral three-neighbour N with no double bond to a heavy neighbour sets
   * actpyroleN.
   */
  private boolean isPyrrolN(int n)
  {
    actpyroleN = -1;

    if(isArA(n))
    {
      int L = cHtab[n].length;
      int chg = mol.getAtom(n).getCharge();

      if(chg == -1 && L == 2)
      {
        return true;
      }

      if(chg == 0 && L == 3)
      {

        for(int i = 0; i < L; i++)
        {
          int nb = cHtab[n][i];

          if(nb < atomCount)
          {
            int bt = getBondType(nb, n);
            if(bt == MolBond.DOUBLE){
              return false;
            }

          }

        }

        actpyroleN = n;
        return true;
      }

    }

    return false;
  }

  /**
   * Aromatic N(+) with three neighbours, at least two of them aromatic and one a single-bonded
   * carbon, e.g. an N-methylpyridinium nitrogen; a non-aromatic neighbour whose bond type differs
   * from 1 rejects it.
   */
  private boolean isNMePyrCatLike(int ai)
  {
    if(!isArA(ai))
    {
      return false;
    }

    int chg_n, bt, pc;
    chg_n = mol.getAtom(ai).getCharge();

    if(chg_n != 1)
    {
      return false;
    }

    int L = cHtab[ai].length;
    int araC = 0;
    boolean singleC = false;

    if(L == 3)
    {

      for(int i = 0; i < L; i++)
      {
        int nb = cHtab[ai][i];

        if(nb < atomCount)
        {
          bt = getBondType(nb, ai);

          if(bt == MolBond.SINGLE)
          {
            pc = mol.getAtom(nb).getAtno();
            if(pc == 6)
            {
              singleC = true;
            }

          }

          if(isArA(nb))
          {
            araC++;
          }else
          {

            if(bt != 1)
            {
              return false;
            }

          }
        }

      }

    }

    if(araC >= 2 && singleC)
    {
      return true;
    }

    return false;
  }

  /**
   * Non-aromatic atom whose heavy neighbours are only aromatic atoms or carbons with three or four
   * neighbours, at least one aromatic. As a side effect it sets property 570 for several aryl
   * groups, 572 with type 2500 for one aryl plus a three-neighbour carbon, and 550 for one aryl
   * and no four-neighbour carbon: aniline's N gets 550, N-methylaniline's N none.
   */
  private boolean isAnilineLike(int i)
  {

    if(isArA(i))
    {
      return false;
    }

    int a = 0, b = 0, v = 0;
    boolean bad = false;

    for(int j = 0; j < cHtab[i].length; j++)
    {
      int nb = cHtab[i][j];

      if(nb < atomCount)
      {
        String symb = getSymbol(nb);

        if(isArA(nb))
        {
          a++;
        }else if(symb.equals("C") || symb.equals("c"))
        {

          if(cHtab[nb].length == 4)
          {
            b++;
          }else if(cHtab[nb].length == 3)
          {
            v++;
          }else
          {
            bad = true;
          }

        }else
        {
          bad = true;
        }

      }

    }

    if(bad)
    {
      return false;
    }

    if(a == 0)
    {
      return false;
    }

    if(a > 1)
    {
      groupProperty[i] = 570;
    }else if(a == 1 && v == 1)
    {
      groupProperty[i] = 572;
      groupType[i] = 2500;
    }else if(a == 1 && b == 0)
    {
      groupProperty[i] = 550;
    }

    return true;
  }

  /**
   * Debug dump of every group; atom numbers are printed one-based after the raw index.
   */
  private void print()
  {

    for(int i = 0; i < gCount; i++)
    {
      for(int j = 0; j < groups[i].length; j++)
      {
        System.out.print(groups[i][j] + "  ");
        int a = groups[i][j];

        String symb = getSymbol(a);
        System.out.println("atom = " + (symb) + " " + (a + 1) + "  " + carboxy[a] + "  " + (groupProperty[a])
                + "  " + (groupType[a]) + "  " + (chargeState[a]) + "  " + (groupIndex[a]));
      }

    }

  }

  /**
   * Any bond above single between the two atoms counts; both atoms must be bonded.
   */
  private boolean isVinyl(int nnb, int nb)
  {
    if(getBondType(nnb, nb) > MolBond.SINGLE)
    {
      return true;
    }

    return false;
  }

  /**
   * Counts members per group index, allocates one row per group, then fills each row in ascending
   * atom order by placing each atom in its row's first -1 slot; atoms 3, 4 and 7 in group 0 give
   * groups[0] = {3, 4, 7}. Group numbers with no members get zero-length rows.
   */
  private void setAtomicGroups()
  {

    groups = new int[gCount][];
    int[] gc = new int[gCount]; // group sizes
    if(gCount == 0)
    {
      return;
    }

    // --- number of atoms in each group ---//

    for(int i = 0; i < atomCount; i++)
    {

      if(carboxy[i] != -1)
      {
        int gi = groupIndex[i];
        gc[gi]++;
      }

    }

    // ------ allocating memory for groups tab ----//

    for(int i = 0; i < gCount; i++)
    {
      int gSize = gc[i];
      groups[i] = new int[gSize];

      for(int j = 0; j < gSize; j++)
        groups[i][j] = -1;

    }

    // --- fill up groups tab ---//

    for(int i = 0; i < atomCount; i++)
    {

      if(carboxy[i] != -1)
      {
        int gi = groupIndex[i];
        int k;
        for(k = 0; groups[gi][k] != -1; k++)
        {}

        groups[gi][k] = i;
      }

    }

  }

  /**
   * Besides deciding whether atom i is a terminal root-bearing atom, this marks anions (1000) and
   * cations (900) in chargeState and tags alcoholates, LP donors, amidines, imines, alkynes, nitro
   * groups, N-oxides, ammonium oxides and ylides. It returns true only from the first block; every
   * other path ends with false.
   */
  private boolean isDbBonded(int i)
  {

    // Terminal, non-anionic atom: true if it has a multiple bond to its heavy neighbour or is a
    // halogen.
    if(cHtab[i].length == 1){

      if(getAtom(i).getCharge() != -1){
        int nb = cHtab[i][0];

        if(nb < atomCount && getBondType(i, nb) > MolBond.SINGLE){
          return true;
        }

        String symb = getSymbol(i);

        if(symb.equals("F") || symb.equals("Cl") || symb.equals("Br")
                || symb.equals("I"))
        {
          return true;
        }

      }else
      {
        chargeState[i] = 1000;
        setAlcoholate(i);
      }

    }else if(cHtab[i].length == 2){

      // Cationic two-neighbour atom with a multiple bond on one side and a hydrogen on the other,
      // e.g. a protonated carbonyl C=O(+)-H: marked 900 and handled like a terminal atom.
      if(getAtom(i).getCharge() == 1){
        int nb1 = cHtab[i][0];
        int nb2 = cHtab[i][1];
        if(nb1 < atomCount){

          if(getBondType(i, nb1) > MolBond.SINGLE)
          {

            if(nb2 >= atomCount)
            {
              chargeState[i] = 900;
              return true;
            }

            if(getSymbol(i).equals("H"))
            {
              chargeState[i] = 900;
              return true;
            }

          }

        }else if(nb2 < atomCount && getBondType(i, nb2) > MolBond.SINGLE)
        {

          if(nb1 >= atomCount)
          {
            chargeState[i] = 900;
            return true;
          }

          if(getSymbol(i).equals("H"))
          {
            chargeState[i] = 900;
            return true;
          }

        }

      }else if(getAtom(i).getCharge() == -1){
        chargeState[i] = 1000;
      }

    }else if(getAtom(i).getCharge() == -1)
    {
      chargeState[i] = 1000;
    }

    // Second stage for two-neighbour atoms: an oxygen with a multiple bond and a coordination bond
    // becomes an LP donor pair with its partner, a nitrogen goes to guanidine/amidine detection
    // and then, if still free, to imine detection, and a non-aromatic carbon is checked for a
    // triple bond.
    if(cHtab[i].length == 2)
    {

      if(getSymbol(i).equals("O"))
      {

        if(isDBExist(i) && isLPDonor(getAtom(i))){
          setLPDonorType(i, actAtom);
        }

      }else if(getSymbol(i).equals("N")){

        if(!setGuaOrAmidine(i))
        {

          if(carboxy[i] == -1)
            setImidLikeN(i);

        }

      }else if(!isArA(i) && getSymbol(i).equals("C"))
      {
        isTripBondExist(i);
      }

    }else if(getAtom(i).getCharge() == 1 && getSymbol(i).equals("N")){

      chargeState[i] = 900;

      if(cHtab[i].length == 3){
        // getDBCount both counts multiple bonds and leaves the last multiply bonded oxygen in
        // actOxy; a found oxygen makes this a nitro candidate checked by isMaybeNitro.
        int dbc = getDBCount(i);

        if(actOxy != UNKNOWN){

          if(isMaybeNitro(i, actOxy))
          {

            carboxy[i] = 100;
            carboxy[actOxy] = 100;
            carboxy[actAtom] = 100;

            groupIndex[i] = gCount;
            groupIndex[actOxy] = gCount;
            groupIndex[actAtom] = gCount;

            groupProperty[i] = 1880;
            groupProperty[actOxy] = 1880;
            groupProperty[actAtom] = 1880;

            gCount++;
          }

        }else if(dbc == 1){

          if(!setGuaOrAmidine(i))
          {

            if(carboxy[i] == -1)
              setImidLikeN(i);

          }

        }else if(dbc == 2)
        {

          if(isArA(i))
          {

          // ===== amine oxides ============//

            if(isPyrRNOLike(i))
            {
              carboxy[i] = 1200;
              carboxy[actPyrO] = 1200;

              groupIndex[i] = gCount;
              groupIndex[actPyrO] = gCount;
              groupProperty[i] = 4000;
              groupProperty[actPyrO] = 4000;
              gCount++;

          // ====== pyridinium or N-methyl types ===//

            }else if(isNMePyrCatLike(i))
            {
              carboxy[i] = 1870; //e.g. 1-metil-imidazole
              groupIndex[i] = gCount;
              groupProperty[i] = 5000;
              gCount++;
            }else if(isProtonatedPYRRNOO(i))
            {
              carboxy[i] = 1880;
              carboxy[actAtom] = 1880;
              groupIndex[i] = gCount;
              groupIndex[actAtom] = gCount;
              groupProperty[i] = 7200;
              groupProperty[actAtom] = 7200;
              gCount++;
            }

          }

        }

      }else if(cHtab[i].length == 4)
      {

        int dbc = getDBCount(i);

        if(dbc == 0)
        {
          // Four-neighbour N(+) without multiple bonds: a hydroxylamine-type N-OH gives 1880/7500
          // and an amine oxide N-O(-) gives 1880/1900; isOHExist receives atomic number 8, so only
          // oxygens are examined.
          MolAtom a;
          {
            a = mol.getAtom(i);

            // checking for amm. Nitrogen
            if(a.getBondCount() == 4)
            {
              //  ==== ammilium type =====//
              int y = isOHExist(i, 8);

              if(y == 1)
              {
                carboxy[i] = 1880;
                carboxy[actAtom] = 1880;
                groupIndex[i] = gCount;
                groupIndex[actAtom] = gCount;
                groupProperty[i] = 7500;
                groupProperty[actAtom] = 7500;
                gCount++;
              }else if(y == -1)
              {
                //   ===== O- on N+ ====== //
                carboxy[i] = 1880;
                carboxy[actAtom] = 1880;
                groupIndex[i] = gCount;
                groupIndex[actAtom] = gCount;
                groupProperty[i] = 1900;
                groupProperty[actAtom] = 1900;
                gCount++;
              }

            }

          }
        }

      }

    }

    // ======= Ylide general form and x(+) type Y(-)z ==========//

    if(chargeState[i] == 1000 && isYlideHeteroAtom(i))
    {

      setYlideFlag(i, gCount);
      setYlideFlag(actAtom, gCount);

      if(cHtab[actAtom].length == 4)
      {
        carboxy[i] = 1200;
        carboxy[actAtom] = 1200;
        groupProperty[i] = 1900;
        groupProperty[actAtom] = 1900;
      }else if(!isArA(i) && !isArA(actAtom))
      {
        int pc1 = mol.getAtom(i).getAtno();
        int pc2 = mol.getAtom(actAtom).getAtno();

        if(pc1 == 8 && pc2 == 7)
        {
          groupProperty[i] = 1950;
          groupProperty[actAtom] = 1950;
        }
      }

      gCount++;
    }

    return false;
  }

  /**
   * True when any bond of the atom is a coordination bond.
   */
  private boolean isLPDonor(MolAtom a)
  {

    for(int i = 0; i < a.getBondCount(); i++){

      if(a.getBond(i).getType() == MolBond.COORDINATION){
        return true;
      }

    }

    return false;
  }

  /**
   * Applies the N-OH test to an aromatic nitrogen once a non-aromatic heavy neighbour is seen;
   * actAtom then holds the OH oxygen.
   */
  private boolean isProtonatedPYRRNOO(int araN)
  {

    for(int i = 0; i < cHtab[araN].length; i++)
    {
      int nb = cHtab[araN][i];

      if(nb < atomCount && !isArA(nb))
      {
        int y = isOHExist(araN, 8);
        if(y == 1)
        {
          return true;
        }

      }

    }

    return false;
  }

  /**
   * Scans neighbours with atomic number type: a two-neighbour one with a hydrogen returns 1 (X-H),
   * any other one with charge -1 returns -1; the match is left in actAtom, and 0 means none was
   * found.
   */
  private int isOHExist(int ai, int type)
  {
    int OH = 1, Ominus = -1;

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];
      if(nb < atomCount)
      {
        int pc = mol.getAtom(nb).getAtno();
        int chg = mol.getAtom(nb).getCharge();

        if(pc == type)
        {
          if(cHtab[nb].length == 2)
          {
            if(isHExist(nb))
            {
              actAtom = nb;
              return OH;
            }
          }else if(chg == -1)
          {
            actAtom = nb;
            return Ominus;
          }

        }

      }

    }

    return 0;
  }

  /**
   * The gCount parameter shadows the field, so the caller chooses the group number and increments
   * the counter itself.
   */
  private void setYlideFlag(int ai, int gCount)
  {
    carboxy[ai] = 1880;
    groupIndex[ai] = gCount;
  }

  /**
   * Excludes atoms already in a confirmed nitro group (property 1880) or an ylide, aromatic
   * carbons and ring carbons; then looks for a single-bonded cationic N, P or S neighbour and
   * leaves it in actAtom.
   */
  private boolean isYlideHeteroAtom(int a)
  {

    if(carboxy[a] == 100 || carboxy[a] == 1300)
    {
      if(groupProperty[a] == 1880)
      {
        return false;
      }

    }else if(carboxy[a] == 1880)
    {
      return false;
    }

    int pc = getAtom(a).getAtno();

    if(isArA(a) && pc == 6)
    {
      return false;
    }

    if(pc == 6)
    {
      int zz = getRingIndex(a);
      if(zz != -1)
      {
        return false;
      }

    }

    for(int i = 0; i < cHtab[a].length; i++)
    {
      int nb = cHtab[a][i];

      if(nb < atomCount)
      {
        MolBond mb = mol.getAtom(nb).getBondTo(mol.getAtom(a));
        int b = mb.getType();

        if(b == MolBond.SINGLE)
        {
          pc = getAtom(nb).getAtno();

          if(getAtom(nb).getCharge() > 0)
          {
            pc = getAtom(nb).getAtno();
            if(pc == 7 || pc == 15 || pc == 16)
            {
              actAtom = nb;
              return true;
            }

          }

        }

      }

    }

    return false;
  }

  /**
   * Collects, on a cationic nitrogen, a single-bonded O(-) and a double-bonded O; ara starts at -1
   * and rises for each single-bonded aromatic neighbour, so -1 means none. With both oxygens the
   * three atoms become nitro code 100, or 1300 for an aryl nitro such as nitrobenzene (ara 0).
   */
  private boolean setYlideNO2(int n)
  {
    int Om = -1, Ok = -1, ara = -1;

    if(getAtom(n).getCharge() > 0)
    {

      for(int i = 0; i < cHtab[n].length; i++)
      {
        int nb = cHtab[n][i];

        if(nb < atomCount)
        {
          MolBond mb = mol.getAtom(nb).getBondTo(mol.getAtom(n));
          int b = mb.getType();
          int pc;

          if(b == MolBond.SINGLE)
          {
            pc = getAtom(nb).getAtno();
            if(getAtom(nb).getCharge() < 0)
            {

              pc = getAtom(nb).getAtno();
              if(pc == 8)
              {
                Om = nb;
              }

            }

            if(isArA(nb))
            {
              ara++;
            }

          }else if(b == 2)
          {
            pc = getAtom(nb).getAtno();
            if(pc == 8)
            {
              Ok = nb;
            }

          }

        }

      }

    }

    if(Ok != -1 && Om != -1)
    {

      if(ara == -1){
        carboxy[n] = 100;
        carboxy[Ok] = 100;
        carboxy[Om] = 100;
      }else
      {
        carboxy[n] = 1300;
        carboxy[Ok] = 1300;
        carboxy[Om] = 1300;
      }

      return true;
    }

    return false;
  }

  /**
   * An anionic O or S that no group has claimed starts its own group with carboxy 900; other
   * elements are left alone.
   */
  private void setAlcoholate(int i)
  {

    if(carboxy[i] == -1)
    {

      if(getSymbol(i).equals("O"))
      {
        carboxy[i] = 900;
        groupIndex[i] = gCount;
        gCount++;

      }else if(getSymbol(i).equals("S"))
      {
        carboxy[i] = 900;
        groupIndex[i] = gCount;
        gCount++;
      }

    }

  }

  /**
   * Counts bonds above single to heavy neighbours and leaves the last such oxygen in actOxy, or
   * UNKNOWN if there is none; callers read actOxy right after.
   */
  private int getDBCount(int ai)
  {
    int c = 0;

    actOxy = UNKNOWN;

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount && getBondType(ai, nb) > MolBond.SINGLE)
      {
        c++;

        int pc = mol.getAtom(nb).getAtno();

        if(pc == 8)
        {
          actOxy = nb;
        }

      }

    }

    return c;
  }

  /**
   * A triple bond to a non-nitrogen, as in an alkyne, tags both ends 1840 in a new group; a triple
   * bond to nitrogen returns true without tagging anything.
   */
  private boolean isTripBondExist(int ai)
  {

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount)
      {
        int bt = getBondType(ai, nb);

        if(bt == MolBond.TRIPLE)
        {
          int pc = mol.getAtom(nb).getAtno();

          if(pc != 7)
          {
            carboxy[ai] = 1840;
            groupIndex[ai] = gCount;
            carboxy[nb] = 1840;
            groupIndex[nb] = gCount;
            gCount++;
          }

          return true;

        }

      }

    }

    return false;
  }

  /**
   * Reports the first bond above single to a heavy neighbour, leaving the neighbour in actAtom and
   * the type in actBondType. Pyrrole-type aromatic nitrogens (neutral with three neighbours, or
   * anionic with two) return false at once, so their aromatic bonds are not read as double bonds.
   */
  public boolean isDBExist(int ai)
  {
    int L = cHtab[ai].length;

    if(isArA(ai))
    {
      int pc = mol.getAtom(ai).getAtno();

      if(pc == 7)
      {
        int aiChg = getAtom(ai).getCharge();
        if(L == 3)
        {
          if(aiChg == 0){
            return false;
          }

        }else if(L == 2)
        {
          if(aiChg == -1)
            return false;
        }

      }

    }

    for(int i = 0; i < L; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount)
      {

        actBondType = getBondType(ai, nb);

        if(actBondType > MolBond.SINGLE)
        {
          actAtom = nb;
          return true;
        }

      }

    }

    return false;
  }

  /**
   * Only a true double bond counts here; aromatic and triple bonds are skipped. The partner goes
   * to actAtom.
   */
  public boolean isDBondedExactly(int ai)
  {
    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount)
      {

        if(getBondType(ai, nb) == MolBond.DOUBLE)
        {
          actAtom = nb;
          return true;
        }

      }

    }

    return false;
  }

  /**
   * True when no heavy-neighbour bond is other than single, including atoms with no heavy
   * neighbours.
   */
  public boolean isSBondedExactly(int ai)
  {

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount)
      {
        if(getBondType(ai, nb) != MolBond.SINGLE)
          return false;
      }

    }

    return true;
  }

  /**
   * Returns the type of the first double or aromatic bond to a heavy neighbour other than f, with
   * that neighbour in actAtom, or 0 when there is none.
   */
  private int isDBonded(int ai, int f)
  {

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount && f != nb)
      {
        int t = getBondType(ai, nb);

        if(t == MolBond.DOUBLE || t == MolBond.AROMATIC)
        {
          actAtom = nb;
          return t;
        }

      }

    }

    return 0;
  }

  /**
   * Puts the donor and its multiply bonded partner into one new group with carboxy 1, property
   * 9500 and type 2900.
   */
  private void setLPDonorType(int ai, int root)
  {

    carboxy[ai] = 1;
    groupProperty[ai] = 9500;
    groupIndex[ai] = gCount;
    groupType[ai] = 2900;

    carboxy[root] = 1;
    groupProperty[root] = 9500;
    groupIndex[root] = gCount;
    groupType[root] = 2900;

    gCount++;
  }

  /**
   * Classifies a nitrogen with a multiple bond: a becomes 1 when any single bond or hydrogen is
   * present, b when any multiple bond is, and root is the last multiply bonded heavy neighbour.
   * Cumulated N systems are tried first, then azides, then the remaining R-N=X imine cases.
   */
  private void setImidLikeN(int ai)
  {
    int a = 0, b = 0, root = 0, chg = 0, nneutral = 0;
    boolean cc = false, nm = false, np = false, nn = false;

    int nminus = 0, nplus = 0;
    int aiChg = getAtom(ai).getCharge();
    int carbon = UNKNOWN;

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount)
      {

        if(getBondType(ai, nb) > MolBond.SINGLE)
        {

          if(getSymbol(nb).equals("C") || getSymbol(nb).equals("c"))
          {
            carbon = nb;
            cc = true;
          }else if(getSymbol(nb).equals("N"))
          {
            chg = getAtom(nb).getCharge();
            if(chg == -1)
            {
              nm = true;
              nminus = nb;
            }else if(chg == 1)
            {
              np = true;
              nplus = nb;
            }else if(chg == 0)
            {
              nn = true;
              nneutral = nb;
            }

          }

          b = 1;
          root = nb;

        }else
        {
          a = 1;
        }

      }else
      {
        a = 1;
      }

    }

    // Multiple bonds to both a carbon and an anionic nitrogen, as in C=N(+)=N(-): one
    // 1700/3650/3200 group, with the carbon added when this nitrogen is cationic.
    if(nm && cc)
    {
      //imine, n-,n=c type
      //N-
      carboxy[ai] = 1700;
      carboxy[nminus] = 1700;
      groupProperty[ai] = 3650;
      groupProperty[nminus] = 3650;
      groupIndex[ai] = gCount;
      groupIndex[nminus] = gCount;
      groupType[ai] = 3200;
      groupType[nminus] = 3200;

      //c=
      if(aiChg == 1 && carbon != UNKNOWN)
      {
        carboxy[carbon] = 1700;
        groupProperty[carbon] = 3650;
        groupType[carbon] = 3200;
        groupIndex[carbon] = gCount;
      }

      gCount++;
      return;
    }else if(aiChg > 0){

      //--- azide, n+=c=n- type ---//
      if(cc && nm)
      {
        carboxy[ai] = 1700;
        carboxy[nminus] = 1700;
        groupProperty[ai] = 3650;
        groupProperty[nminus] = 3650;
        groupIndex[ai] = gCount;
        groupIndex[nminus] = gCount;
        groupType[ai] = 3200;
        groupType[nminus] = 3200;
        gCount++;
        return;
      }else if(cc && nn)
      {
        //--- azide, n+=c=nn type ---//
        carboxy[ai] = 1700;
        carboxy[nneutral] = 1700;
        groupProperty[ai] = 3650;
        groupProperty[nneutral] = 3650;
        groupIndex[ai] = gCount;
        groupIndex[nneutral] = gCount;
        groupType[ai] = 3200;
        groupType[nneutral] = 3200;
        gCount++;
        return;
      }

    }

    // isAzide fills the group itself when ai is the centre of a cumulated N=N=N unit and sets
    // azideExist.
    if(isAzide(ai, nm, nminus, nn, nneutral, np, nplus))
    {
      gCount++;
      return;
    }

    //--- else keto ---//
    if(a == 1 && b == 1)
    {

      carboxy[ai] = 1700;
      groupIndex[ai] = gCount;

      if(carboxy[root] == -1)
      {
        carboxy[root] = 1700;
        groupIndex[root] = gCount;
      }

      // A partner with a second double bond, as in R-N=C=X, gets property 3200; a sulfur partner
      // gets type 9730, or 9740 when a neutral aliphatic amine N is attached, spread over the
      // whole N=S=X unit.
      if(isKetene(ai, root))
      {

        groupProperty[ai] = 3200;
        if(getSymbol(root).equals("S"))
        {
          groupType[ai] = 9730;
          groupType[root] = 9730;
          groupType[actAtom] = 9730;
          int zz = actAtom;

          if(isAliNExist(root))
          {
            groupType[ai] = 9740;
            groupType[root] = 9740;
            groupType[zz] = 9740;
            groupType[actAtom] = 9740;
          }

        }

      }else
      {
        // isEster looks at the partner's single-bonded heteroatoms: 2 means O-alkyl (imidate), 300
        // means OH or O(-) (amide tautomer; setFalseCarboxyl turns a hydrogen-free two-bond sulfur
        // back into a thioether), and 3100 means a nitrilium partner.
        int yy = isEster(ai, root);

        if(yy == 2)
        {
          groupProperty[ai] = 2;
          groupProperty[root] = 2;
          groupProperty[actAtom] = 2;
          groupIndex[actAtom] = gCount;
          carboxy[actAtom] = 2;
          carboxy[ai] = 2;
          carboxy[root] = 2;
          groupType[ai] = 1700;
          groupType[root] = 1700;
          groupType[actAtom] = 1700;

        }else if(yy == 300){
          groupProperty[ai] = 300;
          groupProperty[root] = 300;
          groupProperty[actAtom] = 300;
          groupType[ai] = 870;
          groupType[root] = 870;
          groupType[actAtom] = 870;
          groupIndex[actAtom] = gCount;
          carboxy[actAtom] = 300;
          carboxy[ai] = 300;
          carboxy[root] = 300;
          setFalseCarboxyl(actAtom);

        }else if(yy == 3100){
          groupProperty[ai] = 3100;
          groupProperty[root] = 3100;

          if(getCharge(root) == -1)
          {
            chargeState[root] = 1000;
          }else if(getSymbol(root).equals("C") && getCharge(root) == 0
                 && getHcount(root) == 1)
          {
            groupType[root] = 7525;
            groupType[ai] = 7525;
          }

          if(getCharge(ai) == 1)
          {
            chargeState[ai] = 900;
          }

        }else if(isAraAliDiaza(ai, root))
        {
          groupProperty[ai] = 3800;
          groupProperty[root] = 3800;
          groupIndex[ai] = gCount;
          groupIndex[root] = gCount;
          groupType[ai] = 875;
          groupType[root] = 875;
        }else if(isAraRNO(ai, root))
        {
          carboxy[ai] = 1200;
          carboxy[root] = 1200;
          groupIndex[ai] = gCount;
          groupIndex[root] = gCount;

          if(getCharge(root) == 1)
          {
            chargeState[root] = 900;
          }

        }

      }

      gCount++;
    }

  }

  /**
   * Finds a neutral, non-aromatic, three-neighbour nitrogen next to ai and leaves it in actAtom.
   */
  private boolean isAliNExist(int ai)
  {

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount)
      {
        int pc = mol.getAtom(nb).getAtno();

        if(pc == 7)
        {
          int L = cHtab[nb].length;
          int chg = mol.getAtom(nb).getCharge();

          if(L == 3 && !isArA(nb) && chg == 0)
          {
            actAtom = nb;
            return true;
          }

        }

      }

    }

    return false;
  }

  /**
   * A sulfur tagged 300 that has no implicit hydrogen and exactly two bonds is recoded as an
   * ether-type 1000 with cleared type and property.
   */
  private void setFalseCarboxyl(int ai)
  {

    if(carboxy[ai] == 300 && getSymbol(ai).equals("S"))
    {
      int hc_ = mol.getAtom(ai).getImplicitHcount();

      if(hc_ == 0)
      {
        int nbc = mol.getAtom(ai).getBondCount();

        if(nbc == 2)
        {
          carboxy[ai] = 1000;
          groupIndex[ai] = gCount;
          groupType[ai] = -1;
          groupProperty[ai] = -1;
        }

      }

    }

  }

  /**
   * True for a double bond to an oxygen.
   */
  private boolean isAraRNO(int ai, int root)
  {

    int b = getBondType(ai, root);

    if(b == MolBond.DOUBLE)
    {
      String symb = getSymbol(root);

      if(symb.equals("O"))
      {
        return true;
      }

    }

    return false;
  }

  /**
   * Cumulated N=N=N check: for a cationic ai it needs, besides the anionic or neutral N partner, a
   * second double bond from ai to a nitrogen; for a neutral ai, a double bond from the cationic
   * partner to another nitrogen. All three atoms form one 1700/6000/3200 group.
   */
  private boolean isAzide(int ai, boolean nm, int nminus, boolean nn, int nneutral,
 boolean np, int nplus)
  {
    if(getAtom(ai).getCharge() > 0){
      if(nm)
      {

        if(isKetene(nminus, ai))
        {

          if(getSymbol(actAtom).equals("N"))
          {

            carboxy[ai] = 1700;
            carboxy[nminus] = 1700;
            groupProperty[ai] = 6000;
            groupProperty[nminus] = 6000;
            groupIndex[ai] = gCount;
            groupIndex[nminus] = gCount;
            groupType[ai] = 3200;
            groupType[nminus] = 3200;

            carboxy[actAtom] = 1700;
            groupProperty[actAtom] = 6000;
            groupIndex[actAtom] = gCount;

            gCount++;
            azideExist = true;
            return true;
          }

        }

      }else if(nn){

        if(isKetene(nneutral, ai))
        {

          if(getSymbol(actAtom).equals("N"))
          {

            carboxy[ai] = 1700;
            carboxy[nneutral] = 1700;
            groupProperty[ai] = 6000;
            groupProperty[nneutral] = 6000;
            groupIndex[ai] = gCount;
            groupIndex[nneutral] = gCount;
            groupType[ai] = 3200;
            groupType[nneutral] = 3200;

            carboxy[actAtom] = 1700;
            groupProperty[actAtom] = 6000;
            groupIndex[actAtom] = gCount;

            gCount++;
            azideExist = true;
            return true;
          }

        }

      }

    }else if(np)
    {
      if(isKetene(ai, nplus))
      {

        if(getSymbol(actAtom).equals("N"))
        {

          carboxy[ai] = 1700;
          carboxy[nplus] = 1700;
          groupProperty[ai] = 6000;
          groupProperty[nplus] = 6000;
          groupIndex[ai] = gCount;
          groupIndex[nplus] = gCount;
          groupType[ai] = 3200;
          groupType[nplus] = 3200;

          carboxy[actAtom] = 1700;
          groupProperty[actAtom] = 6000;
          groupIndex[actAtom] = gCount;

          gCount++;
          azideExist = true;
          return true;
        }

      }

    }

    return false;
  }

  /**
   * True when c has a double bond to a heavy neighbour other than n; that neighbour goes to
   * actAtom.
   */
  private boolean isKetene(int n, int c)
  {

    for(int i = 0; i < cHtab[c].length; i++)
    {
      int nb = cHtab[c][i];

      if(nb < atomCount && nb != n)
      {
        int b = getBondType(nb, c);

        if(b == MolBond.DOUBLE)
        {
          actAtom = nb;
          return true;
        }

      }

    }

    return false;
  }

  /**
   * Two-neighbour carbon with one carbonyl-tagged neighbour (carboxy 1) and one other double bond,
   * as in the central carbon of a ketene C=C=O.
   */
  private boolean isKeteneKeto(int c)
  {
    int x = 0, y = 0;
    int L = cHtab[c].length;

    if(L != 2)
    {
      return false;
    }

    for(int i = 0; i < L; i++)
    {
      int nb = cHtab[c][i];

      if(nb < atomCount)
      {

        if(carboxy[nb] == 1)
        {
          x++;
        }else if(getBondType(nb, c) == MolBond.DOUBLE)
        {
          y++;
        }

      }

    }

    if(x == 1 && y == 1)
    {
      return true;
    }

    return false;
  }

  /**
   * Non-aromatic N=N between atoms that both have aromatic neighbours.
   */
  private boolean isAraAliDiaza(int n, int root)
  {

    String symb = getSymbol(root);

    if(symb.equals("N"))
    {
      int b = getBondType(n, root);

      if(b == MolBond.DOUBLE && isAraNbExist(n) && isAraNbExist(root)
              && !isArA(n) && !isArA(root))
      {
        return true;
      }

    }

    return false;
  }

  /**
   * Returns -1 if n is in a ring. Among root's single-bonded non-N, non-C neighbours other than n,
   * a hydrogen-free one with more neighbours is an ester oxygen (2), a hydrogen-free terminal
   * anion or a two-neighbour one with H is an acid oxygen (300). A triple bond from n to root,
   * with n a hydrogen-free N(+), gives 3100 when root is anionic or has H.
   */
  private int isEster(int n, int root)
  {
    actAtom = -1;
    boolean est_er = false, carb_oxyl = false, hcnr = false, _cnr = false;

    if(isAtomInAnyRing(n))
    {
      return -1;
    }

    for(int i = 0; i < cHtab[root].length; i++)
    {
      int nb = cHtab[root][i];

      if(nb < atomCount)
      {

        if(nb != n)
        {
          int b = getBondType(nb, root);

          if(b == MolBond.SINGLE)
          {
            String symb = getSymbol(nb);

            if(!symb.equals("N") && !symb.equals("C"))
            {

              if(!isHexist(nb))
              {

                if(cHtab[nb].length > 1)
                {
                  actAtom = nb;
                  est_er = true;
                }else if(getAtom(nb).getCharge() == -1){
                  actAtom = nb;
                  carb_oxyl = true;
                }

              }else if(cHtab[nb].length == 2)
              {
                actAtom = nb;
                carb_oxyl = true;
              }

            }

          }

        }else
        {

          if(getBondType(nb, root) == MolBond.TRIPLE)
          {
            String symb = getSymbol(nb);

            if(symb.equals("N") && getAtom(nb).getCharge() == 1)
            {

              if(!isHexist(nb))
              {

                if(getAtom(root).getCharge() == -1)
                {
                  _cnr = true;
                }else if(isHexist(root)){
                  hcnr = true;
                }

              }

            }

          }

        }

      }

    }

    // A partner that sits in a ring also gives -1; isAtomInAnyRing treats the reset value -1 as
    // not in a ring, and the result priority is 300, then 2, then 3100.
    if(isAtomInAnyRing(actAtom))
    {
      return -1;
    }

    if(carb_oxyl)
    {
      return 300;
    }else if(est_er)
    {
      return 2;
    }else if(_cnr)
    {
      return 3100;
    }else if(hcnr)
    {
      return 3100;
    }

    return -1;
  }

  /**
   * Tests a nitrogen with exactly one double bond to carbon (root) for amidine, guanidine, oxime,
   * hydroxamic and imidate patterns. It collects up to two other free or amine-class nitrogens on
   * root in n, amide nitrogens in ok, OH or O(-) on root in coh, and OH, O(-) or OR on ai in a,
   * Oanion and eb; true means a group was made.
   */
  private boolean setGuaOrAmidine(int ai)
  {

    int root = -1, c = 0, a = 0, eb = 0, w = 0, w1 = 0, ok = 0, yy = 0, coh = 0, o_nb = 0, c_nb = 0, t = 0;
    boolean Oanion = false, preisocyane = false;
    int aranh = 0;

    int k = 0;
    int[] n = {-1, -1};

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount)
      {

        if(getSymbol(nb).equals("C"))
        {

          if(getBondType(ai, nb) == MolBond.DOUBLE)
          {
            root = nb;
            c++;

            if(c > 1)
            {
              return false;
            }

            if(cHtab[nb].length == 1 && mol.getAtom(nb).getRadicalCount() == 2)
            {
              preisocyane = true;
            }

            for(int j = 0; j < cHtab[nb].length; j++)
            {
              int nnb = cHtab[nb][j];

              if(nnb < atomCount && nnb != ai)
              {

                if(getSymbol(nnb).equals("N"))
                {

                  // Skips nitrogens that have their own multiple bond, except three-neighbour
                  // aromatic ones; actBondType here is whatever isDBExist last stored.
                  if(isDBExist(nnb) && !(actBondType == MolBond.AROMATIC && getBondCount(nnb) == 3) || nnb == ai)
                  {
                    continue;
                  }

                  if(actBondType == MolBond.AROMATIC)
                  {
                    aranh++;
                  }

                  if(carboxy[nnb] == -1)
                  {
                    n[k] = nnb;
                    k++;
                  }else if(carboxy[nnb] == 950)
                  {
                    //CH3-NH2-CH3
                    n[k] = nnb;
                    k++;
                  }else if(carboxy[nnb] == 1600)
                  {
                    n[k] = nnb;
                    k++;
                  }else if(carboxy[nnb] == 1500)
                  {
                    n[k] = nnb;
                    k++;
                  }else if(carboxy[nnb] == 880)
                  {
                    n[k] = nnb;
                    k++;
                  }else if(carboxy[nnb] == 200)
                  {
                    ok++;
                    yy = nnb;

                  }

                }else if(getSymbol(nnb).equals("O"))
                {

                  if(carboxy[nnb] == 900)
                  {
                    coh++;
                    o_nb = nnb;
                    c_nb = nb;
                  }else if(isMaybeAlkohol(nnb) == 900){
                    coh++;
                    o_nb = nnb;
                    c_nb = nb;
                  }

                }

              }

            }

          }

        }else
        {

          // Non-carbon neighbours of ai: isMaybeAlkohol returns 900 for OH or O(-) (leaving actChg
          // -1 for the anion) and 1000 for an ether oxygen.
          yy = isMaybeAlkohol(nb);

          if(yy == 900 && actChg == -1)
          {
            Oanion = true;
            w1 = nb;
          }

          if(yy == 900)
          {
            a++;
            w1 = nb;
          }else if(yy == 1000){
            eb++;
            w = nb;
            w1 = nb;
          }

        }

      }

    }

    if(root == -1)
    {
      return false;
    }

    // N-OH or N-O(-) on ai (oxime type): nitrogens on root get 1500 or 1600 and property 9800; an
    // OH on root as well gives a hydroxamic group via setPreHydroxamic (3680 for the ether
    // variant), otherwise an oximate 1200 or oxime 1800 pair is made.
    if(a != 0)
    {

      if(k == 1)
      {
        carboxy[n[0]] = 1500;
        groupIndex[n[0]] = gCount;
        groupProperty[n[0]] = 9800;
      }else if(k == 2)
      {
        carboxy[n[0]] = 1600;
        groupIndex[n[0]] = gCount;
        groupProperty[n[0]] = 9800;
        carboxy[n[1]] = 1600;
        groupIndex[n[1]] = gCount;
        groupProperty[n[1]] = 9800;
      }

      if(a == 1 || Oanion)
      {

        if(coh == 1)
        {
          setPreHydroxamic(ai, w1, c_nb, o_nb, false);
          gCount++;
          return true;
        }

      }

      if(eb == 1 && coh == 1)
      {
        setPreHydroxamic(ai, w1, c_nb, o_nb, true);
        gCount++;
        return true;

      }else if(Oanion){
        carboxy[ai] = 1200;
        groupIndex[ai] = gCount;
        carboxy[root] = 1200;
        groupIndex[root] = gCount;
        gCount++;
        return true;

      }else
      {

        carboxy[ai] = 1800;
        groupIndex[ai] = gCount;
        carboxy[root] = 1800;
        groupIndex[root] = gCount;
        gCount++;
        return true;
      }

    }else if(k == 1)
    {
      carboxy[ai] = 1500;
      groupIndex[ai] = gCount;
      groupProperty[n[0]] = 9800;
      carboxy[n[0]] = 1500;
      groupIndex[n[0]] = gCount;
      carboxy[root] = 1500;
      groupIndex[root] = gCount;

      if(aranh != 0)
      {
        groupType[n[0]] = 2350;

        if(isKetoNbExist(ai, root))
        {
          groupType[ai] = 870;
        }else
        {
          groupType[ai] = 9850;
        }

      }

      gCount++;
      return true;

    }else if(k == 2)
    {
      int[] gatoms = new int[4];

      gatoms[0] = ai;
      gatoms[1] = n[0];
      gatoms[2] = n[1];
      gatoms[3] = root;
      cleanGroup(gatoms);

      carboxy[ai] = 1600;
      carboxy[n[0]] = 1600;
      carboxy[n[1]] = 1600;
      carboxy[root] = 1600;

      groupProperty[n[0]] = 9800;
      groupProperty[n[1]] = 9800;
      groupIndex[ai] = gCount;
      groupIndex[n[0]] = gCount;
      groupIndex[n[1]] = gCount;
      groupIndex[root] = gCount;

      if(isAraNbExist(n[0]))
      {
        groupType[n[0]] = 880;
      }

      if(isAraNbExist(n[1]))
      {
        groupType[n[1]] = 880;
      }

      gCount++;
      return true;

    }else if(eb != 0)
    {
      carboxy[ai] = 1830;
      carboxy[root] = 1830;
      carboxy[w] = 1830;
      groupIndex[ai] = gCount;
      groupIndex[root] = gCount;
      groupIndex[w] = gCount;
      groupType[ai] = 1700;
      groupType[root] = 1700;
      groupType[w] = 1700;

      gCount++;
      return true;

    }else if(ok != 0)
    {
      carboxy[ai] = 1500;
      carboxy[root] = 1500;
      groupIndex[ai] = gCount;
      groupIndex[root] = gCount;
      groupType[ai] = 701;
      groupType[root] = 701;

      gCount++;
      return true;

    }else if(preisocyane)
    {
      groupProperty[ai] = 3111;
      groupProperty[root] = 3111;
    }

    return false;
  }

  /**
   * Clears carboxy, property and index but keeps groupType.
   */
  private void cleanGroup(int[] gatoms)
  {

    for(int i = 0; i < gatoms.length; i++)
    {
      int y = gatoms[i];
      carboxy[y] = -1;
      groupProperty[y] = -1;
      groupIndex[y] = -1;
    }

  }

  /**
   * Counts every connection-table entry, hydrogens included, so the result equals the row length.
   */
  private int getBondCount(int ai)
  {
    int c = 0;

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount)
      {
        c++;
      }else
      {
        c++; //H's
      }

    }

    return c;
  }

  /**
   * Finds a heavy neighbour of ai other than ref that is double-bonded to a non-aromatic O or S;
   * it goes to actketoRoot, the chalcogen to actketo, and araketo is set when the root is
   * aromatic.
   */
  private boolean isKetoNbExist(int ai, int ref)
  {
    araketo = false;

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount && nb != ref && isDBondedKeto(nb))
      {
        actketoRoot = nb;
        actketo = actAtom;

        if(isArA(nb))
          araketo = true;
        return true;
      }

    }

    return false;
  }

  /**
   * Hypervalence test: true with two or more bonds above single, or when the sum of bond type
   * codes, counting 1 per hydrogen, exceeds 4.
   */
  private boolean isCrossAtom(int ai)
  {
    int c = 0;
    int bt = 0, b = 0;

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount)
      {
        bt = getBondType(ai, nb);

        b += bt;

        if(bt > MolBond.SINGLE)
        {
          c++;
        }

      }else{
        b++;
      }

    }

    if(c >= 2)
    {
      return true;
    }else if(b > 4)
    {
      return true;
    }

    return false;
  }

  //================================== Useful Methods =====================//

  private boolean isAraNbExist(int ai)
  {

    for(int i = 0; i < cHtab[ai].length; i++)
    {

      if(cHtab[ai][i] < atomCount && isArA(cHtab[ai][i]))
      {
        return true;
      }

    }

    return false;
  }

  /**
   * Only a root already flagged as nitro is tested.
   */
  private boolean isTrueNitro(boolean no2Flag, int np, int odb)
  {

    if(no2Flag)
    {
      return isMaybeNitro(np, odb);
    }else
    {
      return false;
    }

  }

  /**
   * Counts terminal anionic O or S neighbours, leaving the last one in actAtom; exactly one makes
   * the result true whatever the nitrogen count.
   */
  private boolean isMaybeNitro(int np, int odb)
  {
    int oCount = 0, amine = 0;

    for(int i = 0; i < cHtab[np].length; i++)
    {
      int nb = cHtab[np][i];

      if(nb < atomCount)
      {
        int pc = mol.getAtom(nb).getAtno();

        if(pc == 8 || pc == 16)
        {
          if(cHtab[nb].length == 1 && getAtom(nb).getCharge() == -1)
          {
            oCount++;
            actAtom = nb;
          }

        }else if(pc == 7)
        {
          amine++;
        }

      }

    }

    if(oCount == 1 && amine == 1)
    {
      return true;
    }else if(oCount == 1){

      return true;
    }

    return false;
  }

  /**
   * Counts terminal non-anionic O or S and double-bonded cationic two-neighbour O or S; exactly
   * one is needed, so R-N(=O)-O(-) counts one and passes while R-N(=O)=O counts two and fails.
   */
  private boolean isNitroso(int nitrogen)
  {
    int oCount = 0;

    for(int i = 0; i < cHtab[nitrogen].length; i++)
    {
      int nb = cHtab[nitrogen][i];

      if(getSymbol(nb).equals("O") || getSymbol(nb).equals("S"))
      {

        if(cHtab[nb].length == 1 && getAtom(nb).getCharge() != -1)
        {
          oCount++;
        }else if(cHtab[nb].length == 2 && chargeState[nb] == 900)
        {

          if(getBondType(nitrogen, nb) == MolBond.DOUBLE)
          {
            oCount++;
          }

        }

      }

    }

    if(oCount == 1)
    {
      return true;
    }

    return false;
  }

  /**
   * An index beyond the molecule's atoms is reported as "H", matching the connection table's
   * hydrogen entries.
   */
  private String getSymbol(int i)
  {
    if(i >= atomCount)
    {
      return "H";
    }else
    {
      MolAtom a = mol.getAtom(i);
      return a.getSymbol();
    }
  }

  /**
   * For O, S, Se or Te: two neighbours go through isAlkohol (900 or 1000), a terminal anion
   * returns 900 and stores its charge in actChg; anything else returns -1.
   */
  private int isMaybeAlkohol(int atom)
  {
    int chg;
    String symb2 = getSymbol(atom);
    actChg = 0;

    if(symb2.equals("O") || symb2.equals("S") ||
       symb2.equals("Se") || symb2.equals("Te"))
    {

      if(cHtab[atom].length == 2)
      {
        return isAlkohol(atom);
      }else if(cHtab[atom].length == 1)
      {
        chg = getAtom(atom).getCharge();
        if(chg < 0)
        {
          actChg = chg;
          return 900;
        }

      }

    }

    return -1;
  }

  /**
   * Looks only at the first two table entries: two non-hydrogen atoms give 1000 (ether), otherwise
   * 900 (X-H).
   */
  private int isAlkohol(int atom)
  {
    int nb1 = cHtab[atom][0];
    int nb2 = cHtab[atom][1];

    if(!getSymbol(nb1).equals("H") && !getSymbol(nb2).equals("H"))
    {
      return 1000;
    }else
    {
      return 900;
    }

  }

  /**
   * True when a neighbour is a connection-table hydrogen or an explicit H atom.
   */
  private boolean isHExist(int ai)
  {
    return isHExist(cHtab, mol, ai);
  }

  private boolean isHExist(int[][] tab, Molecule m, int ai)
  {
    for(int i = 0; i < tab[ai].length; i++)
    {
      int nb = tab[ai][i];
      if(nb >= m.getAtomCount() || m.getAtom(nb).getSymbol().equals("H"))
        return true;
    }
    return false;
  }

  /**
   * For a C=C between alpha and beta, looks for another neighbour gamma of beta with a multiple
   * bond whose carboxy marks an acceptor (1, 200, 500, 2, 1830, 800 or 1700), as in N-C=C-C=O;
   * gamma goes to actketoRoot and its multiple-bond partner to actketo.
   */
  private boolean isIsoSterVinil(int alpha, int beta)
  {

    actketoRoot = -1;
    actketo = -1;

    for(int i = 0; i < cHtab[beta].length; i++)
    {
      int gamma = cHtab[beta][i];

      if(gamma < atomCount && gamma != alpha)
      {

        if(isDBExist(gamma))
        {

          if(carboxy[gamma] == 1 || carboxy[gamma] == 200 || carboxy[gamma] == 500
             || carboxy[gamma] == 2 || carboxy[gamma] == 1830 || carboxy[gamma] == 800)
          {
            actketoRoot = gamma;
            actketo = actAtom;
            return true;
          }

          if(carboxy[gamma] == 1700)
          {
            actketoRoot = gamma;
            actketo = actAtom;
            return true;
          }

        }

      }

    }

    return false;
  }

  /**
   * True when gamma has an aromatic bond to a pyridine-type nitrogen (2150) other than f1.
   */
  private boolean isPyrNbExist(int gamma, int f1)
  {

    for(int i = 0; i < cHtab[gamma].length; i++)
    {
      int nb = cHtab[gamma][i];

      if(nb < atomCount && nb != f1)
      {

        if(getBondType(nb, gamma) == MolBond.AROMATIC)
        {

          if(carboxy[nb] == 2150)
          {
            return true;
          }

        }

      }

    }

    return false;
  }

  /**
   * Rates alpha, a neighbour of the heteroatom atom: 1 for a C=C, 2 when that C=C is conjugated to
   * an acceptor or two amine nitrogens share alpha, 3 when a single-bonded XH or X(-) is also
   * present, 4 for an aromatic bond to a pyridine-type nitrogen (kept in actAraN). Later
   * neighbours can overwrite earlier values.
   */
  private int isVinil(int alpha, int atom)
  {

    int vinil = 0;
    boolean preXH = false;

    for(int i = 0; i < cHtab[alpha].length; i++)
    {
      int nb = cHtab[alpha][i];

      if(nb < atomCount && nb != atom)
      {

        if(getBondType(nb, alpha) == MolBond.DOUBLE)
        {
          vinil = 1;

          if(isIsoSterVinil(alpha, nb))
          {
            vinil = 2;
          }

        }else
        {

          if(getBondType(nb, alpha) == MolBond.SINGLE)
          {
            int x = getNbHeteroXH(nb);

            if(x == 1 || x == 2)
            {

              if(carboxy[atom] == 950)
              {

                if(carboxy[nb] == 950)
                {
                  vinil = 2;
                }

              }else
              {
                preXH = true;
              }

            }

          }else

          if(getBondType(nb, alpha) == MolBond.AROMATIC)
          {

            if(carboxy[nb] == 2150)
            {
              vinil = 4;
              actAraN = nb;
            }

            if(carboxy[atom] == 880)
            {

              if(isIsoSterVinil(alpha, nb))
              {
                vinil = 2;
              }

            }

          }

        }

      }

    }

    //----------- with 'pre-guanidine' or 'pre-amidine'
    if(preXH)
    {

      if(vinil == 2)
      {
        vinil = 3;
      }else if(vinil == 1)
      {
        vinil = 3;
      }

    }

    return vinil;
  }

  /**
   * Turns a 950 amine nitrogen into an amidine (1500) or guanidine (1600) when its sp2 alpha
   * carbon carries a double-bonded N with a single bond or hydrogen, plus, for a guanidine, a free
   * or amine single-bonded N. The double-bonded N is handled first, so later members reuse its
   * group or the new one.
   */
  private boolean setTrueGuaAmidine(int N)
  {
    int indxNDb = -1, indxNS = -1;
    boolean nitrogenDb = false, nitrogenS = false;
    int[] res = {-1, -1, -1, -1, -1};//0=guanidine(4)/amidine(3) ;1=AraN;2=aliN;3=alphaC;4=aliN2

    if(!getSymbol(N).equals("N"))
    {
      return false;
    }

    int alpha = getRightAlphaAtom(N);

    if(alpha == -1)
    {
      return false;
    }

    for(int i = 0; i < cHtab[alpha].length; i++)
    {
      int nb = cHtab[alpha][i];

      if(nb < atomCount && nb != N)
      {

        if(getBondType(nb, alpha) == MolBond.DOUBLE)
        {

          if(getSymbol(nb).equals("N"))
          {

            if(isSingleBExist(nb) || isHExist(nb))
            {
              nitrogenDb = true;
              indxNDb = nb;
            }

          }

        }else if(getBondType(nb, alpha) == MolBond.SINGLE)
        {

          if(getSymbol(nb).equals("N"))
          {
            int t = carboxy[nb];

            if(t == -1 || t == 950)
            {
              nitrogenS = true;
              indxNS = nb;
            }

          }

        }

      }

    }

    if(nitrogenDb && nitrogenS)
    {
      res[0] = 4;
      res[1] = indxNDb;
      res[2] = indxNS;
      res[3] = alpha;
      res[4] = N;
    }else if(nitrogenDb)
    {
      res[0] = 3;
      res[1] = indxNDb;
      res[2] = N;
      res[3] = alpha;
    }

    if(res[0] != -1)
    {
      int h = -1, y = 0, g;

      if(res[0] == 3){
        h = 1500;
      }else if(res[0] == 4)
      {
        h = 1600;
      }

      g = -1;

      for(int j = 1; j <= res[0]; j++)
      {
        y = res[j];
        carboxy[y] = h;

        g = groupIndex[indxNDb];

        boolean newg = false;

        if(g == -1)
        {
          g = gCount;
          newg = true;
        }

        groupIndex[y] = g;
        groupType[y] = groupType[indxNDb];
        groupProperty[y] = groupProperty[indxNDb];

        if(newg)
        {
          gCount++;
        }

      }

      return true;
    }

    return false;
  }

  /**
   * Returns the first non-aromatic carbon single-bonded to n that has a multiple bond elsewhere,
   * or -1.
   */
  private int getRightAlphaAtom(int n)
  {

    for(int i = 0; i < cHtab[n].length; i++)
    {
      int nb = cHtab[n][i];

      if(nb < atomCount)
      {

        if(getSymbol(nb).equals("C"))
        {

          if(!isArA(nb))
          {

            if(getBondType(nb, n) == MolBond.SINGLE)
            {

              if(isDBExist(nb))
              {
                return nb;
              }

            }

          }

        }

      }

    }

    return -1;
  }

  /**
   * True when any heavy-neighbour bond is single.
   */
  private boolean isSingleBExist(int ai)
  {

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount)
      {

        if(getBondType(nb, ai) == MolBond.SINGLE)
        {
          return true;
        }

      }

    }

    return false;
  }

  /**
   * For a non-carbon: 1 when it has a hydrogen, 2 when it is an anion; -1 for carbons and all
   * other cases.
   */
  private int getNbHeteroXH(int ai)
  {
    int pc;

    pc = mol.getAtom(ai).getAtno();

    if(pc != 6)
    {

      if(isHExist(ai))
      {
        return 1;
      }else if(mol.getAtom(ai).getCharge() == -1)
      {
        return 2;
      }

    }else
    {
      return -1;
    }

    return -1;
  }

  /**
   * Exposes the revision pass to subclasses; the arrays must already be filled by setGroups.
   */
  protected void resetGroups()
  {
    resetFalseGroups();
  }

  /**
   * Second pass that revises first-pass labels using neighbours' codes: alkoholates join partner
   * groups, amide nitrogens pull in adjacent imine nitrogens, phosphorus esters merge, amidines
   * are re-checked, free atoms may become alkene, pyrrole or ring groups, and thiols are split
   * from thioethers. Atoms are visited in index order and see changes made for earlier ones.
   */
  private void resetFalseGroups()
  {
    int v;

    for(int i = 0; i < atomCount; i++)
    {

      // Alkoholate O or S(-): joins a neighbouring carbonyl, acid, nitroso or oxime group by
      // copying its codes, becomes part of an amide tautomer next to a 1700 imine, or is rated by
      // isVinil for enolate-type conjugation.
      if(carboxy[i] == 900)
      { //alkoholate - O/S(-)

        for(int j = 0; j < cHtab[i].length; j++)
        {
          int nb = cHtab[i][j];

          if(nb < atomCount)
          {

            if(carboxy[nb] == 1 || carboxy[nb] == 300 || carboxy[nb] == 1200
               || carboxy[nb] == 1800)
            {
              carboxy[i] = carboxy[nb];
              groupIndex[i] = groupIndex[nb];
              groupType[i] = groupType[nb];
              groupProperty[i] = groupProperty[nb];

            }else if(carboxy[nb] == 1700)
            { //amidic

              setPreAmide(i, nb);

            }else if(carboxy[nb] == 200)
            { //thiocarbonate or salt

              // Next to an amide-class atom, e.g. in a thiocarbonate or salt, only the property
              // 3690 is set.
              groupProperty[i] = 3690;

            }else
            {
              int vi = nb;
              v = isVinil(vi, i);

              if(v > 0)
              {

                // Vinyl-type enolates get type 2500 unless already typed as a nitronate (600).
                if(groupType[i] != 600)
                {
                  groupType[i] = 2500;
                }

              }

              if(v == 1){
              }else if(v == 2)
              {
                groupProperty[i] = 8000; //vinilogue amide

                if(actketoRoot != -1 && (carboxy[actketoRoot] == 1
                   || carboxy[actketoRoot] == 1700))
                {
                  groupProperty[actketoRoot] = 8000;
                  groupProperty[actketo] = 8000;
                }

              }else if(v == 3)
              {
                groupProperty[i] = 9000;
              }else if(v == 4)
              {
                // Aromatic conjugation to a pyridine-type N: the anion, its carbon and that N
                // become a 250 group sharing the N's group index.
                setPreAmide_2(nb, i, actAraN);
                groupIndex[i] = groupIndex[actAraN];
                groupIndex[nb] = groupIndex[actAraN];
              }

            }

          }

        }

      }else if(carboxy[i] == 200)
      {

        // Amide nitrogen: free neighbouring nitrogens become iminic N (1820) in new groups with
        // copied codes, then setFalseCONHGroup merges an adjacent 409 group into a 410 one.
        if(getSymbol(i).equals("N"))
        {

          for(int j = 0; j < cHtab[i].length; j++)
          {
            int nb = cHtab[i][j];

            if(nb < atomCount && getSymbol(nb).equals("N"))
            {

              if(carboxy[nb] == -1)
              {
                carboxy[nb] = 1820; //sterically possible iminic N
                groupIndex[nb] = gCount;
                groupType[nb] = groupType[i];
                groupProperty[nb] = groupProperty[i];

                gCount++;

              }

            }

          }

          setFalseCONHGroup(i);

        }else if(getSymbol(i).equals("S"))
        {

          // A sulfur amide atom with a true double bond retypes the pair as 11; an oxygen of type
          // 11 becomes 13 with its partner.
          if(isDBondedExactly(i))
          {
            groupType[i] = 11;
            groupType[actAtom] = 11;
          }

        }else if(getSymbol(i).equals("O"))
        {

          if(groupType[i] == 11)
          {

            if(isDBondedExactly(i))
            {
              groupType[i] = 13;
              groupType[actAtom] = 13;
            }

          }

        }

      }else if(carboxy[i] == 1000 || carboxy[i] == 2)
      {
        // Ethers and ester oxygens are checked by setFalsePESTERGroup for phosphorus ester
        // merging.
        setFalsePESTERGroup(i);

      }else if(carboxy[i] == 1 && groupProperty[i] == 422)
      { //keto

        // A sulfone-type sulfur (property 422) copies its codes to every neighbour with property
        // 422.
        if(getSymbol(i).equals("S"))
        {

          for(int j = 0; j < cHtab[i].length; j++)
          {
            int nb = cHtab[i][j];

            if(nb < atomCount && groupProperty[nb] == 422)
            {
              carboxy[nb] = carboxy[i];
              groupIndex[nb] = groupIndex[i];
              groupType[nb] = groupType[i];
              groupProperty[nb] = groupProperty[i];
            }

          }

        }

      }else if(carboxy[i] == 1)
      { //keto

        // A carbonyl atom in a ring that also holds an ether or aryl ether reachable through a
        // multiple bond, e.g. a lactone-like ring, gets type 8100; a ketene carbon gets property
        // 3200.
        if(isInEsterRing(i))
        {
          groupType[i] = 8100; //x=c-o type of rings lactones
        }else if(getSymbol(i).equals("C") && isKeteneKeto(i))
        {

          groupProperty[i] = 3200;
        }

      }else if(carboxy[i] == 1500)
      { // amidine/guanidine

        // Amidine or guanidine nitrogens are re-checked: with a multiple bond via
        // setFalseAmidineGuanidine, otherwise by merging into a 1600 carbon neighbour or widening
        // a C=N=C 1700 unit.
        if(getSymbol(i).equals("N"))
        {

          if(isDBExist(i))
            setFalseAmidineGuanidine(i, actAtom);
          else
          {

            if(setFalseAmidineGuanidine_2(i))
            {
          // -----------  nothing to do -------------//
            }else
            {
              setFalseAmidineGuanidine_3(i);

            }

          }

        }

      }else if(carboxy[i] == -1)
      { // unknown groups

        // A free anionic non-carbon copies the codes of a grouped neighbour, the last one winning.
        if(chargeState[i] == 1000)
        {
          int pc = mol.getAtom(i).getAtno();

          if(pc != 6)
          {

            for(int j = 0; j < cHtab[i].length; j++)
            {
              int nb = cHtab[i][j];

              if(nb < atomCount)
              {

                if(carboxy[nb] != -1)
                {
                  carboxy[i] = carboxy[nb];
                  groupIndex[i] = groupIndex[nb];
                  groupType[i] = groupType[nb];
                  groupProperty[i] = groupProperty[nb];
                }

              }

            }

          }

        }else if(getSymbol(i).equals("C"))
        {

          // A free four-neighbour carbon gets type 580 next to a nitro group, otherwise 2905 when
          // isCarboxyNbExist is false; a free three-neighbour carbon may become an alkene via
          // setEtene.
          if(cHtab[i].length == 4)
          {

            if(isNbNO2(i)){
              groupType[i] = 580;
            }else if(!isCarboxyNbExist(i))
            {
              groupType[i] = 2905;
            }

          }else if(cHtab[i].length == 3)
          {
            setEtene(i);
          }

        }else if(getSymbol(i).equals("N"))
        {

          // A pyrrole-type nitrogen conjugated to a keto group: setPyrroleAmide tags the keto
          // pair, and the N becomes a vinylogous amide 950/8000/2500 in a new group.
          if(isPyrrolN(i))
          {
            setPyrroleAmide(i);

            if(actIsoster)
            {
              carboxy[i] = 950;
              groupProperty[i] = 8000;
              groupType[i] = 2500;
              groupIndex[i] = gCount;
              gCount++;
            }

          }

        }

      }else if(carboxy[i] == 950)
      {

        // An amine nitrogen is promoted to amidine or guanidine if possible, otherwise checked for
        // enamine conjugation.
        if(!setTrueGuaAmidine(i))
        {
          setAminVinil(i);
        }

      }else if(carboxy[i] == 880)
      {

        if(!isArA(i))
        {
          setAminVinil(i);
        }

      }else if(carboxy[i] == 1880)
      {

        // O-N(+) ylides (1950) are checked for nitronates; ylide carbons for neighbouring nitro
        // groups.
        if(groupProperty[i] == 1950)
        {
          setNitronate(i);

        }else if(getSymbol(i).equals("C"))
        {
          setPreNitronate(i);
        }

      }else if(carboxy[i] == 300)
      { //R-S(H)(-)R's

        // Sulfur in an acid-type group: with no implicit or explicit hydrogen and two bonds it
        // becomes a thioether 1000 in a new group; in the hydrogen-bearing, keto or anionic cases
        // an unset property becomes 43.
        if(getSymbol(i).equals("S"))
        {
          int hc_ = mol.getAtom(i).getImplicitHcount();
          int nbc = mol.getAtom(i).getBondCount();

          if(hc_ == 0)
          {

            if(nbc == 2)
            {

              if(!isExpHExist(i))
              {
                carboxy[i] = 1000;
                groupIndex[i] = gCount;
                groupType[i] = -1;
                groupProperty[i] = -1;
                gCount++;
              }else
                if(groupProperty[i] == -1)
                {
                  groupProperty[i] = 43;
                }

            }else if(nbc == 1)
            {

              if(isKeto(i))
              {

                if(groupProperty[i] == -1)
                  groupProperty[i] = 43;
              }else
                if(isAnion(i))
                {

                  if(groupProperty[i] == -1)
                    groupProperty[i] = 43;
                }

            }

          }else
          {

            if(groupProperty[i] == -1)
              groupProperty[i] = 43;
          }

        }

      }else if(carboxy[i] == 2150)
      {

        // A pyridine-type N in a five-membered ring with one more neutral three-valent N, e.g.
        // imidazole, gets type 2152, and property 572 when that N has no implicit hydrogen, as in
        // N-methylimidazole.
        if(isImidazoleType(i))
        {
          groupType[i] = 2152;

          if(actAtom != UNKNOWN)
          {
            groupProperty[i] = 572;
          }

        }

      }else if(carboxy[i] == 1700)
      {

        // An uncharged cumulated imine whose double-bond partner carries 9900 or 735 takes type
        // 9900.
        if(groupProperty[i] == 3200 && chargeState[i] == 0)
        {

          if(isDBondedExactly(i))
          {

            if(groupProperty[actAtom] == 9900)
            {
              groupType[i] = 9900;

            }else if(groupProperty[actAtom] == 735)
            {
              groupType[i] = 9900;
            }

          }

        }

      }

    }

  }

  /**
   * Only explicit hydrogen atoms inside the molecule count, not connection-table hydrogen indices.
   */
  private boolean isExpHExist(int ai)
  {
    int L = cHtab[ai].length;
    String h;
    int c = 0;

    for(int i = 0; i < L; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount){
        h = getSymbol(nb);

        if(h.equals("H"))
          return true;
      }

    }

    return false;
  }

  /**
   * Terminal atom with exactly one multiple bond; getDBCount also resets actOxy as a side effect.
   */
  private boolean isKeto(int ai)
  {
    int L = cHtab[ai].length;

    if(L > 1)
      return false;

    if(getDBCount(ai) == 1)
      return true;
    else
      return false;

  }

  /**
   * True for a negative charge.
   */
  private boolean isAnion(int ai)
  {
    int chg = getAtom(ai).getCharge();

    if(chg < 0)
      return true;
    else
      return false;

  }

  /**
   * Returns true at once when ai itself has a carboxy code and a heavy neighbour; otherwise the
   * result is false only for exactly four heavy neighbours.
   */
  private boolean isCarboxyNbExist(int ai)
  {
    int L = cHtab[ai].length;
    int c = 0;

    for(int i = 0; i < L; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount)
      {

        if(carboxy[ai] != -1)
        {
          return true;
        }

        c++;
      }

    }

    if(c == 4)
    {
      return false;
    }

    return true;
  }

  /**
   * Uses ai's smallest ring: true if some ring atom is an ether (1000), diaryl ether (1100) or
   * aryl ether (type 23) linked to ai through a multiple bond between their neighbours, unless any
   * ring atom has type 870.
   */
  private boolean isInEsterRing(int ai)
  {
    int[] ra = getRingAtoms(ai);
    if(ra == null)
      return false;
    boolean e = false;
    boolean ee = false;

    for(int i = 0; i < ra.length; i++)
    {

      if(carboxy[ra[i]] == 1100)
      { //dioxo
        if(isVinilPathExist(ai, ra[i]))
          e = true;
      }else
        if(carboxy[ra[i]] == 1000)
        {
          if(isVinilPathExist(ai, ra[i]))
            e = true;

        }else
          if(groupType[ra[i]] == 23)
          { //arOR
            if(isVinilPathExist(ai, ra[i]))
              e = true;
          }

      if(groupType[ra[i]] == 870)
        ee = true;

    }

    if(ee)
      e = false;

    return e;
  }

  /**
   * True when some heavy neighbour of root and some heavy neighbour of ror are joined by a bond
   * above single; the three-argument getBondType returns 0 for unbonded pairs.
   */
  private boolean isVinilPathExist(int root, int ror)
  {
    int L = cHtab[ror].length;
    int P = cHtab[root].length;

    for(int i = 0; i < L; i++)
    {
      int nb = cHtab[ror][i];

      if(nb < atomCount)
      {

        for(int j = 0; j < P; j++)
        {
          int n_b = cHtab[root][j];

          if(n_b < atomCount)
          {

            if(getBondType(n_b, nb, true) > MolBond.SINGLE)
              return true;
          }

        }

      }

    }

    return false;
  }

  /**
   * Reads the flags from setsAraAtoms; a null array means no atom is flagged.
   */
  private boolean isSemiAra(int a)
  {

    if(sAra == null)
      return false;

    if(sAra[a] == 1)
      return true;
    else return false;

  }

  /**
   * True when any atom of ai's smallest ring has a double bond to O or S; ai must be a ring atom.
   */
  private boolean isKetoRing(int ai)
  {
    int[] ra = getRingAtoms(ai);

    for(int i = 0; i < ra.length; i++)
    {

      if(isDBondedKeto(ra[i]))
      {
        return true;
      }

    }

    return false;
  }

  /**
   * First double bond to a non-aromatic O or S, left in actAtom.
   */
  private boolean isDBondedKeto(int ai)
  {
    int pc;
    int L = cHtab[ai].length;

    for(int i = 0; i < L; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount && !isArA(nb))
      {

        if(getBondType(ai, nb) == MolBond.DOUBLE)
        {
          pc = mol.getAtom(nb).getAtno();

          if(pc == 8 || pc == 16)
          {
            actAtom = nb;
            return true;
          }

        }

      }

    }

    return false;
  }

  /**
   * Walks two bonds out from a pyrrole-type N across double or aromatic bonds looking for a keto
   * neighbour; a carbonyl (carboxy 1) found this way gets property 7850 when its root is aromatic,
   * else 7800, and actIsoster is set.
   */
  private void setPyrroleAmide(int ai)
  {
    actIsoster = false;

    for(int j = 0; j < cHtab[ai].length; j++)
    {
      int nb = cHtab[ai][j];

      if(nb < atomCount)
      {
        for(int k = 0; k < cHtab[nb].length; k++)
        {
          int nnb = cHtab[nb][k];

          if(nnb < atomCount && nnb != nb)
          {
            int beta = nnb;
            int t = getBondType(nb, nnb);

            if(t == MolBond.DOUBLE || t == MolBond.AROMATIC)
            {

              if(isKetoNbExist(beta, nb))
              {
                int gamma = actAtom;

                if(carboxy[gamma] == 1)
                {

                  if(araketo)
                  {
                    groupProperty[actketo] = 7850;
                    groupProperty[actketoRoot] = 7850;
                    actIsoster = true;
                  }else
                  {
                    groupProperty[actketo] = 7800;
                    groupProperty[actketoRoot] = 7800;
                    actIsoster = true;
                  }

                }

              }

            }

          }

        }

      }

    }

  }

  /**
   * For each heavy neighbour, isVinil decides: 1 gives enamine type 2500, and 2 or 3 also give
   * property 8000 and mark a conjugated carbonyl 8000.
   */
  private void setAminVinil(int i)
  {
    int v;

    for(int j = 0; j < cHtab[i].length; j++)
    {
      int nb = cHtab[i][j];

      if(nb < atomCount)
      {

        v = isVinil(nb, i);

        if(v == 1)
        {
          groupType[i] = 2500;

        }else if(v == 2 || v == 3)
        {
          groupType[i] = 2500;
          groupProperty[i] = 8000;

          if(actketoRoot != -1)
          {
            if(carboxy[actketoRoot] == 1)
            {
              groupProperty[actketoRoot] = 8000;
              groupProperty[actketo] = 8000;
            }

          }

        }else if(v == 3)
        {
          groupType[i] = 2500;
          groupProperty[i] = 9000;
        }

      }

    }

  }

  /**
   * Called for an alkoholate next to a 1700 partner: each 1700 nitrogen on cai forms an amide
   * tautomer group with them, or a 200/9700 group when cai is a hydrogen-free hypervalent sulfur;
   * the anion takes that nitrogen's group index.
   */
  private void setPreAmide(int oai, int cai)
  {
    int pc = mol.getAtom(cai).getAtno();
    int nb;
    boolean cond = false;

    if(pc == 16)
    {

      if(isCrossAtom(cai) && !isHExist(cai))
      {
        cond = true;
      }

    }

    for(int i = 0; i < cHtab[cai].length; i++)
    {
      nb = cHtab[cai][i];

      if(nb < atomCount)
      {

        if(getSymbol(nb).equals("N"))
        {

          if(carboxy[nb] == 1700)
          {

            if(cond)
            {
              setPreSulfImide(nb, cai, oai);
              groupIndex[oai] = groupIndex[nb];

            }else
            {
              setPreAmide(nb, cai, oai);
              groupIndex[oai] = groupIndex[nb];
            }

          }

        }

      }

    }

  }

  /**
   * Sets carboxy 200, type 13 and property 9700 on the three atoms without touching their group
   * indices.
   */
  private void setPreSulfImide(int amideN, int rootC, int i)
  {

    carboxy[i] = 200;
    carboxy[rootC] = 200;
    carboxy[amideN] = 200;
    groupType[i] = 13;
    groupType[rootC] = 13;
    groupType[amideN] = 13;
    groupProperty[i] = 9700;
    groupProperty[rootC] = 9700;
    groupProperty[amideN] = 9700;

  }

  /**
   * Amide tautomer N, C and O: carboxy 300, type 870, property 300; the caller sets the group
   * index.
   */
  private void setPreAmide(int nb, int cai, int oai)
  {

    groupType[nb] = 870;
    groupType[cai] = 870;
    groupType[oai] = 870;

    carboxy[nb] = 300;
    carboxy[cai] = 300;
    carboxy[oai] = 300;

    groupProperty[nb] = 300;
    groupProperty[cai] = 300;
    groupProperty[oai] = 300;
  }

  /**
   * Vinylogous amide to an aromatic N: carboxy 250, type 870, property 960.
   */
  private void setPreAmide_2(int nb, int cai, int oai)
  {
    carboxy[nb] = 250;
    carboxy[cai] = 250;
    carboxy[oai] = 250;

    groupType[nb] = 870;
    groupType[cai] = 870;
    groupType[oai] = 870;

    groupProperty[nb] = 960;
    groupProperty[cai] = 960;
    groupProperty[oai] = 960;
  }

  /**
   * Hydroxamic unit of four atoms in the current group gCount: type 3670, or 3680 for the ether
   * variant; the caller increments gCount.
   */
  private void setPreHydroxamic(int n, int noh, int c, int coh, boolean ester)
  {
    int t = 3670;

    if(ester)
      t = 3680;

    groupType[n] = t;
    groupType[noh] = t;
    groupType[coh] = t;
    groupType[c] = t;

    carboxy[n] = 300;
    carboxy[noh] = 300;
    carboxy[coh] = 300;
    carboxy[c] = 300;

    groupProperty[n] = 300;
    groupProperty[noh] = 300;
    groupProperty[coh] = 300;
    groupProperty[c] = 300;

    groupIndex[n] = gCount;
    groupIndex[noh] = gCount;
    groupIndex[coh] = gCount;
    groupIndex[c] = gCount;
  }

  /**
   * Re-checks amidine or guanidine N nIndx against its double-bond partner dbatom. nc counts unit
   * and amide nitrogens on dbatom, w amide N; y = g + k adds 1 per other N with the same code and
   * subtracts 1 per different one. A 1500 unit with three N becomes 1600, with amide N property
   * 701, with y -1 an imine 1700; a 1600 unit with y -2 becomes 1700, with y 0 an amidine 1500.
   */
  private void setFalseAmidineGuanidine(int nIndx, int dbatom)
  {

    int type = carboxy[nIndx];
    int k = 0, g = 0;
    int vv = -1, nc = 0;
    int[] n_single = {-1, -1, -1};
    int j = 0;
    int w = 0;

    for(int i = 0; i < cHtab[dbatom].length; i++)
    {
      int nb = cHtab[dbatom][i];

      if(nb < atomCount)
      {

        if(carboxy[nb] == 1500 || carboxy[nb] == 1600)
        {

          if(getSymbol(nb).equals("N"))
          {

            if(nb == nIndx)
            {
              nc++;
              continue;
            }

            if(isSBondedExactly(nb))
            {
              n_single[j] = nb;
              j++;
              nc++;
            }

          }

          continue;

        }else if(carboxy[nb] == 200)
        {

          if(getSymbol(nb).equals("N"))
          {
            w++;
            nc++; //sth like this 200 ->N=C=N-
          }

        }

      }

      if(nb < atomCount && nb != nIndx && getSymbol(nb).equals("N"))
      {

        if(carboxy[nb] != carboxy[nIndx])
        {
          k--;
        }else
        {
          g++;
          vv = nb;
        }

      }

    }

    int y = g + k;
    boolean changed = false;

    if(type == 1500)
    {

      if(nc == 3)
      {
        carboxy[dbatom] = 1600;
        carboxy[nIndx] = 1600;

        if(n_single[0] != -1)
          carboxy[n_single[0]] = 1600;

        if(n_single[1] != -1)
          carboxy[n_single[1]] = 1600;

        changed = true;

      }else if(w != 0){

        // such type: N-Ph=C=N-C=NH-Ph
        groupProperty[dbatom] = 701;
        groupProperty[nIndx] = 701;
        changed = true;

      }else if(y == -1){

        carboxy[dbatom] = 1700;
        carboxy[nIndx] = 1700;
        changed = true;

      }

    }else if(type == 1600){

      if(w != 0)
      {
      //sth like :  N-Ph=c=NH-C=N
        groupProperty[dbatom] = 701;
        groupProperty[nIndx] = 701;
      }

      if(y == -2)
      {

        carboxy[dbatom] = 1700;
        carboxy[nIndx] = 1700;
        changed = true;

      }else if(y == 0){

        carboxy[dbatom] = 1500;
        carboxy[nIndx] = 1500;
        carboxy[vv] = 1500;
        changed = true;

      }

    }

    if(changed)
    {

      if(groupIndex[dbatom] == -1)
      {
        groupIndex[dbatom] = groupIndex[nIndx];
      }else if(groupIndex[nIndx] == -1){
        groupIndex[nIndx] = groupIndex[dbatom];
      }

    }

  }

  /**
   * A 1500 nitrogen next to a 1600 carbon with a true double bond takes over that carbon's codes
   * and group.
   */
  private boolean setFalseAmidineGuanidine_2(int nIndx)
  {

    int type = carboxy[nIndx];
    int L = cHtab[nIndx].length;
    boolean f = false;

    if(type == 1500)
    {

      for(int i = 0; i < L; i++)
      {
        int nb = cHtab[nIndx][i];

        if(nb < atomCount && carboxy[nb] == 1600)
        {

          if(isC(nb) && isDBondedExactly(nb))
          {
            groupType[nIndx] = groupType[nb];
            carboxy[nIndx] = carboxy[nb];
            groupProperty[nIndx] = groupProperty[nb];
            groupIndex[nIndx] = groupIndex[nb];
            f = true;
          }

        }

      }

    }

    return f;
  }

  /**
   * A 1500 nitrogen next to a 1700 carbon that is double-bonded to another 1700 atom and carries
   * an amide N widens all three into a 1600 unit in nIndx's group.
   */
  private void setFalseAmidineGuanidine_3(int nIndx)
  {

    int type = carboxy[nIndx];
    int L = cHtab[nIndx].length;

    if(type == 1500)
    {

      for(int i = 0; i < L; i++)
      {
        int nb = cHtab[nIndx][i];

        if(nb < atomCount && carboxy[nb] == 1700)
        {

          if(isC(nb) && isDBondedExactly(nb))
          {

            if(carboxy[actAtom] == 1700)
            { //C=N=C

              if(isNH_NbExist(nb))
              {
                carboxy[nIndx] = 1600;
                carboxy[nb] = 1600;
                carboxy[actAtom] = 1600;
                groupType[nb] = groupType[nIndx];
                groupType[actAtom] = groupType[nIndx];
                groupProperty[nb] = groupProperty[nIndx];
                groupProperty[actAtom] = groupProperty[nIndx];
                groupIndex[nb] = groupIndex[nIndx];
                groupIndex[actAtom] = groupIndex[nIndx];
              }

            }

          }

        }

      }

    }

  }

  /**
   * True when any heavy neighbour carries the amide code 200.
   */
  private boolean isNH_NbExist(int ai)
  {

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      int nb = cHtab[ai][i];

      if(nb < atomCount && carboxy[nb] == 200)
      {
        return true;
      }

    }

    return false;
  }

  /**
   * Carbon test by atomic number.
   */
  private boolean isC(int ai)
  {
    MolAtom a = mol.getAtom(ai);
    int pc = a.getAtno();

    if(pc == 6)
    {
      return true;
    }

    return false;
  }

  /**
   * Finds a grouped neighbour with a multiple bond in a different group, where one side has
   * property 409 and the other 410; the 409 side and its double-bonded partners copy the 410
   * side's codes and group index.
   */
  private void setFalseCONHGroup(int nIndx)
  {
    boolean find = false;
    int ai = -1, pi = -1;

    for(int i = 0; !find && i < cHtab[nIndx].length; i++)
    {
      int nb = cHtab[nIndx][i];

      if(nb < atomCount && carboxy[nb] != -1
         && groupIndex[nb] != groupIndex[nIndx])
      {

        if(isDBExist(nb))
        {

          if(groupProperty[nb] == 409 && groupProperty[nIndx] == 410)
          {
            find = true;
            ai = nb;
            pi = nIndx;
          }else if(groupProperty[nIndx] == 409 && groupProperty[nb] == 410)
          {
            find = true;
            ai = nIndx;
            pi = nb;
          }

        }

      }

    }

    if(find)
    {

      carboxy[ai] = carboxy[pi];
      groupIndex[ai] = groupIndex[pi];
      groupType[ai] = groupType[pi];
      groupProperty[ai] = groupProperty[pi];

      for(int j = 0; j < cHtab[ai].length; j++)
      {
        int nb = cHtab[ai][j];

        if(nb < atomCount)
        {

          if(getBondType(ai, nb) == MolBond.DOUBLE)
          {

            carboxy[nb] = carboxy[pi];
            groupIndex[nb] = groupIndex[pi];
            groupType[nb] = groupType[pi];
            groupProperty[nb] = groupProperty[pi];

          }

        }
      }

    }

  }

  /**
   * For phosphorus, an OR-type neighbour (carboxy 2, no multiple bond) lends its group index to P
   * and all its neighbours. For other atoms, a grouped P neighbour with a multiple bond makes this
   * a phosphate ester oxygen (2/20/500) in P's group, or pulls P and its neighbours into this
   * atom's group. An ether next to an amide N gets 3700.
   */
  private void setFalsePESTERGroup(int ror)
  {

    boolean find = false;

    if(getSymbol(ror).equals("P"))
    {

      for(int i = 0; i < cHtab[ror].length; i++)
      {
        int nb = cHtab[ror][i];
        if(nb < atomCount)
        {

          if(!isDBExist(nb))
          {

            if(carboxy[nb] == 2)
            { // P ester

              groupIndex[ror] = groupIndex[nb];
              find = true;
            }

          }

        }

      }

      if(find)
      {

        for(int i = 0; i < cHtab[ror].length; i++)
        {
          int nb = cHtab[ror][i];
          if(nb < atomCount)
          {
            groupIndex[nb] = groupIndex[ror];

          }

        }

        return;
      }

    }

    for(int i = 0; i < cHtab[ror].length; i++)
    {
      int nb = cHtab[ror][i];
      if(nb < atomCount)
      {

        if(getSymbol(nb).equals("P") && carboxy[nb] != -1)
        {

          if(isDBExist(nb))
          {

            if(carboxy[ror] != 2){
              carboxy[ror] = 2;
              groupIndex[ror] = groupIndex[nb];
              groupType[ror] = 20;
              groupProperty[ror] = 500;

            }else if(groupIndex[ror] != groupIndex[nb])
            {

              groupIndex[nb] = groupIndex[ror];

              for(int j = 0; j < cHtab[nb].length; j++)
              {
                int pnb = cHtab[nb][j];

                if(pnb < atomCount)
                {
                  groupIndex[pnb] = groupIndex[ror];
                }

              }

            }

          }

        }

      }

    }

    if(carboxy[ror] == 1000)
    {

      for(int i = 0; i < cHtab[ror].length; i++)
      {

        if(cHtab[ror][i] < atomCount && carboxy[cHtab[ror][i]] == 200
           && getSymbol(cHtab[ror][i]).equals("N"))
        {
          groupProperty[ror] = 3700;
        }

      }

    }

  }

  private boolean isArOR(int atom)
  { //checking only one OR bond ((R-Ar, R-Ar)Ar-O-Ar

    // Reads only the first two table entries, so it suits two-neighbour atoms.
    return isArA(cHtab[atom][0]) || isArA(cHtab[atom][1]);
  }

  private boolean isDiArylEther(int atom)
  {
    // Both of the first two table entries must be aromatic.
    return isArA(cHtab[atom][0]) && isArA(cHtab[atom][1]);
  }

  /**
   * Aromaticity is computed once after each init from hasAromaticBond and cached; out-of-range
   * indices, hydrogens included, count as non-aromatic.
   */
  private boolean isArA(int atom)
  {

    if(atom >= atomCount || atom < 0)
    {
      return false;
    }

    if(isArom == null)
    {
      isArom = new boolean[atomCount];

      for(int i = 0; i < atomCount; i++)
      {
        isArom[i] = mol.getAtom(i).hasAromaticBond();
      }

    }

    return isArom[atom];

  }

  /**
   * Only connection-table hydrogen indices count here, unlike isHExist, which also counts explicit
   * H atoms.
   */
  private boolean isHexist(int ai)

  {
    int nb;

    for(int i = 0; i < cHtab[ai].length; i++)
    {
      nb = cHtab[ai][i];

      if(nb >= atomCount)
        return true;

    }

    return false;

  }

  /**
   * Counts ketoRoot's heavy neighbours (c), the non-carbons among them including keto (hetero),
   * the four-neighbour carbons (carbon) and hydrogens (Hexist); r[0] 1 marks aldehydes, r[0] 2
   * with the other atom in r[1] a two-heteroatom root without H, and r[1] 3 ketones flanked by
   * saturated carbons.
   */
  private int[] isAldehyde(int ketoRoot, int keto)
  {
    int c = 0, Hexist = 0, hetero = 0;
    int[] r = {-1, -1};
    int carbon = 0;

    for(int i = 0; i < cHtab[ketoRoot].length; i++)
    {

      int nb = cHtab[ketoRoot][i];

      if(nb < atomCount)
      {

        c++;

        if(!getSymbol(nb).equals("C"))
        {
          hetero++;
        }else
        {

          if(cHtab[nb].length == 4)
            carbon++;

        }

      }else
      {
        Hexist = 1;
      }

    }

    if(c == 2)
    {

      if(Hexist == 1)
      {

        if(carbon == 1)
          r[1] = 3;

        r[0] = 1;
        return r;

      }else if(Hexist == 0 && hetero == 2)
      {

        r[0] = 2;

        if(cHtab[ketoRoot][0] != keto)
        {
          r[1] = cHtab[ketoRoot][0];
        }else
        {
          r[1] = cHtab[ketoRoot][1];
        }

        return r;
      }

    }else if(c > 2)
    {

      if(hetero == 1)
      {

        if(carbon >= 2)
          r[1] = 3;

      }

    }

    return r;
  }

  /**
   * Returns the first nitrogen among the first two table entries, or -1; hydrogen entries keep an
   * empty symbol and are skipped.
   */
  private int chargedNitroso(int SorO)
  {
    String symb1 = "", symb2 = "";

    if(cHtab[SorO][0] < atomCount)
    {
      symb1 = getSymbol(cHtab[SorO][0]);
    }

    if(cHtab[SorO][1] < atomCount)
    {
      symb2 = getSymbol(cHtab[SorO][1]);
    }

    if(symb1.equals("N"))
    {
      return cHtab[SorO][0];
    }else if(symb2.equals("N")){
      return cHtab[SorO][1];
    }

    return -1;
  }

  /**
   * Probing order is i, aN[0], aN[1], rootC, and the first atom with a property decides, so an
   * already grouped terminal atom wins over a grouped nitrogen.
   */
  private int[] isGroupAssignedYet(int i, int[] aN, int rootC)
  {
    int[] c = {-1, -1, -1}; // 0=groupProp; 1= groupType; 2= groupIndex

    if(groupProperty[i] != -1)
    {
      c[0] = groupProperty[i];
      c[1] = groupType[i];
      c[2] = groupIndex[i];
      return c;
    }

    if(aN[0] != -1 && groupProperty[aN[0]] != -1)
    {
      c[0] = groupProperty[aN[0]];
      c[1] = groupType[aN[0]];
      c[2] = groupIndex[aN[0]];
      return c;

    }

    if(aN[1] != -1 && groupProperty[aN[1]] != -1)
    {
      c[0] = groupProperty[aN[1]];
      c[1] = groupType[aN[1]];
      c[2] = groupIndex[aN[1]];
      return c;
    }

    if(groupProperty[rootC] != -1)
    {
      c[0] = groupProperty[rootC];
      c[1] = groupType[rootC];
      c[2] = groupIndex[rootC];
      return c;
    }

    return c;
  }

  /**
   * All overloads lead to calcDonorAndAcceptorAtoms, passing null for the arguments left out; a
   * null lone-pair counter is replaced there by a new LonePairCounter.
   */
  public void setHydrogenBonds(Molecule m, PolarGroups pg, LonePairCounter lp,
 Charge chg)
  {
    calcDonorAndAcceptorAtoms(m, pg, lp, chg);
  }

  public void setHydrogenBonds(Molecule m, PolarGroups pg, LonePairCounter lp)
  {
    calcDonorAndAcceptorAtoms(m, pg, lp, null);
  }

  public void setHydrogenBonds(Molecule m, PolarGroups pg)
  {
    calcDonorAndAcceptorAtoms(m, pg, null, null);
  }

  public void setHydrogenBonds(Molecule m)
  {
    calcDonorAndAcceptorAtoms(m, null, null, null);

  }

  private void detectHydrogenBonds(Molecule mol)
  {

    {
      int[] g;
      for(int i = 0; i < getGCount(); i++)
      {
        g = getThisGroup(i); //group atoms

        for(int j = 0; j < g.length; j++)
        {
        }

      }

    }

  }

  // type=0 //nonpolar atom
  // type=1 //NH,OH donor
  // type=2 //acceptor atom only, SH
  // type=3 // don.&Acc atom

  private void calcDonorAndAcceptorAtoms(Molecule m, PolarGroups pg,
          LonePairCounter lp, Charge chg)
  {
    // Per-atom lone-pair counts and donor/acceptor types, sized by m rather than by mol.
    int[] lpCount = new int[m.getAtomCount()]; //lonePair and metal coordinable atoms
    int[] adType = new int[m.getAtomCount()];
    int[][] hTab = ConnectionTableUtil.createCHTable(m);
    MolAtom a;
    int pc;

    // A new LonePairCounter is made when none is supplied.
    if(lp == null){
      lpCount = setLPCount(m);
    }else{
      lpCount = getLPCount(m, lp);
    }

    // Without a Charge argument the ring analysis is rebuilt with aromaticity type 2, replacing
    // the cached rings field.
    if(chg == null)
    {
      RingAnalyzer rs = getRings(m, 2);
    }

    for(int i = 0; i < m.getAtomCount(); i++)
    {
      a = m.getAtom(i);
      pc = a.getAtno();

      // Carbons stay type 0; other atoms get 3 with lone pairs and a hydrogen, 2 with lone pairs
      // only, 1 with a hydrogen only.
      if(pc != 6)
      {

        if(lpCount[i] != 0)
        {

          if(isHExist(hTab, m, i)){
            adType[i] = 3; //donor and acceptor type
          }else
          {
            adType[i] = 2; // acceptor only
          }

        }else
        {

          if(isHExist(hTab, m, i)){
            adType[i] = 1;
          }else
          {
            adType[i] = 0;
          }

        }

      }

    }

    // For each polar atom the atoms two bonds away are listed, then pairs of polar atoms that
    // share such a beta atom are screened by the alpha and ring tests below; used keeps each atom
    // from being paired again once processed.
    int[][] ba = new int[m.getAtomCount()][]; //alpha atom and its beta atoms
    int b;
    int[] used = new int[m.getAtomCount()];

    for(int i = 0; i < m.getAtomCount(); i++)
    {

      if(adType[i] != 0)
      {
        ba[i] = getBetaAtomIndex(m, i);
      }

    }

    for(int i = 0; i < m.getAtomCount(); i++)
    {

      if(ba[i] != null)
      {

        for(int j = 0; j < ba[i].length; j++)
        {
          b = ba[i][j]; //beta atom

          for(int ii = 0; ii < m.getAtomCount(); ii++)
          {
            int k;

            if(ba[ii] != null)
            {

              if(used[ii] == 1)
              {
                continue;
              }

              if(adType[i] == 2 && adType[ii] == 2)
              {
                continue;
              }

              if(isCommonAlphaExist(m.getAtom(i), m.getAtom(ii)))
              {
                continue;
              }

              if(isADCommonRing(m, b, i, ii))
              {
                continue;
              }

              if(isCommonRing(b, i, ii))
              {
                continue;
              }

              for(k = 0; k < ba[ii].length; k++)
              {

                if(ba[ii][k] == b && ii != i)
                {

                }

              }

            }

          }

        }

      }

      used[i] = 1;

    }

  }

  /**
   * True when exactly two atoms of b's smallest ring are bonded to i or ii.
   */
  private boolean isADCommonRing(Molecule m, int b, int i, int ii)
  {
    int[] ya = null;
    int c = 0;

    if(isAtomInAnyRing(b))
    {
      ya = getRingAtoms(b);

      if(ya != null)
      {

        for(int k = 0; k < ya.length; k++)
        {

          if(isNbAtoms(m, ya[k], i) || isNbAtoms(m, ya[k], ii))
          {
            c++;
          }

        }

      }

    }

    if(c == 2)
    {
      return true;
    }

    return false;
  }

  /**
   * True when a1 has a bond whose other atom equals a2.
   */
  private boolean isNbAtoms(Molecule m, int a1, int a2)
  {
    MolAtom a = m.getAtom(a1);
    MolBond b;

    MolAtom aa = m.getAtom(a2);

    for(int i = 0; i < a.getBondCount(); i++)
    {
      b = a.getBond(i);

      if(b.getOtherAtom(a).equals(aa))
      {
        return true;
      }

    }

    return false;
  }

  /**
   * True when b shares a smallest ring with i or with ii, tested from both ends because each
   * atom's smallest ring may differ.
   */
  private boolean isCommonRing(int b, int i, int ii)
  {

    if(isAtomInAnyRing(b) && isAtomInAnyRing(i))
    {

      if(isTwoAtomInTheSameRing(b, i))
        return true;

      if((isTwoAtomInTheSameRing(i, b)))
        return true;

    }

    if(isAtomInAnyRing(b) && isAtomInAnyRing(ii))
    {

      if(isTwoAtomInTheSameRing(b, ii))
      {
        return true;
      }

      if(isTwoAtomInTheSameRing(ii, b))
      {
        return true;
      }

    }

    return false;
  }

  /**
   * True when a2 lies in the smallest ring reported for a1.
   */
  private boolean isTwoAtomInTheSameRing(int a1, int a2)
  {
    int[] ya = null;
    ya = getRingAtoms(a1);

    if(ya == null)
      return false;

    for(int i = 0; i < ya.length; i++)
    {

      if(ya[i] == a2)
        return true;

    }

    return false;
  }

  /**
   * Tests a five-membered smallest ring around ai: three carbons, exactly one nitrogen whose bond
   * plus implicit-H count is not 3 (ai itself in imidazole), and a neutral three-valent nitrogen
   * not bonded to ai. actAtom holds that nitrogen when it has no implicit hydrogen, as in
   * N-methylimidazole, and stays UNKNOWN for an implicit N-H.
   */
  private boolean isImidazoleType(int ai)
  {
    int[] ra = getRingAtoms(ai);
    if(ra == null)
    {
      return false;
    }

    int s = ra.length;

    if(s != 5)
    {
      return false;
    }

    int c = 0, b = 0, bc = 0, hc = 0;
    boolean cond1 = false;
    actAtom = UNKNOWN;
    MolAtom f;
    int pc;

    for(int i = 0; i < s; i++)
    {
      f = getAtom(ra[i]);
      pc = f.getAtno();

      if(pc == 7){
        bc = f.getBondCount();
        hc = f.getImplicitHcount();

        if(bc + hc == 3)
        {
          int chg = getAtom(ra[i]).getCharge();
          if(chg == 0){

            if(!isNbAtoms(mol, ra[i], ai))
            {
              cond1 = true;
            }

            if(hc == 0)
            {
              actAtom = ra[i];
            }

          }

        }else
        {
          b++;
        }

      }else if(pc == 6)
      {
        c++;
      }

    }

    if(c == 3 && cond1 && b == 1)
    {
      return true;
    }else
    {
      return false;
    }

  }

  /**
   * Smallest aromatic ring for aromatic atoms, smallest aliphatic ring for other ring atoms, null
   * for acyclic atoms; builds rings on first use.
   */
  private int[] getRingAtoms(int a1)
  {
    int[] ya = null;

    if(rings == null)
    {
      getRings(mol, -1);
    }

    if(rings.isAra(a1))
    {
      int y = rings.findSmallestAraRing(a1);
      ya = rings.getAraRing(y);
    }else if(rings.isInRing()[a1])
    {
      int y = rings.getSmallestRingIndex(a1);
      ya = rings.getAliphaticRing(y);
    }

    return ya;
  }

  /**
   * -1 is accepted and reported as not in a ring, which isEster relies on when it found no
   * partner.
   */
  private boolean isAtomInAnyRing(int a)
  {

    if(rings == null)
    {
      getRings(mol, -1);
    }

    if(a == -1)
    {
      return false;
    }

    if(rings.isAra(a))
    {
      return true;
    }else if(rings.isInRing()[a])
    {
      return true;
    }else
    {
      return false;
    }

  }

  /**
   * Index of the smallest ring holding a, aromatic rings first, or -1.
   */
  private int getRingIndex(int a)
  {
    int y = -1;
    if(rings == null)
    {
      getRings(mol, -1);
    }

    if(rings.isAra(a))
    {
      y = rings.findSmallestAraRing(a);
    }else if(rings.isInRing()[a])
    {
      y = rings.getSmallestRingIndex(a);
    }

    return y;
  }

  /**
   * Lists indices of atoms two bonds from ai, sized by summing each neighbour's bond count minus
   * one; an atom reached by two paths appears twice.
   */
  private int[] getBetaAtomIndex(Molecule m, int ai)
  {
    MolAtom a, alpha, beta;
    MolBond b, bb;
    a = m.getAtom(ai);
    int[] betas = null;
    int z = 0;
    int c = 0;

    for(int i = 0; i < a.getBondCount(); i++)
    {
      b = a.getBond(i);
      alpha = b.getOtherAtom(a);
      c += alpha.getBondCount() - 1;
    }

    betas = new int[c];

    for(int i = 0; i < a.getBondCount(); i++)
    {
      b = a.getBond(i);
      alpha = b.getOtherAtom(a);

      for(int j = 0; j < alpha.getBondCount(); j++)
      {

        bb = alpha.getBond(j);
        beta = bb.getOtherAtom(alpha);

        if(!beta.equals(a))
        {
          betas[z] = m.indexOf(beta);
          z++;
        }

      }

    }

    return betas;
  }

  /**
   * True when a2 is a neighbour of a neighbour of a1; a2 equal to a1 also matches, because the
   * walk comes back over the same bond.
   */
  private boolean isCommonAlphaExist(MolAtom a1, MolAtom a2)
  {
    MolAtom alpha, beta;
    MolBond b, bb;

    for(int i = 0; i < a1.getBondCount(); i++)
    {
      b = a1.getBond(i);
      alpha = b.getOtherAtom(a1);

      for(int j = 0; j < alpha.getBondCount(); j++)
      {
        bb = alpha.getBond(j);
        beta = bb.getOtherAtom(alpha);

        if(beta.equals(a2))
          return true;
      }

    }

    return false;

  }

  /**
   * Uses a fresh LonePairCounter.
   */
  private int[] setLPCount(Molecule m)
  {
    LonePairCounter lpc = new LonePairCounter();
    return getLPCount(m, lpc);

  }

  private int[] getLPCount(Molecule m, LonePairCounter lpc)
  {
    return lpc.getLonePairCount(m);
  }

  /**
   * Supplies a ring analysis to reuse; it must describe the molecule in use, because the ring
   * helpers read it without checking.
   */
  public void setRings(RingAnalyzer r)
  {
    rings = r;
  }

  public RingAnalyzer getRings()
  {
    return rings;
  }

  /**
   * Stores the caller's array as it is.
   */
  public void setsAraAtoms(int[] sa)
  {
    sAra = sa;
  }

  /**
   * Creates a new analysis and caches it in rings, replacing any earlier one.
   */
  private RingAnalyzer getRings(Molecule m, int aromType)
  {
    return rings = new RingAnalyzer(m, aromType);
  }

  public boolean isProtonatedYlideOxygenExist()
  {
    return pYlideOExist;
  }

  public boolean isAzideGroupExist()
  {
    return azideExist;
  }

  public boolean isAraOxExist()
  {
    return araOxExist;
  }

  public int[] getGroupIndex()
  {
    return groupIndex;
  }

  public int[] getGroupType()
  {
    return groupType;
  }

  public int[] getGroupProperty()
  {
    return groupProperty;
  }

  public int[][] getGroups()
  {
    return groups;
  }

  public int[] getThisGroup(int gi)
  {
    return groups[gi];
  }

  public int[] getChargeState()
  {
    return chargeState;
  }

  /**
   * Maps each member's chargeState to -1 (1000), +1 (900) or 0.
   */
  public int[] getChargeStateOfGroup(int gi)
  {
    int[] gchg = new int[groups[gi].length];

    for(int i = 0; i < groups[gi].length; i++){

      if(chargeState[groups[gi][i]] == 1000){
        gchg[i] = -1;
      }else if(chargeState[groups[gi][i]] == 900)
      {
        gchg[i] = 1;
      }

    }

    return gchg;

  }

  /**
   * Returns 2 when a group has both cationic and anionic members, 1 or -1 when only one kind is
   * present, and 0 otherwise or for gi -1.
   */
  public int getGroupCharge(int gi)
  {
    if(gi == -1)
      return 0;
    int[] y = getChargeStateOfGroup(gi);
    boolean cat = false, an = false, zw = false;

    for(int i = 0; i < y.length; i++)
    {

      if(y[i] == 1)
        cat = true;
      else if(y[i] == -1)
        an = true;

    }

    if(cat && an)
      return 2;
    else if(cat)
      return 1;
    else if(an)
      return -1;
    else return 0;

  }

  /**
   * Translates -1 to 1000 and +1 to 900; any other value clears the mark to 0.
   */
  public void setChargeState(int index, int value)
  {

    if(value == -1)
    {
      value = 1000;
    }else if(value == 1)
    {
      value = 900;
    }else
    {
      value = 0;
    }

    chargeState[index] = value;
  }

  public int getGroupType(int index)
  {
    return groupType[index];
  }

  public int getGroupProperty(int index)
  {
    return groupProperty[index];

  }

  public int getGCount()
  {
    return gCount;
  }

  /**
   * Both atoms must be bonded; this overload does not check.
   */
  private int getBondType(int atom1, int atom2)
  {
    return mol.getAtom(atom1).getBondTo(mol.getAtom(atom2)).getType();
  }

  /**
   * Returns 0 when the atoms are not bonded.
   */
  private int getBondType(int atom1, int atom2, boolean safe)
  {
    MolAtom a1 = mol.getAtom(atom1);
    MolAtom a2 = mol.getAtom(atom2);
    MolBond b = a1.getBondTo(a2);

    if(b == null)
    {
      return 0;
    }

    return b.getType();

  }

  /**
   * Principal class code of the atom, -1 for non-polar atoms.
   */
  public int getPrincipalType(int index)
  {
    return carboxy[index];
  }

}
