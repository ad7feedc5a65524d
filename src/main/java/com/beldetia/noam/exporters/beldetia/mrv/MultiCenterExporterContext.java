package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.geom.Point;

import java.util.Collection;

/**
 * Information for exporting a multi center. A multi center is one virtual atom having the coordinate and label of a
 * multi center atom list containing two or more atoms. Used for {@code PositionVariationBond} export.
 */
class MultiCenterExporterContext extends MrvExporterContext {

    /**
     * atoms holds the member atoms. location can be null, in which case MultiCenterAtom derives
     * the position from the atoms.
     */
    private final Collection<Atom> atoms;
    private final MultiCenterId multiCenterId;
    private final Point location;

    MultiCenterExporterContext(MrvExporterContext context, Collection<Atom> atoms, MultiCenterId multiCenterId, Point location) {
        super(context);
        this.atoms = atoms;
        this.multiCenterId = multiCenterId;
        this.location = location;
    }

    public Collection<Atom> getAtoms() {
        return this.atoms;
    }

    public MultiCenterId getMultiCenterId() {
        return this.multiCenterId;
    }

    public Point getLocation() {
        return this.location;
    }

}
