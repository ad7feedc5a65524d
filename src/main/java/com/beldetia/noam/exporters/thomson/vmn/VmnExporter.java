/*
 * Exports a document as VMN bytes through VmnDocumentExporter, then patches the first two bytes
 * with a count derived from the output length and the atom count. The AMN companion comes from
 * AmnDocumentExporter and is dropped when it holds only its fixed prefix. Any failure while
 * writing the VMN output is rethrown as ExporterException with the cause attached.
 */
package com.beldetia.noam.exporters.thomson.vmn;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.FormatExporter;
import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.exporters.thomson.vmn.numbering.NumberingSupport;
import com.beldetia.noam.exporters.thomson.vmn.numbering.NumberingSupportFactory;
import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.exporters.writers.WriterFactory;
import com.beldetia.noam.model.ChemicalDocument;

/**
 * Exports the chemical document into the VMN Thomson file format.
 */
final class VmnExporter implements FormatExporter {

    private static final int VMN_HEADER_ELEMENT_COUNT = 9;
    private static final int VMN_HEADER_SIZE = 125;

    @Override
    public byte[] export(final ChemicalDocument document, final DocumentExporterContext context)
        throws ExporterException {
        final VmnDocumentExporter exporter = new VmnDocumentExporter(document);
        try {
            final DocumentWriter writer = WriterFactory.byteArrayWriter();
            exporter.write(writer);
            // Bytes are taken before close, and the checksum is patched into this array
            // afterwards, not into the writer.
            final byte[] bytes = writer.toByteArray();
            writer.close();

            overwriteChecksum(document, bytes);

            return bytes;
        } catch (final Exception e) {
            // The cause's message is appended to the fixed prefix.
            throw new ExporterException("VMN Export failed. " + e.getMessage(), e);
        }
    }

    @Override
    public boolean hasCompanionFile() {
        return true;
    }

    @Override
    public byte[] companion(final ChemicalDocument document, final DocumentExporterContext context) {
        final AmnDocumentExporter exporter = new AmnDocumentExporter(document);
        final DocumentWriter writer = WriterFactory.byteArrayWriter();
        exporter.write(writer);
        final byte[] bytes = writer.toByteArray();
        writer.close();

        // Only the padded id (12) and "BELDETIA  " (10) means there is no content.
        if (bytes.length > 22) {
            return bytes;
        }
        // An empty array signals that no companion content exists.
        return new byte[0];
    }

    private void overwriteChecksum(final ChemicalDocument document, final byte[] bytes) {
        final NumberingSupport numberingSupport = NumberingSupportFactory.forDocument(document);
        // Attachment points are left out of the count, and +1 turns the highest atom number into a
        // count.
        final int atomCount = numberingSupport.maxForAtoms(NumberingSupport.Option.R_ATTACHMENT_DOES_NOT_COUNT) + 1;
        final int byteCountWithoutHeader = bytes.length - VMN_HEADER_SIZE;
        final int atomLabelExtraByteCount = atomCount * 2;
        // Example: 325 bytes and 10 atoms give (200 - 20) / 2 + 9 = 99.
        final int checksum = (byteCountWithoutHeader - atomLabelExtraByteCount) / 2 + VMN_HEADER_ELEMENT_COUNT;

        final byte[] checksumBytes = new byte[2];
        // Stored low byte first: 300 gives 44 then 1.
        checksumBytes[0] = (byte) (checksum % 256);
        if (checksum < 256) {
            checksumBytes[1] = 0;
        } else {
            checksumBytes[1] = (byte) (checksum / 256);
        }
        bytes[0] = checksumBytes[0];
        bytes[1] = checksumBytes[1];
    }

    @Override
    public String getFormat() {
        return "vmn";
    }

    @Override
    public String getCompanionFormat() {
        return "amn";
    }
}
