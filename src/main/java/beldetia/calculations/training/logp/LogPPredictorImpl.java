package beldetia.calculations.training.logp;

import beldetia.calculations.pka.Ionizer;
import beldetia.calculations.training.SVDFitting;
import beldetia.calculations.training.SVDTrainingResult;
import beldetia.calculations.training.Stat;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * logP prediction. The value is the weighted mean of up to four methods: the three built-in
 * atom-contribution methods (VG: Ghose-Crippen-Viswanadhan, KLOP: XLogP, PHYS: JPlogP, see
 * {@link CdkLogP}) and the user's trained model ({@link LogPUserModel} descriptors times the
 * trained coefficients). The weights are given in the order VG, KLOP, PHYS, USER.
 * <p>
 * The built-in methods type the neutral form of a species; a charged species then partitions as
 * an ion pair, with the logP of its neutral form lowered by the published "diff 3-4" rule
 * (Avdeef): 4 for each anionic group, 3 for each cationic group, 2.5 for each internal
 * cation-anion pair, at 0.15 M counter ion, and raised by log10(c / 0.15) for the counter ion
 * concentration c (Na+/K+ for anions, Cl- for cations). The trained model types charged atoms
 * itself.
 * <p>
 * Methods: IONIC gives the logP of the species as given, NEUTRAL of its neutral form, TRUE of
 * the major microspecies at the set pH (of the species as given when no pH is set), AMPHOTER the
 * logD at the isoelectric point (the interior maximum of the logD profile; NaN for molecules
 * that are not ampholytes), NONE nothing.
 */
public class LogPPredictorImpl implements LogPPredictor {

    static final double ANION_DIFF = 4.0;
    static final double CATION_DIFF = 3.0;
    static final double ZWITTERION_DIFF = 2.5;
    static final double REFERENCE_CONCENTRATION = 0.15;
    private static final double MAX_CONCENTRATION = 0.25;
    private static final double MIN_CONCENTRATION = 1e-3;
    /** Confidence level of the reported error: one standard error. */
    private static final double ERROR_LEVEL = 0.6827;

    private MethodType method = MethodType.TRUE;
    private double wVG = 1;
    private double wKLOP = 1;
    private double wPHYS = 1;
    private double wUSER = 0;
    private double cAnion = 0.1;
    private double cKation = 0.1;
    private double pH = Double.NaN;
    private boolean onlyZwitterIons = false;
    private boolean predictOnlyTrainables = false;
    private SVDTrainingResult training = null;
    private Ionizer ionizer = null;
    private boolean valid = true;

    public LogPPredictorImpl() {
    }

    public LogPPredictorImpl(MethodType method) {
        this.method = method;
    }

    /**
     * Sets the weights of the methods, in the order VG, KLOP, PHYS, USER.
     */
    @Override
    public void setWeightOfMethods(double wVG, double wKLOP, double wPHYS, double wUSER) {
        this.wVG = wVG;
        this.wKLOP = wKLOP;
        this.wPHYS = wPHYS;
        this.wUSER = wUSER;
    }

    @Override
    public void setCloridIonConcentration(double anion) {
        cAnion = anion;
    }

    @Override
    public void setNaKIonConcentration(double kation) {
        cKation = kation;
    }

    @Override
    public void setLogPMethod(MethodType mtype) {
        method = mtype;
    }

    public MethodType getLogPMethod() {
        return method;
    }

    @Override
    public void setPH(double pH) {
        this.pH = pH;
    }

    @Override
    public void setOnlyZwitterIonsConvertToMajorForm(boolean onlyZwitterIons) {
        this.onlyZwitterIons = onlyZwitterIons;
    }

    @Override
    public void setTrainingResults(SVDTrainingResult results) {
        training = results;
    }

    @Override
    public void setPredictOnlyTrainables(boolean predictOnlyTrainables) {
        this.predictOnlyTrainables = predictOnlyTrainables;
    }

    @Override
    public boolean isPredictOnlyTrainables() {
        return predictOnlyTrainables;
    }

    /**
     * Sets the ionizer whose molecule the predicted species belong to (its microspecies); the
     * trained model reads the polar groups of the species from it.
     */
    public void setIonizer(Ionizer ionizer) {
        this.ionizer = ionizer;
    }

    /** @return false if the last prediction failed on the structure */
    public boolean isValid() {
        return valid;
    }

    /** @return true if both counter ion concentrations are between 0 and 0.25 M */
    public boolean isValidElectrolyteConcentrations() {
        return cAnion >= 0 && cAnion <= MAX_CONCENTRATION && cKation >= 0 && cKation <= MAX_CONCENTRATION;
    }

    @Override
    public double predict(Molecule item) {
        return predictWithError(item)[0];
    }

    /**
     * @return the logP and its error (NaN when the methods used give no error)
     */
    @Override
    public double[] predictWithError(Molecule data) {
        valid = true;
        try {
            switch (method) {
            case NONE:
                return new double[] {Double.NaN, Double.NaN};
            case AMPHOTER:
                return new double[] {logDAtIsoelectricPoint(data), Double.NaN};
            default:
                return logP(species(data));
            }
        } catch (RuntimeException e) {
            valid = false;
            return new double[] {Double.NaN, Double.NaN};
        }
    }

    /**
     * The JPlogP contribution of each atom of the species the current method predicts (with
     * its hydrogens).
     */
    @Override
    public double[] predictAtomicIncrements(Molecule mol) {
        try {
            Molecule species = species(mol);
            if (species.getAtomCount() != mol.getAtomCount()) {
                species = mol;
            }
            return CdkLogP.atomContributions(neutralForm(species));
        } catch (RuntimeException e) {
            valid = false;
            double[] nan = new double[mol.getAtomCount()];
            java.util.Arrays.fill(nan, Double.NaN);
            return nan;
        }
    }

    /**
     * The part of each molecule's logP that its atomic increments do not give: the logP minus
     * the sum of the increments.
     */
    @Override
    public double[] predictStructuralIncrement(Molecule... mol) {
        double[] r = new double[mol.length];
        for (int i = 0; i < mol.length; i++) {
            double sum = 0;
            for (double x : predictAtomicIncrements(mol[i])) {
                sum += x;
            }
            r[i] = predict(mol[i]) - sum;
        }
        return r;
    }

    private Molecule species(Molecule data) {
        switch (method) {
        case NEUTRAL:
            return neutralForm(data);
        case TRUE:
            if (!Double.isNaN(pH)) {
                return new LogPTrainingPreProcessor().getMajorForm(data.cloneMolecule(), pH, onlyZwitterIons);
            }
            return data;
        default:
            return data;
        }
    }

    private double[] logP(Molecule species) {
        double sumW = wVG + wKLOP + wPHYS + wUSER;
        if (sumW <= 0) {
            return new double[] {Double.NaN, Double.NaN};
        }
        double value = 0;
        if (wVG != 0 || wKLOP != 0 || wPHYS != 0) {
            double[] m = CdkLogP.methods(neutralForm(species));
            double correction = ionCorrection(species);
            value += wVG * (wVG != 0 ? m[0] + correction : 0)
                    + wKLOP * (wKLOP != 0 ? m[1] + correction : 0)
                    + wPHYS * (wPHYS != 0 ? m[2] + correction : 0);
        }
        double error = Double.NaN;
        if (wUSER != 0) {
            double[] user = predictUser(species);
            value += wUSER * user[0];
            error = user[1] * Math.abs(wUSER) / sumW;
        }
        return new double[] {value / sumW, error};
    }

    private double[] predictUser(Molecule species) {
        if (training == null || training.getCoefficient() == null) {
            return new double[] {Double.NaN, Double.NaN};
        }
        LogPUserModel model = new LogPUserModel();
        double[] descriptors;
        if (ionizer != null) {
            descriptors = model.getDescriptors(species, !predictOnlyTrainables, ionizer);
        } else {
            descriptors = model.getDescriptors(species, !predictOnlyTrainables);
        }
        if (descriptors.length == 0) {
            return new double[] {Double.NaN, Double.NaN};
        }
        double value = Stat.multiply(training.getCoefficient(), descriptors, true);
        double error = SVDFitting.calcPredictionError(descriptors, training.getStandardError(), training.getMatrix(), ERROR_LEVEL);
        return new double[] {value, error};
    }

    /**
     * The change of logP of a charged species against its neutral form (ion pair partitioning).
     * Unbonded ions are counter ions, given by the counter ion concentrations.
     */
    double ionCorrection(Molecule species) {
        int plus = 0;
        int minus = 0;
        for (int i = 0; i < species.getAtomCount(); i++) {
            MolAtom a = species.getAtom(i);
            if (a.getCharge() == 0 || isNeutralPair(a) || a.getBondCount() == 0) {
                continue;
            }
            if (a.getCharge() > 0) {
                plus++;
            } else {
                minus++;
            }
        }
        int pairs = Math.min(plus, minus);
        int cations = plus - pairs;
        int anions = minus - pairs;
        double c = -pairs * ZWITTERION_DIFF;
        if (cations > 0) {
            c += cations * (-CATION_DIFF + Math.log10(Math.max(cAnion, MIN_CONCENTRATION) / REFERENCE_CONCENTRATION));
        }
        if (anions > 0) {
            c += anions * (-ANION_DIFF + Math.log10(Math.max(cKation, MIN_CONCENTRATION) / REFERENCE_CONCENTRATION));
        }
        return c;
    }

    /**
     * The neutral form: anionic atoms take a proton, cationic atoms with a hydrogen give one;
     * nitro and N-oxide groups and atoms without a hydrogen to give keep their charges.
     */
    static Molecule neutralForm(Molecule m) {
        Molecule n = m.cloneMolecule();
        for (int i = 0; i < n.getAtomCount(); i++) {
            MolAtom a = n.getAtom(i);
            int q = a.getCharge();
            if (q == 0 || isNeutralPair(a) || a.getBondCount() == 0) {
                continue;
            }
            int h = a.getImplicitHcount();
            if (q < 0) {
                a.setCharge(q + 1);
                a.setImplicitHcount(h + 1);
            } else if (h > 0) {
                a.setCharge(q - 1);
                a.setImplicitHcount(h - 1);
            }
        }
        return n;
    }

    private static boolean isNeutralPair(MolAtom a) {
        for (int j = 0; j < a.getBondCount(); j++) {
            MolAtom b = a.getLigand(j);
            if (b.getCharge() != 0 && Integer.signum(b.getCharge()) == -Integer.signum(a.getCharge())
                    && a.getBond(j).getType() == MolBond.SINGLE && (b.getAtno() == 8 || a.getAtno() == 8)) {
                return true;
            }
        }
        return false;
    }

    /** The interior maximum of the logD profile from pH 0 to 14, NaN if there is none. */
    private double logDAtIsoelectricPoint(Molecule data) {
        LogDPredictor logD = new LogDPredictor();
        logD.setWeightOflogPMethods(wVG, wKLOP, wPHYS, wUSER);
        logD.setLogPTrainingResults(training);
        logD.setCloridIonConcentration(cAnion);
        logD.setNaKIonConcentration(cKation);
        logD.setpHLowerLimit(0);
        logD.setpHUpperLimit(14);
        logD.setpHStepSize(0.5);
        double[] profile = logD.predict(data.cloneMolecule());
        int best = 0;
        for (int i = 1; i < profile.length; i++) {
            if (profile[i] > profile[best]) {
                best = i;
            }
        }
        double tolerance = 0.01;
        boolean interior = best > 0 && best < profile.length - 1
                && profile[best] - profile[0] > tolerance && profile[best] - profile[profile.length - 1] > tolerance;
        return interior ? profile[best] : Double.NaN;
    }
}
