/*
 * Collects the arguments for a JoinPointMerger through chained setters and creates the merger once
 * they are set. Every setter returns the builder so calls can be chained, and
 * createJoinPointMerger checks that all arguments except filters are non-null before calling the
 * package-private constructor.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge;

import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

import com.beldetia.marvin.editor.molecule.fusion.filter.JoinPointFilter;
import com.beldetia.marvin.editor.molecule.fusion.joinpoints.JoinPointsCalculator;

import java.util.Objects;

/**
 * Builder for {@link JoinPointMerger}
 *
 */
public class JoinPointMergerBuilder {

    private SelectionMolecule selectionMolecule;
    private MoleculeGraph activeFragment;
    private JoinPointsCalculator joinPointsCalculator;
    private MoleculeGraph host;
    private MoleculeGraph guest;
    private JoinPointFilter[] filters;

    /**
     * Package-private; callers get a builder from JoinPointMerger.builder().
     */
    JoinPointMergerBuilder() {
    }

    public JoinPointMergerBuilder setSelectionMolecule(SelectionMolecule selectionMolecule) {
        this.selectionMolecule = selectionMolecule;
        return this;
    }

    public JoinPointMergerBuilder setActiveFragment(MoleculeGraph activeFragment) {
        this.activeFragment = activeFragment;
        return this;
    }

    public JoinPointMergerBuilder setJoinPointsCalculator(JoinPointsCalculator joinPointsCalculator) {
        this.joinPointsCalculator = joinPointsCalculator;
        return this;
    }

    public JoinPointMergerBuilder setHost(MoleculeGraph host) {
        this.host = host;
        return this;
    }

    public JoinPointMergerBuilder setGuest(MoleculeGraph guest) {
        this.guest = guest;
        return this;
    }

    /**
     * Not checked at creation, so filters may reach the merger as null.
     */
    public JoinPointMergerBuilder setFilters(JoinPointFilter[] filters) {
        this.filters = filters;
        return this;
    }

    public JoinPointMerger createJoinPointMerger() {
        // Arguments are checked in this order, so the NullPointerException message names the first
        // one missing; nothing is created until all five pass.
        Objects.requireNonNull(selectionMolecule, "'selectionMolecule' cant be null!");
        Objects.requireNonNull(activeFragment, "'activeFragment' cant be null!");
        Objects.requireNonNull(joinPointsCalculator, "'joinPointsCalculator' cant be null!");
        Objects.requireNonNull(host, "'host' cant be null!");
        Objects.requireNonNull(guest, "'guest' cant be null!");
        return new JoinPointMerger(selectionMolecule, activeFragment, joinPointsCalculator, host, guest, filters);
    }
}
