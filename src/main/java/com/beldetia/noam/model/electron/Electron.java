/*
 * A referenceable electron tied to a host atom, with an ElectronType and an optional drawing
 * location.
 */
package com.beldetia.noam.model.electron;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.geom.Point;

import java.util.Optional;

public interface Electron extends Referenceable {

    Atom getHostAtom();

    ElectronType getType();

    void setLocation(Point location);

    Optional<Point> getLocation();
}
