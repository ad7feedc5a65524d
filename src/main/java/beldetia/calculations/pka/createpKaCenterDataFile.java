/*
 * Builds training files for pKa correction parameters and fits those parameters by linear
 * regression. For each experimental pKa, createpKaCenterDataFile2 computes pKa values with
 * Ionizer, sets neighbouring atoms' charges, neutralizes the measured atoms and rebuilds
 * pKaParameters. setCenterInfo then appends one tab-separated row per recognized center to a file
 * in the PKA_TYPES subdirectory for that center's class. setUnknownpKaParameters and
 * setReducedUnknownpKaParameters read those files back into pV and parameters, write a design
 * matrix of predicted-minus-experimental differences and run the regression. Most methods pass
 * results through shared fields, so setpKaExpAtomIdCouples and setWorkdirectoryPath must run
 * before the reading and writing methods.
 */
package beldetia.calculations.pka;

import beldetia.calculations.LinearFitting;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

class createpKaCenterDataFile {

    /**
     * Every override only delegates to LinearFitting, but redeclaring the protected methods in
     * this nested class lets the enclosing class in this package call them on a PKaFitting
     * instance, which pKaRegression does.
     */
    static class PKaFitting extends LinearFitting {

        @Override
        protected void setMultyXYSize(int mm, int nn) {
            super.setMultyXYSize(mm, nn);
        }

        @Override
        protected void setYValue(int indx, double yValue) {
            super.setYValue(indx, yValue);
        }

        @Override
        protected void setMultyXValue(int rowIndx, int[] xValues) {
            super.setMultyXValue(rowIndx, xValues);
        }

        @Override
        protected void runMultyRegression() {
            super.runMultyRegression();
        }

        @Override
        protected double[] getFittedParameters() {
            return super.getFittedParameters();
        }

    }
    /**
     * The array position is the mainDirIndex that getCenterIndex assigns, and each name serves
     * both as a subdirectory name and as the suffix of every center file inside it.
     */
    final static String[] PKA_TYPES = {"OHAcpKa.dat", "SHAcpKa.dat",
        "NHAcpKa.dat", "CHAcpKa.dat", "OBasicpKa.dat", "SBasicpKa.dat",
        "NBasicpKa.dat", "PBasicpKa.dat", "CBasicpKa.dat", "HALOAcpKa.dat"};
    private final static int PKA_TYPE_COUNT = PKA_TYPES.length;
    /**
     * Fixed capacity for parameter names per file and for the columns of parameters;
     * setParameters, isParameterExist and initParamVector all size or bound their loops by it.
     */
    private final static int PARAMETER_COUNT = 1000;
    private pKaParameters pKapara;
    private Molecule mol;
    private Molecule molCopy;
    private PrintWriter center;
    /**
     * Distinct parameter names in first-seen order; the first "" entry marks the end of the list,
     * and several loops stop there.
     */
    private String[] pV;
    /**
     * One row per file line and one column per pV index, holding how many times that parameter
     * name occurs on the line.
     */
    private int[][] parameters;
    /**
     * Passed to Ionizer.getpKa and stored in actpKaType and pKaType to tell acidic from basic
     * values.
     */
    private final int ACIDIC = -1;
    private final int BASIC = 1;
    private String wDirPath;
    private String pkamodel;
    private Ionizer ionizer;
    private File actDir;
    private String actFileName;
    protected int mainDirIndex;
    protected int pKaType;
    private int actParIndx;
    private int actParamCount;
    private int actRowCount;
    /**
     * Experimental and predicted pKa for each file line; the regression target is actPredpKa minus
     * actExppKa, and a NaN experimental value drops the line from the matrix.
     */
    private double[] actExppKa;
    private double[] actPredpKa;
    /**
     * Measured pKa values and their atom ids, packed to the front by setpKaExpAtomIdCouples; only
     * the first actExpKaCount entries are used.
     */
    private double[] pKaExp;
    private int[] pKaAtomId;
    /**
     * Per experimental entry, the computed pKa closest to experiment and whether it was the ACIDIC
     * or BASIC value, both filled by calcpKa.
     */
    private double[] actCalcpKa;
    private int[] actpKaType;
    /**
     * Being true, calcpKa and calcPredictedpKa always look for a closer value on a
     * symmetry-equivalent atom.
     */
    private final boolean deltapKa = true;
    private int actExpKaCount;
    /**
     * Outputs of checkOtherSymmetricCenter: the best absolute difference and the matching computed
     * pKa, read by callers right after it returns another atom.
     */
    private double actDiff;
    private double actCpKa;
    private int[] ioAtoms;
    private int actMolIndex;
    private int ionizableAtomCount = 0;
    private boolean loocv;
    /**
     * Set when getExcessParameter cannot fill every slot; pKaRegression then runs even when there
     * are fewer rows than parameters.
     */
    private boolean undetermined;

    protected createpKaCenterDataFile() {
    }

    protected void setMolecule(Molecule m) {
        // A clone is stored, so later charge edits never touch the caller's molecule.
        this.mol = m.cloneMoleculeWithDocument();
    }

    /**
     * Needs setMolecule and setIonizableAtoms first, because it reads mol, ionizableAtomCount and
     * ioAtoms.
     */
    protected void calcpKaCenterDataFile() {
        pKapara = new pKaParameters(mol);
        pKapara.setIonizableAtoms(ionizableAtomCount, ioAtoms);
        pKapara.createpKaParamters();
    }

    protected void setIonizableAtoms(int ioac, int[] io) {
        ionizableAtomCount = ioac;
        ioAtoms = io;
    }

    protected void setActMolIndex(int molIndx) {
        actMolIndex = molIndx;
    }

    /**
     * For each experimental entry the molecule is recloned, so charges set for one entry do not
     * carry over into the next. An atom id out of range makes setIonizationState return null, and
     * the method returns, skipping every remaining entry.
     */
    protected void createpKaCenterDataFile2(Molecule m) {
        actCalcpKa = new double[actExpKaCount];
        actpKaType = new int[actExpKaCount];
        for (int i = 0; i < actExpKaCount; i++) {
            mol = m.cloneMoleculeWithDocument();
            // This first pass fills actpKaType and leaves the Ionizer results in the field that
            // setIonizationState reads.
            calcpKa(mol);
            mol = setIonizationState(i, mol);
            if (mol == null) {
                return;
            }
            // Recomputes on the charged molecule; these are the actCalcpKa and actpKaType values
            // that printpKaParameters writes.
            calcpKa(mol);
            // pKaParameters is built from the molecule after the measured atoms are neutralized,
            // while other atoms charged by setIonizationState keep their charge.
            pKapara = new pKaParameters(getNeutralMol());
            pKapara.createpKaParamters();
            printpKaParameters(i);
        }
    }

    /**
     * Only atoms listed in pKaAtomId are reset: a positive atom loses one implicit hydrogen and a
     * negative one gains one. The field mol itself is changed and returned.
     */
    private Molecule getNeutralMol() {
        for (int x = 0; x < actExpKaCount; x++) {
            int z = pKaAtomId[x];
            MolAtom u = mol.getAtom(z);
            if (u.getCharge() > 0) {
                setZeroChg(u, 1);
            } else if (u.getCharge() < 0) {
                setZeroChg(u, -1);
            }
        }
        return mol;
    }

    /**
     * Charges every other atom that, at the given pKa, would already be ionized. Given 9.0 and
     * another atom's acidic pKa of 4.5, the difference 4.5 is above 1, so that atom becomes -1.
     * Given 3.0 and a basic pKa of 9.5, the difference -6.5 is below -1, so it becomes +1. A
     * carbon given atom returns the molecule unchanged.
     */
    private Molecule setIonizationState(int count, Molecule m) {
        double givenpKa = pKaExp[count];
        int givenAtom = pKaAtomId[count];
        MolAtom a = null;
        try {
            // Atom ids come from outside data; an id that is out of range returns null to the
            // caller.
            a = m.getAtom(givenAtom);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        if (a.getAtno() == 6) {
            return m;
        }
        double cApKa;
        double cBpKa;
        // Ionizer results come from the copy made in the last calcpKa, so atom indices are assumed
        // to match between that copy and m.
        for (int i = 0; i < m.getAtomCount(); i++) {
            if (i == givenAtom) {
                continue;
            }
            cApKa = ionizer.getpKa(i, ACIDIC);
            cBpKa = ionizer.getpKa(i, BASIC);
            if (Double.isNaN(cApKa) && Double.isNaN(cBpKa)) {
                continue;
            }
            double diff;
            boolean chgAdjusted = false;
            int otherGivenId = getOtherGivenpKaIndex(i);
            // When the other atom also has a measured value, that experimental pKa replaces the
            // computed one of the type calcpKa assigned it.
            if (otherGivenId != -1) {
                if (actpKaType[otherGivenId] == ACIDIC) {
                    cApKa = pKaExp[otherGivenId];
                } else if (actpKaType[otherGivenId] == BASIC) {
                    cBpKa = pKaExp[otherGivenId];
                }
            }
            if (!Double.isNaN(cApKa)) {
                diff = givenpKa - cApKa;
                if (diff > 1) {
                    a = m.getAtom(i);
                    setCahrge(a, ACIDIC);
                    chgAdjusted = true;
                }
            }
            // The basic test runs only when the acidic test did not already charge the atom, so an
            // atom is charged at most once.
            if (!chgAdjusted && !Double.isNaN(cBpKa)) {
                diff = givenpKa - cBpKa;
                if (diff < -1) {
                    a = m.getAtom(i);
                    setCahrge(a, BASIC);
                    chgAdjusted = true;
                }
            }
        }
        return m;
    }

    /**
     * Returns the first matching entry, so a duplicated atom id always maps to its earliest
     * measurement.
     */
    private int getOtherGivenpKaIndex(int ai) {
        for (int i = 0; i < actExpKaCount; i++) {
            if (pKaAtomId[i] == ai) {
                return i;
            }
        }
        return -1;
    }

    /**
     * chg 1 adds an implicit hydrogen and chg -1 removes one if any exist; the charge is set in
     * both cases, even when no hydrogen could be removed.
     */
    private void setCahrge(MolAtom a, int chg) {
        int implicitHCount = a.getImplicitHcount();
        if (chg == 1) {
            a.setImplicitHcount(implicitHCount + 1);
        } else if (chg == -1) {
            if (implicitHCount != 0) {
                a.setImplicitHcount(implicitHCount - 1);
            }
        }
        a.setCharge(chg);
    }

    /**
     * A positive atom without implicit hydrogens is left charged, while a negative atom is always
     * neutralized by adding a hydrogen.
     */
    private void setZeroChg(MolAtom a, int y) {
        int implicitHCount = a.getImplicitHcount();
        if (y > 0 && implicitHCount > 0) {
            a.setImplicitHcount(implicitHCount - 1);
            a.setCharge(0);
        } else if (y < 0) {
            a.setImplicitHcount(implicitHCount + 1);
            a.setCharge(0);
        }
    }

    protected void setWorkdirectoryPath(String wdp) {
        wDirPath = wdp;
    }

    protected void setpKaModelFileName(String x) {
        pkamodel = x;
    }

    /**
     * Row 0 of the array holds the pKa values and row 1 holds the atom ids. actExpKaCount counts
     * only the non-NaN entries, which are packed to the front in their original order. Any
     * remaining slots at the end stay zero-filled.
     */
    protected void setpKaExpAtomIdCouples(double[][] pkaExp) {
        int L = pkaExp[0].length;
        pKaExp = new double[L];
        pKaAtomId = new int[L];
        actExpKaCount = 0;
        for (int i = 0; i < L; i++) {
            if (!Double.isNaN(pkaExp[0][i])) {
                pKaExp[actExpKaCount] = pkaExp[0][i];
                // The atom id arrives as a double and is truncated by the cast.
                pKaAtomId[actExpKaCount] = (int) pkaExp[1][i];
                actExpKaCount++;
            }
        }
    }

    /**
     * Creates one subdirectory per PKA_TYPES name under wDirPath; the result of mkdirs is not
     * checked.
     */
    protected void initCenterDirectories() {
        String dir;
        File f = null;
        for (int i = 0; i < PKA_TYPE_COUNT; i++) {
            dir = wDirPath + "/" + PKA_TYPES[i];
            f = new File(dir);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    private void printpKaParameters(int count) {
        int centerIndx;
        // getCenterIndex must be called before setCenterInfo because it sets mainDirIndex and
        // pKaType, which select the output file and the type match test.
        for (int i = 0; i < pKapara.cc; i++) {
            centerIndx = getCenterIndex(i);
            if (centerIndx != -1) {
                setCenterInfo(true, i, centerIndx, count);
            }
        }
    }

    /**
     * Runs Ionizer on a copy of m and, for each experimental atom, keeps the computed pKa nearest
     * the measured one. With experiment 4.0, acidic 4.3 and basic 10.0, the differences are 0.3
     * and 6.0, so ACIDIC and 4.3 are stored. A type with no value keeps the 1000 sentinel and
     * cannot win. If both are NaN, actCalcpKa stays NaN and actpKaType is left unchanged.
     */
    private void calcpKa(Molecule m) {
        ionizer = new Ionizer();
        ionizer.micropKaCalc = true;
        ionizer.setpKaPrefixType(1);
        ionizer.setReversStartOrder(true);
        molCopy = m.cloneMoleculeWithDocument();
        ionizer.setMolecule(molCopy);
        ionizer.setMspHCalc(false);
        ionizer.setAcidicpKaUpperLimit(100);
        ionizer.calculatepKa(0.0d);
        ionizer.setSymmetryGroupInfo();

        int ai, si;
        double cApKa, cBpKa;
        boolean find;
        // Marks atoms already matched, so two measurements on symmetry-equivalent atoms are not
        // both mapped to the same partner.
        int[] used = new int[m.getAtomCount()];
        for (int i = 0; i < actExpKaCount; i++) {
            actCalcpKa[i] = Double.NaN;
            find = false;
            ai = pKaAtomId[i];
            cApKa = ionizer.getpKa(ai, ACIDIC);
            cBpKa = ionizer.getpKa(ai, BASIC);
            double diff1 = 1000;
            double diff2 = 1000;
            if (!Double.isNaN(cApKa)) {
                diff1 = Math.abs(pKaExp[i] - cApKa);
                if (deltapKa) {
                    si = checkOtherSymmetricCenter(i, diff1, ACIDIC, ionizer);
                    if (si != ai) {
                        // A partner already claimed is not reused; the entry then keeps its own
                        // atom's value and marks that atom instead.
                        if (used[si] != 1) {
                            used[si] = 1;
                            diff1 = actDiff;
                            cApKa = actCpKa;
                        } else {
                            used[ai] = 1;
                        }
                    } else {
                        used[ai] = 1;
                    }
                }
                find = true;
            }
            if (!Double.isNaN(cBpKa)) {
                diff2 = Math.abs(pKaExp[i] - cBpKa);
                if (deltapKa) {
                    si = checkOtherSymmetricCenter(i, diff2, BASIC, ionizer);
                    if (si != ai) {
                        if (used[si] != 1) {
                            used[si] = 1;
                            diff2 = actDiff;
                            cBpKa = actCpKa;
                        } else {
                            used[ai] = 1;
                        }
                    } else {
                        used[ai] = 1;
                    }
                }
                find = true;
            }
            if (find) {
                // On equal differences the basic value is chosen.
                if (diff1 < diff2) {
                    actCalcpKa[i] = cApKa;
                    actpKaType[i] = ACIDIC;
                } else {
                    actCalcpKa[i] = cBpKa;
                    actpKaType[i] = BASIC;
                }
            }
        }
    }

    /**
     * Finds the symInfo row whose column 1 is this entry's atom, then scans rows with the same
     * group in column 0 for a computed pKa of the given type closer to experiment. With experiment
     * 4.8 and the atom's own value 4.2 (d 0.6), a partner at 4.7 gives 0.1, so the partner's id is
     * returned with actDiff 0.1 and actCpKa 4.7. Otherwise the entry's own atom id is returned.
     */
    private int checkOtherSymmetricCenter(int count, double d, int type, Ionizer ionizer) {
        int ai = pKaAtomId[count];
        int i,  y, sg;    
        double cpKa;
        double diff;
        boolean find;  
        int sIndx = 0;
        int indx = ai;
        if (ionizer.isSymmetric()) {
            i = 0;
            y = ionizer.getIonizableAtomCount();
            find = false;
            while (i < y && !find) {
                if (ionizer.symInfo[i][1] == ai) {
                    find = true;
                    sIndx = i;
                }
                i++;
            }
            // actDiff starts at the caller's difference, so a partner must be strictly closer to
            // replace the atom.
            actDiff = d;
            if (find) {
                i = 0;
                sg = ionizer.symInfo[sIndx][0];
                while (i < y) {
                    if (ionizer.symInfo[i][0] == sg && i != sIndx) {
                        int atom = ionizer.symInfo[i][1];
                        cpKa = ionizer.getpKa(atom, type);
                        if (!Double.isNaN(cpKa)) {
                            diff = Math.abs(pKaExp[count] - cpKa);
                            if (diff < actDiff) {
                                actDiff = diff;
                                actCpKa = cpKa;
                                indx = atom;
                            }
                        }
                    }
                    i++;
                }
            }
        }
        return indx;
    }

    /**
     * Compacts pV by dropping the column indices listed in v. The arrays are sized LL - L + 1 so
     * that a trailing "" sentinel remains. The columns of parameters[][] are compacted the same
     * way, so they stay lined up with pV.
     */
    private void reSizeParameterSet(int[] v) {
        if (v == null) {
            return;
        }
        // L counts the indices below actParamCount that appear in v; duplicates count once, and -1
        // or out-of-range values are ignored.
        int L = getMinorCount(v, actParamCount);
        String[] w;
        int i, j, k;
        int LL = actParamCount;
        w = new String[LL];
        for (i = 0; i < LL; i++) {
            w[i] = pV[i];
        }
        pV = new String[LL - L + 1];
        for (i = 0; i < pV.length; i++) {
            pV[i] = "";
        }
        k = 0;
        boolean find;
        for (i = 0; i < LL; i++) {
            find = false;
            for (j = 0; j < v.length && !find; j++) {
                if (v[j] == i) {
                    find = true;
                }
            }
            if (!find) {
                pV[k] = w[i];
                // k never exceeds i, so copying columns forward in place never overwrites a column
                // that has not been read yet.
                for (int r = 0; r < parameters.length; r++) {
                    parameters[r][k] = parameters[r][i];
                }
                k++;
            }
        }
        setNewParamCount(L);
    }

    private int getMinorCount(int[] v, int LL) {
        int i;
        int j;
        int k;
        boolean find = false;
        k = 0;
        for (i = 0; i < LL; i++) {
            find = false;
            for (j = 0; j < v.length && !find; j++) {
                if (v[j] == i) {
                    find = true;
                }
            }
            if (find) {
                k++;
            }
        }
        return k;
    }

    /**
     * Counts the names before the first "" sentinel in pV.
     */
    private int getActParameterCount() {
        int k = 0;
        while (!pV[k].equals("")) {
            k++;
        }
        return k;
    }

    /**
     * Sets the current parameter and observation counts, then drops parameters when there are more
     * of them than observed rows.
     */
    private void setBiasedParameterSet(int r) {
        undetermined = false;
        actParamCount = getActParameterCount();
        actRowCount = getActObservationCount(r);
        resetParameterSet(actRowCount, actParamCount);
    }

    /**
     * b is how many parameters must go; with 8 parameters and 5 observed rows, 3 are dropped.
     * mol_parac counts the observed rows that use each parameter, and mInfo counts the distinct
     * parameters on each observed row.
     */
    private void resetParameterSet(int rc, int cc) {
        int b = 0; // Biased parameters
        b = cc - rc;
        if (b <= 0) {
            return;
        }
        int yy, k, lc;
        lc = actExppKa.length;
        int[] a = new int[b];
        int y = 0;
        int[] mol_parac = new int[cc];
        int[] mInfo = new int[lc];
        int[] pop = new int[cc];
        for (yy = 0; yy < lc; yy++) {
            if (!Double.isNaN(actExppKa[yy])) {
                for (k = 0; k < cc; k++) {
                    if (parameters[yy][k] != 0) {
                        mol_parac[k]++;
                        mInfo[yy]++;
                    }
                }
            }
        }
        for (k = 0; k < cc; k++) {
            pop[k] = -1;
            // A parameter stays marked -1, and so cannot be dropped, when some observed row uses
            // only that parameter.
            if (isExcludAbleParameter(k, mInfo)) {
                pop[k] = mol_parac[k];
            }
        }
        a = getExcessParameter(cc, b, pop);
        reSizeParameterSet(a);
    }

    /**
     * In each round, picks the remaining excludable parameter with the smallest weight, skipping
     * HETERO and ortho names. A later parameter with an equal weight replaces the current pick
     * only if its name has HYPERCONJUGATION or meta. With weights 2.0, 0.5 and 0.5 (meta), the
     * first round picks index 2. Earlier picks are kept out of later rounds through used.
     */
    private int[] getExcessParameter(int pc, int expara, int[] pop) {
        int k = 0;
        double[] w = setWeight(pc);
        int[] res = new int[expara];
        boolean[] used = new boolean[pc];
        for (int i = 0; i < pc; i++) {
            used[i] = false;
        }
        for (int i = 0; i < expara; i++) {
            res[i] = -1;
        }
        int mink = -1;
        for (int kk = 0; kk < expara; kk++) {
            double min = 1.0E10;
            for (k = 0; (k < pc); k++) {
                if (pop[k] == -1) {
                    continue;
                }
                if (isPivotStyle(k)) {
                    continue;
                }
                if (w[k] < min) {
                    if (!used[k]) {
                        used[k] = true;
                        min = w[k];
                        mink = k;
                    }
                } else if (w[k] == min) {
                    if (isHyperStyle(k)) {
                        if (!used[k]) {
                            used[k] = true;
                            min = w[k];
                            mink = k;
                        }
                    } else if (isMetaStyle(k)) {
                        if (!used[k]) {
                            used[k] = true;
                            min = w[k];
                            mink = k;
                        }
                    }
                }
            }
            res[kk] = mink;
            for (int i = 0; i < pc; i++) {
                used[i] = false;
            }
            for (int i = 0; i < expara; i++) {
                if (res[i] != -1) {
                    used[res[i]] = true;
                }
            }
        }
        int x = 0;
        for (int i = 0; i < expara; i++) {
            if (res[i] != -1) {
                x++;
            }
        }
        // If any slot is still -1, the set is marked undetermined and null is returned, which
        // reSizeParameterSet treats as nothing to remove.
        if (x != expara) {
            undetermined = true;
            return null;
        }
        return res;
    }

    /**
     * Names containing HETERO or ortho are never chosen for removal.
     */
    private boolean isPivotStyle(int pIndx) {
        if (isHeteroStyle(pIndx)) {
            return true;
        }
        if (isOrthoStyle(pIndx)) {
            return true;
        }
        return false;
    }

    /**
     * These name tests are case-sensitive substring matches on pV.
     */
    private boolean isMetaStyle(int pIndx) {
        String s = pV[pIndx];
        int p = s.indexOf("meta");
        if (p != -1) {
            return true;
        }
        return false;
    }

    private boolean isHeteroStyle(int pIndx) {
        String s = pV[pIndx];
        int p = s.indexOf("HETERO");
        if (p != -1) {
            return true;
        }
        return false;
    }

    private boolean isHyperStyle(int pIndx) {
        String s = pV[pIndx];
        int p = s.indexOf("HYPERCONJUGATION");
        if (p != -1) {
            return true;
        }
        return false;
    }

    private boolean isOrthoStyle(int pIndx) {
        String s = pV[pIndx];
        int p = s.indexOf("ortho");
        if (p != -1) {
            return true;
        }
        return false;
    }

    /**
     * Each parameter's weight is the sum of the absolute residuals (predicted minus experimental)
     * over rows that use it. Rows with NaN experiment have an all-zero parameter row, because
     * setParameters returns before counting them, so they add nothing.
     */
    private double[] setWeight(int pc) {
        double[] w = new double[pc];
        double dif = 0;
        double sum = 0;
        int rc = actExppKa.length;
        for (int k = 0; k < pc; k++) {
            sum = 0;
            for (int y = 0; y < rc; y++) {
                if (parameters[y][k] != 0) {
                    dif = actPredpKa[y] - actExppKa[y];
                    if (dif > 0) {
                        sum += dif;
                    } else {
                        sum += -dif;
                    }
                }
            }
            w[k] = sum;
        }
        return w;
    }

    /**
     * Returns false when the parameter appears on an observed row whose only parameter it is.
     */
    private boolean isExcludAbleParameter(int pi, int[] m) {
        int L = parameters.length;
        int rc = actExppKa.length;
        for (int y = 0; y < rc; y++) {
            if (!Double.isNaN(actExppKa[y])) {
                if (m[y] == 1) {
                    if (parameters[y][pi] != 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void setNewParamCount(int y) {
        actParamCount -= y;
    }

    /**
     * For every file in each center directory, the file is read twice: once to count lines and
     * once to parse them. Excess parameters are dropped, and the kept names, a DESIGN MATRIX
     * header, the residual and count rows, and the regression results are appended to that same
     * file.
     */
    protected void setUnknownpKaParameters() {
        for (int i = 0; i < PKA_TYPES.length; i++) {
            actDir = new File(wDirPath + "/" + PKA_TYPES[i]);
            String[] children = actDir.list();
            for (int j = 0; j < children.length; j++) {
                actFileName = children[j];
                File g = new File(actDir, actFileName);
                int lcount = 0;
                try {
                    BufferedReader in = new BufferedReader(new FileReader(g));
                    String line;
                    while ((line = in.readLine()) != null) {
                        lcount++;
                    }
                    in.close();
                    initParamVector(lcount);
                    in = new BufferedReader(new FileReader(g));
                    int k = 0;
                    while ((line = in.readLine()) != null) {
                        setParameters(line, k);
                        k++;
                    }
                    in.close();
                    // Must run before anything is written, so that pV and parameters already
                    // exclude the dropped columns.
                    setBiasedParameterSet(lcount);
                    center = new PrintWriter(
                            new FileOutputStream(g, true /* append = true */));
                    for (k = 0; !pV[k].equals(""); k++) {
                        center.println(pV[k]);
                    }
                    // Recounted here because reSizeParameterSet changed the number of names.
                    actParamCount = k;
                    actRowCount = getActObservationCount(lcount);
                    center.println("DESIGN MATRIX\t" + actRowCount + "\t" + actParamCount);
                    double dif;
                    for (int y = 0; y < lcount; y++) {
                        if (!Double.isNaN(actExppKa[y])) {
                            dif = actPredpKa[y] - actExppKa[y];
                            center.print(dif + "\t");
                            for (k = 0; k < actParamCount; k++) {
                                center.print(parameters[y][k] + "\t");
                            }
                            center.println();
                        }
                    }
                    pKaRegression(lcount);
                    center.close();
                } catch (IOException e) {
                    System.err.println("Exception reading");
                }
            }
        }
    }

    protected void setLOOCVFlag(boolean isYes) {
        loocv = isYes;
    }

    /**
     * Accepts names with a dot fourth from the end and a non-digit before it, such as
     * 12OHAcpKa.dat. Fitted outputs such as 12.dat fail because '2' precedes the dot.
     */
    private boolean isRightFileName(String fn) {
        int L = fn.length();
        String z = fn.substring(L - 4, L - 3);
        if (!z.equals(".")) {
            return false;
        }
        z = fn.substring(L - 5, L - 4);
        try {
            Integer.parseInt(z);
        } catch (NumberFormatException e) {
            return true;
        }
        return false;
    }

    /**
     * Leave-one-out variant. Lines from molecule mIndx are skipped, and reading stops at the first
     * line without a leading integer, such as appended parameter names. Output goes to the file
     * name plus "cv", overwritten each time, and excess parameters are not dropped here.
     */
    protected void setReducedUnknownpKaParameters(int mIndx) {
        for (int i = 0; i < PKA_TYPES.length; i++) {
            // The directory is wDirPath with everything from its last '.' removed.
            actDir = new File(wDirPath.substring(0,
                    wDirPath.lastIndexOf('.')) + File.separator + PKA_TYPES[i]);
            String[] children = actDir.list();
            for (int j = 0; j < children.length; j++) {
                actFileName = children[j];
                if (isRightFileName(actFileName)) {
                    File g = new File(actDir, actFileName);
                    File gloocv = new File(actDir, actFileName + "cv");
                    int lcount = 0;
                    int mi;
                    try {
                        BufferedReader in = new BufferedReader(new FileReader(g));
                        String line;
                        while ((line = in.readLine()) != null) {
                            mi = getMolIndex(line);
                            if (mi == -1) {
                                break;
                            }
                            if (mi != mIndx) {
                                lcount++;
                            }
                        }
                        in.close();
                        initParamVector(lcount);
                        in = new BufferedReader(new FileReader(g));
                        int k = 0;
                        actRowCount = 0;
                        while ((line = in.readLine()) != null) {
                            mi = getMolIndex(line);
                            if (mi == -1) {
                                break;
                            }
                            if (mi != mIndx) {
                                setParameters(line, k);
                                if (!Double.isNaN(actExppKa[k])) {
                                    actRowCount++;
                                }
                                k++;
                            }
                        }
                        in.close();
                        center = new PrintWriter(new FileOutputStream(gloocv,
                                false /* append = false */));
                        for (k = 0; !pV[k].equals(""); k++) {
                            center.println(pV[k]);
                        }
                        // The empty loop only recounts the names up to the "" sentinel.
                        for (k = 0; !pV[k].equals(""); k++) {
                            ;
                        }
                        actParamCount = k;
                        center.println("DESIGN MATRIX\t" + actRowCount + "\t" + actParamCount);
                        double dif;
                        for (int y = 0; y < lcount; y++) {
                            if (!Double.isNaN(actExppKa[y])) {
                                dif = actPredpKa[y] - actExppKa[y];
                                center.print(dif + "\t");
                                for (k = 0; k < actParamCount; k++) {
                                    center.print(parameters[y][k] + "\t");
                                }
                                center.println();
                            }
                        }
                        pKaRegression(lcount);
                        center.close();
                    } catch (IOException e) {
                        System.err.println("Exception reading");
                    }
                }
            }
        }
    }

    /**
     * Parses the text before the first tab as the molecule index; no tab or a non-integer returns
     * -1, which the readers use as an end marker.
     */
    private int getMolIndex(String line) {
        int i;
        String z;
        String ch;
        for (i = 0; i < line.length(); i++) {
            ch = line.substring(i, i + 1);
            if (ch.equals("\t")) {
                z = line.substring(0, i);
                try {
                    return Integer.parseInt(z);
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    private int getActObservationCount(int lcount) {
        int y = 0;
        for (int i = 0; i < lcount; i++) {
            if (!Double.isNaN(actExppKa[i])) {
                y++;
            }
        }
        return y;
    }

    /**
     * Allocates fresh arrays per file, and pV is reset to all "", so parameter indices restart for
     * each file.
     */
    private void initParamVector(int lineCount) {
        parameters = new int[lineCount][createpKaCenterDataFile.PARAMETER_COUNT];
        actExppKa = new double[lineCount];
        actPredpKa = new double[lineCount];
        pV = new String[createpKaCenterDataFile.PARAMETER_COUNT];
        for (int i = 0; i < createpKaCenterDataFile.PARAMETER_COUNT; i++) {
            pV[i] = "";
        }
    }

    /**
     * Splits a center row at its tabs: field 0 is the molecule index, field 1 the experimental
     * pKa, field 2 the computed pKa, fields 3 to 5 are skipped, and fields 6 onward are parameter
     * names. For "3\t4.2\t5.0\tT\t7\t2\tA\tB\tA" this stores 4.2 and 5.0, adds A and B to pV, and
     * counts A twice and B once.
     */
    private void setParameters(String s, int line) {
        int i = 0;
        boolean find = false;
        boolean first = false;
        int ib = 0;
        int ie = 0;
        int tc = 0; // tab count
        String[] p = new String[createpKaCenterDataFile.PARAMETER_COUNT];
        for (int y = 0; y < PARAMETER_COUNT; y++) {
            p[y] = "";
        }
        int j = 0;
        while (i < s.length()) {
            String ch = s.substring(i, i + 1);
            if (ch.equals("\t")) {
                find = true;
                ie = i;
                tc++;
            }
            if (find) {
                if (tc == 1) {
                    ib = ie + 1;
                } else if (tc == 2) {
                    String z = s.substring(ib, ie);
                    if (z.equals("NaN")) {
                        actExppKa[line] = Double.NaN;
                        // A NaN row returns before its computed pKa and parameters are read, so
                        // both stay zero for that line.
                        return;
                    } else {
                        actExppKa[line] = Double.parseDouble(z);
                        ib = ie + 1;
                    }
                } else if (tc == 3) {
                    String z = s.substring(ib, ie);
                    actPredpKa[line] = Double.parseDouble(z);
                } else if (tc == 6) {
                    ib = ie + 1;
                    first = true;
                } else if (tc > 6) {
                    p[j] = s.substring(ib, ie);
                    ib = ie + 1;
                    j++;
                }
                find = false;
            }
            // The last field has no trailing tab, so it is taken when the final character is
            // reached, but only once field 6 has begun.
            if (i == s.length() - 1 && first == true) {
                p[j] = s.substring(ib, i + 1);
                j++;
            }
            i++;
        }
        boolean end = false;
        for (int k = 0; k < PARAMETER_COUNT && !end; k++) {
            if (!p[k].equals("")) {
                if (!isParameterExist(p[k])) {
                    pV[actParIndx] = p[k];
                }
                parameters[line][actParIndx]++;
            } else {
                end = true;
            }
        }
    }

    /**
     * Sets actParIndx to the slot holding the name or, if the name is new, to the first empty
     * slot, where setParameters stores it.
     */
    private boolean isParameterExist(String pi) {
        int i;
        actParIndx = 0;
        for (i = 0; i < PARAMETER_COUNT; i++) {
            if (pV[i].equals(pi)) {
                actParIndx = i;
                return true;
            } else if (pV[i].equals("")) {
                actParIndx = i;
                return false;
            }
        }
        return false;
    }

    /**
     * Appends one row for center ci to a file named by the center's list position plus the class
     * name, such as 12OHAcpKa.dat inside OHAcpKa.dat. Measured and computed values are written
     * only when the center is this entry's atom and its acid or base class matches actpKaType;
     * otherwise NaN fields keep the row out of the regression but still record its parameters.
     */
    private void setCenterInfo(boolean append, int ci, int type, int count) {
        String dir = wDirPath + File.separator + PKA_TYPES[mainDirIndex];
        String fn = String.valueOf(type) + PKA_TYPES[mainDirIndex];
        File f = new File(dir, fn);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException ex) {
                System.err.println(ex);
            }
        }
        center = null;
        try {
            center = new PrintWriter(
                    new FileOutputStream(f, append));
        } catch (IOException ex) {
            System.err.println(ex);
        }
        if (pKaAtomId[count] == pKapara.centerIndex[ci]
                && this.pKaType == actpKaType[count]) {
            center.print(actMolIndex + "\t" + pKaExp[count]
                    + "\t" + actCalcpKa[count] + "\t" + pKapara.centerType[ci]
                    + "\t" + pKapara.centerIndex[ci] + "\t" + type);
        } else {
            center.print(actMolIndex + "\tNaN\tNaN"
                    + "\t" + pKapara.centerType[ci]
                    + "\t" + pKapara.centerIndex[ci] + "\t" + type);
        }
        // The parameter list of a center is terminated by an "END" entry.
        for (int j = 0; !pKapara.pType[ci][j].equals("END"); j++) {
            center.print("\t" + pKapara.pType[ci][j]);
        }
        center.println();
        center.close();
    }

    /**
     * Classifies a center by the first seven characters of its type, sets mainDirIndex and pKaType
     * as side effects, and returns the type's position in the matching pKaParameters list, or -1
     * when no prefix matches or no name is found.
     */
    protected int getCenterIndex(int ci) {
        if (pKapara.centerType[ci] == null) {
            return -1;
        }
        String str = pKapara.centerType[ci];
        String subStr = str.substring(0, 7);
        if (subStr.equals("OH-ACID")) {
            mainDirIndex = 0;
            pKaType = ACIDIC;
            return getOHACIDIndx(ci);
        } else if (subStr.equals("SH-ACID")) {
            mainDirIndex = 1;
            pKaType = ACIDIC;
            return getSHACIDIndx(ci);
        } else if (subStr.equals("NH-ACID")) {
            mainDirIndex = 2;
            pKaType = ACIDIC;
            return getNHACIDIndx(ci);
        } else if (subStr.equals("XH-ACID")) {
            // XH-ACID centers go to index 9, HALOAcpKa.dat.
            mainDirIndex = 9;
            pKaType = ACIDIC;
            return getXHACIDIndx(ci);
        } else if (subStr.equals("CH-ACID")) {
            mainDirIndex = 3;
            pKaType = ACIDIC;
            return getCHACIDIndx(ci);
        } else if (subStr.equals("N-BASIC")) {
            mainDirIndex = 6;
            pKaType = BASIC;
            return getNBASICIndx(ci);
        } else if (subStr.equals("P-BASIC")) {
            mainDirIndex = 7;
            pKaType = BASIC;
            return getPBASICIndx(ci);
        } else if (subStr.equals("S-BASIC")) {
            mainDirIndex = 5;
            pKaType = BASIC;
            return getSBASICIndx(ci);
        } else if (subStr.equals("O-BASIC")) {
            mainDirIndex = 4;
            pKaType = BASIC;
            return getOBASICIndx(ci);
        } else if (subStr.equals("C-BASIC")) {
            mainDirIndex = 8;
            pKaType = BASIC;
            return getCBASICIndx(ci);
        }
        return -1;
    }

    /**
     * Returns the position of the center's type name in the list, or -1 if it is absent, which
     * makes printpKaParameters skip the center. The eight methods below differ only in the list
     * they search.
     */
    private int getOHACIDIndx(int ind) {
        int i, L;
        L = pKaParameters.PKACENTERS_OH_ACID.length;
        for (i = 0; i < L; i++) {
            if (pKaParameters.PKACENTERS_OH_ACID[i].equals(pKapara.centerType[ind])) {
                return i;
            }
        }
        return -1;
    }

    private int getSHACIDIndx(int ind) {
        int i, L;
        L = pKaParameters.PKACENTERS_SH_ACID.length;
        for (i = 0; i < L; i++) {
            if (pKaParameters.PKACENTERS_SH_ACID[i].equals(pKapara.centerType[ind])) {
                return i;
            }
        }
        return -1;
    }

    private int getNHACIDIndx(int ind) {
        int i, L;
        L = pKaParameters.PKACENTERS_NH_ACID.length;
        for (i = 0; i < L; i++) {
            if (pKaParameters.PKACENTERS_NH_ACID[i].equals(pKapara.centerType[ind])) {
                return i;
            }
        }
        return -1;
    }

    private int getCHACIDIndx(int ind) {
        int i, L;
        L = pKaParameters.PKACENTERS_CH_ACID.length;
        for (i = 0; i < L; i++) {
            if (pKaParameters.PKACENTERS_CH_ACID[i].equals(pKapara.centerType[ind])) {
                return i;
            }
        }
        return -1;
    }

    private int getXHACIDIndx(int ind) {
        int i, L;
        L = pKaParameters.PKACENTERS_XH_ACID.length;
        for (i = 0; i < L; i++) {
            if (pKaParameters.PKACENTERS_XH_ACID[i].equals(pKapara.centerType[ind])) {
                return i;
            }
        }
        return -1;
    }

    private int getNBASICIndx(int ind) {
        int i, L;
        L = pKaParameters.PKACENTERS_N_BASIC.length;
        for (i = 0; i < L; i++) {
            if (pKaParameters.PKACENTERS_N_BASIC[i].equals(pKapara.centerType[ind])) {
                return i;
            }
        }
        return -1;
    }

    private int getOBASICIndx(int ind) {
        int i, L;
        L = pKaParameters.PKACENTERS_O_BASIC.length;
        for (i = 0; i < L; i++) {
            if (pKaParameters.PKACENTERS_O_BASIC[i].equals(pKapara.centerType[ind])) {
                return i;
            }
        }
        return -1;
    }

    private int getPBASICIndx(int ind) {
        int i, L;
        L = pKaParameters.PKACENTERS_P_BASIC.length;
        for (i = 0; i < L; i++) {
            if (pKaParameters.PKACENTERS_P_BASIC[i].equals(pKapara.centerType[ind])) {
                return i;
            }
        }
        return -1;
    }

    private int getSBASICIndx(int ind) {
        int i, L;
        L = pKaParameters.PKACENTERS_S_BASIC.length;
        for (i = 0; i < L; i++) {
            if (pKaParameters.PKACENTERS_S_BASIC[i].equals(pKapara.centerType[ind])) {
                return i;
            }
        }
        return -1;
    }

    private int getCBASICIndx(int ind) {
        int i, L;
        L = pKaParameters.PKACENTERS_C_BASIC.length;
        for (i = 0; i < L; i++) {
            if (pKaParameters.PKACENTERS_C_BASIC[i].equals(pKapara.centerType[ind])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing when there are no observed rows or no parameters, and skips fits with fewer
     * rows than parameters unless undetermined is set. Each observed row supplies predicted minus
     * experimental as y and its parameter counts as x. The results are printed to the open center
     * writer and saved by writePredictedParameters.
     */
    private void pKaRegression(int lcount) {
        if (actRowCount == 0 || actParamCount == 0) {
            return;
        }
        if (actRowCount < actParamCount && undetermined == false) {
            return;
        }
        PKaFitting pKafitting = new PKaFitting();
        pKafitting.setMultyXYSize(actRowCount, actParamCount);
        int k = 0;
        double dif;
        for (int y = 0; y < lcount; y++) {
            if (!Double.isNaN(actExppKa[y])) {
                dif = actPredpKa[y] - actExppKa[y];
                pKafitting.setYValue(k, dif);
                pKafitting.setMultyXValue(k, getUnknows(y));
                k++;
            }
        }
        pKafitting.runMultyRegression();
        double[] fp = pKafitting.getFittedParameters();
        center.println("PREDICTED PARAMETERS");
        // Fitted values are assumed to follow the pV column order.
        for (int i = 0; i < fp.length; i++) {
            center.println(pV[i] + " = \t" + fp[i]);
        }
        writePredictedParameters(fp);
    }

    /**
     * Takes the molecule number from the leading digits of actFileName by trying 3, then 2, then 1
     * characters. For 12OHAcpKa.dat, "12O" fails and "12" gives 12.dat, or 12.datcv in
     * leave-one-out mode, which is overwritten in actDir.
     */
    private void writePredictedParameters(double[] fittedParameters) {
        String f = "";
        boolean find = false;
        int i = 3;
        int y = 0;
        while (!find) {
            try {
                String ch = actFileName.substring(0, i);
                y = Integer.parseInt(ch);
                find = true;
            } catch (NumberFormatException e) {
                i--;
                find = false;
            }
        }
        if (!loocv) {
            f = String.valueOf(y) + ".dat";
        } else {
            f = String.valueOf(y) + ".datcv";
        }
        File gg = new File(actDir, f);
        PrintWriter params = null;
        try {
            params = new PrintWriter(new FileOutputStream(gg));
        } catch (IOException ex) {
            System.err.println(ex);
        }
        for (i = 0; i < fittedParameters.length; i++) {
            params.println(pV[i] + "\t" + fittedParameters[i]);
        }
        params.close();
    }

    /**
     * Reruns Ionizer with the correction library read from wDirPath and, for each measured atom,
     * keeps the computed value nearest experiment with the same symmetry handling as calcpKa. Here
     * the basic value is checked first, the sentinel is 1.0E10, and ties choose the acidic value.
     * If both values are NaN, the acidic NaN is stored.
     */
    protected void calcPredictedpKa(Molecule mm, int molIndex, boolean append) {
        ionizer = new Ionizer();
        ionizer.micropKaCalc = false;
        ionizer.setpKaPrefixType(1);
        ionizer.setReversStartOrder(true);
        molCopy = mm.cloneMoleculeWithDocument();
        ionizer.setMolecule(molCopy);
        ionizer.setMspHCalc(false);
        ionizer.useCorrectionLibrary(true);
        ionizer.setTemporarypKaDirectionPath(wDirPath);
        if (loocv) {
            ionizer.setLoocvFlag(true);
        }
        ionizer.calculatepKa(0.0d);
        int ai, si;
        double pb, pa;
        double diff1, diff2;
        int L = actExpKaCount;
        double pka_model[] = new double[L];
        int[] used = new int[mm.getAtomCount()];
        for (int i = 0; i < L; i++) {
            ai = pKaAtomId[i];
            pb = ionizer.getpKa(ai, BASIC);
            pa = ionizer.getpKa(ai, ACIDIC);
            diff1 = 1.0E10;
            diff2 = 1.0E10;
            if (!Double.isNaN(pb)) {
                diff1 = Math.abs(pb - pKaExp[i]);
                if (deltapKa) {
                    si = checkOtherSymmetricCenter(i, diff1, BASIC, ionizer);
                    if (si != ai) {
                        if (used[si] != 1) {
                            used[si] = 1;
                            diff1 = actDiff;
                            pb = actCpKa;
                        } else {
                            used[ai] = 1;
                        }
                    } else {
                        used[ai] = 1;
                    }
                }
            }
            if (!Double.isNaN(pa)) {
                diff2 = Math.abs(pa - pKaExp[i]);
                if (deltapKa) {
                    si = checkOtherSymmetricCenter(i, diff2, ACIDIC, ionizer);
                    if (si != ai) {
                        if (used[si] != 1) {
                            used[si] = 1;
                            diff2 = actDiff;
                            pa = actCpKa;
                        } else {
                            used[ai] = 1;
                        }
                    } else {
                        used[ai] = 1;
                    }
                }
            }
            if (diff1 < diff2) {
                pka_model[i] = pb;
            } else {
                pka_model[i] = pa;
            }
        }
        PrintWriter params = null;
        String tmpWDirPath = this.wDirPath;
        // Output goes to the parent directory of wDirPath; the path is restored at the end, so the
        // field is only changed temporarily.
        wDirPath = wDirPath.substring(0, wDirPath.lastIndexOf(File.separator));
        // In normal mode, rows of molecule index, experimental pKa and model pKa are added to
        // pKaModel.txt, appending when append is true.
        if (!loocv) {
            File res = new File(wDirPath, "/pKaModel.txt");
            try {
                params = new PrintWriter(new FileOutputStream(res, append));
                for (int i = 0; i < L; i++) {
                    params.print(molIndex + "\t" + pKaExp[i]
                            + "\t" + pka_model[i]);
                    params.println();
                }
            } catch (IOException ex) {
                System.err.println(ex);
            } finally {
                if (params != null) {
                    params.close();
                }
            }
        } else if (loocv) {
            File res = new File(wDirPath, "/pKaModel.txt");
            File sumres = new File(pkamodel);
            try {
                BufferedReader in = new BufferedReader(new FileReader(res));
                params = new PrintWriter(new FileOutputStream(sumres, append));
                String line = "";
                int k = 0;
                int mi;
                while ((line = in.readLine()) != null) {
                    mi = getMolIndex(line);
                    if (mi == molIndex) {
                        params.print(line + "\t" + pka_model[k]);
                        params.println();
                        k++;
                    }
                    if (k == L) {
                        break;
                    }
                }
                in.close();
                params.close();
            } catch (IOException e) {
            }
        }
        this.wDirPath = tmpWDirPath;
        ionizer.useCorrectionLibrary(false);
        ionizer.setLoocvFlag(false);
    }

    /**
     * Copies only the first actParamCount counts of a row, which gives the x vector for the
     * regression.
     */
    private int[] getUnknows(int indx) {
        int[] u = new int[actParamCount];
        for (int i = 0; i < actParamCount; i++) {
            u[i] = parameters[indx][i];
        }
        return u;
    }

    /**
     * These accessors read from the pKaParameters object built by the last calcpKaCenterDataFile
     * or createpKaCenterDataFile2 call.
     */
    protected int getCenterCount() {
        return pKapara.getCenterCount();
    }

    protected int getParameterCenterIndex(int index) {
        return pKapara.centerIndex[index];
    }

    protected int getPTypeCount(int index) {
        return pKapara.pTypeCount[index];
    }

    protected String getPType(int i, int j) {
        return pKapara.pType[i][j];
    }
}
