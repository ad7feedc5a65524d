package beldetia.struc.prop;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.struc.MProp;
import beldetia.struc.graphics.MFont;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Represents the font property.
 */
@PublicApi
public class MFontProp extends MProp {
    
        
    /**
     * Transient; serialized as a UTF string and rebuilt through the MFont string constructor.
     */
    private transient MFont fontValue;
    
    private static final long serialVersionUID = 2369581307328116455L;
    
    /**
     * Creates a new font property from the given {@link java.awt.Font}.
     *
     * @throws NullPointerException if the given font is null
     */
    public MFontProp(Font f) {
        if (f == null) {
            throw new NullPointerException("MFontProp cannot be created with null argument.");
        }
        // Null is rejected here before the MFont is built.
        fontValue = new MFont(f);
    }
    
    /**
     * Creates a new font property from the given font string.
     */
    public MFontProp(String fntStr) {
        fontValue = new MFont(fntStr);
    }
    
    /**
     * Creates a new font property from the given {@link beldetia.struc.graphics.MFont}.
     */
    public MFontProp(MFont mfp) {
        // Copies the given MFont instead of sharing it.
        fontValue = new MFont(mfp);
    }
    
    /**
     * Use MPropHandlerIface interface for string conversion.
     *
     * @see MPropHandlerIface
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public String convertToString(String fmt, int flags) {
        return MPropHandlerIface.instanceOrNull().convertToString(this, fmt);
    }
    
    /**
     * Returns the {@link beldetia.struc.graphics.MFont} value.
     */
    public MFont getFont() {
        return fontValue;
    }
    
    /**
     * Returns the string representation of the {@link beldetia.struc.graphics.MFont} value.
     * @see #getFont
     */
    public Object getPropValue() {
        // Returns the font string, not the MFont object.
        return fontValue.getString();
    }
    
    /**
     * The returned string is the property's name (in MOL/RDF) or class type
     * of values (in JPM).
     */
    public String getPropType() {
        return "mfont";
    }
    
    /**
     * In MOL/RDF files we have the following property format: &gt; &lt;NAME &gt;
     * (ID)type(ARRAYSIZE). This method returns the type.
     */
    public String getPropXSDType() {
        return "mfont";
    }
    
    /**
     * Returns a copy of the object.
     */
    public MProp cloneProp() {
        return new MFontProp(fontValue);
    }
    
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        String fontStr = in.readUTF();
        // Rebuilds the font from the string that writeObject stored.
        fontValue = new MFont(fontStr);
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Depends on an MPropHandlerIface instance being available when the object is serialized.
        out.writeUTF(MPropHandlerIface.instanceOrNull().convertToString(this, null));
    }
    
    /**
     * Checks whether this property equals <code>o</code>. MFontProps are equal if their MFont
     * value are equal.
     */
    public boolean equals(Object o) {
        if (o instanceof MFontProp) {
            MFontProp p = (MFontProp) o;
            if (fontValue.equals(p.getFont())) {
                return true;
            }
        }
        return false;
    }
    
    public int hashCode() {
        // Uses the MFont hash, in step with equals on the MFont values.
        return fontValue.hashCode();
    }
    
    @Override
    public String toString() {
        return fontValue.getString();
    }
}
