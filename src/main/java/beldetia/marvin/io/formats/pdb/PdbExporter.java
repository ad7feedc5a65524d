/*
 * Declares the pdb text exporter and its "," option separator. It adds no options of its own; all
 * its settings come from GeneralExportOptions, through a self-typed builder chain.
 */
package beldetia.marvin.io.formats.pdb;

import beldetia.formats.Format;
import beldetia.formats.GeneralExportOptions;
import beldetia.formats.TextExporter;

@Format(name = "pdb", separator = ",")
public class PdbExporter extends GeneralExportOptions implements TextExporter {


    /**
     * The type parameter lets inherited builder methods return the concrete builder type, and
     * build always creates a PdbExporter.
     */
    public abstract static class Builder<T extends Builder<T>> extends GeneralExportOptions.Builder<T> {

        @Override
        public PdbExporter build() {
            return new PdbExporter(this);
        }
    }

    /**
     * The only concrete builder; builder() returns it.
     */
    private static class Builder2 extends Builder<Builder2> {

        @Override
        public Builder2 self() {
            return this;
        }
    }

    public static Builder<?> builder() {
        return new Builder2();
    }

    protected PdbExporter(Builder<?> builder) {
        super(builder);
    }

    public PdbExporter() {
        this(builder());
    }

}
