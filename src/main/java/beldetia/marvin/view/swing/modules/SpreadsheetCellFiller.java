/*
 * Prepares a spreadsheet cell by running the configured SDF coloring on the document, when both
 * exist, then hands the document's main molecule graph, or null without a document, to the view
 * panel at index i.
 */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.view.swing.CellFiller;
import beldetia.marvin.view.swing.SDFColoring;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

public class SpreadsheetCellFiller extends CellFiller {
	//
	// Class fields
	//

	private final ViewPanel vpan;

	//
	// Constructor
	//

	public SpreadsheetCellFiller(ViewPanel p) {
		vpan = p;
	}

	//
	// Public methods
	//

	public void fillCellInViewApp(int i, MDocument doc, String label, int n) {
		if (doc != null) {
			SDFColoring sc = getSDFColoring();
			if (sc != null) sc.perform(doc);
		}

		Molecule m = null;
		if (doc != null) m = (Molecule)doc.getMainMoleculeGraph();
		vpan.setM(i, m);
	}
}
