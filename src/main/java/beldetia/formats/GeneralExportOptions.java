package beldetia.formats;

/**
 * Base of the export options classes. A subclass is annotated with {@link Format} and built
 * with a {@link Builder}; {@link #toString()} gives the format string that {@link MolExporter}
 * takes.
 */
public abstract class GeneralExportOptions {

    /**
     * Builder of export options, self-typed so that chained setters of subclass builders keep
     * their own type.
     *
     * @param <T> the concrete builder type
     */
    public abstract static class Builder<T extends Builder<T>> {

        /**
         * Returns this builder as its concrete type.
         */
        public abstract T self();

        /**
         * Creates the options object.
         */
        public abstract GeneralExportOptions build();
    }

    protected GeneralExportOptions(Builder<?> builder) {
    }

    /**
     * The format string of these options, for example {@code "cxon"}.
     */
    @Override
    public String toString() {
        return AbstractImporter.formatString(this);
    }
}
