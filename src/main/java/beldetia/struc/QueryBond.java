package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Query bond class for query molecule definition. Beside the basic Bond
 * functionality to define bond order, stereo property and so on, this object is
 * capable to store a query string pattern, according to SMARTS, SMIRKS or other
 * pattern matching definition notation.
 *
 */
@PublicApi
public class QueryBond extends MolBond {
    private static final long serialVersionUID = -5025485107616067648L;

    /**
     * Transient because writeObject and readObject below store the pattern themselves, behind a
     * version byte and a presence flag.
     */
    private transient String querystr = null;

    /**
     * creates a QueryBond with atoms but without any other properties
     */
    public QueryBond(MolAtom atom1, MolAtom atom2) {
        this(atom1, atom2, null);
    }

    public QueryBond(MolAtom atom1, MolAtom atom2, int flags) {
        super(atom1, atom2, flags);
    }

    public QueryBond(MolAtom atom1, MolAtom atom2, String queryString) {
        super(atom1, atom2, 0);
        // Unlike setQuerystr, this constructor keeps an empty string as given instead of turning
        // it into null.
        querystr = queryString;
    }

    public QueryBond(QueryBond bond) {
        super(bond);
        querystr = bond.querystr;
    }

    @Override
    public String getQuerystr() {
        return querystr;
    }

    public void setQuerystr(String queryString) {
        // An empty pattern is normalized to null, so "no query" has one representation and
        // haveEqualProperties treats both alike.
        querystr = queryString == null || queryString.isEmpty() ? null : queryString;
    }

    @Override
    public boolean haveEqualProperties(MolBond mb) {
        if (mb instanceof QueryBond && super.haveEqualProperties(mb)) {
            QueryBond qb = (QueryBond) mb;
            // Equal only if both patterns are null or both are non-null and equal; a bond of any
            // other class is never equal.
            return (querystr == null && qb.querystr == null)
                    || (querystr != null && qb.querystr != null && querystr.equals(qb.querystr));
        }
        return false;
    }

    @Override
    public MolBond cloneBond(MolAtom atom1, MolAtom atom2) {
        // Goes through setQuerystr so the copy gets the same empty-to-null normalization as any
        // other assignment.
        QueryBond newQueryBond = new QueryBond(atom1, atom2, getFlags());
        newQueryBond.setQuerystr(getQuerystr());
        return newQueryBond;
    }

    @Override
    public Object clone() {
        return new QueryBond(this);
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Format version; readObject rejects anything above 0, so bump it only with a matching
        // reader change.
        oos.writeByte(0); // version
        byte flags = querystr != null ? (byte) 1 : 0;
        // Bit 0 says whether a pattern string follows; readObject must consume exactly what is
        // written here.
        oos.writeByte(flags);
        if ((flags & 1) != 0)
            oos.writeObject(querystr);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        int version = ois.readByte();
        if (version > 0)
            throw new IOException("Cannot deserialize QueryBond with future version (" + version + ")");
        int flags = ois.readByte();
        if ((flags & 1) != 0)
            querystr = (String) ois.readObject();
    }
}
