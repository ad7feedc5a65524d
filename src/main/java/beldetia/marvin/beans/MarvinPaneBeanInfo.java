package beldetia.marvin.beans;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * Bean information of the properties that all Marvin beans share (see {@link MarvinPane}).
 * Subclasses add the descriptors of their own bean after these.
 */
public class MarvinPaneBeanInfo extends SimpleBeanInfo {

    /**
     * Adds the descriptors of the common Marvin bean properties to a list.
     *
     * @param self the bean class
     * @param v    the list of descriptors
     * @throws IntrospectionException if the bean class lacks a getter or setter of a property
     */
    protected void getPropertyDescriptors(Class<?> self, Vector<PropertyDescriptor> v)
            throws IntrospectionException {
        add(v, "molbg", self, "Molecule background", "Background color of the molecule area");
        add(v, "atomsize", self, "Atom size", "Atom symbol font size in C-C bond length units");
        add(v, "bondSpacing", self, "Bond spacing", "Double bond spacing in C-C bond length units");
        add(v, "colorScheme", self, "Color scheme", "Atom coloring: mono, cpk, shapely or group");
        add(v, "rendering", self, "Rendering style", "Wireframe, sticks, ball and stick or spacefill");
        add(v, "implicitH", self, "Implicit hydrogens", "Display of implicit hydrogens");
        add(v, "downWedge", self, "Down wedge", "Down wedge orientation");
        add(v, "chiralitySupport", self, "Chirality support", "Which chiral centers are shown");
        add(v, "ezVisible", self, "E/Z labels", "Show E/Z labels of double bonds");
        add(v, "atomNumbersVisible", self, "Atom numbers", "Show atom numbers");
        add(v, "atomMappingVisible", self, "Atom mapping", "Show atom mapping numbers");
        add(v, "popupMenusEnabled", self, "Pop-up menus", "Pop-up menus are enabled if true");
    }

    private static void add(Vector<PropertyDescriptor> v, String name, Class<?> self, String displayName,
                            String description) throws IntrospectionException {
        PropertyDescriptor pd = new PropertyDescriptor(name, self);
        pd.setDisplayName(displayName);
        pd.setShortDescription(description);
        v.addElement(pd);
    }
}
