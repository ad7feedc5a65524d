package com.beldetia.noam.importers.mdl.v2.rgfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.MarkushStructure;

import org.junit.jupiter.api.Test;

class RgFileImporterTest {

    private static final String RGFILE = """
            $MDL  REV  1 1212121234
            $MOL
            $HDR
            ethyl-R

            
            $END HDR
            $CTAB
              3  2  0  0  0  0            999 V2000
                0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                1.5400    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                2.3100    1.3337    0.0000 R#  0  0  0  0  0  0  0  0  0  0  0  0
              1  2  1  0  0  0  0
              2  3  1  0  0  0  0
            M  RGP  1   3   1
            M  END
            $END CTAB
            $RGP
              1
            $CTAB
              2  1  0  0  0  0            999 V2000
                0.0000    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0
                1.5400    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
              1  2  1  0  0  0  0
            M  APO  1   1   1
            M  END
            $END CTAB
            $END RGP
            $END MOL
            """;

    @Test
    void readsRootAndRGroupMembers() {
        ChemicalDocument document = new RgFileImporterFactory().getImporter().parse(RGFILE);

        MarkushStructure markush = document.getMarkushStructures().get(0);
        assertEquals(3, ((Molecule) markush.getScaffold()).getAtomList().size());
        Molecule member = markush.getRDefinition("R1").getAlternatives().get(0);
        assertEquals(2, member.getAtomList().size());
        assertEquals("O", member.getAtomList().get(0).getSymbol());
    }
}
