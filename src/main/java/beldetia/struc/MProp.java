package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.Serializable;

/**
 * Abstract base class and repository for known object properties that may
 * be freely added and removed from {@link MObject} molecules and reactions.
 * Subclass provide support for strings, numeric values and other reusable
 * objects or collections of objects, such as Molecules, Sets, Lists, etc.
 */
@PublicApi
public abstract class MProp implements Cloneable, Serializable {
    /** prop type supported by ConformersDescriptor class, available in Marvin module */
    public static final String TYPE_CONFORMER_DESCRIPTOR = "beldetia.marvin.modelling.struc.ConformersDescriptor";
    /** prop type for volumetric data grid */
    public static final String TYPE_VOLUMETRIC_DATA      = "VolumetricData";
    /** prop type for {@link MHashProp} */
    public static final String TYPE_COLLECTION_HASH      = "MHashProp";
    /** prop type for {@link MListProp} */
    public static final String TYPE_COLLECTION_LIST      = "MListProp";
    /** prop type for byte array, <code>byte[]</code>, e.g. png graphic image */
    public static final String TYPE_ARRAY_BYTE           = "byte";
    /** prop type for double array, <code>double[]</code> */
    public static final String TYPE_ARRAY_DOUBLE         = "double";
    /** prop type for integer array, <code>int[]</code> */
    public static final String TYPE_ARRAY_INTEGER        = "integer";
    /** prop type for java boolean type */
    public static final String TYPE_BOOLEAN              = "boolean";
    /** prop type for java double type */
    public static final String TYPE_DOUBLE               = "double";
    /** prop type for java int type */
    public static final String TYPE_INTEGER              = "integer";
    /** prop type for a java string */
    public static final String TYPE_STRING               = "string";
    /** prop type for java.awt.Font type, this property type is not supported for java.io.Serializable */
    public static final String TYPE_FONT                 = "mfont";
    /** prop type for generic java objects */
    public static final String TYPE_OBJECT               = "object";
    /** prop type for {@link beldetia.struc.Molecule molecules} */
    public static final String TYPE_MOLECULE             = "Molecule";
    /** prop type for {@link beldetia.struc.MDocument MDocument} */
    public static final String TYPE_MDOCUMENT_PROP       = "MDocument";
    /** prop type for three dimensional layout */
    public static final String TYPE_3D_COORDS            = "MHCoords3D";

    /**
     * Some TYPE_ strings are equal: the array and scalar forms of double and integer share a
     * value, so getPropType alone cannot tell them apart.
     */
    private static final long serialVersionUID = -5699803671884637223L;

    /** this property is closely related to the molecule it is part of, the property has to be updated if molecule's coords has changed.
     * {@link beldetia.struc.MProp#setCoordDependent(long)}*/
    public static final int COORDDEP = 0x0001;

    /**
     * Holds the molecule's coordinate counter recorded by setCoordDependent. It is meaningful only
     * while coordDependent is true, and it stays 0 until then.
     */
    private long grinvCC = 0L;
    private boolean coordDependent = false;
    
    /**
     * A value of -1 appears to mark a property that is not an array; subclasses override this to
     * report a length.
     */
    public int getPropArraySize() { return -1; }

    /**
     * Convert property to string
     *
     * @param fmt property format will be formatted according to this format
     * @return string converted value of the property
     * @deprecated Use only String.valueOf()
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public abstract String convertToString(String fmt,int nrfmt);

    /**
     * Convert property to string according to the given format
     *
     * @param fmt property format
     * @return string converted value of the property
     * @deprecated Use only String.valueOf() instead
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final String convertToString(String fmt){
    	// Passes 0 as the number-format argument.
    	return convertToString (fmt,0);
    }
    /**
     * Get the value of the property.
     *
     */
    public abstract Object getPropValue();

    /**
     * Get the type of the property
     *
     */
    public abstract String getPropType();

    public abstract String getPropXSDType();

    /**
     * Clone the property.
     *
     */
    public abstract MProp cloneProp();

    public final boolean isCoordDependent() { return coordDependent; }

    protected final long getGrinvCC() { return grinvCC; }

    /**
     * Sets the coordinate dependency and updates the last valid coordinate counter of the molecule. 
     * @param gcc the coordinate counter of the molecule
     */
    protected final void setCoordDependent(long gcc) {
    	// There is no way to clear this flag; once set, the property stays coordinate dependent,
    	// and later calls only refresh the counter.
    	coordDependent = true;
    	grinvCC = gcc;
    }

    /**
     * Get string representation of this property. The method returns
     * the class name by default without the package name.
     *
     */
    @Override
    public String toString() {
        // Gives the simple class name followed by the "@hash" suffix from Object.toString.
        String s = super.toString();
        int i = s.lastIndexOf('.');

        return i >= 0 ? s.substring(i + 1) : s;
    }
}
