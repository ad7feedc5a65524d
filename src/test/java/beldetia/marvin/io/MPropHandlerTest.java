package beldetia.marvin.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import beldetia.struc.Molecule;
import beldetia.struc.prop.MDoubleArrayProp;
import beldetia.struc.prop.MDoubleProp;
import beldetia.struc.prop.MStringProp;

import org.junit.jupiter.api.Test;

class MPropHandlerTest {

    @Test
    void moleculePropertiesBecomeStringsThatParseBack() {
        Molecule mol = new Molecule();
        mol.properties().set("Energy", new MDoubleProp(-12.5));
        mol.properties().set("name", new MStringProp("a rather long property value"));

        // through the service that the structure model looks up
        assertEquals("-12.5", mol.getProperty("Energy"));
        assertEquals("a rather long property value", MPropHandler.getPropertyString(mol, "name"));
        assertNull(MPropHandler.getPropertyString(mol, "missing"));
        assertEquals(-12.5, new MDoubleProp(MPropHandler.getPropertyString(mol, "Energy")).doubleValue());
        assertEquals("1.235 -2.000", MPropHandler.convertToString(new MDoubleArrayProp(new double[] {1.2345, -2}), null, 3));
    }
}
