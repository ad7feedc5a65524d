package beldetia.marvin.io.formats.cdx;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;

import java.util.Map;

/**
 * A chemical property object of the input that holds attached data: its name is the data
 * field, the text it is displayed by gives the value, and its basis objects (atoms or bonds)
 * are the atoms of the data S-group.
 */
class DataSgroupObject implements CDXConstants {

    private final String fieldName;
    private final String value;
    private final String[] basisObjects;

    /**
     * @throws IllegalArgumentException if the object has no name, no basis objects or no
     *                                  displayed text
     */
    DataSgroupObject(CDXObject chemicalProperty) {
        fieldName = chemicalProperty.getPropertyAsString(PROPERTY_NAME);
        String basis = chemicalProperty.getPropertyAsString(PROPERTY_BASIS_OBJECTS);
        String displayId = chemicalProperty.getPropertyAsString(PROPERTY_CHEMICAL_PROPERTY_DISPLAY_ID);
        if (fieldName == null || basis == null || basis.isEmpty() || displayId == null) {
            throw new IllegalArgumentException("Chemical property " + chemicalProperty.getID()
                    + " has no name, basis objects or display");
        }
        CDXObject display = chemicalProperty.getRoot().deepFind(Integer.parseInt(displayId));
        if (display == null || display.getPropertyAsString(PROPERTY_TEXT) == null) {
            throw new IllegalArgumentException("Display text " + displayId + " not found");
        }
        value = display.getPropertyAsString(PROPERTY_TEXT);
        basisObjects = basis.split("\\s+");
    }

    /**
     * Creates the data S-group in the molecule from the atoms (and the atoms of the bonds) read
     * for the basis objects.
     *
     * @param id the objects read, by input id
     * @throws IllegalArgumentException if no basis object was read as an atom or a bond
     */
    void createAndAddDataSgroup(Molecule parent, Map<String, Object> id) {
        DataSgroup sg = new DataSgroup(parent);
        for (String b : basisObjects) {
            Object o = id.get(b);
            if (o instanceof MolAtom a) {
                add(sg, a);
            } else if (o instanceof MolBond bond) {
                add(sg, bond.getAtom1());
                add(sg, bond.getAtom2());
            }
        }
        if (sg.getAtomCount() == 0) {
            throw new IllegalArgumentException("No atoms for data " + fieldName);
        }
        sg.setFieldName(fieldName);
        sg.setData(value);
        parent.addSgroup(sg, true);
    }

    private static void add(DataSgroup sg, MolAtom a) {
        if (!sg.contains(a)) {
            sg.add(a);
        }
    }
}
