package beldetia.calculations.pka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.AtomPolarizability;
import beldetia.calculations.Charge;
import beldetia.calculations.MolPolarizability;
import beldetia.calculations.Tautomerization;
import beldetia.calculations.TholePolarizability;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.marvin.calculations.ChargePlugin;
import beldetia.marvin.calculations.IsoelectricPointPlugin;
import beldetia.marvin.calculations.PolarizabilityPlugin;
import beldetia.marvin.calculations.TPSAPlugin;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The pKa, tautomer, polarizability and TPSA jobs: licensed plugins end in the licence refusal,
 * their engines are run from behind the check.
 */
class PKaTautomerJobsTest {

    private static Molecule mol(String smiles) throws Exception {
        return MolImporter.importMol(smiles);
    }

    private static Ionizer ionize(String smiles) throws Exception {
        Ionizer ionizer = new Ionizer();
        ionizer.setMolecule(mol(smiles));
        ionizer.calculatepKa();
        assertFalse(ionizer.getCriticalErrorFlag());
        return ionizer;
    }

    private static void assertRefused(CalculatorPlugin plugin, String smiles, String product)
            throws Exception {
        plugin.setMolecule(mol(smiles));
        LicenseException e = assertThrows(LicenseException.class, plugin::run);
        assertEquals(product, e.getProduct());
    }

    /** The acidic pKa of one atom by the intrinsic model. */
    private static double acidic(String smiles, int atom) throws Exception {
        return new IntrinsicIonization(mol(smiles)).getAcidicpKa(atom);
    }

    @Test
    void pKaOfAcidPhenolAndAmine() throws Exception {
        assertRefused(new pKaPlugin(), "CC(O)=O", "Protonation Plugin Group");
        double acetic = ionize("CC(O)=O").getpKa(2, Ionizer.ACIDIC);
        double phenol = ionize("Oc1ccccc1").getpKa(0, Ionizer.ACIDIC);
        double amine = ionize("CCN").getpKa(2, Ionizer.BASIC);
        assertTrue(acetic < 6, "acetic acid " + acetic);
        assertTrue(phenol > 8 && phenol < 11, "phenol " + phenol);
        assertTrue(amine > 9 && amine < 11, "ethylamine " + amine);
    }

    @Test
    void majorMicrospeciesAtPhysiologicalPH() throws Exception {
        Molecule acetate = ionize("CC(O)=O").getMajorMicroSpecies(7.4, mol("CC(O)=O"));
        assertEquals(-1, acetate.getAtom(2).getCharge());
        Molecule glycine = ionize("NCC(O)=O").getMajorMicroSpecies(7.4, mol("NCC(O)=O"));
        assertEquals(1, glycine.getAtom(0).getCharge());
        assertEquals(-1, glycine.getAtom(3).getCharge());
    }

    @Test
    void isoelectricPointOfGlycine() throws Exception {
        assertRefused(new IsoelectricPointPlugin(), "NCC(O)=O", "Protonation Plugin Group");
        PKaLargeModel model = new PKaLargeModel();
        model.setMolecule(mol("NCC(O)=O"));
        model.calcIsoelectricPoint();
        assertFalse(model.getCriticalErrorFlag());
        // measured 5.97
        assertEquals(5.97, model.getpI(), 1.0);
    }

    @Test
    void tautomersAndStableCanonicalTautomer() throws Exception {
        assertRefused(new TautomerizationPlugin(), "Oc1ccccn1", "Isomers Plugin Group");
        String[][] pairs = {{"Oc1ccccn1", "O=C1C=CC=CN1"}, {"CC(=O)CC(C)=O", "CC(O)=CC(C)=O"}};
        for (String[] pair : pairs) {
            Tautomerization t = new Tautomerization();
            t.setResonantCalc(false);
            Molecule m = mol(pair[0]);
            m.aromatize(2);
            t.setMolecule(m);
            t.resetTauTypeFlags(false, false, false, false, false);
            t.createDACouples();
            assertTrue(t.getTCount() >= 2, pair[0] + ": " + t.getTCount());
            // the canonical tautomer is the same whichever tautomer goes in
            assertEquals(canonic(pair[0]), canonic(pair[1]));
        }
    }

    @Test
    void dominantAndGenericTautomers() throws Exception {
        // the enol OH is an acid, so the keto-enol ratios are known: no terminal enol dominates
        Tautomerization t = new Tautomerization();
        t.setResonantCalc(false);
        Molecule acac = mol("CC(=O)CC(C)=O");
        acac.aromatize(2);
        t.setMolecule(acac);
        t.calcDominantTautomerDistribution();
        assertEquals(unique("CC(=O)CC(C)=O"), MolExporter.exportToFormat(t.getTMolecule(0), "smiles:u"));
        assertTrue(t.getTauDistribution(0) > 50);
        // the generic tautomer of indole walks aromatic neighbours that may be missing
        Tautomerization g = new Tautomerization();
        g.setResonantCalc(false);
        Molecule indole = mol("c1ccc2[nH]ccc2c1");
        indole.aromatize(2);
        g.setMolecule(indole);
        assertNotNull(g.createGenericTautomer());
    }

    @Test
    void tautomerDistributionOfGuanine() throws Exception {
        // the pKa of the microspecies reached on the way read the distances the acidic pKa leaves
        Tautomerization t = new Tautomerization();
        t.setResonantCalc(false);
        Molecule guanine = mol("Nc1nc2[nH]cnc2c(=O)[nH]1");
        guanine.aromatize(2);
        t.setMolecule(guanine);
        t.calcDominantTautomerDistribution();
        assertTrue(t.getTCount() > 1);
    }

    private static String unique(String smiles) throws Exception {
        return MolExporter.exportToFormat(mol(smiles), "smiles:u");
    }

    private static String canonic(String smiles) throws Exception {
        Tautomerization t = new Tautomerization();
        t.setResonantCalc(false);
        Molecule m = mol(smiles);
        m.aromatize(2);
        t.setMolecule(m);
        Molecule c = t.createCanonicTautomer();
        assertNotNull(c);
        return MolExporter.exportToFormat(c, "smiles:u");
    }

    @Test
    void polarizabilityAndChargesFromTheInput() throws Exception {
        assertRefused(new PolarizabilityPlugin(), "C", "Charge Plugin Group");
        assertRefused(new ChargePlugin(), "CC(O)=O", "Charge Plugin Group");
        // Miller's ahc: methane 2.59, benzene 10.3 (measured)
        assertEquals(2.59, MolPolarizability.calculate(new AtomPolarizability(mol("C"))), 0.1);
        assertEquals(10.3, MolPolarizability.calculate(new AtomPolarizability(mol("c1ccccc1"))), 0.5);
        TholePolarizability thole = new TholePolarizability();
        thole.setMolecule(mol("c1ccccc1"));
        thole.calcPolTensor();
        assertFalse(thole.getCriticalErrorFlag());
        assertEquals(10.3, thole.getAveragePolComp(), 1.0);
        // benzene is flat: its smallest principal component lies out of the plane
        double[] p = thole.getPrincipalPolComp();
        assertTrue(p[0] < 0.8 * p[2]);
        Molecule acetic = mol("CC(O)=O");
        Charge charge = new Charge();
        charge.setMolecule(acetic);
        charge.calcCharges();
        assertTrue(charge.getTotalCharge(2) < -0.2 && charge.getTotalCharge(1) > 0.1);
    }

    @Test
    void tpsaOfAceticAcidRunsFree() throws Exception {
        TPSAPlugin plugin = new TPSAPlugin();
        plugin.setMolecule(mol("CC(O)=O"));
        assertTrue(plugin.run());
        assertEquals(37.3, plugin.getTPSA(), 0.05);
    }

    @Test
    void harmlessMistakesAreReported() throws Exception {
        Properties params = new Properties();
        params.setProperty("mscalc", "true");
        params.setProperty("lower", "2");
        params.setProperty("upper", "12");
        params.setProperty("step", "0");
        PluginException e = assertThrows(PluginException.class, () -> new pKaPlugin().setParameters(params));
        assertEquals("Step size is zero.", e.getMessage());
        Ionizer ionizer = new Ionizer();
        ionizer.setMolecule(new Molecule());
        ionizer.calculatepKa();
        assertEquals(0, ionizer.getIonizableAtomCount());
    }

    @Test
    void acidicPKaFollowsTheChargeOfTheAcidicAtom() throws Exception {
        // electron-withdrawing groups strengthen the acid
        assertTrue(acidic("OC(=O)C(F)(F)F", 0) < acidic("OC(C)=O", 0) - 2);
        assertTrue(acidic("OCC(F)(F)F", 0) < acidic("OCC", 0) - 2);
        // each class starts from its reference compound
        assertEquals(4.76, acidic("OC(C)=O", 0), 1e-6);
        assertEquals(15.9, acidic("OCC", 0), 1e-6);
    }

    @Test
    void acidicPKaClassesOfNitrogenAndCarbon() throws Exception {
        double amide = acidic("NC(C)=O", 0);
        double sulfonamide = acidic("NS(=O)(=O)c1ccccc1", 0);
        double acylSulfonamide = acidic("N(C(C)=O)S(=O)(=O)c1ccccc1", 0);
        assertTrue(acylSulfonamide < sulfonamide && sulfonamide < amide);
        // the second carbonyl activates the CH of acetylacetone far below that of acetone
        double acetone = acidic("CC(C)=O", 0);
        double acac = acidic("CC(=O)CC(C)=O", 3);
        assertEquals(19.3, acetone, 1e-6);
        assertTrue(acac < 10 && acac > 7, "acetylacetone " + acac);
        // a plain alkane CH is not an acid
        assertTrue(Double.isNaN(acidic("CCC", 1)));
    }

    @Test
    void chargedNeighboursShiftThePKaWithinBounds() throws Exception {
        // the amide of paracetamol is not turned into an iminium-amide zwitterion at pH 7.4
        Molecule para = ionize("CC(=O)Nc1ccc(O)cc1").getMajorMicroSpecies(7.4, mol("CC(=O)Nc1ccc(O)cc1"));
        for (int i = 0; i < para.getAtomCount(); i++) {
            assertEquals(0, para.getAtom(i).getCharge());
        }
        // the aromatic ring tables of the large model hold nitrogen and heteroatom counts
        for (String s : new String[] {"c1ccc2[nH]ccc2c1", "Oc1ccccn1"}) {
            PKaLargeModel model = new PKaLargeModel();
            model.setMolecule(mol(s));
            model.calcMacropKa();
            assertFalse(model.getCriticalErrorFlag());
        }
    }

    @Test
    void ringSubstituentsAndRingKetoAcids() throws Exception {
        // the para nitro group acidifies phenol through the calculator's increments
        double phenol = ionize("Oc1ccccc1").getpKa(0, Ionizer.ACIDIC);
        double nitro = ionize("Oc1ccc(cc1)[N+]([O-])=O").getpKa(0, Ionizer.ACIDIC);
        assertTrue(nitro < phenol - 1, nitro + " vs " + phenol);
        // an amine on a benzene ring is typed as an aniline, on a ring with a heteroatom as a
        // hetero aniline (subtype 11)
        int[] aniline = ionize("Nc1ccccc1").getBasicPKaType(0);
        assertEquals(1, aniline[0]);
        assertEquals(-1, aniline[1]);
        assertEquals(11, ionize("Nc1ccccn1").getBasicPKaType(0)[1]);
        // uracil: the carbonyls of an aromatic ring are typed without a non-aromatic ring
        Ionizer uracil = ionize("O=c1cc[nH]c(=O)[nH]1");
        assertTrue(uracil.getIonizableAtomCount() > 0);
    }

    @Test
    void oxoAcidsDissociateStepwise() throws Exception {
        double first = acidic("OP(O)(O)=O", 0);
        double second = acidic("OP([O-])(O)=O", 0);
        assertEquals(2.15, first, 0.01);
        assertTrue(second > first + 4, "second " + second);
    }

    @Test
    void tpsaOfAnionicNitrogenTakesNoOxygenIncrement() throws Exception {
        TPSAPlugin plugin = new TPSAPlugin();
        plugin.setMolecule(mol("O=C1[N-]S(=O)(=O)c2ccccc12"));
        plugin.run();
        assertEquals(51.21, plugin.getTPSA(), 0.005);
    }
}
