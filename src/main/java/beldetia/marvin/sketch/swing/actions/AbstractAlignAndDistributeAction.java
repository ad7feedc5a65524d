/*
 * Base for align and distribute actions: declares six int codes, 36 to 41, and recomputes its
 * enabled state on each sketch change event of type 0.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchChangeEvent;

public abstract class AbstractAlignAndDistributeAction extends AbstractContextAction {

	private static final long serialVersionUID = 2343638586934965562L;

    public static final int HALIGN = 36;
    public static final int VALIGN = 37;
    public static final int HDISTRIBUTE = 38;
    public static final int VDISTRIBUTE = 39;
    public static final int HALIGN_AND_DISTRIBUTE = 40;
    public static final int VALIGN_AND_DISTRIBUTE = 41;
	
    protected AbstractAlignAndDistributeAction() {
        super();
    }


    @Override
	public void stateChanged(SketchChangeEvent e) {
        if (e.getType()==0) {
            update();
        }        
    }

    /**
     * Worked case: 2 selected fragments and 1 selected object give 2+1-1 = 2 > 1, so the action is
     * enabled; 1 fragment and 1 object give 1 > 1, which is false. A null molecule disables it
     * whatever the counts are.
     */
    private void update() {
        // enabled when more than two items (selected fragments plus selected objects) are selected
        setEnabled(getEditor().getMol()!=null && 
                getSelectionMolecule().getFragCount(2)
                +
                getEditor().getSelectionDoc().getObjectCount()
                -
                1
                >
                1);
    }

}
