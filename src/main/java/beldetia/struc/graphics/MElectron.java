package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

import com.beldetia.common.annotations.PublicApi;

/**
 * An electron drawn as a dot, a point of an {@link MElectronContainer}.
 */
@PublicApi
public class MElectron extends MPoint {
    private static final long serialVersionUID = 6316474532913958214L;

    private transient boolean pointed;
    private MElectronContainer owner;

    /**
     * Creates an electron at the given location.
     */
    public MElectron(DPoint3 p) {
        super(p);
    }

    /**
     * Tells whether the mouse points at the electron.
     */
    @Override
    public boolean isPointed() {
        return pointed;
    }

    public void setPointed(boolean b) {
        pointed = b;
    }

    MElectronContainer getOwner() {
        return owner;
    }

    void setOwner(MElectronContainer c) {
        owner = c;
    }

    @Override
    public MElectron clone() {
        return (MElectron) super.clone();
    }
}
