/*
 * Holds the factories, import flavor, source file, companion content and chosen format that a
 * single import uses. Callers build one through Builder, which edits a private working context and
 * copies it on build; only same-package code can change the importer factory afterwards. When the
 * flavor is CHEMICAL_CONTENT, build swaps the graphical factory for a no-op one, so graphical
 * elements are created by a factory that does nothing.
 */
package com.beldetia.noam.importers;

import com.beldetia.noam.importers.cambridgesoft.cdx.CdxImporterFactory;
import com.beldetia.noam.importers.cambridgesoft.cdxml.CdxmlImporterFactory;
import com.beldetia.noam.importers.beldetia.cxon.CxonImporterFactory;
import com.beldetia.noam.importers.beldetia.mrv.MrvImporterFactory;
import com.beldetia.noam.importers.daylight.smiles.SmilesImporterFactory;
import com.beldetia.noam.importers.iupac.inchi.InChIImporterFactory;
import com.beldetia.noam.importers.mdl.v2.mol.MolV2ImporterFactory;
import com.beldetia.noam.importers.mdl.v2.rgfile.RgFileImporterFactory;
import com.beldetia.noam.importers.thomson.vmn.VmnImporterFactory;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.attacheddata.AttachedDataFactory;
import com.beldetia.noam.model.graphical.GraphicalElementFactory;
import com.beldetia.noam.model.graphical.NoOpGraphicalElementFactory;
import com.beldetia.noam.model.internal.DefaultComponentFactory;
import com.beldetia.noam.model.internal.attacheddata.DefaultAttachedDataFactory;
import com.beldetia.noam.model.internal.graphical.DefaultGraphicalElementFactory;

import java.io.File;
import java.util.Objects;
import java.util.Optional;

public class DocumentImporterContext {

    /**
     * The three factories default to shared singletons; the builder can replace the component and
     * graphical ones but has no setter for the data factory.
     */
    private ComponentFactory componentFactory = DefaultComponentFactory.INSTANCE;
    private GraphicalElementFactory graphicalFactory = DefaultGraphicalElementFactory.INSTANCE;
    private AttachedDataFactory dataFactory = DefaultAttachedDataFactory.INSTANCE;

    /**
     * Null means no format has been chosen, which getImporterFactory reports as an empty Optional
     * so that format recognition can run instead.
     */
    private ImporterFactory importerFactory = null;
    private File sourceFile;
    private String companionFileContent;
    /**
     * STYLED_DOCUMENT is both the default and the value that withOptions(null) restores.
     */
    private ImportFlavor importFlavor = ImportFlavor.STYLED_DOCUMENT;

    DocumentImporterContext() {}

    /**
     * Copies references only, so the copy and the original share the same factory and file
     * objects.
     */
    DocumentImporterContext(DocumentImporterContext toCopy) {
        Objects.requireNonNull(toCopy, "context to be copied cannot be null");
        this.componentFactory = toCopy.componentFactory;
        this.graphicalFactory = toCopy.graphicalFactory;
        this.dataFactory = toCopy.dataFactory;
        this.importerFactory = toCopy.importerFactory;
        this.sourceFile = toCopy.sourceFile;
        this.companionFileContent = toCopy.companionFileContent;
        this.importFlavor = toCopy.importFlavor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ImportFlavor getImportFlavor() {
        return importFlavor;
    }

    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    public GraphicalElementFactory getGraphicalFactory() {
        return graphicalFactory;
    }

    public AttachedDataFactory getDataFactory() {
        return dataFactory;
    }

    /**
     * Returns the same field as getImportFlavor.
     */
    public ImportFlavor getOptions() {
        return importFlavor;
    }

    public Optional<ImporterFactory> getImporterFactory() {
        if (this.importerFactory == null) {
            return Optional.empty();
        }
        return Optional.of(importerFactory);
    }
    
    public Optional<File> getSourceFile() {
        if (this.sourceFile == null) {
            return Optional.empty();
        }
        return Optional.of(sourceFile);
    }

    /**
     * Package-private, so only code in this package can swap the format after build.
     */
    void setImporterFactory(ImporterFactory importerFactory) {
        this.importerFactory = importerFactory;
    }

    /**
     * Only intended to use in cases when document refers the content of
     * companion files. Use with care.
     */
    @Deprecated
    public String getCompanionFileContent() {
        return companionFileContent;
    }

    public static class Builder {

        /**
         * A single working context is kept for the builder's whole life; build copies it, so later
         * builder calls do not change contexts already built.
         */
        private final DocumentImporterContext tmpContext = new DocumentImporterContext();

        private Builder() {
        }

        /**
         * Uses specified factory. If not called then instance of
         * {@link DefaultComponentFactory} is used.
         */
        public Builder withComponentFactory(ComponentFactory factory) {
            // A null factory fails here rather than during the import.
            tmpContext.componentFactory = Objects.requireNonNull(factory, "component factory cannot be null");
            return this;
        }

        /**
         * Uses specified factory. If not called then instance of
         * {@link DefaultGraphicalElementFactory} is used.
         */
        public Builder withGraphicalElementFactory(GraphicalElementFactory factory) {
            tmpContext.graphicalFactory = Objects.requireNonNull(factory, "graphical element factory cannot be null");
            return this;
        }

        /**
         * Null falls back to STYLED_DOCUMENT instead of being stored.
         */
        public Builder withOptions(ImportFlavor option) {
            tmpContext.importFlavor = option != null ? option : ImportFlavor.STYLED_DOCUMENT;
            return this;
        }

        /**
         * Each as-method stores a new factory instance, and the last one called wins; for example
         * asSmiles().asMrv() imports as MRV.
         */
        public Builder asCxon() {
            return asFormat(new CxonImporterFactory());
        }

        public Builder asMrv() {
            return asFormat(new MrvImporterFactory());
        }

        public Builder asSmiles() {
            return asFormat(new SmilesImporterFactory());
        }

        public Builder asCdx() {
            return asFormat(new CdxImporterFactory());
        }

        public Builder asCdxml() {
            return asFormat(new CdxmlImporterFactory());
        }

        public Builder asMolV2000() {
            return asFormat(new MolV2ImporterFactory());
        }

        public Builder asRgFile() {
            return asFormat(new RgFileImporterFactory());
        }

        public Builder asInChI() {
            return asFormat(new InChIImporterFactory());
        }

        public Builder asVmn() {
            return asFormat(new VmnImporterFactory());
        }

        private Builder asFormat(ImporterFactory importerFactory) {
            tmpContext.importerFactory = importerFactory;
            return this;
        }
        
        /**
         * Null is accepted and later reported as an empty Optional.
         */
        public Builder withSourceFile(File sourceFile) {
            tmpContext.sourceFile = sourceFile;
            return this;
        }
        
        /**
         * Only intended to use in cases when document refers the content of
         * companion files. Use with care.
         */
        @Deprecated
        public Builder withCompanionFileContent(String companionFileContent) {
            tmpContext.companionFileContent = companionFileContent;
            return this;
        }
        
        public DocumentImporterContext build() {
            // The no-op factory replaces the graphical factory even if withGraphicalElementFactory
            // was called, and because it is written into the working context it stays in place:
            // withOptions(CHEMICAL_CONTENT).build() followed by
            // withOptions(STYLED_DOCUMENT).build() still gives the second context the no-op
            // factory.
            if (tmpContext.importFlavor == ImportFlavor.CHEMICAL_CONTENT) {
                tmpContext.graphicalFactory = NoOpGraphicalElementFactory.INSTANCE;
            }
            // Copying means that two build calls yield two separate contexts.
            return new DocumentImporterContext(tmpContext);
        }
    }
}
