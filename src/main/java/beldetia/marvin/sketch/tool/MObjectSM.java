/*
 * Abstract editor tool built around one non-null MObject, which is the basis for equality and for
 * the preview molecule. getMol wraps a clone of the object in a new Molecule and MDocument. All
 * four mouse handlers do nothing here. Painting the temporary object relies on the subclass's
 * createTempObject: a non-null result turns on temporary painting, and that result is drawn with
 * MObjectPainter using the stored settings and transformations.
 */
package beldetia.marvin.sketch.tool;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.graphics.mobject.MObjectPainter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.Molecule;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

public abstract class MObjectSM extends SketchMode {

	private final MObject  object;
	protected MolPainterTransformations transformations;
	protected PaintSettings paintSettings;
	
	protected MObjectSM(MolEditor e, ToolOwner owner, MObject o, PaintSettings paintSettings, MolPainterTransformations transformations) {
		super(e, owner);
		this.transformations = transformations;
		this.paintSettings = paintSettings;
		// Transformations and settings are already stored when a null object makes the constructor
		// throw.
		if(o == null){
			throw new NullPointerException("MObjectSM cannot be constructed with a null MObject");
		}

		object =  o;
		
	}
	
	protected TargetCollector[] getHitTargetCollectors() {
	    return new TargetCollector[] {
	    		Collectors.atomCollector(), 
	    		Collectors.bondCollector(), 
	    		Collectors.mPointCollector(), 
	    		Collectors.mObjectCollector()};
	}
	
    public Molecule getMol() {
        // The tool's own object never enters the returned molecule; only its clone does.
        Molecule m = new Molecule();
        MDocument doc = new MDocument(m);
        doc.addObject(object.clone());
        return m;
    }
    
	public boolean canPointToMObject() {
		return true;
	}
	
	public boolean canPointToAtom() {
		return true;
	}
	
	public boolean canPointToBond() {
		return true;
	}
	
	public boolean canPointToSgroup() {
		return true;
	}
	
	public boolean containedObjectEquals(EditorTool o) {
		
		if(o==null || ! (o instanceof MObjectSM)){
			return false;
		}
		MObjectSM mso = (MObjectSM)o;
		
		// Compares by identity, so two tools that hold equal but distinct objects are not equal.
		return mso.object == object;
	}
	
	public MObject getMObject() {
		return object;
	}
	
	public int buttonDown(boolean dblClick, int modifiers, MouseEvent ev) {
		return 0;
	}
	
	public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
		return 0;
	}
	
	public boolean pointerMove(int modifiers, MouseEvent ev) {
		return false;
	}
	
	public boolean pointerDrag(int modifiers, MouseEvent ev) {
		return false;
	}
	
	final public boolean isTemporaryObjectPaintingNeeded() {
	    // createTempObject is called here and again in paintTemporaryObject, so each paint builds
	    // the object twice.
	    return createTempObject() != null;
	}
	
	final public void paintTemporaryObject(Graphics2D g) {
		super.paintTemporaryObject(g);
	    MObjectPainter painter = new MObjectPainter();
	    // The painter checks that it accepts the held object, but what it draws is the freshly
	    // created temporary object.
	    if (painter.accept(object)) {
	    	MolPainterCommon common = new MolPainterCommon();
	    	common.setSgroupDataFormatted(getOwner().isSgroupDataFormatted());
	    	painter.paint(g, getContext().getDocument(), paintSettings, common, transformations, createTempObject(), false);
	    }
	}	
	
	/**
	 * A null result switches temporary painting off.
	 */
	abstract protected MObject createTempObject();
}
