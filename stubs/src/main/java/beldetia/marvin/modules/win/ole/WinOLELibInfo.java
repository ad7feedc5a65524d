/*
 * Stand-in for the Windows-only native facility (see the README): the OLE type library information of the Marvin document server needs the
 * Windows COM libraries, which this build does not have. It is never usable, so the code falls
 * back to NullOLELibInfo.
 */
package beldetia.marvin.modules.win.ole;

/**
 * Windows implementation of OLELibInfo: not usable in this build.
 */
public class WinOLELibInfo implements OLELibInfo {

    @Override
    public boolean isUsable() {
        return false;
    }
}
