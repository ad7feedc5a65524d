/*
 * Contract for giving each Referenceable an integer stacking order, reading that order back, and
 * listing elements by it.
 */
package com.beldetia.noam.model.display;

import com.beldetia.noam.model.Referenceable;

import java.util.List;

public interface ZOrderDisplayProperties {

    void set(Referenceable referenceable, int order);

    int get(Referenceable referenceable);

    List<Referenceable> getElementsInZOrder();
}
