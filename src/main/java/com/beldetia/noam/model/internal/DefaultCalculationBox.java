/*
 * Holds a calculation box: an id, bounds, paragraphs, target atoms and calculations, all of which
 * must be non-null when it is built. The lists are kept exactly as passed, so later changes a
 * caller makes to them show through the getters. Each list getter returns a fresh ArrayList, so
 * editing a returned list leaves the box unchanged.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Calculation;
import com.beldetia.noam.model.CalculationBox;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.text.Paragraph;

import java.util.ArrayList;
import java.util.List;

class DefaultCalculationBox implements CalculationBox {

    private final String id;
    private final List<Atom> target;
    private final List<Calculation> calculations;
    private final List<Paragraph> paragraphs;
    private final Bounds bounds;

    DefaultCalculationBox(String id, final Bounds bounds, List<Paragraph> paragraphs, List<Atom> target,
                          List<Calculation> calculations) {
        // Each null argument throws IllegalArgumentException, checked in the order id, bounds,
        // paragraphs, target, calculations, so when several are null the id is reported first.
        if (id == null) {
            throw new IllegalArgumentException("null id is not allowed");
        }
        if (bounds == null) {
            throw new IllegalArgumentException("null bound is not allowed");
        }
        if (paragraphs == null) {
            throw new IllegalArgumentException("null paragraph is not allowed");
        }
        if (target == null) {
            throw new IllegalArgumentException("null target is not allowed");
        }
        if (calculations == null) {
            throw new IllegalArgumentException("null calculation is not allowed");
        }
        this.id = id;
        this.bounds = bounds;
        this.paragraphs = paragraphs;
        this.target = target;
        this.calculations = calculations;
    }

    @Override
    public List<Paragraph> getParagraphs() {
        // A new copy on each call; the stored list itself is never handed out.
        return new ArrayList<>(paragraphs);
    }

    @Override
    public List<Atom> getTarget() {
        return new ArrayList<>(target);
    }

    @Override
    public List<Calculation> getCalculations() {
        return new ArrayList<>(calculations);
    }

    @Override
    public Bounds getBounds() {
        return bounds;
    }

    @Override
    public String getReferenceId() {
        return id;
    }

}
