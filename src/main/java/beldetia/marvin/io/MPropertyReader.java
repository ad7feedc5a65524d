package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

/**
 * A record reader that also reads display settings stored in the file for all its records.
 */
public interface MPropertyReader {

    /**
     * The settings read, or an empty container.
     */
    MPropertyContainer getMarvinProperties();
}
