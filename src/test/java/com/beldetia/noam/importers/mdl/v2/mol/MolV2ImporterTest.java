package com.beldetia.noam.importers.mdl.v2.mol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.beldetia.noam.importers.DocumentImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;

import java.util.List;

import org.junit.jupiter.api.Test;

class MolV2ImporterTest {

    static final String MOLFILE = """
            acetate
              BeldeTia12121212342D

              4  3  0  0  0  0            999 V2000
               -0.7145    0.4125    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                0.0000    0.8250    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                0.7145    0.4125    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0
                0.0000    1.6500    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0
              1  2  1  0  0  0  0
              2  3  1  0  0  0  0
              2  4  2  0  0  0  0
            A    1
            Me
            M  CHG  1   3  -1
            M  ISO  1   1  13
            M  END
            """;

    @Test
    void readsAtomsBondsAndProperties() {
        ChemicalDocument document = new MolV2ImporterFactory().getImporter().parse(MOLFILE);

        Molecule molecule = document.getMolecules().get(0);
        List<Atom> atoms = molecule.getAtomList();
        assertEquals(List.of("C", "C", "O", "O"), atoms.stream().map(Atom::getSymbol).toList());
        assertEquals(1.65, atoms.get(3).getLocation().orElseThrow().getY(), 1e-9);
        assertEquals(List.of(BondType.SINGLE, BondType.SINGLE, BondType.DOUBLE),
                molecule.getBonds().stream().map(b -> b.getType()).toList());
        assertEquals(-1, atoms.get(2).getCharge().orElse(0));
        assertEquals(13, atoms.get(0).getIsotope().orElse(0));
        assertEquals("Me", atoms.get(0).getAlias().orElseThrow());
    }

    @Test
    void recognizedFromContent() throws Exception {
        ChemicalDocument document = new DocumentImporter().importDocument(MOLFILE, DocumentImporterContext.builder().build());

        assertEquals(4, document.getMolecules().get(0).getAtomList().size());
    }
}
