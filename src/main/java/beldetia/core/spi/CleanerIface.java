package beldetia.core.spi;

import beldetia.common.util.MProgressMonitor;
import beldetia.common.util.ServiceNotFoundException;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Allow implementations to provide their own clean methods.
 *
 * The first clean method should return false and the latter should throw an
 * exception if the implementation of this interface received an options string
 * where the first option is not recognized.
 *
 */
public interface CleanerIface {

    /**
     * Returns null when no matching implementation is on the class path; the lookup runs once, on
     * the first call.
     */
    static CleanerIface instanceOrNull() {
        return ServiceInstances.CLEANER.get();
    }

    /**
     * Same lookup as instanceOrNull, but a missing implementation raises ServiceNotFoundException
     * instead of returning null.
     */
    static CleanerIface instanceOrThrow() {
        return Optional.ofNullable(instanceOrNull())
                .orElseThrow(() -> new ServiceNotFoundException(CleanerIface.class));
    }

    /**
     * Returns false when the first option in opts is not recognized.
     */
    boolean clean(MoleculeGraph mol, int dim, String opts);

    @Deprecated
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    boolean clean(MoleculeGraph mol, int dim, String opts, MProgressMonitor progressMonitor);

    /**
     * Runs the clean on the given executor; an unrecognized first option surfaces as an exception
     * from the returned Future.
     */
    Future<Boolean> clean(MoleculeGraph mol, int dim, String opts, ExecutorService executorService);

    /**
     * Delegate cleaning of an atomsub molecule to the underlying clean method implementation.
     *
     * @param mol a {@link beldetia.struc.MoleculeGraph} object.
     * @param dim the target dimension to clean. Currently {@link MoleculeGraph#dim3D} and
     *            {@link MoleculeGraph#dim2D} are supported.
     * @param atomSetToClean The atoms to be cleaned in the target molecule
     * @param opts a {@link java.lang.String} object.
     * @return This method should always return true, otherwise an exception is thrown
     */
    boolean partialClean(MoleculeGraph mol, int dim, int[] atomSetToClean, String opts);

    /**
     * Variant that takes the structure to clean separately from the target molecule.
     */
    boolean partialClean(MoleculeGraph mol, MoleculeGraph structureToClean,
                         int[] atomSetToClean, String opts);

    /**
     * Reports the time limit that applies to the given clean option string.
     */
    int getTimeLimit(String cleanOpt);
}
