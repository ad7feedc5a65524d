/*
 * Stand-in for the external image-to-structure recognition tool (see the README's list of
 * stand-ins): the recognition engine is not part of the project, so it is never available.
 */
package beldetia.marvin.io.image.importer.osrtool;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the external image-to-structure recognition tool. The recognition engine is not
 * part of the project, so it is never available and every recognition request is refused.
 */
public final class OSRA {

    private OSRA() {
    }

    /**
     * Tells whether the recognition tool can be used.
     *
     * @return always {@code false}
     */
    public static boolean isAvailable() {
        return false;
    }

    /**
     * Recognizes the structures of an image.
     *
     * @param in the image
     * @return never returns normally
     * @throws IOException always, the recognition tool is not available
     */
    public static String readSDFFromStream(InputStream in) throws IOException {
        throw new IOException("Image to structure recognition is not available.");
    }
}
