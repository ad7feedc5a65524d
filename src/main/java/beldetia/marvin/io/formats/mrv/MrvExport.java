package beldetia.marvin.io.formats.mrv;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.noam.connector.NOAMExporter;
import com.beldetia.noam.connector.ccltonoam.CclToNoamConverterFactory;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.Parameter;
import com.beldetia.noam.exporters.beldetia.mrv.MrvParameter;
import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.model.ChemicalDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes molecules, with the document they are in, as MRV by converting the Marvin document to
 * the NOAM model and exporting that model. The option {@code P} indents the output.
 */
public class MrvExport extends MolExportModule {

    private final List<Parameter> parameters = new ArrayList<>(1);

    @Override
    public Object open(String fmtopts) throws MolExportException {
        parameters.clear();
        return super.open(fmtopts);
    }

    @Override
    public Object convert(Molecule mol) throws MolExportException {
        // The clone keeps the caller's molecule and document untouched.
        Molecule cloned = preconvert(mol).cloneMoleculeWithDocument();
        MDocument doc = cloned.getDocument() != null ? cloned.getDocument() : new MDocument(cloned);
        ChemicalDocument noam = new CclToNoamConverterFactory().getCclDocumentConverter().convert(doc);
        DocumentExporterContext context = DocumentExporterContext.builder()
                .toMrv()
                .withParameters(parameters.toArray(new Parameter[0]))
                .build();
        try {
            // The exporter encodes with the platform default charset.
            return new String(new NOAMExporter().export(noam, context)) + "\n";
        } catch (ExporterException e) {
            throw new MolExportException("MRV Export failed", e);
        }
    }

    @Override
    protected int parseOption(String opts, int index) {
        int i = super.parseOption(opts, index);
        if (i == index && opts.startsWith(MrvParameter.PRETTIFY.toString(), index)) {
            parameters.add(MrvParameter.PRETTIFY);
            return index + MrvParameter.PRETTIFY.toString().length();
        }
        return i;
    }
}
