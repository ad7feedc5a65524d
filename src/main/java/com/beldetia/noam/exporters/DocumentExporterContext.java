/*
 * Holds what an export needs: the factory that makes the format exporter, the flavor, parameters
 * and display defaults. Instances come from the builder, which requires a format choice before
 * build, or from the copy constructor. The builder never sets display defaults, so they stay null
 * until setDisplayDefaults is called.
 */
package com.beldetia.noam.exporters;

import com.beldetia.noam.exporters.cambridgesoft.cdxml.CdxmlExporterFactory;
import com.beldetia.noam.exporters.beldetia.cxon.CxonExporterFactory;
import com.beldetia.noam.exporters.beldetia.mrv.MrvExporterFactory;
import com.beldetia.noam.exporters.iupac.inchi.InChIExporterFactory;
import com.beldetia.noam.exporters.iupac.inchi.InChIKeyExporterFactory;
import com.beldetia.noam.exporters.thomson.vmn.VmnExporterFactory;
import com.beldetia.noam.io.DisplayDefaults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocumentExporterContext {

    private ExporterFactory exporterFactory;
    /**
     * Falls back to STYLED_DOCUMENT when no flavor is given.
     */
    private ExportFlavor exportFlavor = ExportFlavor.STYLED_DOCUMENT;
    private List<Parameter> parameters = new ArrayList<>();
    private DisplayDefaults displayDefaults;

    public DocumentExporterContext() {
    }

    /**
     * Copies references only, so the copy and the original share the same parameter list object,
     * and a change to that list shows through both.
     */
    public DocumentExporterContext(DocumentExporterContext toCopy) {
        this.exporterFactory = toCopy.exporterFactory;
        this.exportFlavor = toCopy.exportFlavor;
        this.parameters = toCopy.parameters;
        this.displayDefaults = toCopy.displayDefaults;
    }

    public DisplayDefaults getDisplayDefaults() {
        return displayDefaults;
    }

    public void setDisplayDefaults(DisplayDefaults displayDefaults) {
        this.displayDefaults = displayDefaults;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Parameter> getParameters() {
        return parameters;
    }

    public ExportFlavor getExportFlavor() {
        return exportFlavor;
    }

    public ExporterFactory getExporterFactory() {
        return exporterFactory;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private ExporterFactory exporterFactory;
        private ExportFlavor exportFlavor = ExportFlavor.STYLED_DOCUMENT;
        private List<Parameter> parameters = new ArrayList<>();

        private Builder() {
        }

        /**
         * Each to... method replaces the factory, so when several are chained the last one wins;
         * for example toCxon().toMrv() exports MRV.
         */
        public Builder toCxon() {
            this.exporterFactory = new CxonExporterFactory();
            return this;
        }

        public Builder toMrv() {
            this.exporterFactory = new MrvExporterFactory();
            return this;
        }

        public Builder toCdxml() {
            this.exporterFactory = new CdxmlExporterFactory();
            return this;
        }

        public Builder toInChI() {
            this.exporterFactory = new InChIExporterFactory();
            return this;
        }

        public Builder toInChIKey() {
            this.exporterFactory = new InChIKeyExporterFactory();
            return this;
        }

        public Builder toVmn() {
            this.exporterFactory = new VmnExporterFactory();
            return this;
        }

        public Builder withExportFlavor(ExportFlavor exportFlavor) {
            this.exportFlavor = exportFlavor;
            return this;
        }

        /**
         * Arrays.asList gives a fixed-size list backed by the argument array, so adding to or
         * removing from the context's parameter list later throws. Calling with no arguments
         * yields an empty list.
         */
        public Builder withParameters(Parameter... parameters) {
            this.parameters = Arrays.asList(parameters);
            return this;
        }

        /**
         * Throws IllegalStateException unless one of the to... methods was called first.
         */
        public DocumentExporterContext build() {
            if (exporterFactory == null) {
                throw new IllegalStateException("No format specific exporter were specified.");
            }
            DocumentExporterContext context = new DocumentExporterContext();
            context.exporterFactory = this.exporterFactory;
            context.exportFlavor = this.exportFlavor;
            context.parameters = this.parameters;
            return context;
        }
    }
}
