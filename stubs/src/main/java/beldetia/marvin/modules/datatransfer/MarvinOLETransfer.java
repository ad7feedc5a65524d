/*
 * Stand-in for the Windows-only OLE clipboard transfer (see the README): it needs the OLE server
 * and the Windows clipboard, which this build does not have. OLE is reported as unsupported and
 * every transfer refuses with UnsupportedPlatformException.
 */
package beldetia.marvin.modules.datatransfer;

import beldetia.marvin.modules.win.UnsupportedPlatformException;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Properties;

/**
 * Copies molecules to and from the clipboard as OLE objects: not supported on this platform.
 */
public class MarvinOLETransfer {

    private static final String MESSAGE = "OLE transfer is only supported on Windows";

    /**
     * Prepares reading an OLE object from the clipboard.
     *
     * @throws UnsupportedPlatformException always
     */
    public MarvinOLETransfer() throws IOException {
        throw new UnsupportedPlatformException(MESSAGE);
    }

    /**
     * Prepares putting the molecule to the clipboard as an OLE object.
     *
     * @param mol the molecule
     * @param props the image properties
     * @throws UnsupportedPlatformException always
     */
    public MarvinOLETransfer(Molecule mol, Properties props) throws IOException {
        throw new UnsupportedPlatformException(MESSAGE);
    }

    /**
     * @return false: there is no OLE on this platform
     */
    public static boolean isOLESupported() {
        return false;
    }

    /**
     * Releases the reference to the OLE server; there is none on this platform.
     */
    public static void removeOLEReference() {
    }

    /**
     * @throws UnsupportedPlatformException always
     */
    public void getDataToClipboard() {
        throw new UnsupportedPlatformException(MESSAGE);
    }

    /**
     * @throws UnsupportedPlatformException always
     */
    public Object getDataFromClipboard() {
        throw new UnsupportedPlatformException(MESSAGE);
    }
}
