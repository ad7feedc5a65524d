package com.beldetia.noam.exporters.iupac.inchi;

import com.beldetia.inchi.connector.StructureDTO;
import com.beldetia.inchi.connector.StructureToInChIOption;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.FormatExporter;
import com.beldetia.noam.exporters.Parameter;
import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.model.ChemicalDocument;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Abstract super class of {@link InChIExporter} and {@link InChIKeyExporter}.
 */
public abstract class AbstractIupacExporter implements FormatExporter {

    /**
     * The input generator keeps state between calls, so a single exporter instance should not be
     * used by several threads at once.
     */
    protected InChIInputGenerator inputGenerator = new InChIInputGenerator();

    protected List<StructureToInChIOption> readParameters(DocumentExporterContext context) {
        // Parameters that StructureToInChIOption cannot parse from their string form are dropped
        // without any error.
        List<StructureToInChIOption> inchiParameters = context
                .getParameters()
                .stream()
                .map(parameter -> StructureToInChIOption.forString(parameter.toString()))
                .flatMap(Optional::stream)
                .collect(Collectors.toList());

        return inchiParameters;
    }

    /**
     * This method is final, so subclasses only choose which native service call is made.
     */
    @Override
    public final byte[] export(ChemicalDocument document, DocumentExporterContext context) throws ExporterException {
        final List<StructureToInChIOption> inchiParameters = readParameters(context);
        final StructureToInChIOption[] nativeParameters = inchiParameters.toArray(new StructureToInChIOption[0]);
        final String exported = call(context, inputGenerator.generate(document), nativeParameters);
        // The bytes use the platform default charset.
        return exported.getBytes();
    }

    /**
     * Implemented in subclasses to call the native InChI service with an input generated
     * from the passed ChemicalDocument.
     *
     * @param context the context of the export call: contains {@link Parameter}s, etc...
     * @param structure input to be fed to the native InChI engine
     * @param nativeParameters ready InChI parameters
     * @return the exported string
     * @throws ExporterException if the native export call fails
     */
    protected abstract String call(DocumentExporterContext context, StructureDTO structure,
            StructureToInChIOption[] nativeParameters) throws ExporterException;

    @Override
    public boolean hasCompanionFile() {
        return false;
    }

    @Override
    public byte[] companion(ChemicalDocument document, DocumentExporterContext context) throws ExporterException {
        return new byte[0];
    }

    @Override
    public String getCompanionFormat() {
        // There is no companion format, which matches hasCompanionFile returning false.
        return null;
    }
}
