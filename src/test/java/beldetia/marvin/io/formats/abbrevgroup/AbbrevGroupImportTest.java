package beldetia.marvin.io.formats.abbrevgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

class AbbrevGroupImportTest {

    @Test
    void defaultGroupIsReadAndWrittenBack() throws Exception {
        Molecule cooh = null;
        try (InputStream in = getClass().getResourceAsStream("/beldetia/util/abbrevgroup/default.abbrevgroup");
             MolImporter mi = new MolImporter(in, "abbrevgroup")) {
            for (Molecule m; (m = mi.read()) != null; ) {
                if ("COOH".equals(m.getName())) {
                    cooh = m;
                }
            }
        }
        assertNotNull(cooh);
        SuperatomSgroup sg = (SuperatomSgroup) cooh.getSgroup(0);
        assertEquals("COOH", sg.getSubscript());
        assertEquals(3, cooh.getAtomCount());
        assertEquals(6, sg.getAttachmentPoint(1).getAtom().getAtno());
        assertEquals("COOH\tC(=O)O\t1", MolExporter.exportToFormat(cooh, "abbrevgroup").strip());

        // a group whose attachment atom is not the first one of its SMILES
        Molecule ome = MolImporter.importMol("MeO CO 2", "abbrevgroup");
        assertEquals(8, ((SuperatomSgroup) ome.getSgroup(0)).getAttachmentPoint(1).getAtom().getAtno());
        assertEquals("MeO\tCO\t2", MolExporter.exportToFormat(ome, "abbrevgroup").strip());
    }
}
