package beldetia.marvin.modules.win.emf;

/**
 * Access to the export of structures as Windows enhanced metafiles (EMF).
 */
public interface EMFExporter {

    /**
     * @return whether the facility can be used on this system
     */
    boolean isUsable();
}
