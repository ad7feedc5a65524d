package beldetia.calculations;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.bbb.BBB;
import beldetia.calculations.bbb.BBBFunction;
import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.cnsmpo.CnsMpo;
import beldetia.calculations.cnsmpo.CnsMpoFunction;
import beldetia.calculations.training.FullMatrix;
import beldetia.calculations.training.SVDFitting;
import beldetia.calculations.training.SVDTrainingResult;
import beldetia.calculations.training.logp.LogDPredictor;
import beldetia.calculations.training.logp.LogPPredictor;
import beldetia.calculations.training.logp.LogPPredictorImpl;
import beldetia.calculations.training.logp.LogPTrainer;
import beldetia.calculations.training.logp.LogPTrainerFactory;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.marvin.alignment.Alignment;
import beldetia.marvin.alignment.AlignmentAccuracyMode;
import beldetia.marvin.alignment.AlignmentException;
import beldetia.marvin.alignment.AlignmentProperties;
import beldetia.marvin.alignment.MMPAlignment;
import beldetia.marvin.alignment.MMPAlignmentProperties;
import beldetia.marvin.calculations.AlignmentPlugin;
import beldetia.marvin.calculations.HlbPluginImpl;
import beldetia.marvin.calculations.HuckelAnalysisPlugin;
import beldetia.marvin.calculations.MSAPlugin;
import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Jobs of the partitioning (logP, logD, HLB), Hueckel, surface area and alignment engines.
 */
class PartitioningAlignmentJobsTest {

    private static Molecule mol(String smiles) throws Exception {
        return MolImporter.importMol(smiles);
    }

    private static Molecule mol3D(String smiles) throws Exception {
        Molecule m = mol(smiles);
        assertTrue(Cleaner.clean(m, 3, ""));
        return m;
    }

    @Test
    void logDOfAcidFallsAndOfBaseRisesWithPH() throws Exception {
        double acid2 = new LogDPredictor().predict(mol("CC(=O)O"), 2.0);
        double acid74 = new LogDPredictor().predict(mol("CC(=O)O"), 7.4);
        assertTrue(acid74 < acid2 - 2, acid2 + " " + acid74);
        double base2 = new LogDPredictor().predict(mol("CCCCN"), 2.0);
        double base12 = new LogDPredictor().predict(mol("CCCCN"), 12.0);
        assertTrue(base12 > base2 + 2, base2 + " " + base12);
    }

    @Test
    void logPOfEthanolBenzeneOctaneRise() throws Exception {
        LogPPredictorImpl p = new LogPPredictorImpl();
        double ethanol = p.predict(mol("CCO"));
        double benzene = p.predict(mol("c1ccccc1"));
        double octane = p.predict(mol("CCCCCCCC"));
        assertTrue(ethanol < benzene && benzene < octane, ethanol + " " + benzene + " " + octane);
        assertEquals(-0.31, ethanol, 0.5);
        assertEquals(5.18, octane, 1.0);
        double sum = 0;
        for (double x : p.predictAtomicIncrements(mol("c1ccccc1"))) {
            sum += x;
        }
        assertEquals(benzene, sum + p.predictStructuralIncrement(mol("c1ccccc1"))[0], 1e-9);
    }

    @Test
    void freeCounterIonOfASaltLeavesTheIonCorrectionOfTheAnion() throws Exception {
        LogPPredictorImpl p = new LogPPredictorImpl(LogPPredictor.MethodType.IONIC);
        p.setWeightOfMethods(1, 1, 0, 0);
        assertEquals(p.predict(mol("CC(=O)[O-]")), p.predict(mol("CC(=O)[O-].[Na+]")), 1e-9);
    }

    @Test
    void hueckelOrbitalsOfBenzeneAndReactivityOfNaphthalene() throws Exception {
        HuckelAnalysis h = new HuckelAnalysis(true);
        h.setMolecule(mol("c1ccccc1"));
        h.calcHMOPiEnergy();
        h.calcAtomicElectrophility();
        double[] e = h.getRealEigenValue();
        assertArrayEquals(new double[] {2, 1, 1, -1, -1, -2}, e, 1e-9);
        assertEquals(8, h.getTotalPiEnergy(), 1e-9);
        assertEquals(1.0, h.getPiCDens()[0], 1e-9);
        assertEquals(2.536, h.getElecLocEnergy()[3], 1e-3);
        assertEquals(0, h.getElectrophilicOrder()[3]);

        HuckelAnalysis n = new HuckelAnalysis(true);
        n.setMolecule(mol("c1ccc2ccccc2c1"));
        n.calcAtomicNucleophility();
        // atoms 0 (beta) and 3 (ring fusion) and 2 (alpha)
        assertTrue(n.getNucLocEnergy()[2] < n.getNucLocEnergy()[0]);
        assertEquals(0, n.getNucleophilicOrder()[2]);
        assertEquals(-1, n.getNucleophilicOrder()[3]);
    }

    @Test
    void hueckelOrientationInPyridine() throws Exception {
        // c1ccncc1: atoms 2 and 4 are next to the nitrogen, 1 and 5 one further, 0 opposite
        HuckelAnalysis h = new HuckelAnalysis(true);
        h.setMolecule(mol("c1ccncc1"));
        h.calcAtomicElectrophility();
        h.calcAtomicNucleophility();
        assertEquals(0, h.getElectrophilicOrder()[1]);
        assertEquals(0, h.getNucleophilicOrder()[2]);
        assertTrue(h.getTotCDens()[3] < 0);
    }

    @Test
    void surfaceAreasGrowWithTheMolecule() throws Exception {
        MolSurfaceArea ethanol = new MolSurfaceArea();
        ethanol.setMolecule(mol("CCO"));
        ethanol.calcVDWSA();
        ethanol.calcSASA();
        MolSurfaceArea octane = new MolSurfaceArea();
        octane.setMolecule(mol("CCCCCCCC"));
        octane.calcSASA();
        assertFalse(ethanol.getCriticalErrorFlag());
        assertTrue(ethanol.getVDWSA() < ethanol.getSASA());
        assertTrue(octane.getSASA() > ethanol.getSASA());
        assertEquals(ethanol.getSASA(), ethanol.getASAPolar() + ethanol.getASAHydrophobic(), 1e-9);
        assertTrue(ethanol.getASAPolar() > 0 && octane.getASAPolar() < ethanol.getASAPolar());
        assertEquals(9, ethanol.getMolecule().getAtomCount());
    }

    @Test
    void hlbByDaviesAndGriffin() throws Exception {
        HLBCalculation soap = new HLBCalculation();
        soap.setMolecule(mol("CCCCCCCCCCCC(=O)[O-].[Na+]"));
        soap.calculateHLBValues();
        assertEquals(7 + 19.1 - 11 * 0.475, soap.getDaviesHLBValue(), 1e-9);
        HLBCalculation ethanol = new HLBCalculation();
        ethanol.setMolecule(mol("CCO"));
        ethanol.setRHLBvalueCalculationFlag(true);
        ethanol.calculateHLBValues();
        assertEquals(7 + 1.9 - 2 * 0.475, ethanol.getDaviesHLBValue(), 1e-9);
        assertEquals(20 * 17.007 / 46.069, ethanol.getGriffinHLBValue(), 0.01);
        assertTrue(ethanol.isRHLBValueCalculated());
        Molecule explicit = mol("CCCC(=O)OCC");
        beldetia.calculations.hydrogenize.Hydrogenize.convertImplicitHToExplicit(explicit);
        HLBCalculation ester = new HLBCalculation();
        ester.setMolecule(explicit);
        ester.calculateHLBValues();
        assertEquals(7 + 2.4 - 5 * 0.475, ester.getDaviesHLBValue(), 1e-9);
        assertFalse(soap.isRHLBValueCalculated());
    }

    /** Another conformer: the atoms on atom a's side of the bond a-b turned about the bond. */
    private static Molecule turned(Molecule m, int a, int b, double angle) {
        Molecule t = m.cloneMolecule();
        boolean[] side = new boolean[t.getAtomCount()];
        java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>(java.util.List.of(a));
        side[a] = true;
        while (!queue.isEmpty()) {
            MolAtom x = t.getAtom(queue.poll());
            for (int j = 0; j < x.getBondCount(); j++) {
                int k = t.indexOf(x.getLigand(j));
                if (k != b && !side[k]) {
                    side[k] = true;
                    queue.add(k);
                }
            }
        }
        MolAtom o = t.getAtom(b);
        double[] k = {t.getAtom(a).getX() - o.getX(), t.getAtom(a).getY() - o.getY(), t.getAtom(a).getZ() - o.getZ()};
        double len = Math.sqrt(k[0] * k[0] + k[1] * k[1] + k[2] * k[2]);
        for (int d = 0; d < 3; d++) {
            k[d] /= len;
        }
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        for (int i = 0; i < side.length; i++) {
            if (side[i]) {
                MolAtom x = t.getAtom(i);
                double[] v = {x.getX() - o.getX(), x.getY() - o.getY(), x.getZ() - o.getZ()};
                double kv = k[0] * v[0] + k[1] * v[1] + k[2] * v[2];
                double[] r = new double[3];
                for (int d = 0; d < 3; d++) {
                    double cross = k[(d + 1) % 3] * v[(d + 2) % 3] - k[(d + 2) % 3] * v[(d + 1) % 3];
                    r[d] = v[d] * c + cross * s + k[d] * kv * (1 - c);
                }
                x.setXYZ(o.getX() + r[0], o.getY() + r[1], o.getZ() + r[2]);
            }
        }
        return t;
    }

    /** Turns and shifts the molecule rigidly. */
    private static Molecule moved(Molecule m) {
        Molecule t = m.cloneMolecule();
        double c = Math.cos(1.0);
        double s = Math.sin(1.0);
        for (int i = 0; i < t.getAtomCount(); i++) {
            MolAtom a = t.getAtom(i);
            a.setXYZ(c * a.getX() - s * a.getY() + 3, s * a.getX() + c * a.getY() - 2, a.getZ() + 1);
        }
        return t;
    }

    @Test
    void alignmentOfTwoConformers() throws Exception {
        // paracetamol, CC(=O)N turned about the N-aryl bond (atoms 3 and 4)
        Molecule ref = mol3D("CC(=O)Nc1ccc(O)cc1");
        Molecule conformer = moved(turned(ref, 3, 4, Math.PI / 2));
        Alignment alignment = new Alignment(AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE);
        alignment.setMode(AlignmentAccuracyMode.NORMAL);
        alignment.addMolecule(ref, false, false);
        alignment.addMolecule(conformer, false, true);
        alignment.align();
        double conformers = alignment.tanimoto();
        assertTrue(conformers > 0.7 && conformers < 0.99, "" + conformers);
        Molecule both = alignment.getAlignedMoleculesAsFragments();
        assertEquals(2 * ref.getAtomCount(), both.getAtomCount());

        MMPAlignmentProperties props = new MMPAlignmentProperties(
                AlignmentProperties.FlexibilityMode.KEEP_BOTH_FLEXIBLE, AlignmentAccuracyMode.FAST, 0.3);
        double same = new MMPAlignment(ref, moved(ref), props).calculate().getShapeTanimoto();
        double other = new MMPAlignment(ref, mol3D("CCCCCCCCCCCC"), props).calculate().getShapeTanimoto();
        assertEquals(1.0, same, 0.02);
        assertTrue(other < conformers, other + " " + conformers);
    }

    @Test
    void alignmentFindsARigidlyTurnedCopyWhosePrincipalAxesHaveTheOtherHandedness() throws Exception {
        // caffeine turned about x, then about y; the eigen solver gives the copy's axis frame the
        // other handedness than the reference's
        Molecule ref = mol3D("CN1C=NC2=C1C(=O)N(C(=O)N2C)C");
        Molecule copy = ref.cloneMolecule();
        for (int i = 0; i < copy.getAtomCount(); i++) {
            MolAtom a = copy.getAtom(i);
            double y = Math.cos(3.6) * a.getY() - Math.sin(3.6) * a.getZ();
            double z = Math.sin(3.6) * a.getY() + Math.cos(3.6) * a.getZ();
            a.setXYZ(Math.cos(0.9) * a.getX() + Math.sin(0.9) * z, y, -Math.sin(0.9) * a.getX() + Math.cos(0.9) * z);
        }
        Alignment alignment = new Alignment(AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE);
        alignment.setMode(AlignmentAccuracyMode.FAST);
        alignment.addMolecule(ref, false, false);
        alignment.addMolecule(copy, false, true);
        alignment.align();
        assertEquals(1.0, alignment.tanimoto(), 0.02);
    }

    @Test
    void logPTrainedOnUserDataPredictsNewMolecules() throws Exception {
        LogPTrainer trainer = LogPTrainerFactory.createLogPTrainer(new SVDFitting(), new FullMatrix(300), null, 1);
        assertFalse(trainer.addPrimerData());
        // values from a made-up model: 0.5 per CH3, 0.4 per CH2, -1.0 per OH, -0.2 constant
        String[] smiles = {"CC", "CCC", "CCCC", "CCO", "CCCO", "CCCCO", "OCCO", "OCCCO"};
        double[] logP = {0.8, 1.2, 1.6, -0.3, 0.1, 0.5, -1.4, -1.0};
        for (int i = 0; i < smiles.length; i++) {
            Molecule m = mol(smiles[i]);
            m.setProperty("logP", Double.toString(logP[i]));
            trainer.add(m, "logP");
        }
        SVDTrainingResult result = trainer.getResults();
        LogPPredictorImpl p = new LogPPredictorImpl();
        p.setWeightOfMethods(0, 0, 0, 1);
        p.setTrainingResults(result);
        assertEquals(2.0, p.predict(mol("CCCCC")), 1e-6);
        assertEquals(0.9, p.predict(mol("CCCCCO")), 1e-6);

        Molecule bad = mol("CCO");
        bad.setProperty("logP", "high");
        assertThrows(IllegalArgumentException.class, () -> trainer.add(bad, "logP"));
    }

    @Test
    void bbbAndCnsMpoScoresRefuseWithoutLicenceAndScoreTheFreeProperties() throws Exception {
        Molecule caffeine = mol("CN1C=NC2=C1C(=O)N(C(=O)N2C)C");
        Molecule glutamicAcid = mol("OC(=O)CCC(N)C(=O)O");
        assertThrows(LicenseException.class, () -> BBB.calculate(caffeine));
        assertThrows(LicenseException.class, () -> CnsMpo.calculate(caffeine));
        BBB.Property c = BBBFunction.TPSA.calculate(caffeine);
        BBB.Property g = BBBFunction.TPSA.calculate(glutamicAcid);
        assertEquals(58.44, c.value(), 0.01);
        assertTrue(c.score() > g.score());
        assertEquals(2 * c.score(), c.multipliedScore(), 1e-12);
        assertEquals(2, BBBFunction.ARO_R.calculate(caffeine).value());
        assertEquals(1.0, CnsMpoFunction.MW.calculate(caffeine).score(), 1e-12);
    }

    @Test
    void licensedPluginsRefuseAsTheirUsersRunThem() throws Exception {
        CalculatorPlugin[] plugins = {new logPPlugin(), new HlbPluginImpl(), new AlignmentPlugin(), new HuckelAnalysisPlugin()};
        for (CalculatorPlugin plugin : plugins) {
            plugin.setMolecule(mol("c1ccccc1O"));
            assertThrows(LicenseException.class, plugin::run, plugin.getClass().getName());
        }
        LogPCalculator calc = new LogPCalculator.Builder().build();
        assertThrows(LicenseException.class, () -> calc.calculate(mol("CCO")));
    }

    @Test
    void mistakesAreRefused() throws Exception {
        Properties p = new Properties();
        p.setProperty("method", "Davies");
        PluginException e = assertThrows(PluginException.class, () -> new HlbPluginImpl().setParameters(p));
        assertEquals("Invalid HLB method name!", e.getMessage());
        Alignment alignment = new Alignment(AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE);
        assertThrows(AlignmentException.class, () -> alignment.addMolecule(mol("CCO"), true, true));
        assertThrows(AlignmentException.class, alignment::align);
        assertEquals(1, new LogPCalculator.Builder().build().check(mol("CC>>CO")).size());
        HuckelAnalysis ethane = new HuckelAnalysis(true);
        ethane.setMolecule(mol("CC"));
        ethane.calcAtomicElectrophility();
        assertFalse(ethane.isResultAvailable());
        Properties msa = new Properties();
        msa.setProperty("type", "volume");
        assertThrows(PluginException.class, () -> new MSAPlugin().setParameters(msa));
    }

    @Test
    void ionPairLogPFollowsTheCounterIonConcentration() throws Exception {
        LogDPredictor high = new LogDPredictor();
        high.setNaKIonConcentration(0.15);
        LogDPredictor low = new LogDPredictor();
        low.setNaKIonConcentration(0.015);
        double dHigh = high.predict(mol("CC(=O)O"), 12);
        double dLow = low.predict(mol("CC(=O)O"), 12);
        assertEquals(1.0, dHigh - dLow, 0.05);
    }

    @Test
    void logDPHListTakesTheSinglePHOrTheRangeThenReferences() {
        LogDCalculator.Builder b = new LogDCalculator.Builder();
        assertEquals(15, b.getPHList().size());
        b.setPH(7.4).setPHRef1(5);
        assertEquals(java.util.List.of(7.4, 5.0), b.getPHList());
    }

    @Test
    void svdFittingRecoversAnExactLinearModel() {
        FullMatrix x = new FullMatrix(3);
        double[][] rows = {{1, 1, 0}, {1, 2, 1}, {1, 3, 0}, {1, 0, 2}};
        double[] y = new double[rows.length];
        for (int i = 0; i < rows.length; i++) {
            x.insertRow(-1, rows[i]);
            y[i] = 0.5 + 2 * rows[i][1] - 1.5 * rows[i][2];
        }
        SVDTrainingResult r = new SVDFitting().fit(x, y);
        assertArrayEquals(new double[] {0.5, 2, -1.5}, r.getCoefficient(), 1e-9);
        assertEquals(0, r.getStandardError(), 1e-9);
    }
}
