package beldetia.marvin.io.formats.cdxml;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.noam.connector.NOAMExporter;
import com.beldetia.noam.connector.ccltonoam.CclToNoamConverterFactory;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.Parameter;
import com.beldetia.noam.exporters.cambridgesoft.cdxml.CdxmlParameter;
import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.model.ChemicalDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes molecules, with the document they are in, as CDXML by converting the Marvin document
 * to the NOAM model and exporting that model. The options are {@code P} (indent the output) and
 * {@code DT} (keep the locations of the components as they are).
 */
public class CdxmlExport extends MolExportModule {

    private final List<Parameter> parameters = new ArrayList<>(2);

    @Override
    public Object open(String fmtopts) throws MolExportException {
        parameters.clear();
        return super.open(fmtopts);
    }

    @Override
    public Object convert(Molecule mol) throws MolExportException {
        // The clone keeps the caller's molecule and document untouched.
        Molecule cloned = preconvert(mol).cloneMoleculeWithDocument();
        if (cloned.getDim() == 3) {
            // CDXML is drawn in 2D: a 3D structure is laid out again, its stereo given by wedges
            Cleaner.clean(cloned, 2);
        }
        MDocument doc = cloned.getDocument() != null ? cloned.getDocument() : new MDocument(cloned);
        ChemicalDocument noam = new CclToNoamConverterFactory().getCclDocumentConverter().convert(doc);
        DocumentExporterContext context = DocumentExporterContext.builder()
                .toCdxml()
                .withParameters(parameters.toArray(new Parameter[0]))
                .build();
        try {
            // The exporter encodes with the platform default charset.
            return new String(new NOAMExporter().export(noam, context));
        } catch (ExporterException e) {
            throw new MolExportException("CDXML Export failed", e);
        }
    }

    @Override
    protected int parseOption(String opts, int index) {
        int i = super.parseOption(opts, index);
        if (i != index) {
            return i;
        }
        for (CdxmlParameter p : CdxmlParameter.values()) {
            if (opts.startsWith(p.toString(), index)) {
                parameters.add(p);
                return index + p.toString().length();
            }
        }
        return index;
    }
}
