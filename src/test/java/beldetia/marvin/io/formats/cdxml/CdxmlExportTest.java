package beldetia.marvin.io.formats.cdxml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolExporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.noam.importers.DocumentImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ChemicalDocument;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class CdxmlExportTest {

    @Test
    void moleculeWrittenAsCdxmlIsReadByTheNoamImporter() throws Exception {
        Molecule m = new Molecule();
        MolAtom c = new MolAtom(6, 0, 0, 0);
        MolAtom o = new MolAtom(8, 1.54, 0, 0);
        m.add(c);
        m.add(o);
        m.add(new MolBond(c, o, 2));

        String cdxml = MolExporter.exportToFormat(m, "cdxml");

        ChemicalDocument read = new DocumentImporter().importDocument(cdxml.getBytes(StandardCharsets.UTF_8),
                DocumentImporterContext.builder().asCdxml().build());
        assertEquals(List.of("C", "O"),
                read.getMolecules().get(0).getAtoms().map(Atom::getSymbol).toList());
    }
}
