package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.FormatExporter;
import com.beldetia.noam.exporters.Parameter;
import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.exporters.writers.WriterFactory;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.graphical.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The entry point of the Generalized Exporter component of Chemical Document.
 * Generates a <code>byte[]</code> that represents the instance of
 * {@link ChemicalDocument}. The generator process takes two things into
 * account: the {@link FormatExporter} instance that is able to provide a
 * valid CDXML string, and {@link Parameter}s that is applied on that
 * generation process.
 *
 */
class CdxmlExporter implements FormatExporter {

    /** Use four spaces if CDXML output is prettified. */
    private static final String CDXML_INDENTATION_STRING = "    ";

    @Override
    public byte[] export(ChemicalDocument document, DocumentExporterContext context) throws ExporterException {
        // One ID manager is shared by the font table and every element exporter, so all IDs
        // written to one document come from a single sequence.
        GlobalIdManager globalIdManager = new GlobalIdManager();
        ModelCollector modelCollector = new ModelCollector(document);

        // The font table is built before the context so that font entries take their IDs from the
        // same manager, ahead of any element IDs.
        FontTableManager fontTableManager = createFontTableManager(modelCollector, globalIdManager);
        ColorTableManager colorTableManager = createColorTableManager(modelCollector);
        // Only the PRETTIFY parameter is checked here; any other parameter in the list leaves the
        // output compact.
        DocumentWriter writer = createWriter(context.getParameters());

        CdxmlExporterContext cdxmlExporterContext = new CdxmlExporterContext(
                document,
                context,
                writer,
                globalIdManager,
                colorTableManager,
                fontTableManager
        );
        DocumentExporter documentExporter = new DocumentExporter(cdxmlExporterContext);
        documentExporter.export();

        // The bytes are read before close, so the writer must still hold its buffer at this point.
        byte[] result = writer.toByteArray();
        writer.close();
        return result;
    }

    /**
     * Creates an instance of {@link StringBuilderWriter} configured for CDXML export.
     *
     * @param parameters You can set parameters passed through a {@link FormatExporter} implementation to the
     * converter. These parameters customize the behavior of the format export.
     * @return An initialized {@link StringBuilderWriter} instance.
     */
    private DocumentWriter createWriter(List<Parameter> parameters) {
        // PRETTIFY indents nested elements by four spaces per level; without it the output has no
        // indentation.
        return parameters.contains(CdxmlParameter.PRETTIFY)
                ? WriterFactory.stringBuilderWriter(CDXML_INDENTATION_STRING)
                : WriterFactory.stringBuilderWriter();
    }

    @Override
    public String getFormat() {
        return "cdxml";
    }

    /**
     * CDXML export does not have a companion file.
     *
     * @return Always <code>false</code>.
     */
    @Override
    public boolean hasCompanionFile() {
        return false;
    }

    /**
     * CDXML export has no companion files.
     *
     * @param document the document to be exported; never null.
     * @param context exporter context to use.
     * @return Always an empty byte array.
     */
    @Override
    public byte[] companion(ChemicalDocument document, DocumentExporterContext context) throws ExporterException {
        return new byte[0];
    }

    @Override
    public String getCompanionFormat() {
        // Returns null rather than a format name because hasCompanionFile is always false.
        return null;
    }

    /**
     * Creates an instance of {@link ColorTableManager}.
     */
    private ColorTableManager createColorTableManager(ModelCollector modelCollector) {
        // The manager may add colors later, so the list has to be modifiable.
        List<Color> colors = modelCollector
                .getColors()
                .stream()
                .distinct()
                .collect(Collectors.toCollection(ArrayList::new));
        // Duplicates were removed above, so each color takes exactly one slot, and its list
        // position decides its index in the colortable.
        return new ColorTableManager(colors);
    }

    /**
     * Creates an instance of {@link FontTableManager}.
     */
    private FontTableManager createFontTableManager(ModelCollector modelCollector, GlobalIdManager globalIdManager) {
        // Unlike the color list, this list is unmodifiable, so the font table manager cannot
        // append fonts to it.
        List<NoamFont> fonts = modelCollector
                .getFonts()
                .stream()
                .distinct()
                .toList();
        return new FontTableManager(globalIdManager, fonts);
    }
}
