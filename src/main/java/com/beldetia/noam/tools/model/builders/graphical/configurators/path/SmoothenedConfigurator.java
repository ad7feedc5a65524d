/*
 * Sets a path's smoothened flag to the value fixed at construction, so the same class can turn
 * smoothing on or off.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators.path;

import com.beldetia.noam.model.graphical.Path;

public class SmoothenedConfigurator implements PathConfigurator {

    private boolean smoothened;

    public SmoothenedConfigurator(boolean smoothened) {
        this.smoothened = smoothened;
    }

    @Override
    public void configure(Path subject) {
        subject.setSmoothened(smoothened);
    }
}
