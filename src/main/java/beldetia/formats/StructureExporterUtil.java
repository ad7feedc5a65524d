package beldetia.formats;

import beldetia.core.spi.StructureExporterIface;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * The exporter service of the structure model, listed in {@code META-INF/services}; it writes
 * through {@link MolExporter}. A document is written through its main molecule, whose export
 * module reaches the whole document.
 */
@SuppressWarnings("removal")
public class StructureExporterUtil implements StructureExporterIface {

    @Override
    public Object exportToObject(MDocument mdoc, String format) throws IOException {
        return MolExporter.exportToObject(main(mdoc), format);
    }

    /**
     * The flags are not used.
     */
    @Override
    public String convertToString(MDocument mdoc, String format, int formatFlags) throws IOException {
        return MolExporter.exportToFormat(mdoc, format);
    }

    @Override
    public String exportToFormat(MDocument mdoc, String format) throws IOException {
        return MolExporter.exportToFormat(mdoc, format);
    }

    @Override
    public byte[] exportToBinFormat(MDocument mdoc, String format) throws IOException {
        return MolExporter.exportToBinFormat(main(mdoc), format);
    }

    @Override
    public String exportToFormat(Molecule mol, String format) throws IOException {
        return MolExporter.exportToFormat(mol, format);
    }

    @Override
    public byte[] exportToBinFormat(Molecule mol, String format) throws IOException {
        return MolExporter.exportToBinFormat(mol, format);
    }

    @Override
    public Object exportToObject(Molecule mol, String format) throws IOException {
        return MolExporter.exportToObject(mol, format);
    }

    private static Molecule main(MDocument doc) {
        return (Molecule) doc.getMainMoleculeGraph();
    }
}
