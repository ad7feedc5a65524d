/*
 * Writes a molecule to vmn bytes by preparing its document, converting it to a NOAM
 * ChemicalDocument and exporting that through NOAMExporter. When the exporter also yields
 * non-empty companion data, the output is the main bytes, then the ASCII marker "AMN:", then the
 * companion bytes. VmnImport rebuilds this same layout from a .amn file. The expandSgroups option,
 * read by parseOption, decides whether contracted sgroups are expanded or make the export fail.
 */
package com.beldetia.marvin.io.formats.vmn;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.NOAMExporter;
import com.beldetia.noam.connector.ccltonoam.CclToNoamConverterFactory;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.model.ChemicalDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class VmnExport extends MolExportModule {

    private static final String AUTO_EXPAND_SGROUPS_OPTION = "expandSgroups";

    /**
     * Set only by parseOption when the expandSgroups token is seen and read by initExport, so
     * options must be parsed before convert runs.
     */
    private boolean autoExpandSgroups = false;

    @Override
    public Object convert(final Molecule mol) throws MolExportException {
        // Runs first so the document exists and its sgroups are settled before conversion; it
        // throws when a contracted sgroup remains.
        initExport(mol);
        final NOAMExporter exporter = new NOAMExporter();
        final DocumentExporterContext context = DocumentExporterContext.builder().toVmn().build();
        try {
            final Converter<MDocument, ChemicalDocument> converter = new CclToNoamConverterFactory()
                    .getCclDocumentConverter();
            ChemicalDocument noamDocument = converter.convert(mol.getDocument().cloneDocument());
            final byte[] bytes = exporter.export(noamDocument, context);
            final byte[] companion = exporter.companion(noamDocument, context);
            // A null or zero-length companion leaves the output as the plain exported bytes, with
            // no marker.
            if (companion != null && companion.length > 0) {
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                outputStream.write(bytes);
                outputStream.write("AMN:".getBytes());
                outputStream.write(companion);
                return outputStream.toByteArray();
            }
            return bytes;
        } catch (final IOException e) {
            // Any IOException from the exporter or from the stream writes is rethrown wrapped in
            // the module's export exception.
            throw new MolExportException(e);
        }
    }

    private void initExport(final Molecule mol) throws MolExportException {
        if (mol.getDocument() == null) {
            // the constructor attaches the molecule to a new document
            new MDocument(mol);
        }
        // make sure we have the contracted forms of the sgroups
        for (final Molecule m : mol.getDocument().getAllMolecules()) {
            m.setGUIContracted(true);
        }
        if (VmnExport.this.autoExpandSgroups) {
            // expand all sgroups and clean the structure
            for (final Molecule m : mol.getDocument().getAllMolecules()) {
                m.expandSgroups();
                Cleaner.clean(mol, 2);
            }
        }
        // Without expandSgroups, a molecule with a contracted sgroup is rejected here, and the
        // message names the option that avoids this.
        if (mol.hasContractedSgroup()) {
            throw new MolExportException(
                    String.format("Cannot export molecule: it has a contracted Sgroup. Use \"%s\" option.",
                            AUTO_EXPAND_SGROUPS_OPTION));
        }
        // in case of a 0D molecule do some cleanup
        if (mol.getDim() == 0) {
            Cleaner.clean(mol, 2);
        }
    }

    @Override
    protected int parseOption(String opts, int start) throws IllegalArgumentException {
        int newPos = super.parseOption(opts, start);
        if (newPos != start) {
            return newPos;
        }

        // Scans to the first space, comma, newline or tab; for "expandSgroups,x" from index 0 it
        // stops at 13 and takes the token "expandSgroups".
        int end = start;
        for (; end < opts.length(); end++) {
            final char ch = opts.charAt(end);
            if (' ' == ch || ',' == ch || '\n' == ch || '\t' == ch) {
                break;
            }
        }

        // The start is already on a separator, so step over that one character to keep the
        // caller's parse moving.
        if (start == end) {
            return start + 1;
        }

        final String option = opts.substring(start, end);
        if (option.equals(AUTO_EXPAND_SGROUPS_OPTION)) {
            autoExpandSgroups = true;
        }
        // Unknown tokens are consumed silently; the returned index is the separator after the
        // token, or the string's length.
        return end;
    }
}
