package beldetia.marvin.modules.win.ole;

/**
 * Stands for the OLE type library information of the Marvin document server where the platform has none: never usable.
 */
public class NullOLELibInfo implements OLELibInfo {

    @Override
    public boolean isUsable() {
        return false;
    }
}
