package beldetia.marvin.io.formats.mrv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.MDocument;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MTextBox;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

public class MrvImportExportTest {

    public static final String MRV = """
            <?xml version="1.0" encoding="UTF-8"?>
            <cml xmlns="http://www.beldetia.com">
            <MDocument>
              <MChemicalStruct>
                <reaction>
                  <arrow type="DEFAULT" x1="3.0" y1="0.0" x2="7.0" y2="0.0"/>
                  <reactantList>
                    <molecule molID="m1">
                      <atomArray>
                        <atom id="a1" elementType="C" x2="0.0" y2="0.0"/>
                        <atom id="a2" elementType="O" x2="1.54" y2="0.0"/>
                      </atomArray>
                      <bondArray><bond id="b1" atomRefs2="a1 a2" order="2"/></bondArray>
                    </molecule>
                  </reactantList>
                  <productList>
                    <molecule molID="m2">
                      <atomArray><atom id="a3" elementType="S" x2="9.0" y2="0.0"/></atomArray>
                    </molecule>
                  </productList>
                </reaction>
              </MChemicalStruct>
              <MTextBox id="o1">
                <Field name="text"><![CDATA[Hello]]></Field>
                <MPoint x="0.0" y="5.0"/>
                <MPoint x="3.0" y="5.0"/>
                <MPoint x="3.0" y="4.0"/>
                <MPoint x="0.0" y="4.0"/>
              </MTextBox>
            </MDocument>
            </cml>
            """;

    @Test
    void documentWithReactionOfMoleculesAndTextBoxIsReadAndWrittenBackEqual() throws Exception {
        MDocument doc = MolImporter.importDoc(MRV.getBytes(StandardCharsets.UTF_8), "mrv");
        String written = MolExporter.exportToFormat(doc, "mrv");
        MDocument read = MolImporter.importDoc(written.getBytes(StandardCharsets.UTF_8), "mrv");

        assertEquals(written, MolExporter.exportToFormat(read, "mrv"));
        RxnMolecule rxn = assertInstanceOf(RxnMolecule.class, read.getMainMoleculeGraph());
        assertEquals(1, rxn.getReactantCount());
        assertEquals(1, rxn.getProductCount());
        assertEquals(2, rxn.getReactant(0).getBond(0).getType());
        assertEquals(16, rxn.getProduct(0).getAtom(0).getAtno());
        assertEquals(List.of("Hello"), IntStream.range(0, read.getObjectCount()).mapToObj(read::getObject)
                .filter(MTextBox.class::isInstance).map(o -> ((MTextBox) o).getText()).toList());
    }

    @Test
    void formatIsRecognizedFromContent() throws Exception {
        assertEquals("mrv", MFileFormatUtil.recognizeFormat(MRV));
        try (MolImporter mi = new MolImporter(new ByteArrayInputStream(MRV.getBytes(StandardCharsets.UTF_8)))) {
            assertEquals("mrv", mi.getFormat());
            assertEquals(3, mi.read().getAtomCount());
        }
    }

    @Test
    void malformedMrvRaisesMolFormatException() {
        byte[] bad = "<cml><MDocument><MChemicalStruct><molecule><atomArray><atom id=\"a1\" & /></atomArray></molecule></MChemicalStruct></MDocument></cml>"
                .getBytes(StandardCharsets.UTF_8);
        assertThrows(MolFormatException.class, () -> MolImporter.importDoc(bad, "mrv"));
    }
}
