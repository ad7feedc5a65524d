/*
 * Represents one electron drawn on an atom: its reference id, host atom and type are fixed at
 * construction. Only the location can change; it is empty until set.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.electron.ElectronType;
import com.beldetia.noam.model.geom.Point;

import java.util.Optional;

final class DefaultElectron implements Electron {

    private final String referenceId;
    private final Atom hostAtom;
    private final ElectronType type;
    private Point location;

    public DefaultElectron(final String referenceId, final Atom hostAtom, final ElectronType type) {
        this.referenceId = referenceId;
        this.hostAtom = hostAtom;
        this.type = type;
    }

    @Override
    public String getReferenceId() {
        return this.referenceId;
    }

    @Override
    public Atom getHostAtom() {
        return this.hostAtom;
    }

    @Override
    public ElectronType getType() {
        return this.type;
    }

    @Override
    public void setLocation(Point location) {
        // Accepts null, which clears the location so that getLocation returns an empty Optional
        // again.
        this.location = location;
    }

    @Override
    public Optional<Point> getLocation() {
        return Optional.ofNullable(this.location);
    }
}
