package beldetia.util;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.io.image.ImageExportBaseUtil;
import beldetia.marvin.modules.win.UnsupportedPlatformException;
import beldetia.struc.MPropertyContainer;

import java.awt.Rectangle;
import java.util.Properties;

/**
 * Image export helpers of the GUI: option strings from the image properties of a panel, and the
 * background EMF generator used for the clipboard on Windows.
 */
public class ImageExportUtil extends ImageExportBaseUtil {

    private static boolean emfGeneratorDisabled = false;

    private ImageExportUtil() {
    }

    /**
     * Merges the user settings, the global GUI properties and the bounds of the painted structure
     * into the image properties read by
     * {@link #createImageExporterParameter(Properties, String, beldetia.struc.MDocument)}:
     * {@code scale} comes from the {@code imageScale} setting, {@code width} and {@code height}
     * from the bounds enlarged by {@code marginSize} (Angstrom) on each side.
     *
     * @param us the user settings
     * @param gp the global GUI properties, may be null
     * @param r the bounds of the structure in pixels at the image scale
     * @return the merged properties
     */
    public static Properties mergeProperties(UserSettings us, MPropertyContainer gp, Rectangle r) {
        Properties p = us.asProperties(UserSettings.PROPERTY_TYPE_ALL);
        if (gp != null) {
            for (String key : gp.getKeys()) {
                Object value = gp.getObject(key);
                if (value != null && !p.containsKey(key)) {
                    p.setProperty(key, value.toString());
                }
            }
        }
        String scale = us.getProperty("imageScale");
        if (scale != null) {
            p.setProperty("scale", scale);
        }
        if (r != null) {
            double margin = 0;
            String m = us.getProperty("marginSize");
            if (m != null && scale != null) {
                margin = Double.parseDouble(m) * Double.parseDouble(scale);
            }
            p.setProperty("width", String.valueOf((int) Math.ceil(r.width + 2 * margin)));
            p.setProperty("height", String.valueOf((int) Math.ceil(r.height + 2 * margin)));
        }
        return p;
    }

    /**
     * Starts the background EMF generator unless it was disabled.
     *
     * @throws UnsupportedPlatformException unless disabled: the generator needs Windows
     */
    public static synchronized void startEMFGenerator() {
        if (emfGeneratorDisabled) {
            return;
        }
        // the generator is the Windows-only EMF export, see EmfExport
        throw new UnsupportedPlatformException("The EMF generator is only supported on Windows");
    }

    /**
     * Releases the background EMF generator; it never runs on this platform.
     */
    public static synchronized void releaseNewEMFGenerator() {
    }

    /**
     * Disables the background EMF generator: later start calls do nothing.
     */
    public static synchronized void disableNewEmfGenerator() {
        emfGeneratorDisabled = true;
    }
}
