/*
 * Carries out script commands on a ViewPanel. Transforms and rendering options go to the
 * MolPainter of the cell's first molecule, centers go to the view handler, and loading, clearing
 * and document reads go to the panel. Echo text is written to standard output.
 */
package beldetia.marvin.view.modules.rasmolscripter;

import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

public class ViewPanelBasedRasmolScriptExecutor implements RasmolScriptExecutor {

	private ViewPanel panel = null;

	public ViewPanelBasedRasmolScriptExecutor(ViewPanel panel) {
		this.panel = panel;
	}

	@Override
	public DPoint3 rasmolGetCenter(int cellIndex) {
		 // The panel writes the center into this new point rather than returning one.
		 DPoint3 center = new DPoint3();
		 panel.getCenter(cellIndex,	center);
		 return center;
		
	}

	@Override
	public void rasmolSetCenter(int cellIndex, DPoint3 center) {
		this.panel.getViewHandler().setMolCenter(cellIndex, center);
	}

	@Override
	public void rasmolEcho(String text) {
		System.out.println(text);
	}

	@Override
	public void rasmolLoad(int cellIndex, Molecule... mols) {
		panel.setM(cellIndex, mols);
	}

	@Override
	public void rasmolRepaint(int cellIndex) {
		panel.repaintMolComponent(cellIndex);
	}

	@Override
	public void rasmolZap(int cellIndex) {
		MDocument doc = panel.getViewHandler().getStorage().getCachedDoc(cellIndex, null);
		panel.updateRecord(cellIndex, doc, null);
	}

	@Override
	public void rasmolSetRendering(int cellIndex, RenderingStyle set) {
		MolPainterCommon common = getPainterForCellIndex(cellIndex).getCommon();
		// The rendering style derives new display options from the painter's current ones, then
		// stores them back.
		common.setDispopts(set.set(common.getDispopts()));
	}

	@Override
	public void rasmolSetTransform(int cellIndex, CTransform3D rt0) {
		getPainterForCellIndex(cellIndex).setRTransform(rt0);
	}

	@Override
	public CTransform3D rasmolGetTransform(int cellIndex) {
		return getPainterForCellIndex(cellIndex).getTransformations().getViewTransform();
	}

	/**
	 * Painters are indexed per molecule, not per cell. With 3 molecules in a record, cell 2 maps
	 * to painter 6, the painter of that record's first molecule.
	 */
	private MolPainter getPainterForCellIndex(int cellIndex) {
		int molsInARecord =  panel.getViewHandler().getNumMoleculesInRecord();
		return panel.getViewHandler().getMolPainter(cellIndex * molsInARecord);
	}

	@Override
	public Molecule rasmolGetMolecule(int cellIndex) {
		MDocument doc = panel.getDocument(cellIndex);
		// Returns null when the cell has no document.
		return doc != null ? doc.getPrimaryMolecule() : null;
	}

}
