/*
 * Holds an immutable set of matching switches for the VF2 substructure search, built through the
 * nested mutable Builder, whose setters each return the builder so that calls can be chained.
 * build() passes the builder to the private constructor, which copies every builder field into a
 * final field of a new options object, so later setter calls on that builder leave objects already
 * built unchanged. The Builder(Vf2SearchOptions) constructor copies all fields back out, so a
 * caller can derive a modified variant of an existing options object, such as the shared default,
 * without altering it.
 */
package com.beldetia.search.vf2;

import java.util.Optional;

/**
 * Options of the VF2 substructure search, created via {@link Builder}.
 */
public final class Vf2SearchOptions {

    /**
     * Starts from the defaults given by the field initializers below; each setter overwrites
     * exactly one field and returns this builder.
     */
    public static final class Builder {

        private boolean atomTypeMatching = true;
        private boolean bondTypeMatching = true;
        /**
         * SPECIFIC is the default for charge, isotope, radical and both stereo modes;
         * Vf2Search.areDuplicates overrides all five with EXACT.
         */
        private MatchingMode chargeMatching = MatchingMode.SPECIFIC;
        private MatchingMode isotopeMatching = MatchingMode.SPECIFIC;
        private MatchingMode radicalMatching = MatchingMode.SPECIFIC;
        private MatchingMode tetrahedralStereoMatching = MatchingMode.SPECIFIC;
        private MatchingMode doubleBondStereoMatching = MatchingMode.SPECIFIC;
        private MatchingMode atomMapMatching = MatchingMode.IGNORED;
        private boolean implicitHMatching = true;
        private boolean queryPropertyMatching = true;
        /**
         * Exact query atom and bond matching are off by default; Vf2Search.areDuplicates turns
         * both on for its isomorphism check.
         */
        private boolean exactQueryAtomMatching = false;
        private boolean exactQueryBondMatching = false;
        private boolean orderSensitive = false;
        /**
         * Null means no custom matching; getCustomMatching() then returns an empty Optional.
         */
        private Vf2CustomMatcherFactory customMatcherFactory = null;

        public Builder() {
        }

        /**
         * Copies every field of an existing options object, so the new builder starts from that
         * object's settings instead of the defaults; a null argument fails with a
         * NullPointerException on the first field read.
         */
        public Builder(Vf2SearchOptions opts) {
            this.atomTypeMatching = opts.atomTypeMatching;
            this.bondTypeMatching = opts.bondTypeMatching;
            this.chargeMatching = opts.chargeMatching;
            this.isotopeMatching = opts.isotopeMatching;
            this.radicalMatching = opts.radicalMatching;
            this.tetrahedralStereoMatching = opts.tetrahedralStereoMatching;
            this.doubleBondStereoMatching = opts.doubleBondStereoMatching;
            this.atomMapMatching = opts.atomMapMatching;
            this.implicitHMatching = opts.implicitHMatching;
            this.queryPropertyMatching = opts.queryPropertyMatching;
            this.exactQueryAtomMatching = opts.exactQueryAtomMatching;
            this.exactQueryBondMatching = opts.exactQueryBondMatching;
            this.orderSensitive = opts.orderSensitive;
            this.customMatcherFactory = opts.customMatcherFactory;
        }

        /**
         * Define whether atom types are matched.
         *
         * <p>Default is <i>true</i>.</p>
         */
        public Builder atomTypeMatching(boolean value) {
            this.atomTypeMatching = value;
            return this;
        }

        /**
         * Define whether bond types are matched.
         *
         * <p>Default is <i>true</i>.</p>
         */
        public Builder bondTypeMatching(boolean value) {
            this.bondTypeMatching = value;
            return this;
        }

        /**
         * Define matching mode for charges.
         *
         * <p>Default is {@link MatchingMode#SPECIFIC SPECIFIC}.</p>
         */
        public Builder chargeMatching(MatchingMode value) {
            this.chargeMatching = value;
            return this;
        }

        /**
         * Define matching mode for isotopes.
         *
         * <p>Default is {@link MatchingMode#SPECIFIC SPECIFIC}.</p>
         */
        public Builder isotopeMatching(MatchingMode value) {
            this.isotopeMatching = value;
            return this;
        }

        /**
         * Define matching mode for radicals.
         *
         * <p>Default is {@link MatchingMode#SPECIFIC SPECIFIC}.</p>
         */
        public Builder radicalMatching(MatchingMode value) {
            this.radicalMatching = value;
            return this;
        }

        /**
         * Define matching mode for tetrahedral stereocenters.
         *
         * <p>Default is {@link MatchingMode#SPECIFIC SPECIFIC}.</p>
         */
        public Builder tetrahedralStereoMatching(MatchingMode value) {
            this.tetrahedralStereoMatching = value;
            return this;
        }

        /**
         * Define matching mode for double bond stereoisomerism.
         *
         * <p>Default is {@link MatchingMode#SPECIFIC SPECIFIC}.</p>
         */
        public Builder doubleBondStereoMatching(MatchingMode value) {
            this.doubleBondStereoMatching = value;
            return this;
        }

        /**
         * Define how atom mapping numbers should be treated.
         *
         * <p>Default is {@link MatchingMode#IGNORED IGNORED}.</p>
         */
        public Builder atomMapMatching(MatchingMode value) {
            this.atomMapMatching = value;
            return this;
        }

        /**
         * Define whether implicit hydrogens are taken into account during matching.
         *
         * <p>Default is <i>true</i>.</p>
         */
        public Builder implicitHMatchingEnabled(boolean value) {
            this.implicitHMatching = value;
            return this;
        }

        /**
         * Take into account the "global" structural properties in the query
         * molecule.
         *
         * <p>Default is <i>true</i>.</p>
         */
        public Builder queryPropertyMatching(boolean value) {
            this.queryPropertyMatching = value;
            return this;
        }

        /**
         * Set exact matching for query atoms.
         *
         * <p>Default is <i>false</i>.</p>
         */
        public Builder exactQueryAtomMatching(boolean value) {
            this.exactQueryAtomMatching = value;
            return this;
        }

        /**
         * Set exact matching for query bonds.
         *
         * <p>Default is <i>false</i>.</p>
         */
        public Builder exactQueryBondMatching(boolean value) {
            this.exactQueryBondMatching = value;
            return this;
        }

        /**
         * Define whether hits covering the same target atoms and bonds in a
         * different order are reported separately. Otherwise such duplicate
         * hits are skipped.
         *
         * <p>Default is <i>false</i>.</p>
         */
        public Builder orderSensitive(boolean value) {
            // Affects only hit enumeration in Vf2Search; isMatching() returns on the first
            // complete mapping before any duplicate check is made.
            this.orderSensitive = value;
            return this;
        }

        /**
         * Set a factory for custom matching.
         */
        public Builder customMatching(Vf2CustomMatcherFactory matcherFactory) {
            // Passing null clears a factory set earlier, and getCustomMatching() then reports it
            // as empty.
            this.customMatcherFactory = matcherFactory;
            return this;
        }

        /**
         * Each call returns a new object, so one builder can produce several option sets by
         * changing fields between calls.
         */
        public Vf2SearchOptions build() {
            return new Vf2SearchOptions(this);
        }
    }

    /**
     * Built once, when the class is initialized, from a builder holding only default values, and
     * handed out by getDefault() to every caller; its fields are final, so sharing one instance
     * across searches cannot let one search alter another's settings.
     */
    private static final Vf2SearchOptions DEFAULT = new Vf2SearchOptions.Builder().build();

    public static Vf2SearchOptions getDefault() {
        return DEFAULT;
    }

    /**
     * Final copies of the builder values; nothing after construction reassigns them.
     */
    private final boolean atomTypeMatching;
    private final boolean bondTypeMatching;
    private final MatchingMode chargeMatching;
    private final MatchingMode isotopeMatching;
    private final MatchingMode radicalMatching;
    private final MatchingMode tetrahedralStereoMatching;
    private final MatchingMode doubleBondStereoMatching;
    private final MatchingMode atomMapMatching;
    private final boolean implicitHMatching;
    private final boolean queryPropertyMatching;
    private final boolean exactQueryAtomMatching;
    private final boolean exactQueryBondMatching;
    private final boolean orderSensitive;
    private final Vf2CustomMatcherFactory customMatcherFactory;

    /**
     * Private, so instances are created only through Builder.build().
     */
    private Vf2SearchOptions(Builder builder) {
        this.atomTypeMatching = builder.atomTypeMatching;
        this.bondTypeMatching = builder.bondTypeMatching;
        this.chargeMatching = builder.chargeMatching;
        this.isotopeMatching = builder.isotopeMatching;
        this.radicalMatching = builder.radicalMatching;
        this.tetrahedralStereoMatching = builder.tetrahedralStereoMatching;
        this.doubleBondStereoMatching = builder.doubleBondStereoMatching;
        this.atomMapMatching = builder.atomMapMatching;
        this.implicitHMatching = builder.implicitHMatching;
        this.queryPropertyMatching = builder.queryPropertyMatching;
        this.exactQueryAtomMatching = builder.exactQueryAtomMatching;
        this.exactQueryBondMatching = builder.exactQueryBondMatching;
        this.orderSensitive = builder.orderSensitive;
        this.customMatcherFactory = builder.customMatcherFactory;
    }

    public boolean isAtomTypeMatching() {
        return this.atomTypeMatching;
    }

    public boolean isBondTypeMatching() {
        return this.bondTypeMatching;
    }

    public MatchingMode getChargeMatching() {
        return this.chargeMatching;
    }

    public MatchingMode getIsotopeMatching() {
        return this.isotopeMatching;
    }

    public MatchingMode getRadicalMatching() {
        return this.radicalMatching;
    }

    public MatchingMode getTetrahedralStereoMatching() {
        return this.tetrahedralStereoMatching;
    }

    public MatchingMode getDoubleBondStereoMatching() {
        return this.doubleBondStereoMatching;
    }

    public MatchingMode getAtomMapMatching() {
        return this.atomMapMatching;
    }

    public boolean isImplicitHMatchingEnabled() {
        return this.implicitHMatching;
    }

    public boolean isQueryPropertyMatching() {
        return this.queryPropertyMatching;
    }

    public boolean isExactQueryAtomMatching() {
        return this.exactQueryAtomMatching;
    }

    public boolean isExactQueryBondMatching() {
        return this.exactQueryBondMatching;
    }

    /**
     * When this is false, Vf2Search keeps the target atom and bond index sets of every reported
     * hit and skips a later mapping whose two sets both equal those of an earlier hit, so mappings
     * that differ only in atom order are reported once.
     */
    public boolean isOrderSensitiveSearch() {
        return this.orderSensitive;
    }

    /**
     * Wraps the nullable factory field, so callers get Optional.empty() instead of null when no
     * custom matching was set.
     */
    public Optional<Vf2CustomMatcherFactory> getCustomMatching() {
        return Optional.ofNullable(this.customMatcherFactory);
    }

}
