/*
 * Reads a vmn structure into a Marvin molecule through NOAMImporter. initMolImport stores the
 * input stream, and readMol then parses it. When the stream has a file path and a sibling .amn
 * file exists, that file is appended after the ASCII marker "AMN:", matching VmnExport's output.
 * The parsed main molecule goes through Fixer2D and is then copied into the caller's molecule.
 */
package com.beldetia.marvin.io.formats.vmn;

import beldetia.calculations.clean.fixers.Fixer2D;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.noam.connector.NOAMImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.importers.exceptions.FormatMismatchException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

public class VmnImport extends MolImportModule {

    /**
     * Set in initMolImport; readMol and the stream helpers depend on it, so initMolImport must be
     * called first.
     */
    private MolInputStream inputStream;

    public boolean readMol(final Molecule m) throws IOException {
        final NOAMImporter importer = new NOAMImporter();
        final DocumentImporterContext importContext = DocumentImporterContext.builder()
                                                                             .asVmn()
                                                                             .build();
        try {
            final InputStream noamInputStream = createAmnAwareInputStream();
            final MDocument importedDocument = importer.importDocument(noamInputStream, importContext);
            Fixer2D.fixStructure(importedDocument.getMainMoleculeGraph());
            final Molecule mainMol = (Molecule) importedDocument.getMainMoleculeGraph();
            // An RgMolecule result is copied straight into m; any other result is copied into m's
            // root, which needs m to be an RgMolecule such as createMol returns.
            if (mainMol instanceof RgMolecule) {
                mainMol.clonecopy(m);
            } else {
                mainMol.clonecopy(((RgMolecule) m).getRoot());
            }
            return true;
        } catch (final FormatMismatchException ex) {
            return false;
        }
    }

    private InputStream createAmnAwareInputStream() throws FileNotFoundException {
        InputStream noamInputStream = this.inputStream;
        if (this.inputStream.getPath() != null) {
            noamInputStream = concatenateAmnToVmn(noamInputStream);
        }
        return noamInputStream;
    }

    private InputStream concatenateAmnToVmn(final InputStream noamInputStream) throws FileNotFoundException {
        // String.replace changes every ".vmn" in the path, so "dir/a.vmn" becomes "dir/a.amn".
        final File amnFile = new File(this.inputStream.getPath().replace(".vmn", ".amn"));
        if (amnFile.exists()) {
            final FileInputStream amnFileStream = new FileInputStream(amnFile);
            final InputStream amnStream = new SequenceInputStream(
                    new ByteArrayInputStream("AMN:".getBytes()), amnFileStream);
            // The combined stream reads the vmn input, then "AMN:", then the .amn file; with no
            // such file the stream is returned unchanged.
            return new SequenceInputStream(this.inputStream, amnStream);
        }
        return noamInputStream;
    }

    @Override
    public Molecule createMol() {
        return new RgMolecule();
    }

    @Override
    public void setOptions(String options) throws IllegalArgumentException {
        // no implementation needed
    }

    @Override
    public void initMolImport(final MolInputStream stream) throws IOException {
        super.initMolImport(stream);
        this.inputStream = stream;
    }
}
