/*
 * Stand-in for the Windows-only EMF export (see the README): writing Windows enhanced metafiles
 * needs the Windows graphics libraries, which this build does not have. It always refuses with
 * UnsupportedPlatformException.
 */
package beldetia.marvin.io.formats.vectgraphics;

import beldetia.marvin.io.image.exporter.ImageExport;
import beldetia.marvin.modules.win.UnsupportedPlatformException;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.function.Consumer;

/**
 * Writes structures as Windows enhanced metafiles: not supported on this platform.
 */
public class EmfExport extends ImageExport {

    /**
     * @throws UnsupportedPlatformException always
     */
    @Override
    protected Object write(Dimension size, Consumer<Graphics2D> painting) {
        throw new UnsupportedPlatformException("EMF export is only supported on Windows");
    }
}
