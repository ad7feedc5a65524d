package beldetia.marvin.modules.win.ole;

/**
 * Access to the OLE type library information of the Marvin document server.
 */
public interface OLELibInfo {

    /**
     * @return whether the facility can be used on this system
     */
    boolean isUsable();
}
