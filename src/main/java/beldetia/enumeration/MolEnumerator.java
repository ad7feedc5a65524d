package beldetia.enumeration;

import beldetia.license.Licensable;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;
import beldetia.util.MolFilter;

import java.util.Enumeration;

/**
 * Base of the molecule enumerators. Subclasses produce the raw enumerated molecules in
 * {@link #hasMoreElements0()} and {@link #nextElement0()}; this class drops those the filter
 * rejects and stops after the requested number of structures.
 */
public abstract class MolEnumerator implements Enumeration<Molecule>, Cloneable, Licensable {

    static final String PRODUCT_NAME = "Markush Enumeration";

    /** Whether each enumerated molecule keeps a copy of the molecule it was made from. */
    protected boolean origNeeded = false;

    protected String licenseEnvironment = "";

    private MolFilter filter = null;

    /** Maximal number of structures to return, -1 for no limit. */
    private long limit = -1;

    private long returned = 0;

    /** The next accepted molecule, fetched ahead by hasMoreElements. */
    private Molecule prefetched = null;

    protected abstract boolean hasMoreElements0();

    protected abstract Molecule nextElement0();

    @Override
    public boolean hasMoreElements() {
        if (limit >= 0 && returned >= limit) {
            return false;
        }
        while (prefetched == null && hasMoreElements0()) {
            Molecule m = nextElement0();
            if (m != null && (filter == null || filter.accept(m))) {
                prefetched = m;
            }
        }
        return prefetched != null;
    }

    /**
     * @return the next enumerated molecule, or null if there are no more
     */
    @Override
    public Molecule nextElement() {
        if (!hasMoreElements()) {
            return null;
        }
        Molecule m = prefetched;
        prefetched = null;
        returned++;
        return m;
    }

    public void setFilter(MolFilter filter) {
        this.filter = filter;
    }

    public void setOrigNeeded(boolean origNeeded) {
        this.origNeeded = origNeeded;
    }

    public boolean isOrigNeeded() {
        return origNeeded;
    }

    /**
     * Limits the number of returned structures (used for random enumeration).
     */
    public void setNumberOfRandomEnumeratesToGenerate(long count) {
        this.limit = count;
    }

    @Override
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed(PRODUCT_NAME, licenseEnvironment);
    }

    @Override
    public void setLicenseEnvironment(String env) {
        this.licenseEnvironment = env;
    }

    @Override
    public Object clone() {
        try {
            MolEnumerator me = (MolEnumerator) super.clone();
            me.prefetched = null;
            me.returned = 0;
            return me;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
