/*
 * Builds a read-only ViewPanel, configured through Properties, that shows an array of molecules
 * either as a grid or as an animation. The setters store cell size, column count, visible rows,
 * dimension, animation flag and an optional cell count. createViewPanel derives the grid from
 * these and returns null when there is nothing to show. In animation mode the molecules are loaded
 * into cell 0 at once. In grid mode the panel is only configured and its cells are filled
 * elsewhere.
 */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.util.Properties;

public class MolsView {
    private Molecule[] mols = null;
    private int size = 200;
    private int cols = 2;
    private int visibleRows = 2;
    private int dim = 2;
    private boolean animation = false;
    private int cells = 0;
    
    public ViewPanel createViewPanel() {
        ViewPanel vpan = new ViewPanel(null, dim, null);
        int rows = 1;
        // Local copies, so deriving the grid does not change the stored settings.
        int cells = this.cells;
        int cols = this.cols;
        if (!animation) {
	        // A cell count of 0 means "one cell per molecule"; with no molecules there is nothing
	        // to show.
	        if (cells == 0) {
	        	if (mols == null || mols.length == 0) {
		            return null;
	        	}
	        	cells = mols.length;
	        }
	        cols = Math.min(cells, cols);
	        // Rounds up: 5 cells with 2 columns give (5 + 1) / 2 = 3 rows. Animation mode skips
	        // this and keeps a single row.
	        rows = cols != 0 ? (cells + cols - 1) / cols : 0;
        }
        // In grid mode, zero columns give zero rows and no panel.
        if (rows == 0) {
            return null;
        }
        String layout = ":2:1:M:1:0:1:1:c:b:1:1:L:0:0:1:1:c:n:0:1";
        String param =  ":M:" + size + ":" + size + ":L:10";
        Properties props = new Properties();
    	// The row count is capped at twice the visible rows: with 2 visible rows, 7 rows become
    	// "4".
    	props.put("rows",String.valueOf(Math.min(2 * visibleRows, rows)));
    	props.put("cols", String.valueOf(cols));
        props.put("visiblecols", String.valueOf(cols));
        // visiblerows is set only when there are more rows than fit on screen.
        if (rows > visibleRows) {
        	props.put("visiblerows", String.valueOf(visibleRows));
        }
        props.put("layout",layout);
        props.put("param",param);
        props.put("autoTabScale", "true");
        props.put("editable", "0");
        props.put("importEnabled", "false");
        // 3D gets a black background with ball-and-stick rendering; any other dimension gets white
        // with wireframe.
        props.put("molbg", dim == 3 ? "#000000" : "#ffffff");
        props.put("rendering", dim == 3 ? "ballstick" : "wireframe");
        props.put("viewHelp", "beldetia/marvin/help/view-index.html");
        props.put("viewQuickHelp", "beldetia/marvin/help/view.html");
        vpan.setProperties(props);
        vpan.setBorderWidth(1);
    	vpan.setMolbg(dim == 3 ? Color.black : Color.white);
    	vpan.setDetachable(false);
        if (animation) {
        	// The whole array goes into cell 0 for animation, so mols must have been set.
        	vpan.setM(0, mols);
        } 
        return vpan;
    }

    public void setCells(int cells) {
    	this.cells = cells;
    }
    
	/**
     * Sets the dimension
     * @param dim space dimension
     */
    public void setDim(int dim) {
        this.dim = dim;
    }
    
    /**
     * Sets the molecule array
     * @param mols the molecule array
     */
    public void setMols(Molecule[] mols) {
        this.mols = mols;
        // Takes the dimension from the first molecule, overriding setDim; an empty array keeps the
        // current dimension.
        if (mols.length != 0) {
            this.dim = mols[0].getDim();
        }
    }
    
    /**
     * Turns on or off the animation mode
     * @param v a logical value
     */
    public void setAnimation(boolean v) {
        animation = v;
    }
    
    public void setSize(int size) {
    	this.size = size;
    }
    
    public void setCols(int cols) {
    	this.cols = cols;
    }
    
    public void setVisibleRows(int visibleRows) {
    	this.visibleRows = visibleRows;
    }
}
