package beldetia.marvin.modules.win.emf;

/**
 * Stands for the export of structures as Windows enhanced metafiles (EMF) where the platform has none: never usable.
 */
public class NullEMFExporter implements EMFExporter {

    @Override
    public boolean isUsable() {
        return false;
    }
}
