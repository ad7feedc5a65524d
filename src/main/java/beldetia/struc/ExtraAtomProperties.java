/*
 * Stores the extra per-atom data of a molecule atom that does not fit in the core atom fields:
 * query properties, lists, alias and other strings, coloring, charge, hydrogen count,
 * stereo-group, R-group, link-node and electron data. Most small integers are packed into the int
 * fields flags, countFlags, repetitionBits and linkNodeOuterBonds through the OFF/MASK constants,
 * and their getters and setters shift and mask the same bit ranges. Several values are stored
 * offset by one or by CHARGE0, so all-zero bits read as a default. equals, hashCode, clone and
 * merge all walk the same set of packed and reference fields. mergeProperties uses merge to keep a
 * target atom's old values wherever the source atom's values are at their defaults.
 */
package beldetia.struc;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class for extended properties of molecule atoms.
 */
public class ExtraAtomProperties implements Serializable {
    private static final long serialVersionUID = -1980229820290558380L;
    /**
     * getQPropAsInt returns Q_NONE when a query property is absent.
     */
    final static public int Q_NONE      =  -1;
    final static public int Q_MAX       = 254;
    final static public int Q_DEC       = 255;
    final static public int Q_TRUE      = 256;
    final static public int Q_INC       = 257;

    /**
     * ATNO_MIN and ATNO_MAX bound the codes from 200 to 215 declared between them.
     */
    final static public int ATNO_MIN          = 200;
    final static public int SMARTS_H          = 200;
    final static public int SMARTS_VAL        = 201;
    final static public int SMARTS_CONN       = 202; 
    final static public int SMARTS_RINGS      = 203; 
    final static public int SMARTS_SRS        = 204; 
    final static public int SMARTS_ALIPHATIC  = 205; 
    final static public int SMARTS_AROMATIC   = 206; 
    final static public int SMARTS_STRING     = 207; 

    final static public int ATNO_ALIAS  = 208;
    final static public int ATNO_VALUE  = 209;
    final static public int ATNO_AAMAP  = 209;
    final static public int ATNO_AIMAP  = 210;

    final static public int MDL_SUBST   = 211;
    final static public int MDL_RBCNT   = 212;
    final static public int MDL_UNSAT   = 213;
    
    final static public int SMARTS_IMP_HYDR   = 214;
    final static public int SMARTS_EXP_CONN   = 215;

    final static public int ATNO_MAX     = 215;
    
    /**
     * Only the low 15 bits of the short are read back, so getRgroup is never negative;
     * setRgroup(40000) stores the short 0x9C40, which reads as 0x1C40 = 7232.
     */
    static final int RGROUP_MASK                    = 0x7fff;

    /**
     * Layout of flags: bits 0-1 hold attach, bits 2-3 reaction stereo, bits 10-11 the stereo group
     * type and bit 12 the isotope-symbol flag.
     */
    static final int ATTACH_OFF                     = 0;
    static final int ATTACH_MASK                    = 0x3 << ATTACH_OFF;
    static final int RXNSTEREO_OFF                  = 2;
    static final int RXNSTEREO_MASK                 = 0x3 << RXNSTEREO_OFF;
    static final int STGRP_TYPE_OFF                 = 10;
    static final int STGRP_TYPE_MASK                = 0x3 << STGRP_TYPE_OFF;
    static final int ISOTOPE_SPEC_SYM_FLAG          = 0x1000;

    /**
     * Layout of countFlags: bits 0-7 hold charge + CHARGE0, bits 8-15 the implicit H count and
     * bits 16-31 the stereo group number minus one.
     */
    static final int CHARGE_OFF                     = 0;
    static final int CHARGE_MASK                    = 0xff << CHARGE_OFF;
    /**
     * The bias of 128 lets 8 bits hold charges from -128 to 127, and all-zero charge bits decode
     * to -128.
     */
    private static final int CHARGE0                = 0x80;

    static final int  HCOUNT_OFF                     = 8;
    static final int  HCOUNT_MASK                    = 0xff << HCOUNT_OFF;
    
    static final int STGRP_NUMBER_OFF               = 16;
    static final int STGRP_NUMBER_MASK              = 0xffff << STGRP_NUMBER_OFF;

    /**
     * Layout of repetitionBits: the low 16 bits hold the minimum repetition minus one and the high
     * 16 bits the maximum minus one.
     */
    static final int LINKNODE_MINREP_MASK           = 0xffff;
    static final int LINKNODE_MAXREP_OFF            = 16;
    static final int LINKNODE_MAXREP_MASK           = 0xffff << LINKNODE_MAXREP_OFF;
    /**
     * Layout of linkNodeOuterBonds: each 16-bit half holds an outer bond index plus one, so zero
     * bits mean -1.
     */
    static final int LINKNODE_OUTERBOND_1_MASK      = 0xffff;
    static final int LINKNODE_OUTERBOND_2_OFF       = 16;
    static final int LINKNODE_OUTERBOND_2_MASK      = 0xffff << LINKNODE_OUTERBOND_2_OFF;
    
    /**
     * The long must be built with 1L, because an int 0xffffffff would sign-extend to -1 when
     * widened.
     */
    static final long EXTRARGB_MASK                 = (1L << 32) - 1L; // 0xffffffff without sign extension
    static final int EXTRARGB_OFF                   = 32;

    /**
     * These negative sentinels share electronProp with non-negative lone pair counts; merge treats
     * only UNDEFINED as unset.
     */
    public static final int LP_NOT_SET      =   -1;
    public static final int RD_NOT_SET      =   -2;
    public static final int UNDEFINED        =   -3;
    public static final int RD_INCREASE      =   -4;
    
    public static final int MAX_LP_COUNT    =    4;
    private static final int QPROPS_INITIAL_CAPACITY = 4;

    // charge angle step value in radian (15 degree)
    private static final double CHARGE_ANGLE_STEP = 3.141592653589793 / 12;

    Sgroup attachParentSgroup        = null;
    short  valence1                  = 0; 
    private int[] list   = null;
    private int flags   = 0;
    private short rgroupId = 0;
    /**
     * Starting at CHARGE0 makes a fresh object read charge 0, H count 0 and stereo group number 1.
     */
    private int countFlags = CHARGE0;
    private int repetitionBits = 0;
    private int linkNodeOuterBonds = 0;
    
    /**
     * The map stays null until setQProp stores a non-null value, and setQProp resets it to null
     * when its last entry is removed.
     */
    Map<String,Object> qprops = null; // query properties
    String querystr           = null;

    String aliasstr           = null;
    String extrastr           = null;

    long   extrargbs          = 0L; // coloring
    
    private int electronProp = 0; // radical - lone pair status
    int order = 0;
    private Map<String, Object> temporaryObjects = null;
    /**
     * Not serialized, not copied by clone and not compared by equals.
     */
    private transient BicycloStereoDescriptor[] bicycloStereoDescriptors;
    
    /**
     * NaN marks the angle as unset; set values are snapped to 15-degree steps.
     */
    private transient double chargeAngle = Double.NaN;

    Object getQProp(String key){
        Map<String, Object> qprops = this.qprops;
        return qprops != null ? qprops.get(key) : null;
    }

    int getQPropAsInt(String key){
        Map<String, Object> qprops = this.qprops;
        // The cast assumes an Integer value and throws ClassCastException for any other stored
        // type; an absent key yields Q_NONE.
        Integer qprop = qprops != null ? (Integer)qprops.get(key) : null;
        return qprop != null ? qprop.intValue() : Q_NONE;
    }

    int[] getList(){
        // An empty array is reported as null, and callers get a copy, so they cannot change the
        // stored array.
        if (list == null || list.length == 0){
            return null;
        }
        int[] list = new int[this.list.length];
        System.arraycopy(this.list, 0, list, 0, this.list.length);
        return list;
    }

    void setList(int [] values, int length) {
        // Only the first length entries are copied, so length must not exceed values.length; a
        // null array or a non-positive length clears the list.
        if (values == null || length <= 0){
            this.list = null;
        } else {
            this.list = new int[length];
            System.arraycopy(values, 0, this.list, 0, length);
        }
    }
    
    void setList(int [] values) {
        if (values != null){
            setList(values, values.length);
        } else {
            this.list = null;
        }
    }

    void setQProp(String key, Object value){
        Map<String, Object> qprops = this.qprops;
        // A null value removes the key, and an emptied map is dropped so the null checks elsewhere
        // treat the atom as having no query properties.
        if (value == null) {
            if (qprops != null) {
                qprops.remove(key);
                if (qprops.isEmpty()) {
                    this.qprops = null;
                }
            }
        } else {
            if (qprops == null) {
                // The LinkedHashMap keeps insertion order for later iteration and copying.
                qprops = this.qprops = new LinkedHashMap<String, Object>(QPROPS_INITIAL_CAPACITY);
            }
            qprops.put(key, value);
        }
    }

    boolean isQuery() {
        return hasKnownQueryProps() || (querystr != null);
    }

    boolean hasKnownQueryProps(){
        if (qprops == null) {
            return false;
        }
        // Only single-character keys found in the listed characters, or the key "rb", count as
        // known; any other key is ignored here.
        for (Iterator<String> it = qprops.keySet().iterator(); it.hasNext();) {
            String propName = it.next();
            if (propName.length() == 1) {
                char ch = propName.charAt(0);
                if ("HXRrasuhDc".indexOf(ch) >= 0) {
                    return true;
                }
            } else if ("rb".equals(propName)) {
                return true;
            }
        }
        return false;
    }

    int getRgroup() {
        return rgroupId & RGROUP_MASK;
    }

    void setRgroup(int rgroup) {
        this.rgroupId = (short)rgroup;
    }

    int getAttach() {
        return (flags & ATTACH_MASK) >> ATTACH_OFF;
    }

    void setAttach(int attach) {
        // The value is masked to 2 bits, so setAttach(5) stores 1.
        this.flags = (flags & ~ATTACH_MASK) | ((attach << ATTACH_OFF) & ATTACH_MASK);
    }

    int getReactionStereo() {
        return (flags & RXNSTEREO_MASK) >> RXNSTEREO_OFF;
    }

    void setReactionStereo(int reactionStereo) {
        this.flags = (flags & ~RXNSTEREO_MASK) | ((reactionStereo << RXNSTEREO_OFF) & RXNSTEREO_MASK);
    }
    
    /**
     * Returns the type of the stereochemical group this atom 
     * belongs to.
     * 
     * @return the stereochemical group type
     */
    public int getStereoGroupType() {
        return (flags & STGRP_TYPE_MASK) >> STGRP_TYPE_OFF;
    }
    
    /**
     * Sets the stereochemical group type of the atom. 
     */
    public void setStereoGroupType(int type) {
        // Only 2 bits are kept, so types above 3 wrap.
        this.flags = (flags & ~STGRP_TYPE_MASK) | ((type << STGRP_TYPE_OFF) & STGRP_TYPE_MASK);
    }
         
    /**
     * Gets the number of the stereochemical group this atom 
     * belongs to.
     * 
     * @return the number of the stereochemical group, <code>1</code>
     * if the group number has not been set yet 
     * @see #setStereoGroupNumber(int)
     */
    public int getStereoGroupNumber() {
        return ((countFlags & STGRP_NUMBER_MASK) >> STGRP_NUMBER_OFF) + 1;
    }
    
    /**
     * Sets the stereochemical group number of the atom.
     * 
     * @param number needs to be greater than <code>0</code>
     * @throws IllegalArgumentException if the specified number 
     * was less than <code>1</code>
     */
    public void setStereoGroupNumber(int number) {
        if (number < 1) {
            throw new IllegalArgumentException("Invalid stereochemical group number " + number);
        }
        // The number is stored minus one so zero bits read back as 1; numbers above 65536 lose
        // high bits, e.g. 65537 stores 0 and reads back as 1.
        this.countFlags = (countFlags & ~STGRP_NUMBER_MASK) | (((number - 1) << STGRP_NUMBER_OFF) & STGRP_NUMBER_MASK);
    }

    boolean isSpecIsotopeSymbolPreferred() {
        return (flags & ISOTOPE_SPEC_SYM_FLAG) != 0;
    }
    
    void setSpecIsotopeSymbolPreferred(boolean value) {
        if (value) {
            flags |= ISOTOPE_SPEC_SYM_FLAG;
        } else {
            flags &= ~ISOTOPE_SPEC_SYM_FLAG;
        }
    }

    /**
     * Gets the charge of the atom. This method can be used
     * for atom in query molecule as well.
     *
     * @return charge
     */
    int getCharge(){
        return ((countFlags & CHARGE_MASK) >> CHARGE_OFF) - CHARGE0;
    }

    void setCharge(int c) {
        // The addition binds before the shift; out-of-range charges wrap within 8 bits, e.g.
        // setCharge(200) stores 72 and reads back -56.
        this.countFlags = (countFlags & ~CHARGE_MASK) | ((c + CHARGE0 << CHARGE_OFF) & CHARGE_MASK);
    }
       
    /**
     * Gets the number of implicit hydrogens.
     * 
     * @return the number of implicit hydrogens
     */
    int getImplicitHcount() {
        return (countFlags & HCOUNT_MASK) >> HCOUNT_OFF; 
    }
        
    /**
     * Changes the number of implicit hydrogens of atom
     * and removes the "H" query property.
     * 
     * @param h the number of implicit hydrogens
     */
    void setImplicitHcount(int h) {
        // Unlike setNonQueryImplicitHcount, this also drops the "H" query property so it cannot
        // conflict with the new count.
        setNonQueryImplicitHcount(h);
        if (qprops != null) {
            qprops.remove("H");
        }
    }

    void setNonQueryImplicitHcount(int h) {
        // Keeps any "H" query property; counts wrap to 8 bits, so 256 reads back as 0.
        this.countFlags = (countFlags & ~HCOUNT_MASK) | ((h << HCOUNT_OFF) & HCOUNT_MASK);
    }
    
    int getMinRepetitions() {
        return (repetitionBits & LINKNODE_MINREP_MASK) + 1;
    }
    
    void setMinRepetitions(int v) throws IllegalArgumentException {
        // The range 1 to 65536 matches the 16-bit field holding v - 1.
        if (v < 1 || v > (LINKNODE_MINREP_MASK + 1)) {
            throw new IllegalArgumentException("illegal link node minimum repetition value " + v);
        }
        repetitionBits = (repetitionBits & ~LINKNODE_MINREP_MASK) | (v - 1);
        // Raising the minimum pushes the maximum up with it, so min <= max always holds after the
        // call.
        if (getMaxRepetitions() < v) {
            setMaxRepetitions(v);
        }
    }
    
    int getMaxRepetitions() {
        return ((repetitionBits & LINKNODE_MAXREP_MASK) >>> LINKNODE_MAXREP_OFF) + 1;
    }
    
    void setMaxRepetitions(int v) throws IllegalArgumentException {
        if (v < 1 || v > (LINKNODE_MINREP_MASK + 1)) {
            throw new IllegalArgumentException("illegal link node maximum repetition value " + v);
        }
        // The shifted maximum is ORed onto the kept minimum bits, because | binds looser than <<.
        repetitionBits = (repetitionBits & LINKNODE_MINREP_MASK) | (v - 1) << LINKNODE_MAXREP_OFF;
        // Lowering the maximum below the minimum pulls the minimum down; e.g. min 3 then
        // setMaxRepetitions(2) gives min 2, max 2. The recursion stops because the condition is
        // then false.
        if (getMinRepetitions() > v) {
            setMinRepetitions(v);
        }
    }
    
    int getLinkNodeOuterBondIdx(int idx) {
        int result;
        if (idx == 0) {
            result = linkNodeOuterBonds & LINKNODE_OUTERBOND_1_MASK;
        } else if (idx == 1) {
            result = (linkNodeOuterBonds & LINKNODE_OUTERBOND_2_MASK) >>> LINKNODE_OUTERBOND_2_OFF;
        } else {
            throw new IllegalArgumentException("illegal link node outer bond index " + idx);
        }
        // Subtracting one turns the stored 0 of an unset slot into -1.
        return result - 1;
    }
    
    void setLinkNodeOuterBondIdx(int idx, int v) {
        // The range -1 to 65534 keeps v + 1 inside 16 bits.
        if (v < -1 || v > 65534) {
            throw new IllegalArgumentException("illegal link node outer bond " + v);
        }
        int maskedBits;
        int shiftedValue;
        if (idx == 0) {
            // The other half is kept unchanged while this half is overwritten.
            maskedBits = linkNodeOuterBonds & LINKNODE_OUTERBOND_2_MASK;
            shiftedValue = v + 1;
        } else if (idx == 1) {
            maskedBits = linkNodeOuterBonds & LINKNODE_OUTERBOND_1_MASK;
            shiftedValue = ((v + 1) << LINKNODE_OUTERBOND_2_OFF);
        } else {
            throw new IllegalArgumentException("illegal link node outer bond index " + idx);
        }
        linkNodeOuterBonds = maskedBits | shiftedValue;
    }

    public boolean equals(Object o){
        if (!(o instanceof ExtraAtomProperties)) {
            return false;
        }
        ExtraAtomProperties eap = (ExtraAtomProperties)o;
        // valence1, chargeAngle, attachParentSgroup, the temporary objects and the bicyclo
        // descriptors are not part of the comparison.
        return compareObjects(qprops, eap.qprops) && compareObjects(querystr, eap.querystr)
            && compareObjects(aliasstr, eap.aliasstr) && compareObjects(extrastr, eap.extrastr)
            && compareObjects(list, eap.list) && (extrargbs == eap.extrargbs) && (flags == eap.flags)
            && (rgroupId == eap.rgroupId) && (countFlags == eap.countFlags)
            && (repetitionBits == eap.repetitionBits) && (linkNodeOuterBonds == eap.linkNodeOuterBonds)
            && (electronProp == eap.electronProp) && (order == eap.order);
    }
    
    public int hashCode() {
        // Built only from flags and countFlags, which equals also compares, so equal objects share
        // a hash code.
        return flags + countFlags;
    }

    private static boolean compareObjects(Object o1, Object o2){
        if (o1 == null && o2 == null) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        // Maps are equal when they have the same size and every key of the first maps to an equal
        // value in the second, in any order.
        if (o1 instanceof Map) {
            if (!(o2 instanceof Map)) {
                return false;
            }
            Map m1 = (Map)o1;
            Map m2 = (Map)o2;
            if (m1.size() != m2.size()) {
                return false;
            }
            Object element2;
            for (Iterator it = m1.keySet().iterator(); it.hasNext();) {
                Object key = it.next();
                Object element1 = m1.get(key);
                element2 = m2.get(key);
                if (!element1.equals(element2)) {
                    return false;
                }
            }
            return true;
        } else if (o1 instanceof int[]) {
            if (!(o2 instanceof int[])) {
                return false;
            }
            int[] list1 = (int[])o1;
            int[] list2 = (int[])o2;
            if (list1.length != list2.length) {
                return false;
            }
            for (int i = 0; i < list1.length; i++){
                if (list1[i] != list2[i]) {
                    return false;
                }
            } 
            return true;      
        } else {
            return o1.equals(o2);
        }
    }
    
    public Object clone(){
        // A new object is filled field by field; the qprops map and the list are copied and the
        // strings are shared. attachParentSgroup, the temporary objects and the bicyclo
        // descriptors are not copied.
        ExtraAtomProperties ret = new ExtraAtomProperties();
        ret.valence1 = this.valence1;
        ret.qprops = this.qprops != null ? new LinkedHashMap<String, Object>(this.qprops) : null;
        ret.list = getList();
        ret.querystr = this.querystr;
        ret.aliasstr = this.aliasstr;
        ret.extrastr = this.extrastr;
        ret.extrargbs = this.extrargbs;
        ret.countFlags = this.countFlags;
        ret.flags = this.flags;
        ret.rgroupId = this.rgroupId;
        ret.repetitionBits = this.repetitionBits;
        ret.linkNodeOuterBonds = this.linkNodeOuterBonds;
        ret.electronProp = this.electronProp;
        ret.order = this.order;
        ret.chargeAngle = this.chargeAngle;
        return ret;
    }

    /**
     * Fills only those fields of this object that still hold a default value from eap, so values
     * already set here win; a null eap changes nothing.
     */
    public void merge(ExtraAtomProperties eap) {
        if (eap == null) {
            return;
        }
        if (valence1 == 0) {
            valence1 = eap.valence1;
        }
        if (list == null) {
            list = eap.getList();
        }
        if (querystr == null) {
            querystr = eap.querystr;
        }
        if (aliasstr == null) {
            aliasstr = eap.aliasstr;
        }
        if (extrastr == null) {
            extrastr = eap.extrastr;
        }
        if (extrargbs == 0) {
            extrargbs = eap.extrargbs;
        }
        if (getCharge() == 0) {
            setCharge(eap.getCharge());
        }
        // The H count is taken only when this atom has no count and no "H" query property that
        // would define it.
        if (getImplicitHcount() == 0 && (qprops == null || !qprops.containsKey("H"))) {
            setImplicitHcount(eap.getImplicitHcount());
        }
        // The stereo group number is taken when this atom's type is 0 or 1.
        if (getStereoGroupType() <= 1) {
            setStereoGroupNumber(eap.getStereoGroupNumber());
        }
        if (getRgroup() == 0) {
            setRgroup(eap.getRgroup());
        }
        if (getAttach() == 0) {
            setAttach(eap.getAttach());
        }
        if (getReactionStereo() == 0) {
            setReactionStereo(eap.getReactionStereo());
        }
        if (getStereoGroupType() == 0) {
            setStereoGroupType(eap.getStereoGroupType());
        }
        // The repetition bounds and outer bonds are copied together as one link-node setting.
        if (repetitionBits == 0) {
            repetitionBits = eap.repetitionBits;
            linkNodeOuterBonds = eap.linkNodeOuterBonds;
        }
        // Only UNDEFINED counts as unset here, so a fresh object's electronProp of 0 is kept.
        if (electronProp == UNDEFINED) {
            electronProp = eap.electronProp;
        }
        if (order == 0) {
            order = eap.order;
        }
        if (eap.qprops != null) {
            if (qprops == null) {
                qprops = new LinkedHashMap<String, Object>(eap.qprops);
            } else {
                // Keys present in both maps keep this object's value; only missing keys are added.
                for (Iterator<String> it = eap.qprops.keySet().iterator(); it.hasNext();) {
                    String key = it.next();
                    if (!qprops.containsKey(key)) {
                        setQProp(key, eap.getQProp(key));
                    }
                }
            }
        }
        // Replaces qprops with a fresh copy of itself, keeping the order.
        qprops = (qprops == null) ? null : new LinkedHashMap<String, Object>(qprops);
    }
    
    /**
     * Returns the electron property (radical - lone pair status) of the atom.
     * @see #setElectronProp(int)
     * @return the electron property
     */
    public int getElectronProp() {
        return electronProp;
    }

    /**
     *  Sets the number of lone pair electrons of the atom.
     * 
     * @param eProp either positive (number of lp), or 
     * <pre>{@link #LP_NOT_SET}|{@link #RD_NOT_SET}|{@link #UNDEFINED}</pre>
     * 
     * @see #getElectronProp() 
     */
    public void  setElectronProp(int eProp){
        this.electronProp = eProp;
    }

    /**
      * Stores an object for temporary calculations.
      * @param key key 
      * @param val value, if {@code null} removes the association
      */
    public void storeTemporaryObject(String key, Object val){
        Map<String, Object> temporaryObjects = this.temporaryObjects;
        if (val == null) {
             if (temporaryObjects != null) {
                 temporaryObjects.remove(key);
                 if (temporaryObjects.isEmpty()) {
                     this.temporaryObjects = null;
                 }
             }
        } else {
             if (temporaryObjects == null) {
                 // Created lazily and dropped when the last entry is removed, like qprops.
                 temporaryObjects = this.temporaryObjects = new LinkedHashMap<String, Object>();
             }
             temporaryObjects.put(key, val);
        }
    }
    /**
      * Returns an object to temporary calculations.
      * @param key the key 
      * @return the object
      */
    public Object getTemporaryObject(String key){
        Map<String, Object> temporaryObjects = this.temporaryObjects;
        return (temporaryObjects != null) ? temporaryObjects.get(key) : null;
    }

    /**
     * Returns the bicyclo stereocenter descriptors for an atom in a molecule.
     * @return the bicyclo stereocenter descriptors
     */
    public BicycloStereoDescriptor[] getBicycloStereo() {
        // The array is returned and stored as given, without copying.
        return bicycloStereoDescriptors;
    }

    /**
     * Sets the bicyclo stereocenter descriptors for an atom in a molecule.
     * @param desc the bicyclo stereocenter descriptors
     */
    public void setBicycloStereo(BicycloStereoDescriptor[] desc) {
        bicycloStereoDescriptors = desc;
    }

    public static void mergeProperties(MolAtom sourceAtom, MolAtom targetAtom) {
        // The target's properties are saved before set runs, so they can still be merged
        // afterwards.
        ExtraAtomProperties originalProp = targetAtom.extraProperties;
        targetAtom.set(sourceAtom);
        // Merging happens only when set replaced the properties object; the source's values then
        // take priority and the target's old values fill fields left at defaults. A null original
        // changes nothing.
        if (targetAtom.extraProperties != originalProp) {
            if (targetAtom.extraProperties == null) {
                targetAtom.extraProperties = new ExtraAtomProperties();
            }
            targetAtom.extraProperties.merge(originalProp);
        }
    }
    
    double getChargeAngle() {
        return chargeAngle;
    }

    void setChargeAngle(double ang) {
        // NaN is kept as the unset marker; any other angle is snapped to a 15-degree multiple.
        this.chargeAngle = Double.isNaN(ang) ? ang : roundToClosestMultiply(ang);
    }

    private double roundToClosestMultiply(double ang){
        // Rounds to the nearest step, e.g. 0.3 rad / 0.2618 = 1.15, which rounds to 1 and gives
        // 0.2618 rad.
        return Math.round(ang / CHARGE_ANGLE_STEP) * CHARGE_ANGLE_STEP;
    }
    
}
