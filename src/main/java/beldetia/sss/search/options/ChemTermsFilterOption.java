package beldetia.sss.search.options;

import com.beldetia.common.annotations.Beta;

import java.io.Serializable;
import java.util.Objects;

/**
 * Options for the ChemTerms filter.
 */
@Beta
public final class ChemTermsFilterOption implements Serializable {

    /**
     * Create new instance builder.
     *
     * @return the builder instance
     */
    public static Builder createNew() {
        return new Builder();
    }

    /**
     * Copy instance to the builder instance.
     *
     * @param that instance to clone
     * @return the builder instance
     */
    public static Builder copyOf(ChemTermsFilterOption that) {
        return new Builder(that);
    }

    /**
     * Returns the ChemTerms filter to use.
     *
     * @return the ChemTerms filter to use
     */
    public String getChemTermsFilter() {
        return chemTermsFilter;
    }

    /**
     * Returns the ChemTerms filter config.
     *
     * @return the ChemTerms filter config
     */
    public String getChemTermsFilterConfig() {
        return chemTermsFilterConfig;
    }

    /**
     * Returns whether to throw ChemTerms exceptions or ignore them.
     *
     * @return whether to ignore ChemTerms exceptions
     */
    public boolean isIgnoreCTExceptions() {
        return ignoreCTExceptions;
    }

    /**
     * ChemTermsFilterOption builder class.
     */
    public static class Builder {

        private String chemTermsFilter;

        private String chemTermsFilterConfig;

        private boolean ignoreCTExceptions;

        private Builder() {
        }

        /**
         * Copies all three fields, so an option rebuilt from copyOf without any setter calls is
         * equal to the source.
         */
        private Builder(ChemTermsFilterOption options) {
            this.chemTermsFilter = options.chemTermsFilter;
            this.chemTermsFilterConfig = options.chemTermsFilterConfig;
            this.ignoreCTExceptions = options.ignoreCTExceptions;
        }

        public Builder chemTermsFilter(String chemTermsFilter) {
            this.chemTermsFilter = chemTermsFilter;
            return this;
        }

        public Builder chemTermsFilterConfig(String chemTermsFilterConfig) {
            this.chemTermsFilterConfig = chemTermsFilterConfig;
            return this;
        }

        public Builder ignoreCTExceptions(boolean ignoreCTExceptions) {
            this.ignoreCTExceptions = ignoreCTExceptions;
            return this;
        }

        /**
         * Every call yields a new instance from the builder's current values, so one builder can
         * produce several options that differ only in later setter calls.
         */
        public ChemTermsFilterOption build() {
            return new ChemTermsFilterOption(this);
        }
    }

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 8226348996476285704L;

    /**
     * NULL instance.
     */
    public static final ChemTermsFilterOption NULL = new ChemTermsFilterOption();

    private final String chemTermsFilter;
    private final String chemTermsFilterConfig;
    private final boolean ignoreCTExceptions;

    private ChemTermsFilterOption(Builder builder) {
        this.chemTermsFilter = builder.chemTermsFilter;
        this.chemTermsFilterConfig = builder.chemTermsFilterConfig;
        this.ignoreCTExceptions = builder.ignoreCTExceptions;
    }

    /**
     * Used only for NULL: both strings are null and exceptions are not ignored, which equals what
     * an untouched builder produces.
     */
    private ChemTermsFilterOption() {
        this.chemTermsFilter = null;
        this.chemTermsFilterConfig = null;
        this.ignoreCTExceptions = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes rather than using instanceof; the class is final, so both give
        // the same result.
        if (obj == null || !this.getClass().equals(obj.getClass())) {
            return false;
        }
        ChemTermsFilterOption that = (ChemTermsFilterOption) obj;
        // Null filter and config strings compare equal to each other through Objects.equals.
        return Objects.equals(this.ignoreCTExceptions, that.ignoreCTExceptions)
                && Objects.equals(this.chemTermsFilter, that.chemTermsFilter)
                && Objects.equals(this.chemTermsFilterConfig, that.chemTermsFilterConfig);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal options hash alike.
        return Objects.hash(ignoreCTExceptions, chemTermsFilter, chemTermsFilterConfig);
    }
}
