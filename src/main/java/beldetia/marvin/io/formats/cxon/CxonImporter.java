/*
 * Registers "cxon" as a text import format. The builder carries no settings, and its private
 * constructor leaves `builder()` as the only way to obtain one.
 */
package beldetia.marvin.io.formats.cxon;

import beldetia.formats.AbstractImporter;
import beldetia.formats.Format;
import beldetia.formats.ImportOptions;
import beldetia.formats.TextImporter;

@Format(name="cxon")
public class CxonImporter extends AbstractImporter implements ImportOptions, TextImporter {

    public static class Builder {
        private Builder() {
        }
        public CxonImporter build() {
            return new CxonImporter(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The builder holds nothing, so the constructor ignores it.
     */
    protected CxonImporter(Builder builder){
    }
    public CxonImporter() {
        this(builder());
    }

}
