package beldetia.enumeration;

import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.sss.search.tautomer.TautomerUtil;
import beldetia.struc.Molecule;

/**
 * Enumerates tautomers of the given molecule using
 * beldetia.marvin.calculations.TautomerizationPlugin.
 */
public class TautomerEnumerator extends QueryMolEnumerator {
    
    /** Input molecule.
     */
    protected Molecule mol = null;
    private boolean hasRun = false;
    private TautomerizationPlugin p;
    private int resultCount = 0;
    private int actual = 0;
    
    private static final int BT_SHIFT = 100;

    /**
     * Construct tautomer enumerator object.
     */
    public TautomerEnumerator() {}

    /**
     * Construct tautomer enumerator object with the given molecule.
     * @param molP Molecule to enumerate.
     */
    public TautomerEnumerator(Molecule molP) {
        setMol(molP);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setMol(Molecule molP) {
        // The simplified molecule is stored and later returned as the first element, not molP
        // itself.
        mol = molP.getSimplifiedMolecule();
        init();
    }
    

    /**
     * Returns a cloned enumerator instance. The input molecule reference is shared.
     */
    @Override
    public Object clone() {
        // The clone shares the molecule but gets a new plugin and runs again on first use.
        TautomerEnumerator en = (TautomerEnumerator) super.clone();
        en.mol = mol;
        en.init();
        return en;
    }

    /**
     * Function for enumerator initialization.
     */
    private void init() {
        if (mol != null) {
            p = new TautomerizationPlugin();
            hasRun = false;
        }
    }

    /**
     * True, if there are more tautomers, calling this means potentially a full tautomerization.
     * @return True, if more tautomers can be enumerated, that is, the molecule is tautomerizable.
     */
    @Override
    public boolean hasMoreElements() {
        // The first call runs the full tautomerization; later calls reuse the counts.
        doRun();
        return resultCount > actual;
    }
    
    private void doRun() {
        if (!hasRun) {
            hasRun = true;
            p.setLicenseEnvironment("LicenseEnvironmentForFreeIsomersInternalUsage");
            // A non-tautomerizable molecule yields no elements at all, not even itself.
            if (!TautomerUtil.isTautomerizable(p, mol)) {
                actual = 0;
                resultCount = 0;
                return;
            }
            
            try {
                p.setSymmetryFiltering(true);
                p.setExcludeAntiAromaticCompounds(false);
                p.setProtectAromaticity(false);
                p.setProtectEsterGroups(false);
                p.setRingChainTautomerizationAllowed(false);
                p.setProtectCharge(false);
                p.setProtectDoubleBondStereo(false);
                p.setProtectAllTetrahedralStereoCenters(false);

                // The plugin works on an aromatized clone so mol stays as given.
                Molecule tauMol = mol.clone();
                tauMol.aromatize(2);
                p.setMolecule(tauMol, false);
                p.run();
                
                // the input molecule itself is returned as an extra first element
                resultCount = p.getStructureCount();
                // One extra slot for the input molecule only when the plugin found more than one
                // structure; e.g. 3 structures give 4 elements: mol, then structures 0, 1, 2.
                if (resultCount > 1) {
                    resultCount++;
                }
                
                actual = 0;
            } catch (PluginException e) {
                throw new RuntimeException(e.toString(), e);
            }
        }
    }

    
    /**
     * Normally returns the molecule to generate tautomers for ("mol"), then the first, second, ... tautomers.
     * It's guaranteed, that the first tautomer will be the same as the molecule to generate tautomers for ("mol").
     * If more tautomers are requested than the plugin generated, it throws an exception.
     * @return The next tautomer, or null if there are no more.
     */
    @Override
    public Molecule nextElement() {
        if (hasMoreElements()) {
            // Index 0 is the input molecule; element k (k ≥ 1) is plugin structure k-1.
            if (actual == 0) {
                actual++;
                return mol;
            } else {
                if (resultCount > 1) {
                    Molecule nextMol = p.getStructure(actual - 1);
                    actual++;
                    return nextMol;
                } else {
                    // Reached when the plugin found exactly one structure: resultCount is 1, so
                    // only mol can be returned.
                    throw new java.lang.IllegalStateException("Tautomer enumerator has tried to access more tautomers than possible.");
                }
            }
        } else {
            return null;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setLicenseEnvironment(String env) {
        if (p != null) {
            p.setLicenseEnvironment(env);
        }
    }
}
