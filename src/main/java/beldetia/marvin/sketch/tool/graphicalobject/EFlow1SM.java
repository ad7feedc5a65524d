/*
 * Single-electron variant of the electron-flow tool. It passes an electron count of 1 to EFlowSM
 * and targets atom pairs at their midpoint with a larger minimum distance ratio. Its start target
 * may be one free electron of a lone-pair or radical container, and containers that are already
 * full are refused.
 */
package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MElectron;
import beldetia.struc.graphics.MElectronContainer;

public class EFlow1SM extends EFlowSM {

    public EFlow1SM(
        MolEditor editor, ToolOwner owner,
        PaintSettings paintSettings,
        MolPainterTransformations transformations
        ) {
        super(editor, owner, 1, paintSettings, transformations);
    }

    @Override
    public double getPointedAtomPairMinDstRatio() {
        // This is twice the 0.3 that the base tool uses.
        return 0.6;
    }

    @Override
    public double[] getAtomPairLocationWeights() {
        // Equal weights replace the base tool's 0.25/0.75 split.
        return new double[] { 0.5, 0.5 };
    }

    @Override
    protected void calculatePointedObjects(double x, double y) {
        // Once the arrow has a start point, the pointed start target is no longer recalculated.
        if (startPoint != null) {
            return;
        }

        // clear the points' highlight attributes
        // of all electron containers
        for (int i = 0; i < editor.getDocument().getObjectCount(); ++i) {
            if (editor.getDocument().getObject(i) instanceof MElectronContainer) {
                MElectronContainer c =
                    (MElectronContainer)editor.getDocument().getObject(i);
                for (int j = 0; j < c.getPointRefCount(); ++j) {
                    c.getPointRef(j, null).setPointed(false);
                }
            }
        }

        double[] dist = new double[1];

        pointedMObject = findObjectAt(x, y, dist);
        pointedMObjectParent = null;

        if (pointedMObject != null) {
            MObject o = getPointedPointOfMObject(pointedMObject, x, y);

            // Only an electron that is still free in its container becomes the target. Its
            // container is kept as the parent so that the full-container check below can see it.
            if(o instanceof MElectron &&
               pointedMObject instanceof MElectronContainer &&
               ((MElectronContainer)pointedMObject).isFree((MElectron)o)){
                pointedMObjectParent = pointedMObject;
                pointedMObject = o;
                ((MElectron)o).setPointed(true);
            }
        }

        // A full container clears the target entirely, whether it was hit directly or is the
        // parent of the pointed electron.
        if((pointedMObject instanceof MElectronContainer &&
            ((MElectronContainer)pointedMObject).isContainerFull()) ||
            (pointedMObjectParent instanceof MElectronContainer && 
             ((MElectronContainer)pointedMObjectParent).isContainerFull())){
                pointedMObject = null;
                pointedMObjectParent = null;
        }
    }
}
