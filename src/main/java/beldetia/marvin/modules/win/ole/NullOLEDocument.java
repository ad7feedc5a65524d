package beldetia.marvin.modules.win.ole;

/**
 * Stands for an OLE document (the Marvin document embedded in Windows applications) where the platform has none: never usable.
 */
public class NullOLEDocument implements OLEDocument {

    @Override
    public boolean isUsable() {
        return false;
    }
}
