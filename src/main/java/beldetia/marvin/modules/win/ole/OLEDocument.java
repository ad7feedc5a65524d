package beldetia.marvin.modules.win.ole;

/**
 * Access to an OLE document (the Marvin document embedded in Windows applications).
 */
public interface OLEDocument {

    /**
     * @return whether the facility can be used on this system
     */
    boolean isUsable();
}
