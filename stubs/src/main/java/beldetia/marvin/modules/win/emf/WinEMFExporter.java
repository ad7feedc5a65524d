/*
 * Stand-in for the Windows-only native facility (see the README): the export of structures as Windows enhanced metafiles (EMF) needs the
 * Windows COM libraries, which this build does not have. It is never usable, so the code falls
 * back to NullEMFExporter.
 */
package beldetia.marvin.modules.win.emf;

/**
 * Windows implementation of EMFExporter: not usable in this build.
 */
public class WinEMFExporter implements EMFExporter {

    @Override
    public boolean isUsable() {
        return false;
    }
}
