package beldetia.marvin.sketch.swing.canvas.guides;

/**
 * The drawing guides of the sketcher canvas: whether the grid is shown, and its spacing in
 * molecule units (one standard bond length).
 */
public class GuideSettings {

    private boolean gridVisible;
    private double gridSpacing = 1.54;

    public boolean isGridVisible() {
        return gridVisible;
    }

    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
    }

    public double getGridSpacing() {
        return gridSpacing;
    }

    public void setGridSpacing(double gridSpacing) {
        this.gridSpacing = gridSpacing;
    }
}
