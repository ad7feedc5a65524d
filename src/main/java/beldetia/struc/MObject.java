package beldetia.struc;

import beldetia.common.util.ColorPrinter;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for all objects that may occur within a
 * {@link MDocument}, represents any graphic object in
 * a {@link beldetia.marvin.beans.MSketchPane MSketchPane}.
 */
@PublicApi
public abstract class MObject implements Serializable, Cloneable {
    private static final long serialVersionUID = 2435517510938087080L;

    /** Store & process atom distortions */
    public static final int TRANSFORM_DISTORT = 1;

    /**
     * The colours, selection flag and property map are transient; writeObject and readObject store
     * the three colours by hand, so selection and properties never survive serialization.
     */
    private transient Color color;
    private transient Color lineColor;
    private transient Color background;
    private transient boolean selected;
    /**
     * Stays null until the first putProperty; every reader treats null as an empty map, and the
     * copy paths turn an empty map back into null.
     */
    private transient Map<String, Object> properties = null;

    protected MObject(Color c, Color lc, Color bg) {
        color = c;
        lineColor = lc;
        background = bg;
        selected = false;
    }

    /**
     * Copy constructor for subclasses: colours are shared by reference, while the property map
     * gets a new HashMap whose values are still shared with the source.
     */
    protected MObject(MObject o) {
        color = o.color;
        lineColor = o.lineColor;
        background = o.background;
        selected = o.selected;
        // An empty source map becomes null here, so the copy allocates no map until a property is
        // put.
        this.properties = o.properties == null || o.properties.isEmpty() ? null : new HashMap<>(o.properties);
    }

    /**
     * Clone the object. The property map is copied, its values are shared.
     *
     * @see #finishCloning
     * @see #getContainerMObject
     */
    public MObject clone() {
        try {
            // Object.clone copies fields shallowly, so the clone would otherwise share the
            // property map itself and a put on one object would show up in the other.
            MObject clone = (MObject)super.clone();
            clone.properties = properties == null || properties.isEmpty() ? null : new HashMap<>(properties);
            return clone;
        } catch (CloneNotSupportedException e) {
            // Reached only if clone throws CloneNotSupportedException; MObject implements
            // Cloneable, so callers of the base method do not see null.
            return null;
        }
    }

    /**
     * Check whether the object's contents are empty.
     *
     */
    public boolean isEmpty() { return false; }

    /**
     * Check whether this object is a child of a parent object.
     *
     */
    public boolean isChildOf(MObject o) { return false; }

    /**
     * Check for validity in given document. The document is the document
     * the object is added to, the second argument receives a list of
     * objects that must be added to the document too.
     *
     */
    public boolean checkValidity(MDocument doc, Collection<MolAtom> invec) { return true; }

    /**
     * Remove a child object from the object. If the object contains
     * no childs, the method has no effect.
     *
     */
    public void removeChild(MObject o) { /* dummy */ }

    /**
     * Check whether this object contains a specific atom.
     *
     */
    public boolean containsAtom(MolAtom a) { return false; }

    /**
     * Replace atom by atom in object.
     *
     */
    public void replaceAtom(MolAtom orig, MolAtom a) { /* dummy */ }

    /**
     * Check whether the object is transformable.
     * If an object is not transformable, its coordinates are invariable
     * during various transform operations. When transforming a document,
     * the location of non-transformable objects in relation to other objects
     * is still changed, but not their coordinates. By default, all objects
     * are transformable.
     *
     * @return    true, all coordinates in the object are transformable
     */
    public boolean isTransformable() { return true; }

    /**
     * Check internal selectability of object. An object may or may not
     * support the concept of selection of parts inside.
     *
     * @return    true, if the object is internally selectable.
     * @see #setSelected
     * @see #isSelectableNow()
     */
    public boolean isInternalSelectable() { return false; }

    /**
     * Check selectability of object in a given moment. An object may
     * or may not be selectable to different degrees by the user at
     * a given moment based on its current state.
     *
     * @return    true, if the object is currently selectable.
     * @see #isInternalSelectable()
     * @see #setSelected
     */
    public boolean isSelectableNow() { return true; }

    /**
     * This method notifies the object about being added to a
     * document. The method can be used to finalize its data,
     * like associating graph data structures that cannot be
     * serialized.
     *
     */
    public void addNotify(MDocument doc) { /* dummy */ }

    /**
     * This method notifies the object about being removed from a
     * document. The method can be used to finalize its data,
     * like disassociating graph data structures that cannot be
     * serialized.
     *
     */
    public void removeNotify(MDocument doc) { /* dummy */ }

    /**
     * Get number of locations in object
     *
     */
    public abstract int getPointCount();

    /**
     * Get a specific location in object.
     *
     * @param i    number of location
     * @return    the location
     */
    public abstract MPoint getPoint(int i);

    /**
     * Get number of point references in object
     *
     */
    public int getPointRefCount() { return 0; }

    /**
     * Update a bounding rectangle based on the point coordinates
     * of the object.
     *
     * @param xyminm    the parameters of a bounding rectangle, updated
     *		     to to include the object's geometry.
     * @param pretrf    the top-level transformation done before
     *		     calculating the coordinates
     */
    public void updateBoundingRect(double[] xyminm, CTransform3D pretrf) {
        // The default getPointRefCount is 0, so subclasses that keep the default leave the
        // rectangle untouched and never reach the throwing getPointRef.
        int n = getPointRefCount();

        for (int i = 0; i < n; i++) {
            // getLocation returns a fresh copy, so transforming p below leaves the stored point
            // unchanged.
            DPoint3 p = getPointRef(i, pretrf).getLocation();

            // pretrf is dereferenced here and in getPointRef, so callers must pass a non-null
            // transform.
            pretrf.transform(p);
            // xyminm is laid out as {xmin, ymin, xmax, ymax}. The caller seeds it; passing
            // +inf/+inf/-inf/-inf lets the first point set all four values.
            if (p.x < xyminm[0]) {xyminm[0] = p.x;}
            if (p.y < xyminm[1]) {xyminm[1] = p.y;}
            if (p.x > xyminm[2]) {xyminm[2] = p.x;}
            if (p.y > xyminm[3]) {xyminm[3] = p.y;}
        }
    }

    /**
     * Update a bounding rectangle based on the point coordinates
     * of the object. This version applies a constant radious for
     * all object's points.
     *
     * @param xyminm    the parameters of a bounding rectangle, updated
     *		     to to include the object's geometry.
     * @param pretrf    the top-level transformation done before
     *		     calculating the coordinates
     * @param radious the radious fow obstacle points
     */
    protected void updateBoundingRect(double[] xyminm, CTransform3D pretrf, double radious) {
        int n = getPointRefCount();
        // The radius is scaled by the transform so the margin is in the same units as the
        // transformed points. For example, a scale of 2 and a radius of 0.5 give a margin of 1,
        // and abs keeps it positive under a negative scale.
        double r = Math.abs(pretrf.getScale() * radious);

        for (int i = 0; i < n; i++) {
            DPoint3 p = getPointRef(i, pretrf).getLocation();
            pretrf.transform(p);

            // Each point grows the box by r on every side, so a single point at (3,4) with r=1
            // yields x 2..4 and y 3..5.
            if (p.x - r < xyminm[0])
                xyminm[0] = p.x - r;
            if (p.y - r < xyminm[1])
                xyminm[1] = p.y - r;
            if (p.x + r > xyminm[2])
                xyminm[2] = p.x + r;
            if (p.y + r > xyminm[3])
                xyminm[3] = p.y + r;
        }
    }

    /**
     * Get a specific location reference in object. All location
     * references of an object belong to the object only. Location
     * coordinates may be modified directly in order to transform
     * them. Mutations such as distortions, however, must be handled
     * separately from the location coordinates.
     *
     * @param i    number of location
     * @param trot    the parent's accumulated transformation used
     */
    public MPoint getPointRef(int i, CTransform3D trot) {
        // Base objects report getPointRefCount() == 0, so any index is out of range; subclasses
        // that expose references must override both methods together.
        throw new ArrayIndexOutOfBoundsException("No point references in object");
    }

    /**
     * Get exportable object's attribute names. The method may be
     * called in a loop with the same list to collect all attributes
     * applicable to the object.
     *
     * @param l   array list where attribute names are to be added
     */
    public void addAttributeKeys(List<String> l) {
        // These keys match the names getAttribute and setAttribute accept, compared
        // case-insensitively. isSelected is listed only while selected, so unselected objects
        // export no selection attribute.
        l.add("color");
        l.add("background");
        l.add("lineColor");
        if (isSelected())
            l.add("isSelected");
    }

    /**
     * Returns a list of attribute keys that need to be exported inside a separate
     * CDATA xml block. Such attributes won't be exported in the default, one liner
     * xml entity format. e.g. <code>&lt;XXX color=\"#3e0073\" mdoc=\"CDATA\" propValue=\"CDATA\"&gt;</code>
     *
     * @param l the list where MObject CDATA attributes are added
     */
    public void addCdataAttributeKeys(List<String> l) { }

    /**
     * Get exportable object's attribute value.
     *
     * @param s   name of attribute
     * @return    string value of attribute, null if unsupported
     */
    public String getAttribute(String s) {
        // A null colour is passed through to ColorPrinter as is; unknown names give null, which
        // the javadoc marks as unsupported.
        if (s.equalsIgnoreCase("color"))
            return ColorPrinter.toString(color);
        if (s.equalsIgnoreCase("background"))
            return ColorPrinter.toString(background);
        if (s.equalsIgnoreCase("lineColor"))
            return ColorPrinter.toString(lineColor);
        if (s.equalsIgnoreCase("isSelected"))
            return String.valueOf(isSelected());
        return null;
    }

    /**
     * Set exportable object's attribute value
     *
     * @param s   attribute name
     * @param v   attribute value
     */
    public void setAttribute(String s, String v) {
        // Unknown attribute names are ignored. A malformed colour value makes makeColor throw
        // IllegalArgumentException and leaves the field unchanged.
        if (s.equalsIgnoreCase("color"))
            color = makeColor(v);
        else if (s.equalsIgnoreCase("background"))
            background = makeColor(v);
        else if (s.equalsIgnoreCase("lineColor"))
            lineColor = makeColor(v);
        else if (s.equalsIgnoreCase("isSelected"))
            selected = (v.equals("true"));
    }

    /**
     * Apply coordinate transformation on the object.
     *
     * @param t   transformation that should be applied to all
     *		     points of the object
     * @param options  transforming options defined by
     *		     MObject::TRANSFORM_XXX
     * @param trot    the parent's accumulated transformation used
     *		     to determine the correct value for distorted
     *		     coordinates. If the object cannot use this value
     *		     it may ignore it.
     */
    public abstract void transform(CTransform3D t, int options, CTransform3D trot);

    /**
     * Calculate the center of the object
     *
     * @param c   a point which receives the center
     * @param trf the top-level transformation applied before
     */
    public abstract void calcCenter(DPoint3 c, CTransform3D trf);

    /**
     * Calculate distance from an arbitrary point
     *
     * @param x the first coordinate of the point
     * @param y the second coordinate of the point
     * @return the distance from the given point
     */
    public double distanceFrom(double x, double y) {
        // A null transform means the coordinates are used as stored.
        return this.distanceFrom(x,y,null);
    }

    /**
     * Calculate distance from an arbitrary point
     *
     * @param x the first coordinate of the point
     * @param y the second coordinate of the point
     * @param trf the top-level transformation applied before
     * @return the distance from the given point
     */
    public abstract double distanceFrom(double x, double y, CTransform3D trf);

    /**
     * Returns true if the given point is 'inside' the object.
     * The meaning of insideness depends on the actual object type.
     * By default every point is considered inside the object.
     * @param pnt The point which is tested whether it is inside the object.
     * @param trf the top-level transformation applied before
     */
    public boolean containsPoint(DPoint3 pnt, CTransform3D trf) { return true; }

    /**
     * Check whether the object is currently selected
     *
     * @return true, if object is currently selected
     */
    public boolean isSelected() { return selected; }

    /**
     * Set object selecion status
     *
     * @param s    pass true to select object
     * @see #isInternalSelectable()
     * @see #isSelectableNow()
     */
    public void setSelected(boolean s) { selected = s; }

    /**
     * Check if an object is a reaction arrow
     *
     * @param mol the molecule to access its MObject
     * @return true if the object is a reaction arrow in the molecule
     */
    public boolean isReactionArrow(MoleculeGraph mol) { return false; }

    /**
     * Un-select all selected contents in a selected object.
     */
    public void unselectContents() { /* dummy */ }

    /**
     * Gets object draw color.
     *
     * @return    the primary draw color
     */
    public Color getColor() { return color; }

    /**
     * Sets object draw color.
     *
     * @param c	  the primary draw color
     * @see       #hasColor
     */
    public void setColor(Color c) { color = c; }

    /**
     * Gets object line color.
     *
     * @return    the secondary draw color
     */
    public Color getLineColor() { return lineColor; }

    /**
     * Sets object line color.
     *
     * @param c	 the secondary draw color
     * @see       #hasLineColor
     */
    public void setLineColor(Color c) { lineColor = c; }

    /**
     * Check whether object color can be individually changed.
     *
     * @return    true if supported
     */
    public boolean hasColor() { return false; }


    /**
     * Check whether object line color can be individually changed.
     *
     * @return    true if supported
     */
    public boolean hasLineColor() { return false; }

    /**
     * Check whether object supports background color.
     *
     * @return    true, background color is supported
     */
    public boolean hasBackground() { return false; }

    /**
     * Get the background color. Meaningful only when
     * {@link #hasBackground() hasBackground()} is true.
     *
     * @return    the background color
     */
    public Color getBackground() { return background; }

    /**
     * Set the background color. Meaningful only when
     * {@link #hasBackground() hasBackground()} is true.
     *
     * @param c	 the background color
     */
    public void setBackground(Color c) { background = c; }

    /**
     * Called for each new object after the complete clone operation
     * has been processed. This method may be implemented by objects that
     * need to remap their atoms or reactants to those in the clone document.
     *
     * @param olddoc The old root document containing the old nodes.
     * @param newdoc The new root document containing the new nodes.
     */
    public void finishCloning(MDocument olddoc, MDocument newdoc) { /* dummy */ }

    /**
     * Get string representation of the object. This method
     * returns the class name by default without the package name.
     *
     */
    @Override
    public String toString() {
        // Object.toString yields "package.Class@hash", so this keeps the simple class name
        // followed by the hash suffix.
        String s = super.toString();
        int i = s.lastIndexOf('.');

        return i >= 0 ? s.substring(i + 1) : s;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Leading format version byte; readObject rejects anything above 0, so bump both sides
        // together when changing the layout.
        oos.writeByte(0);
        // The presence bits are 1 = color, 2 = lineColor, 4 = background. Only non-null colours
        // are followed by an int, so the flag byte decides how many ints come next.
        byte f = 0;
        if (color != null)
            f |= 001;
        if (lineColor != null)
            f |= 002;
        if (background != null)
            f |= 004;
        oos.writeByte(f);
        if ((f & 001) != 0)
            oos.writeInt(color.getRGB());
        if ((f & 002) != 0)
            oos.writeInt(lineColor.getRGB());
        if ((f & 004) != 0)
            oos.writeInt(background.getRGB());
    }

    private void readObject(ObjectInputStream ois) throws IOException {
        int version = ois.readByte();
        // readByte is signed, so only versions 1..127 hit this check; a negative byte falls
        // through and is read with the version 0 layout.
        if (version > 0) {
            throw new java.io.IOException("Cannot deserialize paintable object with future version (" + version + ")");
        }
        
        // The ints must be read in the same order writeObject wrote them (color, lineColor,
        // background), skipping any whose bit is clear, or the stream falls out of step.
        int f = ois.readByte();
        if ((f & 001) == 0) {
            color = null;
        } else {
            int rgb = ois.readInt();
            color = new Color(rgb);
        }
        if ((f & 002) == 0) {
            lineColor = null;
        } else {
            int rgb = ois.readInt();
            lineColor = new Color(rgb);
        }
        if ((f & 004) == 0) {
            background = null;
        } else {
            int rgb = ois.readInt();
            background = new Color(rgb);
        }
    }
    
    /**
     * Accepts only "#" followed by hex digits, for example "#3e0073". Anything else, including an
     * empty string after "#", throws IllegalArgumentException.
     */
    protected static Color makeColor(String s) {
        if (s.startsWith("#")) {
            Color c;
            try {
                // parseInt accepts a leading sign, and high bits beyond 24 are masked off by the
                // Color(int) constructor.
                int rgb = Integer.parseInt(s.substring(1), 16);
                c = new Color(rgb);
            } catch (NumberFormatException e) {
                c = null;
            }
            if (c != null) {
                return c;
            }
        }
        throw new IllegalArgumentException("bad color value " + s);
    }

    /**
     * Removes any internal references to the given atom, if possible.
     *  @param atom the atom to be deleted
     */
    public void removeAtom(MolAtom atom) {

    }

    /**
     * Child classes implements this method to sync their object-graph
     * in case of an object is cloned.
     * @param oldObjects An array of the current object and all of its child objects.
     * @param newObjects An array of the cloned object and all of its child objects.
     * @param count      The count of objects initialized in the arrays.
     */
    public void fixClonedPoints(MObject[] oldObjects, MObject[] newObjects, int count) {
    }

    /** 
     * Updates the reference of an exising SuperatomSgroup to the existing
     * MolAtom a.
     */
    public void connectToSgroupOfAtom(SuperatomSgroup sg, MolAtom a) {}

    /**
     * @return The wrapper {@link MObject} of this object if any, else this {@link MObject}.
     */
    public MObject getContainerMObject(MDocument rootDoc) {
        // Returns the first object in document order whose isChildOf accepts this one. The scan is
        // linear over getAllObjects on every call.
        List<MObject> allObjects = rootDoc.getAllObjects();
        for(MObject actObj : allObjects) {
            if(this.isChildOf(actObj))
                return actObj;
        }
        return this;
    }

    /**
     * Returns a view of the name-value pairs of
     * the properties of this object.
     */
    public Set<Map.Entry<String, Object>> propertySet() {
        // The returned sets are live views of the map, so changes through them write through; when
        // no map exists an immutable empty set is returned.
        return properties == null ? Set.of() : properties.entrySet();
    }

    /**
     * Returns a view of property keys of
     * the properties of this object.
     */
    public Set<String> propertyKeySet() {
        return properties == null ? Set.of() : properties.keySet();
    }

    /**
     * Check if object has the given property key.
     * @param key property key
     * @return true if the object has the property
     */
    public boolean containsPropertyKey(String key) {
        return properties != null && properties.containsKey(key);
    }

    /**
     * Remove a property of the object if exists.
     * @param key property key
     * @return the value of the removed property or null if
     *         there was no the property
     */
    public Object removeProperty(String key) {
        return properties == null ? null : properties.remove(key);
    }

    /**
     * Gets the number of properties
     */
    public int propertyCount() {
        return properties == null ? 0 : properties.size();
    }

    /**
     * Get the value of a property of the object.
     * @param key property key
     * @return the value of the property or null if there was
     *         no such property
     * */
    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /**
     * Associate a value to the given key.
     * Properties are considered default data thus will be
     * included by the default cloning.
     * @param key property key is a simple string
     * @param value an object which will be stored
     *              until the object is disposed or the property
     *              will be removed explicitly
     */
    public void putProperty(String key, Object value) {
        if (properties == null)
            properties = new HashMap<>();
        properties.put(key, value);
    }

    /**
     * Remove all properties from the object.
     */
    public void clearProperties() {
        // Dropping the map rather than clearing it means earlier views from propertySet or
        // propertyKeySet keep their old contents.
        properties = null;
    }
}
