/*
 * Optimizes 3D geometry through the first Clean3DIface provider found by ServiceLoader, passing
 * the options and the progress monitor. A zero result is success and sets the dimension to 3. Only
 * Molecule graphs are handled; any other graph, including a selection that is not a Molecule,
 * yields false.
 */
package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.core.spi.Clean3DIface;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.SgroupType;

import java.util.EnumSet;
import java.util.ServiceLoader;
import java.util.logging.Logger;

/**
 * This class cleans MoleculeGraph
 */
public class Cleaner3D extends AbstractCleaner {

    protected MProgressMonitor pmon;

    Cleaner3D(MoleculeGraph moleculeGraph) {
        super(moleculeGraph, 3);
    }

    void setProgressMonitor(MProgressMonitor monitor) {
        this.pmon = monitor;
    }

    @Override
    protected boolean cleanMolGraph(MoleculeGraph mg) {
        if (mg instanceof Molecule) {
            Clean3DIface clean3D = null;
            try {
                // Looked up on every clean. A missing provider is logged as a warning, and the
                // clean returns false.
                clean3D = ServiceLoader.load(Clean3DIface.class).findFirst().orElseThrow();
            } catch (Exception e) {
                Logger.getLogger(Cleaner3D.class.getName()).warning("Clean3D could not be loaded");
            }
            if (clean3D == null) {
                return false;
            }
            int r = clean3D.optimization3D((Molecule) mg, options, pmon);
            if (r != 0) {
                return false;
            }
            mg.setDim(dimension);
            return true;
        }
        return false;
    }

    @Override
    protected boolean cleanMol(Molecule m) {
        // Contracted sgroups are expanded for good and not restored. Options containing
        // "prehydrogenize" first ungroup multiple, superatom and amino acid sgroups.
        if (m.hasContractedSgroup()) {
            m.setGUIContracted(false);
        }
        if (options != null && options.contains("prehydrogenize")) {
            m.ungroupSgroups(EnumSet.of(SgroupType.MULTIPLE, SgroupType.SUPERATOM, SgroupType.AMINOACID));
        }
        boolean success = cleanMolGraph(m);
        if (success) {
            int lineLength = getSequenceRowLength(options);
            postClean(m, lineLength);
        }
        return success;
    }

    @Override
    protected boolean cleanSelectionMol(SelectionMolecule sm) {
        return cleanMolGraph(sm);
    }


}
