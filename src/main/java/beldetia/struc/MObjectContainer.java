package beldetia.struc;

import java.util.List;

/**
 * A structure that holds graphical objects of its own (for example S-group brackets), which the
 * document lists beside its top-level objects.
 */
public interface MObjectContainer {

    /** Removes all contained objects. */
    void clearObjects();

    /** Returns the number of contained objects. */
    int getObjectCount();

    /** Removes the given object if it is contained. */
    void removeObject(MObject mo);

    /** Selects or unselects all contained objects. */
    void selectAllObjects(boolean s);

    /** Returns the visible contained objects. */
    List<MObject> getAllObjects();
}
