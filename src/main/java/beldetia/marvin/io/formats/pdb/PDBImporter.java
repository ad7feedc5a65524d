/*
 * Holds the read options for the pdb format: omit CONECT records, read bond types as ANY, and add
 * or remove explicit hydrogens. The @FormatOption annotations attach an option name, description,
 * option string and order to each field. Instances are created only through Builder, which copies
 * its values into final fields; the no-argument constructor gives all defaults, which are both
 * flags off and DEFAULT hydrogens.
 */
package beldetia.marvin.io.formats.pdb;

import beldetia.formats.AbstractImporter;
import beldetia.formats.Format;
import beldetia.formats.FormatOption;
import beldetia.formats.ImportOptions;
import beldetia.formats.TextImporter;

@Format(name = "pdb")
public class PDBImporter extends AbstractImporter implements ImportOptions, TextImporter {

    @FormatOption(name = "omitCONECT", description = "CONECT records will be omitted.", string = "c", order = 1)
    private final boolean omitCONECT;

    @FormatOption(name = "ignoreBondTypes", description = "Bond types will be ignored and read as ANY bonds.", string = "b", order = 2)
    private final boolean ignoreBondTypes;

    @FormatOption(name = "hydrogenizeOptions", description = "Remove or add explicit hydrogen atoms.", string = "%s", order = 3)
    private final HydrogenizeOption hydrogenizeOption;

    public enum HydrogenizeOption {

        /**
         * toString returns the option token of each constant: empty for DEFAULT, "H" for
         * EXPLICITIZE and "-H" for IMPLICITIZE.
         */
        DEFAULT(""), EXPLICITIZE("H"), IMPLICITIZE("-H");

        private final String s;

        @Override
        public String toString() {
            return s;
        }

        HydrogenizeOption(String name) {
            this.s = name;
        }
    }

    /**
     * The flag methods can only switch an option on; once set, a flag cannot be turned back off on
     * the same builder.
     */
    public static class Builder {
        private Builder() {
        }

        private boolean omitCONECT = false;
        private boolean ignoreBondTypes = false;
        private HydrogenizeOption hydrogenizeOption = HydrogenizeOption.DEFAULT;

        public Builder omitCONECT() {
            omitCONECT = true;
            return this;
        }

        public Builder ignoreBondTypes() {
            ignoreBondTypes = true;
            return this;
        }

        public Builder explicitHydrogenOption(HydrogenizeOption option) {
            hydrogenizeOption = option;
            return this;
        }

        public PDBImporter build() {
            return new PDBImporter(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public PDBImporter() {
        this(builder());
    }

    /**
     * The values are copied at build time, so changes to the builder afterwards do not affect an
     * importer that has already been built.
     */
    protected PDBImporter(Builder builder) {
        omitCONECT = builder.omitCONECT;
        ignoreBondTypes = builder.ignoreBondTypes;
        hydrogenizeOption = builder.hydrogenizeOption;
    }

    public boolean isCONECTOmitted() {
        return omitCONECT;
    }

    public boolean isBondOrderIgnored() {
        return ignoreBondTypes;
    }

    public HydrogenizeOption getExplicitHydrogenOption() {
        return hydrogenizeOption;
    }
}
