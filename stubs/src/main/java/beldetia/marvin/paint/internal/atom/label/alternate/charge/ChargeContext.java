/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): what the
 * position of a charge label depends on.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.charge;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.atom.label.LabelingSubject;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

/**
 * The atom, its screen location and the label font of a charge label.
 */
public class ChargeContext {

    private final LabelingSubject atom;
    private final MolPainterTransformations transformations;
    private final FontSettings fontSettings;

    public ChargeContext(MolAtom atom, MolPainterTransformations transformations, FontSettings fontSettings) {
        this.atom = new LabelingSubject(atom);
        this.transformations = transformations;
        this.fontSettings = fontSettings;
    }

    public LabelingSubject getAtom() {
        return atom;
    }

    /**
     * @return the screen location of the atom
     */
    public DPoint3 getTransformedAtomLocation() {
        DPoint3 p = new DPoint3(atom.get().getLocation());
        transformations.viewTransform(p);
        return p;
    }

    /**
     * @return the largest distance of the atom label's area from the atom, in pixels
     */
    public double getAtomAreaMaxBound() {
        return fontSettings.getFont().getSize2D();
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }
}
