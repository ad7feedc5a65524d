package beldetia.struc.sgroup;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import com.beldetia.common.annotations.PublicApi;

/**
 * Data S-group: a named value (with optional units and query operator) attached to atoms, bonds
 * or a whole structure. The context tells what the data refers to.
 */
@PublicApi
public class DataSgroup extends Sgroup {
    private static final long serialVersionUID = 7310651380522004533L;

    private String fieldName;
    private int fieldType;
    private String units;
    private String context;
    private String data;
    private String queryCode;
    private String queryOp;

    public DataSgroup(Molecule parent) {
        super(parent, SgroupType.DATA, XSTATE_NONE);
    }

    protected DataSgroup(DataSgroup sg, Molecule m, Sgroup psg, int[] atomIndexMap) {
        super(sg, m, psg, atomIndexMap);
        fieldName = sg.fieldName;
        fieldType = sg.fieldType;
        units = sg.units;
        context = sg.context;
        data = sg.data;
        queryCode = sg.queryCode;
        queryOp = sg.queryOp;
    }

    @Override
    protected Sgroup cloneSgroup(Molecule m, Sgroup psg, int[] atomIndexMap) {
        return new DataSgroup(this, m, psg, atomIndexMap);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Returns the field type code (formatted, numeric or text data).
     */
    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * Returns what the data refers to, for example "Atom", "Bond", "Group" or "Molecule".
     */
    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Returns the query code of a query data group, or null.
     */
    public String getQueryCode() {
        return queryCode;
    }

    /**
     * Returns the query operator (such as "=", "&lt;" or "like") of a query data group, or null.
     */
    public String getQueryOp() {
        return queryOp;
    }

    public void setQueryOp(String queryOp) {
        this.queryOp = queryOp;
    }

    /**
     * Data groups have no brackets.
     */
    @Override
    public boolean hasBrackets() {
        return false;
    }

    @Override
    public String toString(int opts) {
        return super.toString(opts) + "[" + fieldName + "=" + data + "]";
    }
}
