package beldetia.struc.sgroup;

/**
 * Thrown when a bond is to be bound to a superatom S-group that has no free attachment point
 * left.
 */
public class NoFreeAttachmentPointException extends RuntimeException {
    private static final long serialVersionUID = -2380912305574106725L;

    private final transient SgroupAtom atom;

    public NoFreeAttachmentPointException(String message) {
        this(message, null);
    }

    /**
     * @param atom the superatom that has no free attachment point
     */
    public NoFreeAttachmentPointException(String message, SgroupAtom atom) {
        super(message);
        this.atom = atom;
    }

    /**
     * Returns the superatom that has no free attachment point, or null.
     */
    public SgroupAtom getAtom() {
        return atom;
    }
}
