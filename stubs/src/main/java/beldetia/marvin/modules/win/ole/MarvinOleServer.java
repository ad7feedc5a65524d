/*
 * Stand-in for the Windows-only OLE server of the Marvin document (see the README): the server
 * and its registered document class need the Windows COM libraries, which this build does not
 * have, so no document class is registered.
 */
package beldetia.marvin.modules.win.ole;

/**
 * The OLE server of the Marvin document.
 */
public final class MarvinOleServer {

    private MarvinOleServer() {
    }

    /**
     * @return the CLSID of the registered Marvin document, or null when none is registered (always,
     *         in this build)
     */
    public static String getMarvinDocClsid() {
        return null;
    }
}
