/*
 * Aligns the fragments of one input molecule in 3D and reports their shape Tanimoto. run() first
 * cleans non-3D input to 3D and splits it into fragments. A fragment counts as rigid when any of
 * its atoms is selected. With the MCS properties and exactly two fragments it runs an MMP
 * alignment; otherwise it feeds every fragment to a general Alignment. The result field holds the
 * input until a successful run replaces it with the aligned molecule, and error and volumeTanimoto
 * are written by run(), so setters and setParameters only take effect if called before run().
 */
package beldetia.marvin.calculations;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.util.MProgressMonitor;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.alignment.Alignment;
import beldetia.marvin.alignment.AlignmentAccuracyMode;
import beldetia.marvin.alignment.AlignmentException;
import beldetia.marvin.alignment.AlignmentProperties;
import beldetia.marvin.alignment.MMPAlignment;
import beldetia.marvin.alignment.MMPAlignmentProperties;
import beldetia.marvin.alignment.MMPAlignmentResult;
import beldetia.marvin.modelling.struc.MolGeom;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.BitSet;
import java.util.Properties;

/**
 * Molecule alignment - for eg. shape or pharmacophore similarity. Currently it
 * supports only volume of the molecules compared by Gaussian moments.
 *
 */
@HasSpecialLicenseRule
@PublicApi
public final class AlignmentPlugin extends CalculatorPlugin {

    public static final int STEP_DEFAULT = 2000;

    /**
     * Holds the input molecule until run() succeeds, then the aligned output; on a failed run it
     * keeps the earlier reference.
     */
    private Molecule result;
    /**
     * Null before the first run(), reset to an empty string at the start of each run, and set to
     * the failure message when run() returns false.
     */
    private String error;
    /**
     * Used only on the general Alignment path, together with size; the two-fragment MMP path
     * ignores both.
     */
    private int rotBondCount = 8;
    private int size = 8;
    private AlignmentAccuracyMode acc = AlignmentAccuracyMode.ACCURATE;
    private MProgressMonitor progressMonitor;
    /**
     * The MCS default only holds until setParameters is called, because a missing calctype there
     * falls back to "cxn", which selects the non-MCS properties.
     */
    private AlignmentProperties props = AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE_MCS;
    /**
     * Stays 0 until a run succeeds, then holds the Tanimoto of the last successful run.
     */
    private double volumeTanimoto = 0;
    /**
     * Passed only to the general Alignment; the MMP path does not use it.
     */
    private int conformerCount = 4;
    /**
     * Fixed similarity handed to MMPAlignmentProperties on the two-fragment path.
     */
    private final double mcsSimilarity = 0.3;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handlesMultiFragmentMolecules() {
        return true;
    }

    @Override
    public String getProductName() {
        return "3D Alignment";
    }

    @Override
    public Object[] getResultTypes() {
        return new Object[]{"Alignment"};
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        // Keeps the reference as given; run() may later replace the field with the aligned result.
        this.result = mol;
    }

    public void setProgressMonitor(MProgressMonitor pmon) {
        progressMonitor = pmon;
    }

    @Override
    public String getWarningMessage() {
        return error;
    }

    @Override
    public Molecule getResultMolecule() throws PluginException {
        return result;
    }

    /**
     * Sets the accuracy mode for this alignment calculation. If this plugin is
     * used in connection with the Alignment it will set the mode parameter of
     * the Alignment class.
     *
     * @param acc accuracy mode
     * @see Alignment#setMode
     */
    public void setAccuracyMode(AlignmentAccuracyMode acc) throws PluginException {
        this.acc = acc;
    }

    /**
     * Sets the ring size and the rotatable bond count used for flexible ring
     * handling in the alignment.
     *
     * @param size flexible ring size
     * @param rotBondCount flexible ring rotatable bond count
     */
    public void setRingFlexibility(int size, int rotBondCount) {
        this.rotBondCount = rotBondCount;
        this.size = size;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setMinimumCommonSize(int mcsSize) throws PluginException {
        // Empty method since it does nothing
    }

    @Override
    public void setParameters(Properties par) throws PluginException {
        // "cxn" and "phr" select the same properties, and any other calctype leaves props
        // unchanged.
        String method = par.getProperty("calctype", "cxn").toLowerCase();
        if (method.equals("cxn")) {
            props = AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE;
        } else if (method.equals("mcs")) {
            props = AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE_MCS;
        } else if (method.equals("phr")) {
            props = AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE;
        }
        // Both confcount and mode must be present as numeric strings; a missing key makes parseInt
        // throw NumberFormatException.
        conformerCount = Integer.parseInt((String) par.get("confcount"));
        int mode = Integer.parseInt((String) par.get("mode"));
        // Mode 0, 1 and 2 map to FAST, NORMAL and ACCURATE; any other number keeps the current
        // accuracy mode.
        if (mode == 0) {
            acc = AlignmentAccuracyMode.FAST;
        } else if (mode == 1) {
            acc = AlignmentAccuracyMode.NORMAL;
        } else if (mode == 2) {
            acc = AlignmentAccuracyMode.ACCURATE;
        }
    }

    @Override
    public boolean run() throws PluginException {
        checkLicense();
        error = "";
        // The alignment works on 3D coordinates, so 2D or 0D input is cleaned to 3D before it is
        // split.
        if (result.getDim() != 3) {
            Cleaner.clean(result, 3, "");
        }
        Molecule[] mg = MolGeom.breakMol(result);
        // Fewer than two fragments leaves nothing to align, so run() fails with a warning message
        // instead of throwing.
        if (mg == null || mg.length < 2) {
            error = "At least two molecules are required to align.";
            return false;
        }
        // Bit i ends up set when any atom of fragment i is selected. The break stops the scan at
        // the first selected atom so that later unselected atoms cannot clear the bit again.
        // Example: selections false, true, false set the bit to false, then true, then stop.
        BitSet rigid = new BitSet();
        for (int i = 0; i < mg.length; i++) {
            for (int j = 0; j < mg[i].getAtomCount(); j++) {
                rigid.set(i, mg[i].getAtom(j).isSelected());
                if (rigid.get(i)) {
                    break;
                }
            }
        }
        // in the case of 2 fragments the MMP alignment is used
        if (props == AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE_MCS && mg.length == 2) {
            Molecule ref = mg[0];
            Molecule toAlign = mg[1];
            // When only the second fragment is rigid, the two are swapped so the rigid one becomes
            // the reference.
            if (!rigid.get(0) && rigid.get(1)) {
                ref = mg[1];
                toAlign = mg[0];
            }
            AlignmentProperties.FlexibilityMode flex = AlignmentProperties.FlexibilityMode.KEEP_BOTH_FLEXIBLE;
            // No rigid fragment keeps both flexible and two keep both rigid. One rigid fragment is
            // always first after the swap above, which matches
            // KEEP_FIRST_RIGID_SECOND_FLEXIBLE_EXTRA.
            if (rigid.cardinality() == 2) {
                flex = AlignmentProperties.FlexibilityMode.KEEP_BOTH_RIGID;
            }
            if (rigid.cardinality() == 1) {
                flex = AlignmentProperties.FlexibilityMode.KEEP_FIRST_RIGID_SECOND_FLEXIBLE_EXTRA;
            }

            MMPAlignmentProperties mmpp = new MMPAlignmentProperties(flex, acc, mcsSimilarity);
            MMPAlignment mmp = new MMPAlignment(ref, toAlign, mmpp);
            try {
                MMPAlignmentResult res = mmp.calculate();
                result = res.toMolecule();
                volumeTanimoto = res.getShapeTanimoto();
            } catch (Exception e) {
                error = e.getMessage();
                return false;
            }
        } else {
            Alignment shape = new Alignment(props);
            shape.setFlexibleRingRotatableBondCount(rotBondCount);
            shape.setFlexibleRingSize(size);
            shape.setLicenseEnvironment(licenseEnvironment);
            shape.setMode(acc);
            shape.setConformerCount(conformerCount);
            if (progressMonitor != null) {
                shape.setProgressMonitor(progressMonitor);
            }
            try {
                // The first fragment is the reference. When rigid it is neither flexed nor moved;
                // when not rigid it is both flexible and allowed to translate and rotate.
                boolean flexible = !rigid.get(0);
                boolean translateRotate = flexible;
                shape.addMolecule(mg[0], flexible, translateRotate);

                for (int i = 1; i < mg.length; i++) {
                    flexible = !rigid.get(i);
                    // Every later fragment may always be moved, and is flexible only when none of
                    // its atoms are selected.
                    translateRotate = true;
                    shape.addMolecule(mg[i], flexible, translateRotate);
                }
                // Called after all fragments have been added.
                shape.addConstraintsFromUserMappedAtoms();

                shape.align();
                // Replaces the input with all aligned fragments combined into one molecule.
                result = shape.getAlignedMoleculesAsFragments();
                volumeTanimoto = shape.tanimoto();
            } catch (AlignmentException e) {
                error = e.getMessage();
                return false;
            }
        }
        return true;
    }

    public double getVolumeTanimoto() {
        return volumeTanimoto;
    }

    @Override
    public void standardize(Molecule mol) {
        // Sgroups are ungrouped before calculation.
        mol.ungroupSgroups();
    }

}
