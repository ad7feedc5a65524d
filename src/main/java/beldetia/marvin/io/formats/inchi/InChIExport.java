package beldetia.marvin.io.formats.inchi;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.noam.connector.NOAMExporter;
import com.beldetia.noam.connector.ccltonoam.CclToNoamConverterFactory;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.Parameter;
import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.exporters.iupac.inchi.InChIParameter;
import com.beldetia.noam.model.ChemicalDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the InChI or, for the format "inchikey", the InChIKey of molecules, one a line, through
 * the NOAM exporters. The options are the InChI options of {@link InChIParameter} (as
 * {@code AuxNone}, {@code SAbs}, {@code Standard}), separated by commas.
 */
public class InChIExport extends MolExportModule {

    private final List<Parameter> parameters = new ArrayList<>();

    @Override
    public Object open(String fmtopts) throws MolExportException {
        parameters.clear();
        return super.open(fmtopts);
    }

    @Override
    public boolean isCleanable() {
        return false;
    }

    @Override
    public Object convert(Molecule mol) throws MolExportException {
        Molecule m = preconvert(mol).cloneMolecule();
        // the native library takes no aromatic rings with a pyrrole-type atom: it gets Kekule form
        m.dearomatize();
        ChemicalDocument noam = new CclToNoamConverterFactory().getCclDocumentConverter()
                .convert(new MDocument(m));
        DocumentExporterContext.Builder builder = DocumentExporterContext.builder();
        if ("inchikey".equals(getFormat())) {
            builder.toInChIKey();
        } else {
            builder.toInChI();
        }
        DocumentExporterContext context = builder
                .withParameters(parameters.toArray(new Parameter[0])).build();
        try {
            return new String(new NOAMExporter().export(noam, context)).trim() + "\n";
        } catch (ExporterException e) {
            throw new MolExportException(e.getMessage(), e);
        }
    }

    @Override
    protected int parseOption(String opts, int index) {
        int i = super.parseOption(opts, index);
        if (i != index) {
            return i;
        }
        int end = index;
        while (end < opts.length() && opts.charAt(end) != ',' && !Character.isWhitespace(opts.charAt(end))) {
            end++;
        }
        String option = opts.substring(index, end);
        for (InChIParameter p : InChIParameter.values()) {
            if (p.toString().equalsIgnoreCase(option)) {
                parameters.add(p);
                return end;
            }
        }
        return index;
    }
}
