/*
 * Derives macroscopic pKa values from how protonation species are populated across pH.
 * myTau_pKa_Model scans a 0 to 15 pH grid and stores each species above a threshold once, by its
 * SMILES. It groups the species by hydrogens lost from the fullest one, turns population ratios of
 * neighbouring groups into one pKa per step, and then ties each step to an acidic or basic atom.
 * calcpKaFromDomTau and calcpKaFromGivenDistribution instead shift per-atom micro pKa values by
 * population ratios of paired species, averaging medians into eight acid and base slots. Results
 * live in fields, so getters reflect only the last matching run.
 */
package beldetia.calculations.pka;

import beldetia.calculations.CanonicResonant;
import beldetia.calculations.Charge;
import beldetia.calculations.Tautomerization;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.core.calculations.LonePairCounter;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.StringTokenizer;

public class pKaTautomer
{
    /**
     * mol is the input of the second path, set by setMolecule. molCopy is a per-run clone of the
     * parent's copy. reftau is the canonical reference tautomer built by setReferenceState; its
     * atom count sizes the atom-indexed arrays and it supplies the reference pKa values.
     */
    Molecule mol, molCopy, canRes, actMol, reftau;

    /**
     * Species of the second path and their populations. dom is filled from Tautomerization or from
     * the forced input, and mDom holds the same values rescaled to percent within each
     * hydrogen-count level by setArtificalDomDist.
     */
    Molecule m[];
    double dom[];
    double mDom[];

    Tautomerization tauGen, tauCan;

    LonePairCounter LPc;

    Charge charge;
    Ionizer iony, parentIo;
    PKaLargeModel proteinIonization;
    double sumdChgn[][], sumdChgp[][];
    int ionState[][];

    /**
     * Total implicit plus explicit hydrogens per species in m, rebuilt by setEffectivChargeCount;
     * species are grouped into levels and paired by this count.
     */
    int hCount[];

    /**
     * pmax and nmin start at 0 and 1000 for each calculation and widen over its pH steps.
     */
    int pmax = 0, nmin = 1000;
    /**
     * actAtom and actType are side results written by isThesameAtomDiff and getClosestRefAtom and
     * read right after those calls, so no other such call may run in between. actpHlowIndx and
     * actpHhiIndx are grid indices of the parent's pH setting.
     */
    int actType, actAtom, actChg, actInputAtom, actInputAtomType,
        actTi, actTj, actpHlowIndx, actpHhiIndx, step, macropKaCount, tauCount;

    /**
     * ka is indexed [atom][0 acidic or 1 basic][up to 100 values]. pKa and shifts are indexed
     * [hydrogen level][up to 100 values], and pKaCount counts the filled entries per level.
     */
    double[][][] ka;
    double[][] pKa;
    /**
     * pKaSum keeps, per slot and kind, a running sum in [..][..][0] and a count in [..][..][1].
     * pKaResult adds up the per-pass averages and pKaResCount counts them until the final
     * division.
     */
    double[][][] pKaSum;
    double pKares[][], pKaResult[][];
    int pKaResCount[][];
    double shifts[][];
    int pKaCount[], phstep;

    /**
     * Input buffers for setMoleculeWithDistribution, 1000 entries each; ucount is their fill
     * level.
     */
    Molecule uM[];
    double uD[];
    boolean start = false;

    /**
     * Each macro step sits between two neighbouring hydrogen-loss levels. macropKa holds its
     * value, which stays NaN when no grid point had both populations; macropKaType holds -1
     * acidic, 1 basic or 0 unassigned. The sec_ arrays record a second value when an atom is
     * reused for another step.
     */
    double[] macropKa, sec_macropKa, refsec_macropKa;
    int[][] macropKaAtoms;
    double[][] macropKaDistr;
    /**
     * fixedAtom_A and fixedAtom_B repeat fixedAtom only for steps assigned through the acidic or
     * basic branch of isAcidorBase. tauIndx lists the stored species that reached the threshold.
     */
    int[] macropKaType, sec_macropKaType, refsec_macropKaType,
        fixedAtom, fixedAtom_A, fixedAtom_B, tauIndx, orderRefpKa;
    /**
     * phInfo holds {lowest pH, highest pH, number of steps}; getClosestpHIndex and getpH rebuild
     * the grid spacing from it.
     */
    double[] pHPoints, phInfo, parentpHInfo;

    /**
     * One SMILES per stored species. Slots start empty and are filled from the front, and all
     * per-species arrays share these slot indices.
     */
    String finalTau[];
    /**
     * thr_exist is 1 for a stored species whose population reached the threshold at some grid
     * point and -1 otherwise. The public species getters number only the species marked 1.
     */
    int thr_exist[];
    /**
     * resultDistr is indexed [grid row][species]. protonStateTau is the number of hydrogens lost
     * relative to the largest stored species, and each row of g sums the populations of one grid
     * row by that lost count.
     */
    double resultDistr[][];
    int protonStateTau[];
    double g[][];

    /**
     * inputIndexTau holds, per species, the charge sign of each atom (-1, 0 or 1). chgStateTau
     * holds the counts of '+' and '-' characters in each SMILES.
     */
    int inputIndexTau[][], chgStateTau[][];
    /**
     * Per-atom acidic and basic pKa values of reftau, NaN where the atom has none; setRefSecondpKa
     * may move one of an atom's two values into refsec_macropKa. usedRefpKa marks atoms already
     * matched to a step.
     */
    double refacidicpKaValues[], refbasicpKaValues[];
    boolean usedRefpKa[];
    double minRefpKa;
    int refpKaCount, refAcidCount, refBasicCount;

    int ucount = 0, acidCount = 0, baseCount = 0;

    public static final int ACID = 0;
    public static final int BASE = 1;
    public static final int UNKNOWN = -1;

    public pKaTautomer()
    {
    }

    /**
     * Takes the parent's molecule as the input of the second path. myTau_pKa_Model reads
     * parentIo.molCopy and the parent's pH setting instead.
     */
    public pKaTautomer(Ionizer io)
    {
        setParentIo(io);
        setMolecule(parentIo.mol);
    }

    /**
     * Returns the index of t in s, or the first free slot if that comes before any match, or -1
     * when s is full and lacks t. Because slots are filled from the front, reaching a free slot
     * means t is absent. Example: with {A, B, free, free}, B gives 1 and C gives 2.
     */
    private int mayTau_pKa_Model_Taustore (String t, String[] s)
    {
        int indx = -1;
        boolean find = false;
        int L = s.length;
        for (int i = 0; (i < L) && !find; i++)
            {
                if (s[i].equals(t))
                {
                    find = true;
                    indx = i;
                }
                else if (s[i].equals(""))
                    {
                        find = true;
                        indx = i;
                    }
            }

        return indx;
    }

    /**
     * Atom count of the parent's copy; getInputAtomIndex walks this many entries of two
     * inputIndexTau rows.
     */
    private int getAtomCount()
    {
        return parentIo.molCopy.getAtomCount();
    }


    /**
     * Runs the grid path. epsilon is the population below which a species is ignored at a grid
     * point, and it is also the level that marks a species in thr_exist. Results go to macropKa,
     * macropKaType, fixedAtom, resultDistr, finalTau and related fields.
     */
    public void myTau_pKa_Model (double epsilon)
    {
        double phmin = -0.0;
        double phmax = 15.0;
        // 71 intervals over 0 to 15 give DpH = 15/71, about 0.211, so pHPoints gets 71 points from
        // 0 to about 14.79. resultDistr and g get pH_step + 1 rows, so the scan loop, which adds
        // DpH while pH <= phmax, has room for a row at the end of the range.
        int sc = 71;
        double pH = phmin;
        molCopy = parentIo.molCopy.cloneMoleculeWithDocument();
        int pH_step = sc;
        double thr = epsilon;
        double epsilon_ = 1e-12;
        double DpH = (phmax - phmin)/(double)pH_step;
        phInfo = new double[3];
        phInfo[0] = phmin;
        phInfo[1] = phmax;
        phInfo[2] = (double)pH_step;

        pHPoints = new double[sc];
        for (int i = 0; i < sc; i++)
            pHPoints[i] = phmin + i*DpH;

        int phStepCounter = 0;
        // phInfo must be filled before getReferencepHSetting, because its index lookup reads it.
        // setReferenceState builds reftau, which the next lines and every atom-indexed array rely
        // on.
        setReferenceState ();
        getReferencepHSetting ();

        reftau.dearomatize();
        reftau.aromatize(2);

        // One generator object is reused at every grid point; only its pH and molecule are set
        // again on each pass.
        Tautomerization pkaTau = new Tautomerization ();
        CanonicResonant cr = new CanonicResonant ();

        pkaTau.setTakeDominantTautomers(true);

        pkaTau.setProtectStableGroups(true);

        pkaTau.setpKaTautomerDistrCalculation(true);


        // Initial capacity of the species store. When a new species finds no free slot, the arrays
        // below are doubled together.
        int initS = 8;
        finalTau = new String[initS];
        for (int i = 0; i < initS; i++)
            finalTau[i] = "";

        inputIndexTau = new int[initS][reftau.getAtomCount()];

        int size[] = new int[initS];
        // A size of -1 marks a slot without a species. Slots added by doubling start at 0, and
        // both kinds are skipped by the size[i] > 0 test when the smallest species is sought.
        for (int i = 0; i < initS; i++)
            size[i] = -1;

        resultDistr = new double[pH_step + 1][];
        for (int i = 0; i < pH_step + 1; i++)
            resultDistr[i] = new double[initS];

        int i = 0,j = 0;
        int actIdx;
        phStepCounter = 0;
        // One pass per grid point; phStepCounter is the resultDistr row for that point.
        while (pH <= phmax)
        {
            pkaTau.setpH(pH);
            pkaTau.setMolecule(reftau);
            pkaTau.createDACouples ();
            int LL = pkaTau.getTCount();
            double taudist[] = new double [LL];
            String smi = null;
            Molecule m;
            for (i = 0; i < LL; i++)
            {
                m = pkaTau.getTMolecule(i);
                taudist[i] = pkaTau.getTauDistribution(i);
                // Species below the threshold are dropped at this grid point, so every stored
                // population was at least thr when it was added.
                if (taudist[i] < thr) continue;

                // The canonical resonance form is taken first, so resonance forms of one species
                // export to the same SMILES and share one slot.
                m = getCanonicResonant(m, cr);

                try{
                    // On an export failure, smi keeps the value from the previous species of this
                    // grid point, or null for the first one.
                    smi = MolExporter.exportToFormat(m, "smiles");
                }
                catch (IOException e)
                {e.printStackTrace();}

                actIdx = mayTau_pKa_Model_Taustore(smi, finalTau);

                double dist = taudist[i];
                // new smiles string
                boolean newSmi;
                // newSmi is decided before the store grows, so a species that forced growth still
                // counts as new and gets its charge vector below.
                if (actIdx == -1)
                    newSmi = true;
                else if ("".equals(finalTau[actIdx]))
                    newSmi = true;
                else newSmi = false;


                if (actIdx == -1)
                {
                    // store is full: double the capacity of all per-tautomer arrays
                    int L_ = finalTau.length;
                    String f_[] = new String[2*L_];
                    for (int k = 0; k < L_; k++)
                        f_[k] = finalTau[k];
                    finalTau = new String[2*L_];
                    for (int k = 0; k < 2*L_; k++)
                        finalTau[k] = "";
                    for (int k = 0; k < L_; k++)
                        finalTau[k] = f_[k];
                    // The new species takes the first slot of the added half: with capacity 8, the
                    // ninth species goes to slot 8 and the capacity becomes 16.
                    actIdx = L_;
                    finalTau[actIdx] = smi;

                    int t_[] = new int[2*L_];
                    for (int k = 0; k < L_; k++)
                        t_[k] = size[k];
                    size = new int[2*L_];
                    for (int k = 0; k < L_; k++)
                        size[k] = t_[k];

                    double resultDistr_[][] = new double [pH_step + 1][2*L_];
                    for (int k = 0; k < pH_step + 1; k++)
                    {
                        for (int ii = 0; ii < L_; ii++)
                            resultDistr_[k][ii] = resultDistr[k][ii];
                    }
                    resultDistr = new double[pH_step + 1][];
                    for (int ii = 0; ii < pH_step + 1; ii++)
                        resultDistr[ii] = new double[2*L_];
                    for (int k = 0; k < pH_step + 1; k++)
                    {
                        for (int ii = 0; ii < L_; ii++)
                            resultDistr[k][ii] = resultDistr_[k][ii];
                    }

                    int inputIndexTau_[][] = new int[2*L_][reftau.getAtomCount()];
                    for (int k = 0; k < L_; k++)
                    {
                        for (int ii = 0; ii < reftau.getAtomCount(); ii++)
                            inputIndexTau_[k][ii] = inputIndexTau[k][ii];
                    }
                    inputIndexTau = new int[2*L_][reftau.getAtomCount()];
                    for (int k = 0; k < L_; k++)
                    {
                        for (int ii = 0; ii < reftau.getAtomCount(); ii++)
                            inputIndexTau[k][ii]= inputIndexTau_[k][ii];
                    }

                }

                finalTau[actIdx] = smi;

                // Added rather than set, so different tautomers that reduce to the same canonical
                // SMILES at one grid point pool their populations.
                resultDistr[phStepCounter][actIdx] += dist;

                // All atoms plus implicit hydrogens of the stored form. Species one proton apart
                // differ by one, and the lost-proton grouping below relies on this.
                size[actIdx] = m.getAtomCount() + m.getImplicitHcount();


                if (newSmi)
                    inputIndexTau[actIdx] = setTauInputIndex(m);
            }

            pH += DpH;
            phStepCounter++;
        }

        int L = finalTau.length;
        chgStateTau = setTauChg ();

        i = 0;
        int u = -1;
        // u is the largest species size, the most hydrogenated form, and uu is the smallest
        // positive size. With sizes 20, 19 and 18 there are u - uu + 1 = 3 hydrogen levels and 2
        // macro steps.
        for (; i < L; i++)
        {
            if (size[i] > u) u = size[i];
        }

        i = 0;
        int uu = u;
        for (; i < L; i++)
        {
            if ( (size[i] > 0) && (size[i] < uu))
                uu = size[i];
        }

        // The lost-proton index is u - size. A slot with size -1 gets u + 1, outside the range of
        // g, but such slots carry no population and are never added.
        protonStateTau = setTaulostProton(size, u);

        i = 0;
        pH = phmin;
        // g[row][lost] sums the populations of all species that lost the same number of protons at
        // that grid row.
        g = new double [pH_step + 1][u - uu + 1];
        for (int k = 0; k < pH_step + 1; k++)
        {
            for (int kk = 0; kk < u - uu + 1; kk++)
                g[k][kk] = 0.0;
        }

        int exist[] = new int[L];

        thr_exist = new int[L];

        for (j = 0; j < L; j++)
        {
            exist[j] = -1;
            thr_exist[j] = -1;
        }

        // A second scan over the same rows: i is the row index, and pH only bounds the loop, as in
        // the first scan.
        while (pH <= phmax)
        {
            for (j = 0; j < L; j++)
            {
                if (resultDistr[i][j] > 0.0)
                {
                    exist[j] = 1;
                    if (resultDistr[i][j] >= thr)
                        thr_exist[j] = 1;
                    g[i][u - size[j]]= g[i][u - size[j]] + resultDistr[i][j];
                }
            }
            i++;
            pH += DpH;
        }

        int tt = 0;
        for (int i_ = 0; i_ < thr_exist.length; i_++)
        {
            if (thr_exist[i_] == 1) tt++;
        }

        int v = 0;
        // tauIndx lists the qualifying slots in storage order; isAcidorBase pairs species only
        // from this list.
        tauIndx = new int[tt];
        for (int i_ = 0; i_ < thr_exist.length; i_++)
        {
            if (thr_exist[i_] == 1)
            {
                tauIndx[v] = i_;
                v++;
            }
        }

        tauCount = 0;
        for (j = 0; j < L; j++)
        {
            if (exist[j] == 1) tauCount++;
        }

        double ln10 = Math.log(10.0);
        // There is one macro step per pair of neighbouring hydrogen levels. y and yy hold the
        // running sum and the count of the per-point estimates.
        double y[] = new double [u - uu];
        int yy[] = new int [u - uu];
        macropKa = new double [u - uu];
        macropKaType = new int [u - uu];
        macropKaAtoms = new int[u - uu][];
        macropKaDistr = new double[u - uu][];
        fixedAtom = new int[u - uu];  // the atom indices from which the macropKas are calculated
        sec_macropKa = new double [u - uu];
        sec_macropKaType = new int [u - uu];
        fixedAtom_A = new int[u - uu];
        fixedAtom_B = new int[u - uu];
        for (int kk = 0; kk < u - uu; kk++)
        {
            fixedAtom[kk] = -1;
            fixedAtom_A[kk] = -1;
            fixedAtom_B[kk] = -1;
        }

        for (int kk = 0; kk < u - uu; kk++)
        {
            macropKa[kk] = Double.NaN;
            sec_macropKa[kk] = Double.NaN;
        }

        for (int k = 0; k < pH_step + 1; k++)
        {
            double p_H = phmin + k*DpH;
            for (int kk = 0; kk < u - uu; kk++)
            {
                // D1 is the population with kk protons lost and N the population with one more
                // lost. Points where either is below 1e-12 are skipped.
                double D1 =  g[k][kk];
                double N =  g[k][kk + 1];

                if (N < epsilon_ || D1 < epsilon_ || D1 == 0 || N == 0) continue;

                double H = Math.pow(10.0, -(phmin + k*DpH));
                // This is pKa = -log10([H+]·N/D1), which equals pH - log10(N/D1). At pH 5 with
                // N/D1 = 10 it gives 4.
                double rr = -Math.log(H*(N/D1))/ln10;
                yy[kk]++;
                y[kk] += rr;
            }
        }


        for (int k = 0; k < u - uu; k++)
        {
            // The step value is the mean over the usable grid points; a step with none stays NaN.
            if (yy[k] != 0)
                macropKa[k] = y[k]/(double)yy[k];
        }

        for (int kk = 0; kk < u - uu; kk++)
        {
            // isAcidorBase reads macropKa[kk] to pick its grid row, so it runs only after all
            // steps have values. A result of 0 leaves the type 0, for setpKaTypeAndAtomIndex to
            // fill.
            int xx = isAcidorBase(kk, kk+1);
            if (xx == -1)
            {
                macropKaType[kk] = -1;
            }
            else if (xx == 1)
            {
                macropKaType[kk] = 1;
            }
        }


        // Matches still-open steps to reference atoms. It also reads macropKaDistr, which
        // isAcidorBase has just filled for every step.
        setpKaTypeAndAtomIndex();

    }

    /**
     * Returns the canonical resonance form that cr computes for m; the caller reuses one
     * CanonicResonant object for every species.
     */
    private Molecule getCanonicResonant (Molecule m, CanonicResonant cr)
    {
        cr.setMolecule(m);
        cr.calcCanonicalResonant();
        m = cr.getCanonicResonant();

        return m;
    }


    /**
     * Builds reftau as the canonical tautomer of the parent's copy and fills per-atom reference
     * pKa values for it. Plugin exceptions are printed, and the method continues with whatever the
     * plugins then return.
     */
    private void setReferenceState ()
    {
        Molecule m = parentIo.molCopy;
        TautomerizationPlugin ref = new TautomerizationPlugin ();
        ref.setNormalTautomerGenerationMode(true);
        ref.setTakeCanonicalForm(true);

        try{
            ref.setMolecule(m);
        }
        catch(PluginException e)
        {
            e.printStackTrace();
        }

        try{
            ref.run();
        }
        catch(PluginException e)
        {
            e.printStackTrace();
        }

        reftau = ref.getStructure(0);
        reftau.aromatize();


        pKaPlugin refpka = new pKaPlugin ();
        refpka.setTakeFullTautomerizationSpectrum(false);

        // The basic lower limit of -2 matches minRefpKa set below, which setpKaTypeAndAtomIndex
        // uses to skip very low steps.
        refpka.setBasicpKaLowerLimit(-2.0);
        refpka.setAcidicpKaUpperLimit(16.0);

        try{
            refpka.setMolecule(reftau);
        }
        catch(PluginException e)
        {
            e.printStackTrace();
        }

        try{
            refpka.run();
        }
        catch(PluginException e)
        {
            e.printStackTrace();
        }

        int count = reftau.getAtomCount();
        refacidicpKaValues = new double[count];
        refbasicpKaValues = new double[count];
        refsec_macropKa = new double[count];
        refsec_macropKaType = new int[count];

        for (int i = 0; i < count; i++)
        {
            // -1 asks for the acidic value and 1 for the basic one. setRefSecondpKa then keeps at
            // most one of the two per atom as primary.
            refacidicpKaValues[i] = refpka.getpKa(i, -1);
            refbasicpKaValues[i] = refpka.getpKa(i, 1);
            setRefSecondpKa (refacidicpKaValues[i], refbasicpKaValues[i], i);
        }

        refpKaCount = 0;
        refAcidCount = 0;
        refBasicCount = 0;
        // The counts are taken after setRefSecondpKa has removed values, so an atom that had both
        // contributes one whenever a value was moved.
        for (int i = 0; i < count; i++)
        {
            if (!Double.isNaN(refacidicpKaValues[i]))
            {
                refpKaCount++;
                refAcidCount++;
            }

            if (!Double.isNaN(refbasicpKaValues[i]))
            {
                refpKaCount++;
                refBasicCount++;
            }
        }


        // orderingOfRefpKa sizes its result by refpKaCount from the counting loop above.
        orderingOfRefpKa ();

        minRefpKa = -2.0;
        for (int i = 0; i < count; i++)
        {
        }
    }

    /**
     * Fills orderRefpKa with atom indices ordered by their lowest remaining reference value,
     * acidic or basic, taking each atom at most once. Example: acidic 4.2 on atom 3 and basic 9.1
     * on atom 5 give {3, 5}.
     */
    private void orderingOfRefpKa()
    {
        int count = reftau.getAtomCount();
        double min;
        int minIndx = 0;
        boolean[] used = new boolean[count];
        orderRefpKa = new int[refpKaCount];

        for (int j = 0; j < refpKaCount; j++)
        {
            min = 1e10;
            for (int i = 0; i < count; i++)
            {
                if (!Double.isNaN(refacidicpKaValues[i]) && (refacidicpKaValues[i] < min) && !used[i])
                {
                    min = refacidicpKaValues[i];
                    minIndx = i;
                }
                if (!Double.isNaN(refbasicpKaValues[i]) && (refbasicpKaValues[i] < min) && !used[i])
                {
                    min = refbasicpKaValues[i];
                    minIndx = i;
                }
            }
        orderRefpKa[j] = minIndx;
        used[minIndx] = true;
        }
    }


    /**
     * For an atom with both an acidic and a basic reference value, keeps one as primary, moves the
     * other to refsec_macropKa and then sets the moved one to NaN in its primary array. The
     * arguments are overwritten by the field values.
     */
    private void setRefSecondpKa (double apka, double bpka, int idx)
    {
        // minden atom esetében leszedjük azt a ka-t, ami kívül esik a tartományon
        apka = refacidicpKaValues[idx];
        bpka = refbasicpKaValues[idx];
        if (!Double.isNaN(apka) && !Double.isNaN(bpka))
        {
            // 14.8 - (a + b) > 0 means the two values average below 7.4. With a = 3 and b = 9, the
            // basic 9 is moved (type 1), leaving the acidic 3. With a = 12 and b = 5, the acidic
            // 12 is moved (type -1), leaving the basic 5.
            if (14.8 - (bpka + apka) > 0)
            {
                if (apka < 15.0)
                {
                    refsec_macropKa[idx] = bpka;
                    refsec_macropKaType[idx] = 1;
                }
                else if (bpka > -2.0)
                {
                    refsec_macropKa[idx] = apka;
                    refsec_macropKaType[idx] = -1;
                }
            }
            else
                {
                    if (bpka > -2.0)
                    {
                        refsec_macropKa[idx] = apka;
                        refsec_macropKaType[idx] = -1;
                    }
                    else if (apka < 15.0)
                    {
                        refsec_macropKa[idx] = bpka;
                        refsec_macropKaType[idx] = 1;
                    }
                }
        }

        // "elsüllyesztjük" a ka - t az adott atomot tartalmazó szerkezetben
         if (refsec_macropKaType[idx] == 1)
             refbasicpKaValues[idx] = Double.NaN;
         else if (refsec_macropKaType[idx] == -1)
             refacidicpKaValues[idx] = Double.NaN;
    }


    /**
     * Returns -1 when the atom still has an acidic reference value, 1 when it has only a basic
     * one, and 0 when it has neither; acidic wins when both remain.
     */
    private int getRefpKaType(int ai)
    {
        double apka, bpka;
        apka = refacidicpKaValues[ai];
        bpka = refbasicpKaValues[ai];
        if (!Double.isNaN(apka))
            return -1;
        else if (!Double.isNaN(bpka))
            return 1;
        else
            return 0;
    }


    /**
     * Assigns reference atoms to macro steps by nearest reference value, after skipping a run of
     * leading steps. Writes macropKaType, fixedAtom and usedRefpKa.
     */
    private void setpKaTypeAndAtomIndex()
    {
        int L = macropKa.length;
        if (L == 0) return;
        int count = reftau.getAtomCount();
        usedRefpKa = new boolean[count];
        for (int i = 0; i < count; i++)
            usedRefpKa[i] = false;

        int ca = 0, cb = 0;
        for (int i = 0; i < L; i++){
            if (macropKaType[i] == -1) ca++;
            else if (macropKaType[i] == 1) cb++;
        }

        int y = 0, kritk = 0;
        // When there are more steps than reference values, y counts leading steps to skip: steps
        // that are NaN or more than 0.3 below minRefpKa, counted only while they run on from the
        // start. Example with two reference values and macropKa {NaN, -5, 3, 8}: steps 0 and 1
        // qualify, so y = 2.
        if (refpKaCount < L)
        {
            // y-nal jelöjük a number of termelt ka values
            for (int k = 0; k < L; k++)
            {
                if ((macropKa[k] < minRefpKa) || Double.isNaN(macropKa[k]))
                {
                    double diff = Math.abs(macropKa[k] - minRefpKa);
                    if ((diff > 0.3) || Double.isNaN(diff))
                    {
                        // Once a qualifying step is more than one index past the last counted one,
                        // that step is not counted.
                        if (k - kritk > 1) continue;
                        kritk = k;
                        y++;
                    }
                }

            }

        }

        // Lowers y so that at least refpKaCount steps remain: with L = 4, refpKaCount = 2 and y =
        // 3, y becomes 2.
        if ((L >= refpKaCount) && (L - y < refpKaCount))
        {
            while (L - y < refpKaCount)
            {
                y--;
            }
        }

        // v counts the valued steps from y that isAcidorBase left untyped and unassigned; jj is
        // the last of them.
        int v = 0, jj = 0;
        for (int k = y; k < L; k++)
        {
            if (!Double.isNaN(macropKa[k]) && (macropKaType[k] == 0))
            {
                if (fixedAtom[k] == -1)
                {
                    v++;
                    jj = k;
                }
            }
        }

        for (int k = y; k < L; k++)
        {
            // With exactly one such step, only that step is matched, and isAssignedYet then keeps
            // an atom from taking a second value of the same type. Otherwise every valued step in
            // range is matched.
            if ((v == 1) && (jj != k)) continue;
            if (!Double.isNaN(macropKa[k]) && !outOfpHrange(k, y))
            {
                // getClosestRefAtom sets actType, which is read on the next lines, so nothing may
                // run between them.
                int ai = getClosestRefAtom(macropKa[k], v);
                if (ai != -1)
                {
                    macropKaType[k] = actType;
                    fixedAtom[k] = ai;
                    usedRefpKa[ai] = true;
                }

            }
        }

    }

    /**
     * Decides whether step k is kept out of matching. A step with no candidate atoms, or beyond
     * the first refpKaCount steps after y, is kept in only while untyped and unassigned. A typed,
     * assigned step is kept out when its atom has no reference value left.
     */
    private boolean outOfpHrange(int k, int y)
    {
        if (macropKaDistr[k].length == 0)
        {
            if ( ( macropKaType[k] == 0) && (fixedAtom[k] == -1))
               return false;
            return true;
        }
        else
        {
            if (k > refpKaCount - 1 + y)
            {
                if ( ( macropKaType[k] == 0) && (fixedAtom[k] == -1))
                    return false;
                return true;
            }
        if (( macropKaType[k] != 0) && (fixedAtom[k] != -1))
        {
                int ai = fixedAtom[k];
                if (!isRefpKaAtom (ai))
                    return true;
        }
        return false;
        }

    }

    /**
     * True when the atom fixed for step k is fixed for some other step too. For an unassigned
     * step, this counts the other unassigned steps.
     */
    private boolean isDuplicate(int k)
    {
        int ai = fixedAtom[k];
        int c = 0;
        for (int i = 0; i < fixedAtom.length; i++)
            if (fixedAtom[i] == ai) c++;
        if (c > 1)
            return true;

        return false;
    }


    /**
     * True when the atom has an acidic or basic reference value left after setRefSecondpKa.
     */
    private boolean isRefpKaAtom(int ai)
    {
        double refpka_a, refpka_b;
        refpka_a = refacidicpKaValues[ai];
        refpka_b = refbasicpKaValues[ai];

        if (!Double.isNaN(refpka_a) || !Double.isNaN(refpka_b))
            return true;

        return false;
    }


    /**
     * Finds the unused reference atom whose acidic value is nearest pka and, separately, the one
     * whose basic value is nearest, then returns the closer of the two and sets actType to -1 or
     * 1. Equal distances, including the 1e10 start value when nothing was found, return -1.
     * Example: pka 4.0, acidic 4.5 on atom 2 and basic 9.0 on atom 7 give atom 2 with actType -1.
     */
    private int getClosestRefAtom(double pka, int v)
    {

        int count = reftau.getAtomCount();
        double mina = 1e10, minb = 1e10;
        double d;
        int minaIndx = -1, minbIndx = -1;
        for (int i = 0; i < count; i++)
        {
            d = refacidicpKaValues[i];
            if (!Double.isNaN(d))
            {
                d = Math.abs(d - pka);
                if ((d < mina) && !usedRefpKa[i] && !isAssignedYet (i, 1, v))
                {
                    mina = d;
                    minaIndx = i;
                }
            }

            d = refbasicpKaValues[i];
            if (!Double.isNaN(d))
            {
                d = Math.abs(d - pka);
                if ((d < minb) && !usedRefpKa[i] && !isAssignedYet (i, 1, v))
                {
                    minb = d;
                    minbIndx = i;
                }
            }
        }

        if (mina < minb)
        {
            actType = -1;
            return minaIndx;
        }
        else if (minb < mina)
        {
            actType = 1;
            return minbIndx;
        }

        return -1;
    }

    /**
     * Active only when v is 1: true if atom ai already carries a step of the given type.
     */
    private boolean isAssignedYet(int ai, int type, int v)
    {
        if (v != 1) return false;

        for (int x = 0; x < fixedAtom.length; x++)
            if ((fixedAtom[x] == ai) && (macropKaType[x] == type))
                return true;
        return false;
    }


    /**
     * First atom whose charge sign differs between stored species ti and tj, or -1 when none
     * differs within the parent's atom count.
     */
    private int getInputAtomIndex (int ti, int tj)
    {
        int ac = getAtomCount ();

        for (int i = 0; i < ac; i++)
            if (inputIndexTau[ti][i] != inputIndexTau[tj][i])
                return i;
        return -1;
    }

    /**
     * Parses the stored SMILES back into a molecule; an IOException leaves the result null.
     */
    private Molecule getTau (int indx)
    {
        Molecule m = null;
        try{
            m = MolImporter.importMol(finalTau[indx]);
        }
        catch (IOException e)
        {}

        return m;
    }


    /**
     * 0 before myTau_pKa_Model has run, otherwise the number of macro steps.
     */
    public int getMacropKaCount()
    {
        if (macropKa == null)
            return 0;
        return macropKa.length;
    }


    /**
     * Decides whether atom ai, already fixed to an earlier step, may also take step actpKaIndx. It
     * uses the last step tt fixed to ai and that step's value, which is NaN unless fixedAtom_A or
     * fixedAtom_B also holds ai. Values closer than 10 are refused; a NaN fails the < test and
     * falls through. Returning true lets the caller reuse the atom.
     */
    private boolean isSecondaryMacropKaCreated(int ai, int actpKaIndx)
    {
        double refpH = 7.4;
        // already macropKa value es folotte lett osszeallitva az adott atomitol
        int L = fixedAtom.length;
        double existpKa = Double.NaN;
        boolean find = false;
        int tt = 0;
        for (int i = 0; i < L; i++)
        {
            if (fixedAtom[i] == ai)
            {
                find = true;
                tt = i;
            }
        }

        if (!find) return false;

        if (fixedAtom_B[tt] == ai || fixedAtom_A[tt] == ai)
            existpKa = macropKa[tt];

        double actpKa = macropKa[actpKaIndx];
        double diff = Math.abs(actpKa - existpKa);

        if (diff < 10) return false;

        // Example: an old value of 2.0 and a new one of 13.0 differ by 11 and average 7.5, so the
        // else branch stores 2.0 as secondary acidic when step tt is not basic.
        if (2*refpH - (actpKa + existpKa) > 0)
        {
            if (macropKaType[tt] != -1)
            {
                sec_macropKa[tt] = existpKa;
                sec_macropKaType[tt] = 1;
                return true;
            }

        }
        else
            {
                if (macropKaType[tt] != 1)
                {
                    sec_macropKa[tt] = existpKa;
                    sec_macropKaType[tt] = -1;
                    return true;
                }
            }

        return false;
    }


    /**
     * NaN for an index past the last step.
     */
    public double getNthMacropKaValue(int nth_pkaIndex)
    {
        int L = macropKa.length;
        if (nth_pkaIndex >= L)
        {
            return Double.NaN;
        }

        return macropKa[nth_pkaIndex];
    }


    /**
     * Value of the first step fixed to the atom, whatever its type; NaN if there is none.
     */
    public double getMacropKaValueOfAtom(int nth_atomIndex)
    {

        int L = macropKa.length;

        for (int i = 0; i < L; i++)
        {
            if (fixedAtom[i] == nth_atomIndex)
            {
                return macropKa[i];
            }
        }
        return Double.NaN;
    }


    public double getMacropKaValueOfAtom(int nth_atomIndex, int type)
    {
        int L = macropKa.length;

        for (int i = 0; i < L; i++)
           if ((fixedAtom[i] == nth_atomIndex) && (macropKaType[i] == type))
                return macropKa[i];

        return Double.NaN;

    }


    /**
     * -1 both past the end and for a step that has no atom.
     */
    public int getAssignedAtomIndexOfNthMacropKaValue(int nth_pkaIndex)
    {
        int L = fixedAtom.length;
        if (nth_pkaIndex >= L)
        {
            return -1;
        }

        return fixedAtom[nth_pkaIndex];
    }


    /**
     * 0 when the atom is fixed to no step, the same value an untyped step has.
     */
    public int getMacropKaTypeOfAssignedAtom(int nth_atomIndex)
    {
        int L = macropKa.length;

        for (int i = 0; i < L; i++)
            if (fixedAtom[i] == nth_atomIndex)
               return macropKaType[i];

        return 0;
    }


    public int getionizableAtomCount()
    {
        return macropKa.length;
    }


    public double[] getpHPoints()
    {
        return pHPoints;
    }


    /**
     * Number of stored species that reached the threshold. Indices from 0 up to this count minus
     * one select them in getMicrospecies and getpHMsDist.
     */
    public int microSpeciesCount()
    {
        int L = thr_exist.length;
        int j = 0;
        for (int i = 0; i < L; i++)
        {
            if (thr_exist[i] != -1) j++;
        }
        return j;
    }


    /**
     * Returns the mspIndex-th species marked in thr_exist, in storage order, parsed from its
     * SMILES. Returns null when the index is too large or parsing fails.
     */
    public Molecule getMicrospecies(int mspIndex)
    {
        int L = thr_exist.length;
        int j = 0;
        Molecule r;
        for (int i = 0; i < L; i++)
        {
            if (thr_exist[i] != -1)
            {
                if (j == mspIndex)
                {
                    try{
                        r = MolImporter.importMol(finalTau[i]);
                        return r;
                    }
                    catch (MolFormatException e)
                    {
                        e.printStackTrace();
                    }
                }

                j++;
            }
        }
        return null;
    }


    /**
     * Maps entries 0 and 1 of the parent's pH setting to grid indices; phInfo must already exist.
     */
    private void getReferencepHSetting ()
    {
        parentpHInfo = parentIo.getpHSetting();
        actpHlowIndx = getClosestpHIndex(parentpHInfo[0]);
        actpHhiIndx = getClosestpHIndex(parentpHInfo[1]);
    }


    /**
     * Copies one species' column of resultDistr for the pHPoints.length grid points, so the extra
     * last row is left out. An index with no matching species gives all zeros.
     */
    public double[] getpHMsDist(int msIndex)
    {
        int L = thr_exist.length;
        int j = 0;
        int LL = pHPoints.length;
        double r[] = new double[LL];
        for (int i = 0; i < L; i++)
        {
            if (thr_exist[i] != -1)
            {
                if (j == msIndex)
                {
                    for (int k = 0; k < LL; k++)
                        r[k] = resultDistr[k][i];

                    return r;
                }

                j++;
            }
        }
        return r;
    }


    /**
     * Charge sign per atom: -1 or 1 for a charge of exactly -1 or 1, and 0 otherwise, including
     * charges of magnitude 2 or more.
     */
    private int[] setTauInputIndex(Molecule m)
    {
        int L = m.getAtomCount();
        int c[] = new int [L];
        MolAtom a;
        int z;
        for (int i = 0; i < L; i++)
        {
            c[i] = 0;
            a = m.getAtom(i);
            z = a.getCharge();
            if (z == -1) c[i] = -1;
            else if (z == 1) c[i] = 1;
        }
    return c;
    }


    /**
     * Returns the first grid index whose pH is not below h_, clamped to ph_step - 1 at the top.
     * Example: 7.4 on the 15/71 grid gives 36 (7.61), since index 35 is 7.39. A NaN h_ passes the
     * test at once and gives 0.
     */
    private int getClosestpHIndex(double h_)
    {
        double phmin = phInfo[0];
        double phmax = phInfo[1];
        int ph_step  = (int)phInfo[2];
        double dph = (phmax - phmin)/(double)ph_step;

        int w = 0;
        if (h_ > phmax)
        {
            w = ph_step - 1;
            return w;
        }

        for (; w < ph_step; w++)
        {
            if (!(phmin + w*dph < h_))
                return w;
        }

        if (w >= ph_step)
            return ph_step - 1;

        return 0;
    }


    /**
     * Finds which atom ionizes between hydrogen levels kk0 and kk1 by comparing the threshold
     * species of the two levels at the grid row nearest macropKa[kk0]. A pair counts when the
     * parent has d more '+' characters (basic) or the child d more '-' characters (acidic), and
     * exactly one atom changes charge sign. The kind whose best child is more populated sets
     * fixedAtom and is returned; a tie returns 0.
     */
    private int isAcidorBase(int kk0, int kk1)
    {
        int ac = reftau.getAtomCount();

        int fB = -1, fA = -1;
        double w_freqA = 0, w_freqB = 0;
        int d = kk1 - kk0;
        int lostedH = kk0;

        int L = macropKa.length;
        double pH = macropKa[kk0];
        // A NaN step value maps to row 0.
        int pHIndx = getClosestpHIndex(pH);

        double min = 1e10, pKai = Double.NaN;
        int type = 0, ai = -1;

        int[] a = new int[ac];
        double [] parent_dist = new double[ac];

        for (int i = 0; i < ac; i++)
        {
            a[i] = -1;
            parent_dist[i] = -1;
        }


        double parent_conc = 0.0, child_conc = 0.0;
        int parent, child;
        for (int i = 0; i < tauIndx.length; i++)
        {
            parent = tauIndx[i];
            if (thr_exist[parent] == -1) continue;
            if (protonStateTau[parent] == kk0)
            {
               for (int ii = 0; ii < tauIndx.length; ii++)
               {
                   child = tauIndx[ii];
                   if (thr_exist[child] == -1) continue;
                   if (protonStateTau[child] == kk1)
                   {
                       // Basic case: the parent lost a positive charge, and getIonizedAtom takes
                       // the atom that is positive in the parent but not in the child.
                       if (chgStateTau[parent][0] - chgStateTau[child][0] == d)
                       {
                           if (getParentChildDiff(inputIndexTau[parent], inputIndexTau[child]) == 1)
                           {
                              int r = getIonizedAtom (inputIndexTau[parent], inputIndexTau[child], 1);
                              // An atom already fixed to a step is skipped unless
                              // isSecondaryMacropKaCreated stores its earlier value as secondary.
                              // isFixedAtom also matches -1 in unassigned slots, hence the r != -1
                              // guard.
                              boolean t = isFixedAtom(fixedAtom, r);
                              if ((r != -1) && t)
                                  if (isSecondaryMacropKaCreated(r, kk0))
                                      t = !t;

                              if ((r != -1) && !t)
                              {
                                  a[r] = r;
                                  // Later pairs on the same atom overwrite its parent population.
                                  parent_dist[r] = resultDistr[pHIndx][parent];

                                  double dd = resultDistr[pHIndx][child];
                                  if (dd > w_freqB)
                                  {
                                      w_freqB = resultDistr[pHIndx][child];
                                      fB = r;
                                  }
                              }
                           }
                       }
                       else if (chgStateTau[child][1] - chgStateTau[parent][1] == d)
                       {
                        // Acidic case: the child gained a negative charge, and the atom is the one
                        // negative in the child but not in the parent.
                        if (getParentChildDiff(inputIndexTau[parent], inputIndexTau[child]) == 1)
                        {
                              int r = getIonizedAtom (inputIndexTau[parent], inputIndexTau[child], -1);
                              boolean t = isFixedAtom(fixedAtom, r);
                              if ((r != -1) && t)
                                  if (isSecondaryMacropKaCreated(r, kk0))
                                      t = !t;

                              if ((r != -1) && !t)
                              {
                                  a[r] = r;
                                  parent_dist[r] = resultDistr[pHIndx][parent];

                                  double dd = resultDistr[pHIndx][child];
                                  if (dd > w_freqA)
                                  {
                                      w_freqA = resultDistr[pHIndx][child];
                                      fA = r;
                                  }
                              }
                           }
                        }
                      }
                   }
                }
            }


            // The candidate atoms and their parent populations are packed in atom order into
            // macropKaAtoms and macropKaDistr for this step, even when no kind wins.
            int r_ = 0;
            for (int i = 0; i < ac; i++)
            {
                if (a[i] != -1) r_++;
            }

            int rr[] = new int[r_];
            double distr[] = new double[r_];
            r_ = 0;
            for (int i = 0; i < ac; i++)
            {
                if (a[i] != -1)
                {
                    rr[r_] = i;
                    distr[r_] = parent_dist[i];
                    r_++;
                }
            }

            macropKaAtoms[kk0] = new int[rr.length];
            for (int v = 0; v < rr.length; v++) macropKaAtoms[kk0][v] = rr[v];
            macropKaDistr[kk0] = new double[rr.length];
            for (int v = 0; v <rr.length; v++) macropKaDistr[kk0][v] = distr[v];

            // The comparisons are strict, so equal best populations, including both 0 when no pair
            // was found, fix no atom.
            if (w_freqA > w_freqB)
            {
                fixedAtom[kk0] = fA;
                fixedAtom_A[kk0] = fA;
                return -1;
            }

            if (w_freqB > w_freqA)
            {
                fixedAtom[kk0] = fB;
                fixedAtom_B[kk0] = fB;
                return 1;
            }

            return 0;
    }


    /**
     * log10 of one species' share of its hydrogen level at a grid row; a share of 0.2 out of 0.4
     * gives about -0.301. NaN when either population is zero.
     */
    private double getMicroFormPopAtpH(int pHIndx, int lostedH, int tauIndx)
    {
        double d = g[pHIndx][lostedH];
        double n = resultDistr[pHIndx][tauIndx];

        if ((n != 0.0) && (d != 0.0))
        {
            double f = n/d;
            double logf = Math.log10(f);
            return logf;
        }
        return Double.NaN;
    }


    /**
     * Micro pKa between two species at a row, -log10([H+]·child/parent); at pH 6 with child/parent
     * = 0.1 it gives 7. NaN when either population is zero.
     */
    private double getMicroFormkijAtpH(int pHIndx, int parent, int child)
    {
        double d = resultDistr[pHIndx][parent];
        double n = resultDistr[pHIndx][child];
        double pH = getpH(pHIndx);
        double H = Math.pow(10.0, -pH);
        double kij = H*n/d;
        if ((n != 0.0) && (d != 0.0))
            return -Math.log10(kij);

        return Double.NaN;
    }


    /**
     * Subtracts the log ratio of the two shares from the micro pKa: 5 with logfp -0.3 and logfc
     * -0.1 gives 5.2.
     */
    private double getpKaiAtpH(double pkij, double logfp, double logfc)
    {
        double logfij = logfp - logfc;
        double pKai = pkij - logfij;
        return pKai;
    }


    /**
     * Grid pH for a row index; row 36 gives about 7.61.
     */
    private double getpH(int pHIndx)
    {
        double phmin = phInfo[0];
        double phmax = phInfo[1];
        int ph_step  = (int)phInfo[2];
        double dph = (phmax - phmin)/(double)ph_step;
        double pH = phmin+ pHIndx*dph;
        return pH;
    }

    private boolean isFixedAtom(int[] fi, int ref)
    {
        for (int i = 0; i < fi.length; i++)
        {
            if (fi[i] == ref)
                return true;
        }
        return false;
    }


    /**
     * Hydrogens lost per slot relative to maxSize: sizes {20, 19, -1} with maxSize 20 give {0, 1,
     * 21}.
     */
    private int[] setTaulostProton (int size[], int maxSize)
    {
        int L = size.length;
        int lostHTau[] = new int[L];
        int y;
        for (int i = 0; i < size.length; i++)
        {
             y = maxSize  - size[i];
             lostHTau[i] = y;
        }
        return lostHTau;
    }


    /**
     * Counts the '+' and '-' characters of each stored SMILES into [i][0] and [i][1]; free slots
     * give {0, 0}.
     */
    private int[][] setTauChg ()
    {
        char pp = '+', pm = '-';
        int catka = 0, anka = 0;
        int L = finalTau.length;
        int chgTau[][] = new int [L][2];

        for (int i = 0; i < finalTau.length; i++)
        {
            String s = finalTau[i];
            catka = 0;
            anka = 0;
            for (int j = 0; j < s.length(); j++)
            {
                if (s.charAt(j) == pp) catka++;
                else if (s.charAt(j) == pm) anka++;
            }
            chgTau[i][0] = catka;
            chgTau[i][1] = anka;
        }
        return chgTau;
    }


    /**
     * Number of positively and negatively charged atoms of m.
     */
    private int[] getTauChg (Molecule m)
    {
        int a[] = {0, 0};

        for (int i = 0; i < m.getAtomCount(); i++)
        {
            if (m.getAtom(i).getCharge() > 0)
                a[0]++;
            else if (m.getAtom(i).getCharge() < 0)
                a[1]++;
        }

        return a;
    }


    /**
     * First atom whose sign entries show an ionization of the given type: for -1, negative in the
     * child but not in the parent; for 1, positive in the parent but not in the child. Returns -1
     * when there is none, or for any other type.
     */
    private int getIonizedAtom (int[] parent, int[] child, int type)
    {
        int L = parent.length;
        for (int i = 0; i < L; i++)
        {
            if (type == -1)
            {
                if ((child[i] == type) && (parent[i] != type))
                  return i;
            }
            else if (type == 1)
            {
                if ((parent[i] == type) && (child[i] != type))
                    return i;
            }
        }
        return -1;
    }


    /**
     * Number of atoms whose charge sign differs. It walks the parent's length, so the child vector
     * must be at least as long.
     */
    private int getParentChildDiff (int[] parent, int[] child)
    {
        int L = parent.length;
        int k = 0;
        for (int i = 0; i < L; i++)
        {
            if (child[i] != parent[i])
                k++;
        }

        return k;
    }

    public void setParentIo (Ionizer io)
    {
        parentIo = io;
    }


    /**
     * Number of distinct acid and base slots filled by the last second-path run.
     */
    public int getpKaCount()
    {
        return acidCount + baseCount;
    }


    /**
     * Walks the 8 slots, acidic before basic within each slot, and returns the index-th non-NaN
     * value. Example: slot 0 {4.1, NaN} and slot 1 {NaN, 9.3} give 4.1 for index 0 and 9.3 for
     * index 1. Past the count it returns NaN.
     */
    public double getpKa (int index)
    {
        int j = 0;
        if (index < (acidCount + baseCount))
        {
            for (int i = 0; i < 8; i++)
            {
                if (!Double.isNaN(pKaResult[i][0]))
                {
                    if (j == index)
                        return pKaResult[i][0];
                    else j++;
                }
                if (!Double.isNaN(pKaResult[i][1]))
                {
                    if (j == index)
                        return pKaResult[i][1];
                    else j++;
                }
            }
        }
        return Double.NaN;
    }


    /**
     * Same walk as getpKa, returning ACID or BASE as a double, or UNKNOWN.
     */
    public double getpKaType (int index)
    {
        int j = 0;
        if (index < (acidCount + baseCount))
        {
            for (int i = 0; i < 8; i++)
            {
                if (!Double.isNaN(pKaResult[i][0]))
                {
                    if (j == index)
                        return ACID;
                    else j++;
                }
                if (!Double.isNaN(pKaResult[i][1]))
                {
                    if (j == index)
                        return BASE;
                    else j++;
                }
            }
        }
        return UNKNOWN;
    }


    /**
     * Appends a molecule and its population to the input buffers. initCalc allocates them only on
     * the first call, so entries add up across calls, up to 1000.
     */
    public void setMoleculeWithDistribution (Molecule m, double distr)
    {
        initCalc();
        uM[ucount] = m;
        uD[ucount] = distr;
        ucount++;
    }


    /**
     * Copies the buffered input into m and dom and runs the forced-data model only when at least
     * one molecule was given.
     */
    public void calcpKaFromGivenDistribution ()
    {
        m = new Molecule [ucount];
        dom = new double [ucount];
        for (int i = 0; i < ucount; i++)
        {
            m[i] = uM[i];
            dom[i] = uD[i];
        }

        if (ucount != 0)
            TaupKamodelWithForcedData ();
    }


    /**
     * Runs three passes over the same given species, labelled pH 0, 7 and 14; the label reaches
     * only collectpKaResult. pKaSum is not reset between passes, so each pass collects running
     * averages, and the final loop divides the summed averages by their counts.
     */
    private void TaupKamodelWithForcedData ()
    {
        double pH = 0.0, stepS = 7.0;
        phstep = 3;
        step = 0;
        acidCount = 0;
        baseCount = 0;
        pmax = 0;
        nmin = 1000;
        pKares = new double[8][2];
        pKaSum = new double[8][2][2];
        pKaResult = new double[8][2];
        pKaResCount = new int[8][2];
        for (int i = 0; i < 8; i++)
        {
            pKaResult[i][0] = Double.NaN;
            pKaResult[i][1] = Double.NaN;
        }

        while (step < phstep)
        {
            setEffectivChargeCount (ucount);
            setArtificalDomDist (ucount);
            calcMixedpKa(ucount);

            collectpKaResult(pH);
            pH += stepS;
            step++;
        }

        // A slot that never got a value stays NaN, since NaN divided by 0 is NaN.
        for (int i = 0; i < 8; i++)
        {
            pKaResult[i][0] = pKaResult[i][0]/(double)pKaResCount[i][0];
            pKaResult[i][1] = pKaResult[i][1]/(double)pKaResCount[i][1];
        }
    }



    /**
     * Allocates the buffers once. start stays true afterwards, so later calls keep appending.
     */
    private void initCalc ()
    {
        if (!start)
        {
            uM = new Molecule[1000];
            uD = new double [1000];
            ucount = 0;
        }
    start = true;
    }


        public void setMolecule (Molecule m)
        {
                mol = m;
        }


        /**
         * Runs the dominant-tautomer path on the molecule from setMolecule.
         */
        public void calcpKaFromDomTau()
        {
                runpKaTautomerMethod1();
        }


    private void runpKaTautomerMethod1()
    {
        pKaTauotmerMethod2();
    }


    /**
     * Runs 15 passes at pH 0 to 14 in steps of 1. Each pass regenerates species and populations
     * with Tautomerization, then computes hydrogen counts, within-level shares, pair pKa values
     * and the per-slot collection, in that order, since each step reads fields the previous one
     * sets.
     */
    private void pKaTauotmerMethod2()
    {
        double pH = 0.0, stepS = 1.0;
        phstep = 15;
        step = 0;
        acidCount = 0;
        baseCount = 0;
        pmax = 0;
        nmin = 1000;
        pKares = new double[8][2];
        pKaSum = new double[8][2][2];
        pKaResult = new double[8][2];
        pKaResCount = new int[8][2];
        for (int i = 0; i < 8; i++)
        {
            pKaResult[i][0] = Double.NaN;
            pKaResult[i][1] = Double.NaN;
        }

        while (step < phstep)
        {
            tauGen = new Tautomerization ();
            tauGen.setMolecule(mol);
            tauGen.setpH(pH);
            tauGen.setTauMinValue(1e-15);
            tauGen.calcDominantTautomerDistribution();
            int tc = tauGen.getTCount();
            dom = new double [tc];
            for (int i = 0; i < tauGen.getTCount(); i++)
                dom[i] = tauGen.getTauDistribution(i);
            m = new Molecule[tc];
            for (int i = 0; i < tc; i++)
                m[i] = tauGen.getTMolecule(i);

            setEffectivChargeCount (tc);
            setArtificalDomDist (tc);
            calcMixedpKa(tc);

            collectpKaResult(pH);
            pH += stepS;
            step++;
        }

        // Averages over the passes in which each slot got a value.
        for (int i = 0; i < 8; i++)
        {
            pKaResult[i][0] = pKaResult[i][0]/(double)pKaResCount[i][0];
            pKaResult[i][1] = pKaResult[i][1]/(double)pKaResCount[i][1];

        }
    }


    /**
     * Turns the running sums in pKaSum into one value per slot for this pH and adds it to
     * pKaResult. acidCount and baseCount grow by one for each slot the first time it gets a
     * value, so they match the number of distinct slots that getpKa walks.
     */
    private void collectpKaResult (double pH)
    {
        double ss = 0.0, cc = 0.0;
        for (int iii = 0; iii < 8; iii++)
        {
            ss = pKaSum[iii][0][0];
            cc = pKaSum[iii][0][1];
            // A zero count yields NaN, which leaves that slot untouched below.
            if (cc != 0.0)
                pKares[iii][0] = ss/cc;
            else
                pKares[iii][0] = Double.NaN;

            ss = pKaSum[iii][1][0];
            cc = pKaSum[iii][1][1];
            if (cc != 0.0)
                pKares[iii][1] = ss/cc;
            else
                pKares[iii][1] = Double.NaN;
        }



        for (int iii = 0; iii < 8; iii++)
        {
            if (!Double.isNaN(pKares[iii][0])) {}
            if (!Double.isNaN(pKares[iii][1])) {}

            if (!Double.isNaN(pKares[iii][0]))
            {
                if (Double.isNaN(pKaResult[iii][0]))
                {
                    pKaResult[iii][0] = 0.0;
                    acidCount++;
                }
                // Sums the per-pass values; the later division by pKaResCount turns them into a
                // mean.
                pKaResult[iii][0] += pKares[iii][0];
                pKaResCount[iii][0]++;
            }
            if (!Double.isNaN(pKares[iii][1]))
            {
                if (Double.isNaN(pKaResult[iii][1]))
                {
                    pKaResult[iii][1] = 0.0;
                    baseCount++;
                }
                pKaResult[iii][1] += pKares[iii][1];
                pKaResCount[iii][1]++;
            }
        }
    }


    /**
     * Merges the populations of species that are identical after hydrogen normalisation into the
     * earlier one, so two such forms with dom {60, 30} become {90, 0}. Species already at zero are
     * skipped.
     */
    private void setEquivalentStructures(int tc)
    {
        for (int i = 0; i < tc - 1; i++)
        {
            for (int j = i + 1; j < tc; j++)
            {
                if (dom[j] == 0.0) continue;
                    if (isResCouple(m[i], m[j]))
                    {
                        dom[i]+= dom[j];
                        dom[j]= 0.0;

                    }
            }
        }
    }


    /**
     * Compares clones with explicit hydrogens made implicit and aromatized, by plain SMILES; the
     * inputs are left unchanged.
     */
    private boolean isResCouple(Molecule m1, Molecule m2)
    {
        Molecule m1c = m1.cloneMoleculeWithDocument();
        Molecule m2c = m2.cloneMoleculeWithDocument();
        Hydrogenize.convertExplicitHToImplicit (m1c, 49151);
        Hydrogenize.convertExplicitHToImplicit (m2c, 49151);

        m1c.aromatize(2);
        m2c.aromatize(2);

        if (isIdentical(m1c, m2c))
            return true;

        return false;
    }

    /**
     * Counts positive atoms that carry hydrogens into ionState[molIndx][0] and negative atoms, as
     * decrements, into ionState[molIndx][1], then widens pmax and nmin with those counts. ionState
     * needs a row for molIndx. Always returns 0.
     */
    private int setTauChg (Molecule m, int molIndx)
    {
        int ac = m.getAtomCount();

        int p = 0, n = 0;
        for (int i = 0; i < ac; i++)
        {
            MolAtom a = m.getAtom(i);
            int chg = a.getCharge(),
                hc = a.getImplicitHcount() + a.getExplicitHcount();

            if (chg > 0)
            {
                if (hc > 0)
                {
                    ionState[molIndx][0]++;
                    p++;
                }
            }
            else if (chg < 0)
            {
                ionState[molIndx][1]--;
                n--;
            }
        }

        if (p > pmax) pmax = p;
        if (n < nmin) nmin = n;

        return 0;
    }


    /**
     * Rescales each population to percent of its hydrogen level, where level k = pmax - hCount.
     * Example: hCount {10, 10, 9} with pmax 10 and dom {30, 10, 60} give mDom {75, 25, 100}. A
     * level whose populations sum to 0 gives NaN.
     */
    private void setArtificalDomDist(int tc)
    {
        int pKacount = pmax - nmin;
        mDom = new double[tc];

        for (int k = 0; k <= pKacount; k++)
        {
            double sum = 0.0;

            for (int i = 0; i < tc; i++)
            {
                int indx = pmax - hCount[i];
                if (k == indx)
                {
                    sum += dom[i];
                }
            }

            for (int i = 0; i < tc; i++)
            {
                int indx = pmax - hCount[i];
                if (k == indx)
                {
                    mDom[i] = (100.0*dom[i])/sum;
                }
            }
        }
    }



    /**
     * True when two species still differ after hydrogen normalisation, aromatization and
     * neutralising every atom, so pure protonation differences count as the same. The inputs are
     * left unchanged.
     */
    private boolean isRealTauCouple(Molecule m1, Molecule m2)
    {
        Molecule m1c = m1.cloneMoleculeWithDocument();
        Molecule m2c = m2.cloneMoleculeWithDocument();
        Hydrogenize.convertExplicitHToImplicit (m1c, 49151);
        Hydrogenize.convertExplicitHToImplicit (m2c, 49151);

        m1c.aromatize(2);
        m2c.aromatize(2);

        int ac = m1.getAtomCount();
        for (int i = 0; i < ac; i++)
            getNeutralSingleAtomForm(m1c, i);
        ac = m2.getAtomCount();
        for (int i = 0; i < ac; i++)
            getNeutralSingleAtomForm(m2c, i);

        m1c.aromatize(2);
        m2c.aromatize(2);

        if (!isIdentical(m1c, m2c))
            return true;

        return false;
     }



    /**
     * Returns null when the export fails, so callers see a failed export as no SMILES.
     */
    private String getSmiles (Molecule m)
    {
        String smi = null;
        try{
            String cxsmiles = MolExporter.exportToFormat(m, "cxsmiles");
            // the first token is the plain SMILES without the extension block
            StringTokenizer st = new StringTokenizer(cxsmiles);
            smi = st.nextToken();
        }
        catch(IllegalArgumentException e)
        {return null;}
        catch(IOException e)
        {return null;}

        return smi;
    }

    /**
     * Equal plain SMILES for both; if either export fails, the molecules count as different.
     */
    private boolean isIdentical(Molecule m1, Molecule m2)
    {
        String s1 = getSmiles (m1);
        String s2 = getSmiles (m2);


        if (s1 != null && s2 != null && s1.equals(s2))
            return true;

        return false;
    }


    /**
     * Creates a fresh Ionizer for m, with very wide limits and micro pKa mode, and keeps it in
     * iony for getSinglepKa and getMicropKaType. m itself is re-aromatized, and it is the species
     * object held in m[].
     */
    private void calcSinglepKa(Molecule m)
    {
        m.dearomatize();
        m.aromatize(1);

        iony = new Ionizer ();
        iony.setpKaPrefixType(1);
        iony.setBasicpKaLowerLimit(-100.0);
        iony.setAcidicpKaUpperLimit(200.0);
        iony.setMolecule(m);
        iony.micropKaCalc = true;
        iony.setTautomerCalculationFlag(true);
        iony.calculatepKa(0.0);

        iony.getCriticalErrorFlag();
    }


    /**
     * Reads from the Ionizer of the last calcSinglepKa call, so that call must come first.
     */
    private double getSinglepKa(int ai, int type)
    {
        return iony.getpKa(ai, type);
    }

    private int getMicropKaType(int ai)
    {
        return iony.getpKaType(ai);
    }


    /**
     * For each hydrogen level from pmax down, pairs a species j at that level with a species k one
     * hydrogen lower that differs at only one atom. It records that atom's Ionizer micro pKa plus
     * log10(mDom[k]/mDom[j]), up to 100 values per level. The level's median then goes into pKaSum
     * slot i, with its kind taken from the first value.
     */
    private void calcMixedpKa(int tc)
    {
        int i = 0, j, k, t;
        int y = pmax - nmin;
        int actChg = pmax;
        int indKa;
        double shift, kaa, r;
        int acc;
        boolean next;

        // ka needs a row for every atom index actAtom can take; its size is m[0]'s atom count plus
        // pmax.
        acc = m[0].getAtomCount();
        acc += pmax;

        ka = new double[acc][2][100];
        pKa = new double [y][100];
        shifts = new double[y][100];
        pKaCount = new int [100];
        int kaType[][] = new int[y][100];

        int kaCount[][] = new int[acc][2];

        int ii = 0;
        while (i < y)
        {
            next = false;
            indKa = 0;

            ii = 0;
            for (j = 0; (j < tc) && !next; j++)
            {
                if (hCount[j] == actChg)
                {
                    Molecule m1 = m[j];

                    for (k = 0; (k < tc) && !next; k++)
                    {
                        if ((hCount[k] != (actChg - 1)) || (k == j))
                            continue;

                        Molecule m2 = m[k];

                        // isThesameAtomDiff sets actAtom and actType, which are read below; pairs
                        // with a zero share are skipped.
                        if (isThesameAtomDiff(m1, m2) && !isCancelled(j, k))
                        {
                            // Example: mDom 80 for j and 20 for k give a shift of log10(0.25),
                            // about -0.602, so a micro pKa of 5.0 is stored as 4.398.
                            shift = (-Math.log10(mDom[j]) + Math.log10(mDom[k]));

                            calcSinglepKa(m1);
                            kaa = getSinglepKa(actAtom, actType);
                            int si = (actType == 1)?1:0;

                            indKa = kaCount[actAtom][si];

                            // NaN micro values and any value beyond 100 per atom and kind are not
                            // stored.
                            if ((indKa < 100) && !Double.isNaN(kaa))
                            {
                                ka[actAtom][si][indKa] = kaa + shift;
                                kaCount[actAtom][si]= kaCount[actAtom][si] + 1;
                                pKa[i][ii] = kaa + shift;
                                kaType[i][ii] = si;
                                shifts[i][ii] = shift;
                                pKaCount[i] = pKaCount[i] + 1;
                                ii++;
                                if (ii >= 100) next = true;
                            }

                        }
                    }
                }
            }
        actChg--;
        i++;
        }

        // Level g_ writes slot g_, so level 0, the most hydrogenated, is slot 0. Levels beyond
        // pKaSum's 8 slots are dropped.
        for (int g_ = 0; (g_ < y) && (g_ < pKaSum.length); g_++)
        {
            t = kaType[g_][0];
            r = getMpKa(g_);
            if (!Double.isNaN(r))
            {
                pKaSum[g_][t][0] += r;
                pKaSum[g_][t][1] = pKaSum[g_][t][1] + 1.0;
            }
        }
    }

    /**
     * True when either species has a zero share in its level.
     */
    private boolean isCancelled(int i, int j)
    {
        if ((mDom[i] != 0.0) && (mDom[j] != 0.0))
            return false;
        else
            return true;
    }


    /**
     * Median of the level's stored values after an in-place descending sort; NaN when the level
     * has none. Example: {4, 6, 5} sorts to {6, 5, 4} and gives 5, and {4, 6} gives 5.
     */
    private double getMpKa(int indx)
    {
        int w1 = 0;
        double p, s;
        int L = pKaCount[indx];  // a macropKa indx szamu kalibralt ka ertekei

        if (L == 0) return Double.NaN;

        s = 0.0;
        for (int i = 0; i < L; i++)
        {
            s += pKa[indx][i];
        }
        s = s/(double)L;

        // sort descending, then take the median
        for (int i = 0; i < L; i++)
        {
            int kk = i;
            p = pKa[indx][i];
            for (int jj = i + 1; jj < L; jj++)
            {
                if (pKa[indx][jj] >= p)
                {
                    kk = jj;
                    p = pKa[indx][jj];
                }
            }

            if (kk != i)
            {
                pKa[indx][kk] = pKa[indx][i];
                pKa[indx][i] = p;
            }
        }


        if (L % 2 != 0)
            return pKa[indx][L/2];
        else
            return 0.5*(pKa[indx][L/2] + pKa[indx][(L/2) - 1]);

    }

    /**
     * True when the two species differ in charge at exactly one atom and become identical once
     * that atom is neutralised in both clones. Atoms are compared by index, so m2 needs at least
     * m1's atom count. Sets actAtom to the last differing atom, and actType to 1 when m1 has more
     * positive atoms, else -1. Example: NH3+ in m1 and NH2 in m2 at atom 4 give actAtom 4, actType
     * 1, true.
     */
    private boolean isThesameAtomDiff(Molecule m1, Molecule m2)
    {
        int ac = m1.getAtomCount();
        int c = 0, p1 = 0, n1 = 0, p2 = 0, n2 = 0;

        for (int i = 0; i < ac; i++)
        {
            MolAtom a1 = m1.getAtom(i);
            MolAtom a2 = m2.getAtom(i);

            int chg1 = a1.getCharge();
            int chg2 = a2.getCharge();

            if (chg1 > 0) p1++;
            if (chg1 < 0) n1++;

            if (chg2 > 0) p2++;
            if (chg2 < 0) n2++;

            if (chg2 != chg1)
            {
                c++;
                actAtom = i;
            }
        }

        actType = -1;
        if (p1 > p2) actType = 1;

        if (c == 1)
        {
            Molecule m1c = m1.cloneMoleculeWithDocument();
            Molecule m2c = m2.cloneMoleculeWithDocument();
            Hydrogenize.convertExplicitHToImplicit (m1c, 49151);
            Hydrogenize.convertExplicitHToImplicit (m2c, 49151);

            getNeutralSingleAtomForm(m1c, actAtom);
            getNeutralSingleAtomForm(m2c, actAtom);

            m1c.aromatize(2);
            m2c.aromatize(2);

            if (isIdentical(m1c, m2c))
                return true;
        }

        return false;
    }

    /**
     * Neutralises atom ai in place through its hydrogen count. An anion gains one implicit
     * hydrogen per unit of charge; a cation with implicit hydrogens loses as many as its charge. A
     * nitrogen anion that would exceed three, or a cation without enough implicit hydrogens,
     * returns false unchanged. Example: NH3+ with three implicit hydrogens becomes neutral with
     * two.
     */
    private boolean getNeutralSingleAtomForm(Molecule m, int ai)
    {
        MolAtom a = m.getAtom(ai);
        int charge = a.getCharge();
        if (charge == 0)
            return true;

        int pc = a.getAtno();
        int implicitHCount = a.getImplicitHcount();

        if (charge < 0)
        {
            int absChg = -1*charge;
            int v = a.getBondCount();
            v += implicitHCount + absChg;

            if (pc == 7 && (v > 3))
                return false;


            a.setImplicitHcount(implicitHCount + absChg);
            a.setCharge(0);
            return true;
        }

        if (implicitHCount > 0)
        {
            if ( (implicitHCount - charge) < 0)
                return false;
            a.setImplicitHcount(implicitHCount - charge);
            a.setCharge(0);
            return true;
        }

        return false;
    }


    /**
     * Sums implicit and explicit hydrogens per species into hCount and widens pmax and nmin. The
     * callers reset those two only before their passes, so the range spans all passes so far.
     */
    private void setEffectivChargeCount(int tc)
    {
        hCount = new int[tc];

        for (int tindex = 0; tindex < tc; tindex++)
        {
            int ac = m[tindex].getAtomCount();

            for (int j = 0; j < ac; j++)
            {
                MolAtom a = m[tindex].getAtom(j);
                int hc = a.getImplicitHcount() + a.getExplicitHcount();

                hCount[tindex] += hc;
            }
        }

        for (int i = 0; i < tc; i++)
        {
            if (hCount[i] > pmax)
                pmax = hCount[i];
            if (hCount[i] < nmin)
                nmin = hCount[i];
        }

        int y = pmax - nmin;
    }


        /**
         * Weights each dominant tautomer's charge-state distribution from PKaLargeModel by its
         * population share over a two-point grid, pH -10 and -9. The weighted shares are summed
         * into sumdChgn and sumdChgp by absolute charge, with neutral in sumdChgp[0]. Then, per
         * pH, it walks down from the highest positive charge, turning each ratio of lower to
         * current charge into -log10([H+]·ratio), stored in a local ka.
         */
        private void pKaTautomerMethod1()
        {
                tauGen = new Tautomerization ();
                tauGen.setMolecule(mol);
                tauGen.setpH(Double.NaN);
                tauGen.calcDominantTautomerDistribution();
                int tc = tauGen.getTCount();
                double dom[] = new double [tc];
                for (int i = 0; i < tauGen.getTCount(); i++)
                        dom[i] = tauGen.getTauDistribution(i);

                int maxKaCount = 50000;
                double pHu = -9.0, pHl = -10.0, pHs =1.0;
                int i = 0, j = 0, k = 0;
                // pHc = 1 + (pHu - pHl)/pHs = 2 grid points.
                int pHc = (int)(1.0 + ((pHu - pHl)/pHs));

                sumdChgn = new double[maxKaCount][pHc];
                sumdChgp = new double[maxKaCount][pHc];

                double[][] ka = new double[2*maxKaCount][pHc];
                Molecule m;
                double actpH, hconc, f;
                int indx, actChg, w;


                if (tc >= 1)
                {
                        for (i = 0; i < tc; i++)
                        {
                                m = tauGen.getTMolecule(i);
                                m.aromatize(1);
                                proteinIonization = new PKaLargeModel ();
                                proteinIonization.setMolecule(m);

                                proteinIonization.setAcidicpKaUpperLimit(20.0);
                                proteinIonization.setBasicpKaLowerLimit(-10.0);
                                proteinIonization.setpHL(pHl);
                                proteinIonization.setpHU(pHu);
                                proteinIonization.setpHS(pHs);
                                proteinIonization.calcMacropKa();
                                proteinIonization.calcMacroSpeciesDistribution();
                                w = proteinIonization.getMacroSpeciesCount();

                                for (j = 0; j < w; j++)
                                {
                                        actChg = proteinIonization.getMacroSpeciesCharge(j);
                                        if (actChg < 0)
                                                indx = -1*actChg;
                                        else
                                                indx = actChg;

                                        f = dom[i]/100.0;

                                        for (k = 0; k < pHc; k++)
                                        {
                                                if (actChg < 0)
                                                        sumdChgn[indx][k] += f*proteinIonization.getMacroSpeciesDistribution(j)[k];
                                                else
                                                        sumdChgp[indx][k] += f*proteinIonization.getMacroSpeciesDistribution(j)[k];
                                        }
                                }
                        }
                }


                for (j = 0; j < pHc; j++)
                {
                        actpH = pHl + j*pHs;
                        hconc = Math.pow(10.0, -actpH);


                        for (i = 0; i <= geMinNChg(j); i++)
                                {indx = -i;}

                        for (i = 0; i <= geMaxPChg(j); i++)
                            {indx = i;}

                        actChg = geMaxPChg(j);
                        // There are x steps, from the highest positive to the lowest negative
                        // charge. The ratios for charge 1 to 0 and for 0 to -1 both use the
                        // neutral bucket sumdChgp[0].
                        int x = geMaxPChg(j) + geMinNChg(j);


                        for (k = 0; k < x; k++)
                        {
                                if ((actChg - 1) >= 0)
                                        ka[k][j] = sumdChgp[actChg -1][j]/sumdChgp[actChg][j];
                                else if ((actChg - 1) == -1)
                                        ka[k][j] = sumdChgn[-(actChg -1)][j]/sumdChgp[0][j];
                                else
                                        ka[k][j] = sumdChgn[-(actChg -1)][j]/sumdChgn[-(actChg)][j];

                                ka[k][j] = -Math.log10(hconc*ka[k][j]);

                                actChg--;
                        }
                }
        }



        /**
         * Highest positive charge index with a nonzero summed share in column c. It scans upward
         * until two zero entries have been met, not necessarily in a row. Example: {0.2, 0.5, 0,
         * 0.1, 0} gives 3.
         */
        private int geMaxPChg(int c)
        {
                int i = 0, t = 0, y = 0;
                while (y < 2)
                {
                        if (sumdChgp[i][c] > 0.0)
                        t = i;
                        else
                        y++;

                        i++;
                }

                return t;
        }


        /**
         * Same scan over the negative buckets, giving the largest absolute negative charge found.
         */
        private int geMinNChg(int c)
        {
                int i = 0, t = 0, y = 0;
                while (y < 2)
                {
                        if (sumdChgn[i][c] > 0.0)
                        t = i;
                        else
                        y++;

                        i++;
                }

                return t;
        }
}
