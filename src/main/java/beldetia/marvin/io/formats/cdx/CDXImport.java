/*
 * Turns CDX bytes into Marvin structures. initMolImport wraps a record's bytes in a
 * MolInputStream. readMol or readDocument then parses that stream into a CDXObject tree with
 * CDXParser and passes the tree to a CDXObjectReader for conversion. Both read methods use the
 * stream field that initMolImport sets, so it must run first.
 */
package beldetia.marvin.io.formats.cdx;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Module for importing molecules in CDX format.
 */
public class CDXImport extends MolImportModule implements CDXConstants {
    MolInputStream mis;

    /**
     * Holds the tree from the latest parse; each read replaces it.
     */
    CDXObject root;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean readMol(final Molecule mol) throws IOException {
        mol.clearForImport("cdx");
        // The start and end file pointers bracket the parse and record which bytes of the stream
        // this molecule came from.
        mol.setStartPosition(mis.getFilePointer());

        root = CDXParser.parseCDX(mis);
        CDXObjectReader r = new CDXObjectReader(new CdxObjectReaderContext());
        r.readMol(root, mol);

        mol.setEndPosition(mis.getFilePointer());
        // Always returns true; no path reports that there are no more molecules.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MDocument readDocument(MDocument md) throws IOException {
        root = CDXParser.parseCDX(mis);
        CDXObjectReader reader = new CDXObjectReader(new CdxObjectReaderContext());
        md = reader.readDocument(root, md);
        return md;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDocumentImporter() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initMolImport(final MRecord record, final String fname) throws IOException {
        String enc = record.getEncoding();
        byte molData[] = record.getMolBytes();
        InputStream bais = new ByteArrayInputStream(molData);
        mis = new MolInputStream(bais, record.getFormat(), enc, fname);
        initMolImport(mis);
    }

    public void initMolImport(MolInputStream is) {
        mis = is;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Molecule createMol() {
        return new RgMolecule();
    }
}
