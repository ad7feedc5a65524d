/*
 * Registers "cxon" as a text export format whose options are separated by commas. `CxonBuilder`
 * closes the generic builder loop through `self` and `build`, and the no-argument constructor uses
 * a fresh default builder.
 */
package beldetia.marvin.io.formats.cxon;

import beldetia.formats.Format;
import beldetia.formats.GeneralExportOptions;
import beldetia.formats.TextExporter;

@Format(name="cxon", separator = ",")
public class CxonExporter extends GeneralExportOptions implements TextExporter {

    private static class CxonBuilder extends Builder<CxonBuilder> {
        @Override
        public CxonBuilder self() {
            return this;
        }
        @Override
        public CxonExporter build() {
            return new CxonExporter(this);
        }
    }

    public static Builder<?> builder() {
        return new CxonBuilder();
    }

    protected CxonExporter(Builder<?> builder) {
        super(builder);
    }

    public CxonExporter() {
        this(builder());
    }

}
