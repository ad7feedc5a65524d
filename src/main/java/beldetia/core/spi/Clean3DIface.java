package beldetia.core.spi;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.Molecule;

/**
 * 3D coordinate generation, looked up as a service by the 3D cleaner.
 */
public interface Clean3DIface {

    /**
     * Generates 3D coordinates for the molecule in place.
     *
     * @param mol     the molecule
     * @param options the clean options
     * @param pmon    progress monitor, may be null
     * @return 0 on success, any other value if no coordinates were generated
     */
    int optimization3D(Molecule mol, String options, MProgressMonitor pmon);
}
