/*
 * Converts an arbitrary Java value into a matching structure property by testing its runtime type
 * in a fixed order, falling back to a generic object property.
 */
package beldetia.struc.prop;

import beldetia.struc.DPoint3;
import beldetia.struc.MProp;
import beldetia.struc.Molecule;

import java.util.Iterator;
import java.util.Map;

public class MPropFactory
{
    /**
     * An existing MProp is returned as is, not copied. Checks run top to bottom and the first
     * match wins. Unlisted types such as Long or Float end up in MObjectProp, and a null argument
     * reaches the MObjectProp constructor, which throws NullPointerException.
     */
    public static MProp getMProp(Object val) {
        if (val instanceof MProp) {
            return (MProp)val;
        }
        if (val instanceof String) {
            return new MStringProp((String)val);
        }
        if (val instanceof Boolean) {
            return new MBooleanProp(((Boolean)val).booleanValue());
        }
        if (val instanceof Integer) {
            return new MIntegerProp(((Integer)val).intValue());
        }
        if (val instanceof Double) {
            return new MDoubleProp(((Double)val).doubleValue());
        }
        if (val instanceof Molecule) {
            return new MMoleculeProp((Molecule)val);
        }
        if (val instanceof int[]) {
            return new MIntegerArrayProp((int[])val);
        }
        if (val instanceof double[]) {
            return new MDoubleArrayProp((double[])val);
        }
        if (val instanceof byte[]) {
            return new MByteArrayProp((byte[])val);
        }
        if (val instanceof Map) {
            final Map map = (Map)val;
            Object key = null;
            Object value = null;
            Iterator it;
            // Only the first key and the first value are sampled, through separate iterators; an
            // empty map leaves both null and falls through to MObjectProp.
            if ((it = map.keySet().iterator()).hasNext()) {
                key = it.next();
            }
            if ((it = map.values().iterator()).hasNext()) {
                value = it.next();
            }
            // A map whose sampled key is an Integer and sampled value is a DPoint3[] is treated as
            // coordinate data.
            if (key != null && value != null && key instanceof Integer && value instanceof DPoint3[]) {
                return new MHCoords3DProp(map, 0L);
            }
        }
        return new MObjectProp(val);
    }
}
