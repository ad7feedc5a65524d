package beldetia.marvin.sketch.hit;

/**
 * An object of the document under the mouse pointer: an atom, a bond, an atom pair, a charge
 * label, an S-group or a graphical object. Each kind wraps the pointed object and hands it back
 * through {@link #getContainedObject()}.
 */
public abstract class PointedObject {

    private final Object contained;

    protected PointedObject(Object contained) {
        this.contained = contained;
    }

    /**
     * @return the pointed structure object
     */
    public Object getContainedObject() {
        return contained;
    }

    /**
     * @param po the pointed object, may be null
     * @return true if it points to an atom
     */
    public static boolean isAtom(PointedObject po) {
        return po instanceof AtomPO;
    }

    /**
     * @param po the pointed object, may be null
     * @return true if it points to a bond
     */
    public static boolean isBond(PointedObject po) {
        return po instanceof BondPO;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && ((PointedObject) o).contained == contained;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(contained);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + contained + "]";
    }
}
