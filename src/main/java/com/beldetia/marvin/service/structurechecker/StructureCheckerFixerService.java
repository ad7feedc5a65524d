/*
 * Imports one structure, runs each configured checker on that same Molecule object in request
 * order, and optionally applies the paired fixer to the checker's result. Each step becomes a
 * response built by two converter services and is kept or dropped according to the request filter.
 * After all steps, the combined response holds the kept steps plus the Molecule object exported in
 * the request's format, or cxon when none is given. A fixer that throws does not stop the run, but
 * an import or export failure does.
 */
package com.beldetia.marvin.service.structurechecker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.structurechecker.dto.StructureCheckerFixerFilter;
import com.beldetia.marvin.service.structurechecker.dto.StructureCheckerFixerSetting;
import com.beldetia.marvin.service.structurechecker.dto.StructureFixerSetting;
import com.beldetia.marvin.service.structurechecker.enums.FixerStatus;
import com.beldetia.marvin.service.structurechecker.exception.StructureFixerException;
import com.beldetia.marvin.service.structurechecker.request.StructureCheckerFixerRequest;
import com.beldetia.marvin.service.structurechecker.response.MultipleStructureCheckerFixerResultResponse;
import com.beldetia.marvin.service.structurechecker.response.StructureCheckerFixerResultResponse;
import com.beldetia.marvin.service.structurechecker.response.StructureCheckerResultResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StructureCheckerFixerService {
    private static final Logger LOG = LoggerFactory.getLogger(StructureCheckerFixerService.class);

    private final StructureCheckerResultConverterService structureCheckerResultConverterService;
    private final StructureCheckerFixerResultConverterService structureCheckerFixerResultConverterService;

    /**
     * The converters are built here rather than passed in, so every service instance has its own
     * pair.
     */
    public StructureCheckerFixerService() {
        this.structureCheckerResultConverterService = new StructureCheckerResultConverterService(new StructureCheckerTypeMappings());
        this.structureCheckerFixerResultConverterService = new StructureCheckerFixerResultConverterService();
    }

    /**
     * Import failures surface as MolFormatException before any checker runs. The settings list is
     * iterated directly, so a null list fails with a NullPointerException rather than giving an
     * empty result.
     */
    public MultipleStructureCheckerFixerResultResponse handleCheckFix(
            StructureCheckerFixerRequest request
    ) throws StructureFixerException, MolFormatException {
        LOG.debug("Start performing structure checking and fixing");

        List<StructureCheckerFixerResultResponse> resultList = new ArrayList<>();

        Molecule molecule = MolImporter.importMol(request.getStructure(), request.getInputFormat());

        List<StructureCheckerFixerSetting> settings = request.getSettings();

        // Checker settings are dereferenced unconditionally, so each setting needs them; only the
        // fixer settings may be null.
        for (StructureCheckerFixerSetting setting : settings) {
            LOG.debug("Calling checker and fixer: {} {}", setting.getCheckerSettings(), setting.getFixerSettings());
            StructureFixerSetting fixerSettings = setting.getFixerSettings();
            // A missing fixer setting becomes an empty Optional, which performCheckFix records as
            // SKIPPED.
            Optional<StructureFixer> optionalFixer = fixerSettings != null ? fixerSettings.resolveToStructureFixer() : Optional.empty();

            StructureCheckerFixerResultResponse response = performCheckFix(
                    setting.getCheckerSettings().resolveToStructureChecker(),
                    fixerSettings,
                    optionalFixer,
                    molecule);

            // Appends the response to resultList only if the filter lets it through.
            filterFixerResponse(request.getFilter(), resultList, response);
        }

        LOG.debug("Finished performing structure checking and fixing");
        return createResultObject(molecule, request.getExportFormat(), resultList);
    }

    /**
     * A null filter keeps every step. Otherwise FIXED steps are dropped when isFixed is set, and
     * the untriggered rule decides the rest. Example with both flags on: a FIXED step is dropped,
     * a NOT_FIXED step whose checker did not trigger is dropped, and a NOT_FIXED triggered step is
     * kept.
     */
    private void filterFixerResponse(StructureCheckerFixerFilter request, List<StructureCheckerFixerResultResponse> resultResponses, StructureCheckerFixerResultResponse response) {
        if (request == null) {
            resultResponses.add(response);
        } else {
            if (!filterFixedCases(request, response)) {
                filterUntriggeredCheckers(request, resultResponses, response);
            }
        }
    }

    /**
     * True means drop the step; it also needs a non-null fix state on the response.
     */
    private boolean filterFixedCases(StructureCheckerFixerFilter request, StructureCheckerFixerResultResponse response) {
        return request.isFixed() && response.getFixState().equals(FixerStatus.FIXED);
    }

    /**
     * With isUntriggered set, only steps whose checker triggered are kept; without it, everything
     * that reached here is kept.
     */
    private void filterUntriggeredCheckers(StructureCheckerFixerFilter request, List<StructureCheckerFixerResultResponse> resultResponses, StructureCheckerFixerResultResponse response) {
        if (request.isUntriggered()) {
            if (response.getCheckerResult().isCheckerTriggered()) {
                resultResponses.add(response);
            }
        } else {
            resultResponses.add(response);
        }
    }

    /**
     * The checker always runs; the fixer runs only when one was resolved. Without a fixer, the
     * step is reported as SKIPPED with a null fixer.
     */
    private StructureCheckerFixerResultResponse performCheckFix(StructureChecker checker,
                                                                StructureFixerSetting fixerSettings,
                                                                Optional<StructureFixer> fixer,
                                                                Molecule molecule) {
        LOG.debug("Start performing structure checking with checker: {}", checker.getDescriptor().getName());

        StructureCheckerResult checkerResult = checker.check(molecule);

        if (fixer.isPresent()) {
            StructureFixer structureFixer = fixer.get();

            LOG.debug("Start performing structure fixing with fixer: {}", structureFixer.getDescriptor().getName());

            FixerStatus fixState = fix(structureFixer, checkerResult);

            return convertToResultResponse(checker, checkerResult, fixerSettings, structureFixer, fixState, molecule);
        }

        return convertToResultResponse(checker, checkerResult, fixerSettings, null, FixerStatus.SKIPPED, molecule);
    }

    /**
     * Any exception thrown by the fixer is swallowed and reported as SKIPPED, so the remaining
     * steps still run. A null checker result is also SKIPPED, without calling the fixer.
     */
    private FixerStatus fix(StructureFixer fixer, StructureCheckerResult checkerResult) {
        if (fixer == null || checkerResult == null) {
            return FixerStatus.SKIPPED;
        }
        try {
            if (fixer.fix(checkerResult)) {
                return FixerStatus.FIXED;
            } else {
                return FixerStatus.NOT_FIXED;
            }
        } catch (Exception e) {
            return FixerStatus.SKIPPED;
        }
    }

    /**
     * The checker response is built first and then wrapped with the fixer data. The molecule comes
     * from the checker result, or from the input molecule when that result is null.
     */
    private StructureCheckerFixerResultResponse convertToResultResponse(StructureChecker checker,
                                                                        StructureCheckerResult checkerResult,
                                                                        StructureFixerSetting fixerSettings,
                                                                        StructureFixer fixer,
                                                                        FixerStatus fixState,
                                                                        Molecule fallBackMolecule) {
        StructureCheckerResultResponse checkerResponse = structureCheckerResultConverterService
                .convertResult(checker, checkerResult);
        StructureCheckerFixerResultResponse converted = structureCheckerFixerResultConverterService
                .convertResult(checkerResponse, fixerSettings, fixer, fixState, extractMolecule(checkerResult, fallBackMolecule));
        skipResultIfNoExportFormatIsProvided(fixerSettings, converted);
        return converted;
    }

    /**
     * Steps whose fixer setting has no export format lose their per-step result, so steps without
     * any fixer setting never carry one.
     */
    private void skipResultIfNoExportFormatIsProvided(StructureFixerSetting fixerSettings, StructureCheckerFixerResultResponse converted) {
        if (fixerSettings == null || fixerSettings.getExportFormat() == null) {
            converted.setResult(null);
        }
    }

    private Molecule extractMolecule(StructureCheckerResult scResult, Molecule fallBackMolecule) {
        if (null == scResult) {
            return fallBackMolecule;
        } else {
            return scResult.getMolecule();
        }
    }

    /**
     * The steps are set before exporting, but when the export fails only the exception escapes and
     * the partial response is discarded.
     */
    private MultipleStructureCheckerFixerResultResponse createResultObject(
            Molecule molecule,
            String exportFormat,
            List<StructureCheckerFixerResultResponse> resultList
    ) throws StructureFixerException {
        MultipleStructureCheckerFixerResultResponse response = new MultipleStructureCheckerFixerResultResponse();
        response.setSteps(resultList);
        try {
            // export the molecule to the given format
            exportFormat = StringUtils.isBlank(exportFormat) ? "cxon" : exportFormat;
            // StringUtils.isBlank treats null, empty and whitespace-only formats alike, so all
            // three export as cxon.
            response.setResult(MolExporter.exportToFormat(molecule, exportFormat));
            return response;
        } catch (IOException e) {
            String reason = "Can't export result to format: " + exportFormat;
            LOG.debug(reason);
            // The IOException is kept as the cause of the thrown StructureFixerException.
            throw new StructureFixerException(reason, e);
        }
    }


}
