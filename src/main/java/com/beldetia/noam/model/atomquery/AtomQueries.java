/*
 * Holds optional per-atom query constraints as nullable fields, where null means the constraint is
 * not set. Setters store values directly, and passing null clears a constraint. Getters wrap each
 * field with Optional.ofNullable, so callers never see null. isEmpty ties the fields together by
 * reporting whether every one of the thirteen is unset, which lets a caller skip an atom with no
 * query at all.
 */
package com.beldetia.noam.model.atomquery;

import java.util.Optional;

/**
 * Queries specific to atoms
 */
public class AtomQueries {

    /**
     * Boxed types let null mean unset, so a Boolean false or an Integer 0 is a real constraint and
     * stays distinct from null.
     */
    private Aromaticity aromaticity;
    private Boolean unsaturated;
    private ReactionStereoType reactionStereoType;
    /**
     * No setter checks ranges, so a negative or zero count is stored exactly as given.
     */
    private Integer ringBondCount;
    private Integer connections;
    private Integer ringCount;
    private Integer substitutionCount;
    private Integer degree;
    private Integer hydrogenCount;
    private Integer implicitHydrogenCount;
    private Integer smallestRingSize;
    private Integer valence;
    /**
     * Raw SMARTS text is kept as given; nothing in this class parses or validates it.
     */
    private String smarts;

    public void setAromaticity(Aromaticity aromaticity) {
        this.aromaticity = aromaticity;
    }

    public Optional<Aromaticity> getAromaticity() {
        return Optional.ofNullable(aromaticity);
    }

    /**
     * Passing null returns the flag to unset, while false keeps it set as a constraint.
     */
    public void setUnsaturated(Boolean unsaturated) {
        this.unsaturated = unsaturated;
    }

    public Optional<Boolean> getUnsaturated() {
        return Optional.ofNullable(unsaturated);
    }

    public void setReactionStereoType(ReactionStereoType reactionStereoType) {
        this.reactionStereoType = reactionStereoType;
    }

    public Optional<ReactionStereoType> getReactionStereoType() {
        return Optional.ofNullable(reactionStereoType);
    }

    public Optional<Integer> getConnections() {
        return Optional.ofNullable(connections);
    }

    public void setRingBondCount(Integer ringBondCount) {
        this.ringBondCount = ringBondCount;
    }

    public Optional<Integer> getRingBondCount() {
        return Optional.ofNullable(ringBondCount);
    }

    public void setConnections(Integer connections) {
        this.connections = connections;
    }

    public Optional<Integer> getRingCount() {
        return Optional.ofNullable(ringCount);
    }

    public void setRingCount(Integer ringCount) {
        this.ringCount = ringCount;
    }

    public Optional<Integer> getSubstitutionCount() {
        return Optional.ofNullable(substitutionCount);
    }

    public void setSubstitutionCount(Integer substitutionCount) {
        this.substitutionCount = substitutionCount;
    }

    public Optional<Integer> getDegree() {
        return Optional.ofNullable(degree);
    }

    public void setDegree(Integer degree) {
        this.degree = degree;
    }

    public Optional<Integer> getHydrogenCount() {
        return Optional.ofNullable(hydrogenCount);
    }

    public void setHydrogenCount(Integer hydrogenCount) {
        this.hydrogenCount = hydrogenCount;
    }

    public Optional<Integer> getImplicitHydrogenCount() {
        return Optional.ofNullable(implicitHydrogenCount);
    }

    public void setImplicitHydrogenCount(Integer implicitHydrogenCount) {
        this.implicitHydrogenCount = implicitHydrogenCount;
    }

    public Optional<Integer> getSmallestRingSize() {
        return Optional.ofNullable(smallestRingSize);
    }

    public void setSmallestRingSize(Integer smallestRingSize) {
        this.smallestRingSize = smallestRingSize;
    }

    public Optional<Integer> getValence() {
        return Optional.ofNullable(valence);
    }

    public void setValence(Integer valence) {
        this.valence = valence;
    }

    public Optional<String> getSmarts() {
        return Optional.ofNullable(smarts);
    }

    public void setSmarts(String smarts) {
        this.smarts = smarts;
    }

    /**
     * Only null checks are made, so a query holding unsaturated false or degree 0 is not empty. A
     * new field must also be added here, or isEmpty would report true while that field holds a
     * value.
     */
    public boolean isEmpty() {
        return aromaticity == null
                && unsaturated == null
                && reactionStereoType == null
                && ringBondCount == null
                && connections == null
                && ringCount == null
                && substitutionCount == null
                && degree == null
                && hydrogenCount == null
                && implicitHydrogenCount == null
                && smallestRingSize == null
                && valence == null
                && smarts == null;
    }

}
