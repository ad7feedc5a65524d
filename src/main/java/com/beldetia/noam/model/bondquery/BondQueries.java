/*
 * Holds bond query constraints: a stereo-care flag plus an optional reacting-center type and
 * topology, where null means unset for the two enums.
 */
package com.beldetia.noam.model.bondquery;

import java.util.Optional;

/**
 * Queries specific to bonds
 */
public class BondQueries {

    /**
     * A primitive that starts false, so false and never set look the same; isEmpty treats the flag
     * as set only when it is true.
     */
    private boolean stereoCare;
    private ReactingCenterType reactingCenterType;
    private Topology topology;

    public void setStereoCare(boolean stereoCare) {
        this.stereoCare = stereoCare;
    }

    public boolean getStereoCare() {
        return stereoCare;
    }

    public void setReactingCenterType(ReactingCenterType reactingCenterType) {
        this.reactingCenterType = reactingCenterType;
    }

    public Optional<ReactingCenterType> getReactingCenterType() {
        return Optional.ofNullable(reactingCenterType);
    }

    public void setTopology(Topology topology) {
        this.topology = topology;
    }

    public Optional<Topology> getTopology() {
        return Optional.ofNullable(topology);
    }

    public boolean isEmpty() {
        return reactingCenterType == null && !stereoCare && topology == null;
    }
}
