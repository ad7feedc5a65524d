/*
 * Describes the sketch pane's properties and icons to JavaBeans tools. The descriptor list starts
 * with whatever the superclass helper adds and then gets eight sketch-specific properties, each
 * with a display name and tooltip text. Icon lookup maps the 16 and 32 pixel colour sizes to image
 * files read by the inherited loader.
 */
package beldetia.marvin.beans;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.Vector;

@PublicApi
public class MSketchPaneBeanInfo extends MarvinPaneBeanInfo {
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        Vector<PropertyDescriptor> v = new Vector<PropertyDescriptor>();
        try {
            Class<?> self = null;
            try {
                self = Class.forName("beldetia.marvin.beans.MSketchPane");
            } catch (ClassNotFoundException e) {
            }
            // The helper fills v first, so inherited descriptors come before the ones added below.
            super.getPropertyDescriptors(self, v);
            PropertyDescriptor pd;
            // A descriptor built from a name and a class needs JavaBeans accessors on that class;
            // for example "scale" needs getScale and setScale, or isScale for a boolean. If they
            // are absent the constructor throws IntrospectionException.
            v.addElement(pd = new PropertyDescriptor("scale", self));
            pd.setDisplayName("Magnification");
            pd.setShortDescription("Magnification");
            v.addElement(pd = new PropertyDescriptor("stickdst", self));
            pd.setDisplayName("Sticking distance");
            pd.setShortDescription("Sticking distance");
            v.addElement(pd = new PropertyDescriptor("mergedst", self));
            pd.setDisplayName("Merge distance");
            pd.setShortDescription("Merge distance");
            v.addElement(pd = new PropertyDescriptor("undo", self));
            pd.setDisplayName("Undo depth");
            pd.setShortDescription("Undo depth");
            v.addElement(pd = new PropertyDescriptor("reactionSupport", self));
            pd.setDisplayName("Reaction support");
            pd.setShortDescription("Reactions can be drawn if true.");
            v.addElement(pd = new PropertyDescriptor("bondDraggedAlong", self));
            pd.setDisplayName("Drag bond along");
            pd.setShortDescription("Bond in hand is hidden in case of false value");
            v.addElement(pd = new PropertyDescriptor("debug", self));
            pd.setDisplayName("Debug");
            pd.setShortDescription("Print debugging messages");
            v.addElement(pd = new PropertyDescriptor("valenceErrorVisible", self));
            pd.setDisplayName("Valence errors visible");
            pd.setShortDescription("Underline valence errors");
        } catch (IntrospectionException e) {
            System.out.println("Introspection error " + e.getMessage());
        }
        // Under the BeanInfo contract, returning null instead of an empty array tells the
        // Introspector to analyse the class's properties automatically.
        if (v.size() > 0) {
            PropertyDescriptor pds[] = new PropertyDescriptor[v.size()];
            v.copyInto(pds);
            return pds;
        }
        return null;
    }

    @Override
    public Image getIcon(int iconKind) {
        String s;
        // Monochrome kinds and any other value fall to the default branch and return null, meaning
        // no icon is offered.
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                s = "msketch16.gif";
                break;
            case BeanInfo.ICON_COLOR_32x32:
                s = "msketch32.gif";
                break;
            default:
                return null;
        }
        return loadImage(s);
    }
}
