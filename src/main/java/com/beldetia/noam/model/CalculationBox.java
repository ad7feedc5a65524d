/*
 * Groups text paragraphs and calculations with the atoms they target and a bounding box.
 */
package com.beldetia.noam.model;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.text.Paragraph;

import java.util.List;

public interface CalculationBox extends Referenceable {

    List<Paragraph> getParagraphs();

    List<Atom> getTarget();

    List<Calculation> getCalculations();

    Bounds getBounds();
}
