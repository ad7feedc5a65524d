/*
 * Abstracts the view operations that script commands act on: reading and setting a cell's center,
 * transform and molecule, loading or clearing a cell, changing its rendering style, repainting it
 * and echoing text. Each call except rasmolEcho takes the index of the cell it acts on.
 */
package beldetia.marvin.view.modules.rasmolscripter;

import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;

public interface RasmolScriptExecutor {

	public DPoint3 rasmolGetCenter(int cellIndex);
	
	public void rasmolSetCenter(int cellIndex, DPoint3 center);
	
	public void rasmolEcho(String text);
	
	public void rasmolLoad(int cellIndex, Molecule... mols);

	public void rasmolRepaint(int cellIndex);

	public void rasmolZap(int cellIndex);

	public void rasmolSetRendering(int cellIndex, RenderingStyle set);

	public void rasmolSetTransform(int cellIndex, CTransform3D rt0);

	public CTransform3D rasmolGetTransform(int cellIndex);

	public Molecule rasmolGetMolecule(int cellIndex);

}
