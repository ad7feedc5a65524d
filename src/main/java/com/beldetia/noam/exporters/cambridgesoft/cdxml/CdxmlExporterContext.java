package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.io.cambridgesoft.cdxml.CdxmlDisplayDefaults;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.internal.DefaultComponentFactory;
import com.beldetia.noam.model.utility.IdGenerator;

/**
 * Contains contextual information potentially required by inter-component
 * actions.
 *
 */
class CdxmlExporterContext extends DocumentExporterContext {

    private final ChemicalDocument document;
    private final DocumentWriter writer;
    private final GlobalIdManager idManager;
    private final ColorTableManager colorTableManager;
    private final FontTableManager fontTableManager;
    private final GroupBracketManager groupBracketManager;
    /**
     * This generator is not copied by the copy constructor; each context instance gets its own, so
     * IDs from it are unique only within one context.
     */
    private final IdGenerator supplementaryIdGenerator = new IdGenerator("asdas");
    private final ModelCollector modelCollector;
    /**
     * Added to the model locations written by the exporters made while it is set; the members of
     * alternative groups are moved apart with it.
     */
    private Point locationShift = Point.ORIGO;

    /**
     * The copy shares the writer, managers and collector with the original, so output and IDs stay
     * in one stream; the super constructor is called with the source, so inherited state such
     * as parameters and display defaults is carried over.
     */
    CdxmlExporterContext(CdxmlExporterContext toCopy) {
        super(toCopy);
        this.document = toCopy.document;
        this.writer = toCopy.writer;
        this.idManager = toCopy.idManager;
        this.colorTableManager = toCopy.colorTableManager;
        this.fontTableManager = toCopy.fontTableManager;
        this.groupBracketManager = toCopy.groupBracketManager;
        this.modelCollector = toCopy.modelCollector;
        this.locationShift = toCopy.locationShift;
    }

    CdxmlExporterContext(
            ChemicalDocument document,
            DocumentExporterContext context,
            DocumentWriter writer,
            GlobalIdManager idManager,
            ColorTableManager colorTableManager,
            FontTableManager fontTableManager
    ) {
        super(context);
        this.document = document;
        this.writer = writer;
        this.idManager = idManager;
        this.colorTableManager = colorTableManager;
        this.fontTableManager = fontTableManager;
        // The bracket manager is built from the document's custom display properties, not passed
        // in, so each new context gets its own.
        this.groupBracketManager = new GroupBracketManager(document.getCustomDisplayProperties());
        // This is a second collector over the same document, separate from the one CdxmlExporter
        // uses to build the color and font tables.
        modelCollector = new ModelCollector(document);
        // CDXML display defaults are set here, so code reading defaults from this context gets
        // CDXML values, not the generic ones.
        setDisplayDefaults(new CdxmlDisplayDefaults(DefaultComponentFactory.INSTANCE));
    }

    /**
     * Returns the actual export target document.
     */
    ChemicalDocument getDocument() {
        return document;
    }

    /**
     * Returns the actual state of the output.
     */
    DocumentWriter getWriter() {
        return writer;
    }

    /**
     * Returns the computed ID value for the input ID value.
     */
    public String getIdFor(String oldId) {
        return idManager.getIdFor(oldId);
    }

    /**
     * Generates a new ID value.
     */
    public String getNextId() {
        return idManager.getNextId();
    }

    /**
     * Returns the generated colortable instance.
     */
    public ColorTableManager getColorTableManager() {
        return colorTableManager;
    }

    /**
     * Returns the generated fonttable instance.
     */
    public FontTableManager getFontTableManager() {
        return fontTableManager;
    }

    /**
     * Returns the generated group bracket manager instance.
     */
    public GroupBracketManager getGroupBracketManager() {
        return groupBracketManager;
    }

    /**
     * Returns an ID generator that generates IDs for unattached objects.
     */
    public IdGenerator getSupplementaryIdGenerator() {
        return supplementaryIdGenerator;
    }

    /**
     * Returns an instance of the model collector.
     */
    public ModelCollector getModelCollector() {
        return modelCollector;
    }

    Point getLocationShift() {
        return locationShift;
    }

    void setLocationShift(Point locationShift) {
        this.locationShift = locationShift;
    }
}
