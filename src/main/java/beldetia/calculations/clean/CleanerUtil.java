package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.core.spi.CleanerIface;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class CleanerUtil implements CleanerIface {

    /**
     * Cleans molecule/reaction
     */
    public boolean clean(MoleculeGraph mg, int dim, String opts) {
        return Cleaner.clean(mg, dim, opts);
    }

    /**
     * Cleans molecule/reaction with monitoring progress
     *
     * @deprecated Progress monitoring is only implemented for 3D cleaning
     */
    @Deprecated
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean clean(MoleculeGraph mg, int dim, String opts, MProgressMonitor pmon) {
        return Cleaner.clean(mg, dim, opts, pmon);
    }

    /**
     * Unlike the other overloads, this goes through CleanerBuilder. A null executor throws
     * IllegalArgumentException, and an invalid dim throws before anything is submitted.
     */
    public Future<Boolean> clean(final MoleculeGraph mg, final int dim, final String opts, final ExecutorService executorService) {
         return new CleanerBuilder(mg)
                 .of(dim)
                 .withOptions(opts)
                 .buildAndExecute(executorService);
    }

    /**
     * Cleaning molecule/reaction with fixed atoms
     */
    public boolean partialClean(MoleculeGraph mg, int dim, int[] fixed, String opts) {
        return Cleaner.partialClean(mg, dim, fixed, opts);
    }

    /**
     * Cleaning molecule/reaction using template
     */
    public boolean partialClean(MoleculeGraph mg, MoleculeGraph template, int[] map, String opts) {
        return Cleaner.partialClean(mg, template, map, opts);
    }

    /**
     * Returns the time limit value of a given option string for 3D cleaning.
     *
     * @param opts The option string for 3D cleaning.
     * @return the time limit value
     */
    public int getTimeLimit(String opts) {
        // The option string is parsed anew on every call.
        return new CleanOptions(opts).getTimeLimit();
    }
}
