package com.beldetia.search.mcs;

import com.beldetia.common.annotations.PublicApi;

import java.util.Optional;

/**
 * Search options for {@link MaxCommonSubstructure} searches. Several options of this class affect
 * matching of atoms and bonds between the query and target molecules.
 *
 * By default charge values, isotopes, radical types, and atom-mapping numbers are not taken into account.
 *
 * <p>
 * Instances are created with {@link McsSearchOptions.Builder}. For example:
 * <pre>
 * McsSearchOptions opts = new McsSearchOptions.Builder()
 *                                  .radicalMatching(true)
 *                                  .bondTypeMatching(false)
 *                                  .build();
 * </pre>
 *
 * @see McsSearchOptions.Builder
 */
@PublicApi
public final class McsSearchOptions {

    /**
     * Builds search options object with the desired parameters. Use {@link #build}
     * to obtain the created options.
     */
    public static final class Builder {

        /**
         * Constructs a new builder with the default search options.
         *
         * Atom charges, isotopes, radicals and atom-mapping numbers are ignored by default.
         */
        public Builder() {
        }

        /**
         * Copy constructor: builds a copy from an existing options instance.
         * @param opts The options to start from as default setting.
         */
        public Builder(McsSearchOptions opts) {
            // Must list every option field; an option missing here silently falls back to the
            // builder default when copying.
            this.atomTypeMatching = opts.atomTypeMatching;
            this.bondTypeMatching = opts.bondTypeMatching;
            this.chargeMatching = opts.chargeMatching;
            this.isotopeMatching = opts.isotopeMatching;
            this.radicalMatching = opts.radicalMatching;
            this.atomMapMatching = opts.atomMapMatching;
            this.exactQueryAtomMatching = opts.exactQueryAtomMatching;
            this.exactQueryBondMatching = opts.exactQueryBondMatching;
            this.ringHandlingMode = opts.ringHandlingMode;
            this.maxConsideredRingSize = opts.maxConsideredRingSize;
            this.connectedMode = opts.connectedMode;
            this.minFragmentSize = opts.minFragmentSize;
            this.orderSensitive = opts.orderSensitive;
            this.customMatcherFactory = opts.customMatcherFactory;
        }

        /**
         * Defaults: atom and bond types are matched. Charges, isotopes, radicals, atom-map numbers
         * and exact query features are not. Rings are ignored, fragments need at least 1 bond,
         * connected and order-sensitive modes are off, and there is no custom matcher.
         */
        private boolean atomTypeMatching = true;

        private boolean bondTypeMatching = true;

        private boolean chargeMatching = false;

        private boolean isotopeMatching = false;

        private boolean radicalMatching = false;

        private boolean atomMapMatching = false;

        private boolean exactQueryAtomMatching = false;

        private boolean exactQueryBondMatching = false;

        private RingHandlingMode ringHandlingMode = RingHandlingMode.IGNORE;

        private int maxConsideredRingSize = DEFAULT_MAX_CONSIDERED_RING_SIZE;

        private boolean connectedMode = false;

        private int minFragmentSize = 1;

        private boolean orderSensitive = false;

        private McsCustomMatcherFactory customMatcherFactory = null;

        /**
         * Account for matching atom types of the molecules during the search.
         * This option is used by default.
         *
         * @param value When atom type matching is enabled, this parameter must be true.
         * @return The invoked instance.
         */
        public Builder atomTypeMatching(boolean value) {
            this.atomTypeMatching = value;
            return this;
        }

        /**
         * Account for matching bond types of the molecules during the search.
         * This option is used by default.
         *
         * @param value When bond type matching is enabled, this parameter must be true.
         * @return The invoked instance.
         */
        public Builder bondTypeMatching(boolean value) {
            this.bondTypeMatching = value;
            return this;
        }

        /**
         * Consider atomic charges during search.
         *
         * @param value When charge matching is required, this parameter must be true.
         * @return The invoked instance.
         */
        public Builder chargeMatching(boolean value) {
            this.chargeMatching = value;
            return this;
        }

        /**
         * Consider isotopes during search.
         *
         * @param value When isotopes must match, this parameter must be true.
         * @return The invoked instance.
         */
        public Builder isotopeMatching(boolean value) {
            this.isotopeMatching = value;
            return this;
        }

        /**
         * Consider radical types of atoms during search.
         *
         * @param value When radical types must match, this parameter must be true.
         * @return The invoked instance.
         */
        public Builder radicalMatching(boolean value) {
            this.radicalMatching = value;
            return this;
        }

        /**
         * Consider atom-mapping numbers during search.
         *
         * @param value When atom-mapping numbers must match, this parameter must be true.
         * @return The invoked instance.
         */
        public Builder atomMapMatching(boolean value) {
            this.atomMapMatching = value;
            return this;
        }

        /**
         * Match query atom features exactly.
         *
         * @param value If query atom features must be matched exactly, this parameter must be true.
         * @return The invoked instance.
         */
        public Builder exactQueryAtomMatching(boolean value) {
            this.exactQueryAtomMatching = value;
            return this;
        }

        /**
         * Match query bond features exactly.
         *
         * @param value If query bond features must be matched exactly, this parameter must be true.
         * @return The invoked instance.
         */
        public Builder exactQueryBondMatching(boolean value) {
            this.exactQueryBondMatching = value;
            return this;
        }

        /**
         * Sets the ring handling mode. The default is {@link RingHandlingMode#IGNORE}.
         *
         * @param value The desired ring handling mode.
         * @return The invoked instance.
         */
        public Builder ringHandlingMode(RingHandlingMode value) {
            // Null is not rejected here.
            this.ringHandlingMode = value;
            return this;
        }

        /**
         * Sets the maximal ring size that is considered. Default is {@link #DEFAULT_MAX_CONSIDERED_RING_SIZE}.
         *
         * @param value Rings having more atoms/bonds are disregarded.
         * @return The invoked instance.
         */
        public Builder maxConsideredRingSize(int value) {
            // Stored as given; no range check is done here.
            this.maxConsideredRingSize = value;
            return this;
        }

        /**
         * Sets connected mode, in which the matched part must be connected.
         *
         * @param connected The flag value.
         * @return The invoked instance.
         */
        public Builder connectedMode(boolean connected) {
            this.connectedMode = connected;
            return this;
        }

        /**
         * Sets the minimum number of bonds a result fragment must have.
         *
         * @param bondCount The desired minimum number of bonds in a fragment.
         * @return The invoked instance.
         */
        public Builder minFragmentSize(int bondCount) {
            // Stored as given; no range check is done here. The default of 1 lets single-bond
            // fragments through.
            this.minFragmentSize = bondCount;
            return this;
        }

        /**
         * Sets order sensitive search.
         *
         * @param value The desired value for order sensitivity.
         * @return The invoked instance.
         */
        public Builder orderSensitive(boolean value) {
            this.orderSensitive = value;
            return this;
        }

        /**
         * Sets the factory creating custom matchers {@link McsCustomMatcher}. Null means no custom matching.
         *
         * @param matcherFactory The custom matcher creator.
         * @return Reference to the invoked instance.
         */
        public Builder customMatching(McsCustomMatcherFactory matcherFactory) {
            // Null clears a factory set earlier, including one copied from another options object.
            this.customMatcherFactory = matcherFactory;
            return this;
        }

        /**
         * Creates the McsSearchOptions, that can be used with
         * {@link MaxCommonSubstructure#newInstance(McsSearchOptions)}.
         *
         * @return A new instance of search options with the specified settings.
         */
        public McsSearchOptions build() {
            // Each call returns a new instance.
            return new McsSearchOptions(this);
        }
    }

    /**
     * Maximum ring size that is taken into account by default.
     */
    public static final int DEFAULT_MAX_CONSIDERED_RING_SIZE = 8;

    /**
     * Shared by every getDefault caller, which works because all fields are final and there are no
     * setters. DEFAULT_MAX_CONSIDERED_RING_SIZE is a compile-time constant, so the builder default
     * is already in place while this static field is initialized.
     */
    private static final McsSearchOptions DEFAULT = new Builder().build();

    /**
     * Returns the default search options.
     *
     * @return The default instance.
     */
    public static McsSearchOptions getDefault() {
        return DEFAULT;
    }

    private final boolean atomTypeMatching;
    private final boolean bondTypeMatching;
    private final boolean chargeMatching;
    private final boolean isotopeMatching;
    private final boolean radicalMatching;
    private final boolean atomMapMatching;
    private final boolean exactQueryAtomMatching;
    private final boolean exactQueryBondMatching;
    private final RingHandlingMode ringHandlingMode;
    private final int maxConsideredRingSize;
    private final boolean connectedMode;
    /**
     * Counted in bonds, not atoms.
     */
    private final int minFragmentSize;
    private final boolean orderSensitive;
    /**
     * Only the factory reference is stored, so options built from one builder or copied through
     * the copy constructor share the same factory object.
     */
    private final McsCustomMatcherFactory customMatcherFactory;

    /**
     * build copies the builder's current values, so changing the builder afterwards does not
     * affect options already built, and one builder can produce several instances.
     */
    private McsSearchOptions(Builder b) {
        this.atomTypeMatching = b.atomTypeMatching;
        this.bondTypeMatching = b.bondTypeMatching;
        this.chargeMatching = b.chargeMatching;
        this.isotopeMatching = b.isotopeMatching;
        this.radicalMatching = b.radicalMatching;
        this.atomMapMatching = b.atomMapMatching;
        this.exactQueryAtomMatching = b.exactQueryAtomMatching;
        this.exactQueryBondMatching = b.exactQueryBondMatching;
        this.ringHandlingMode = b.ringHandlingMode;
        this.maxConsideredRingSize = b.maxConsideredRingSize;
        this.connectedMode = b.connectedMode;
        this.minFragmentSize = b.minFragmentSize;
        this.orderSensitive = b.orderSensitive;
        this.customMatcherFactory = b.customMatcherFactory;
    }

    /**
     * States whether atom types are considered during the search.
     *
     * @return Returns true if atom types are considered, false if not.
     */
    public boolean isAtomTypeMatching() {
        return atomTypeMatching;
    }

    /**
     * States whether bond types are considered during the search.
     *
     * @return Returns true if bond types are considered, false if not.
     */
    public boolean isBondTypeMatching() {
        return bondTypeMatching;
    }

    /**
     * Tells whether charge matching is on.
     *
     * @return True if charge matching is on, otherwise false.
     */
    public boolean isChargeMatching() {
        return chargeMatching;
    }

    /**
     * Tells whether isotopes have to be matched.
     *
     * @return True if isotope matching is on.
     */
    public boolean isIsotopeMatching() {
        return isotopeMatching;
    }

    /**
     * Tells whether radicals have to be matched.
     *
     * @return True if radical matching is on.
     */
    public boolean isRadicalMatching() {
        return radicalMatching;
    }

    /**
     * Tells whether atom-mapping numbers have to be matched.
     *
     * @return True if atom map matching is on.
     */
    public boolean isAtomMapMatching() {
        return atomMapMatching;
    }

    /**
     * Tells whether query atom features must be matched exactly.
     *
     * @return True if exact query atom matching is on.
     */
    public boolean isExactQueryAtomMatching() {
        return exactQueryAtomMatching;
    }

    /**
     * Tells whether query bond features must be matched exactly.
     *
     * @return True if exact query bond matching is on.
     */
    public boolean isExactQueryBondMatching() {
        return exactQueryBondMatching;
    }

    /**
     * Returns the ring handling mode.
     *
     * @return The set ring handling mode.
     */
    public RingHandlingMode getRingHandlingMode() {
        return ringHandlingMode;
    }

    /**
     * Returns the maximum ring size to be taken into account.
     *
     * @return The maximum considered ring size.
     */
    public int getMaxConsideredRingSize() {
        return maxConsideredRingSize;
    }

    /**
     * Checks if the connected search mode is turned on.
     *
     * @return True if connected mode is on.
     */
    public boolean isConnectedMode() {
        return connectedMode;
    }

    /**
     * Returns the minimum number of bonds a result fragment must have.
     *
     * @return The minimum fragment size.
     */
    public int getMinFragmentSize() {
        return minFragmentSize;
    }

    /**
     * Tells whether order sensitive search is on.
     *
     * @return True when order sensitive mode is on.
     */
    public boolean isOrderSensitiveSearch() {
        // MaxCommonSubstructure reads this to choose between comparing the exact atom mapping and
        // comparing the covered atom and bond sets when dropping redundant results.
        return orderSensitive;
    }

    /**
     * Gets the user-defined custom rule for matching atoms and bonds between the
     * query and target molecules.
     *
     * @return The factory creating custom matching rules if set, or {@link Optional#empty()} if not.
     */
    public Optional<McsCustomMatcherFactory> getCustomMatching() {
        // A null factory is reported as Optional.empty(), never as null.
        return Optional.ofNullable(customMatcherFactory);
    }

}
