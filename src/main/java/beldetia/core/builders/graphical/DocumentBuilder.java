/*
 * Contract for assembling a graphical document: it hands out builders for graphical objects, text
 * boxes, molecules, Markush structures and reactions, records a no-structure entry at a DPoint3
 * position, and sets a default AWT font; construct yields a DocumentForBuilder.
 */
package beldetia.core.builders.graphical;

import beldetia.core.builders.MarkushStructureBuilder;
import beldetia.core.builders.MoleculeBuilder;
import beldetia.core.structure.DocumentForBuilder;
import beldetia.core.structure.MoleculeForBuilder;
import beldetia.struc.DPoint3;

import java.awt.Font;

public interface DocumentBuilder<A, B> {
    DocumentForBuilder construct();

    GraphicalObjectBuilder createGraphicalObjectBuilder(GraphicalObjectBuilder.GraphicalObjects type);

    TextBoxBuilder createTextBoxBuilder();

    MoleculeBuilder<A, B> createMoleculeBuilder();

    MarkushStructureBuilder<A, B> createMarkushStructureBuilder();

    MarkushStructureBuilder<A, B> createMarkushStructureBuilder(MoleculeForBuilder struct);

    GraphicalReactionBuilder<A, B> createReactionBuilder();

    void addNoStructure(DPoint3 position);

    void setDefaultFontType(Font fontType);
}
