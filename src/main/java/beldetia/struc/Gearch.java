package beldetia.struc;

public interface Gearch {
    public static final int FRAG_BASIC                  = 0;
    public static final int FRAG_KEEPING_MULTICENTERS   = 1;
    public static final int FRAG_KEEPING_SGROUPS        = 2;
    /**
     * Number of FRAG_* modes (0..2), usable for sizing per-mode arrays; raise it when a mode is
     * added.
     */
    public static final int FRAG_TYPE_COUNT             = 3;

    public static final int GRINV_NOHYDROGEN    =  0x001;
    public static final int GRINV_STEREO        =  0x002;
    public static final int GRINV_OLDSTEREO     =  0x004;
    public static final int GRINV_USEMAPS       =  0x020;

    /**
     * Not part of GRINV_VALUE_OPTIONS, so it falls outside that set of invariant options.
     */
    public static final int GRINV_DONT_STORE    =  0x008;

    /**
     * 0x027 is GRINV_NOHYDROGEN, GRINV_STEREO, GRINV_OLDSTEREO and GRINV_USEMAPS combined, i.e.
     * every GRINV bit except GRINV_DONT_STORE.
     */
    public static final int GRINV_VALUE_OPTIONS =  0x027;

    /**
     * Returns the number of fragments that contain related atoms based on the
     *  specified criterion.
     *
     * @param mode          One of the FRAG_* constants.
     *
     * @return              The number of fragments containing related atoms.
     */
    public abstract int fragCount(int mode);

    /**
     * Returns the ID of a fragment that contains related atoms in this molecule
     * based on the specified criterion, i.e. an integer which identifies it.
     *
     * @param mode
     *        The mode to be used to create fragments. One of the FRAG_*
     *        constants.
     *
     * @param i
     *        The index of the fragment.
     *
     * @return  The fragment ID.
     */
    public abstract int fragId(int mode, int i);

    /**
     * Returns the number of atoms in a fragment that contains related atoms
     * based on the specified criterion.
     *
     * @param mode
     *        The mode to be used to create fragments. One of the FRAG_*
     *        constants.
     *
     * @param i
     *        The index of the fragment.
     *
     * @return  The number of atoms in the given fragment.
     */
    public abstract int fragSize(int mode, int i);

    /**
     * Calculates and returns an invariant for this preorder and triangle-free
     * molecule.
     *
     * @param remvec        The array containing the removed substructures
     *                      whose presence is allowed to disturb the validity
     *                      of the invariant. The atoms are indicated by 
     *                      nonzero values in the array.
     *
     * @return              The invariant.
     */
    public abstract int getGrinv(int[] remvec,int flags);

    /**
     * Returns all the fragments of this molecule which are related by
     * the specified criterion. This is a utility method which will return
     * a value appropriate to present mode.
     *
     * @return The array of present-mode fragments of this molecule related
     *            by the specified criterion.
     */
    public abstract Smolecule[] findFrags(int mode,int options);

    public abstract int     []   getFragIds(int mode);

    public abstract int          getSSSRCount();
    public abstract int          getSSSRAtomCount(int i);
    public abstract int          getSSSRAtom(int ringidx, int atomidx);
}
