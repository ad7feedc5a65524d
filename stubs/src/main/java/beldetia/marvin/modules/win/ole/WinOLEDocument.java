/*
 * Stand-in for the Windows-only native facility (see the README): an OLE document (the Marvin document embedded in Windows applications) needs the
 * Windows COM libraries, which this build does not have. It is never usable, so the code falls
 * back to NullOLEDocument.
 */
package beldetia.marvin.modules.win.ole;

/**
 * Windows implementation of OLEDocument: not usable in this build.
 */
public class WinOLEDocument implements OLEDocument {

    @Override
    public boolean isUsable() {
        return false;
    }
}
