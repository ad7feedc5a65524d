/*
 * Holds the outcome of one fixer run: the fixer's identity, its status, the fixed molecule as
 * exported text and the related checker report. Callers fill it through updateFrom, and Jackson
 * drops null or empty fields, so result is absent when nothing was exported.
 */
package com.beldetia.marvin.service.structurechecker.response;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.structurechecker.dto.StructureFixerSetting;
import com.beldetia.marvin.service.structurechecker.enums.FixerStatus;
import com.beldetia.marvin.service.structurechecker.exception.StructureFixerException;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import lombok.Data;

/**
 * Contains information about fixer and the StructureCheckerResultResponse (validation report) deriving from the checker associated with the fixer.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class StructureCheckerFixerResultResponse {

    private String fixerName;
    private String fixerClass;
    private String fixerDescription;
    private FixerStatus fixState;
    private String result;

    /**
     * The checker report's properties are flattened into this object's JSON instead of nested
     * under a key.
     */
    @JsonUnwrapped
    private StructureCheckerResultResponse checkerResult;

    public void updateFrom(StructureCheckerResultResponse checkerResult,
                           StructureFixerSetting fixerSettings, beldetia.fixers.StructureFixer fixer, FixerStatus fixState, Molecule mol) {
        this.checkerResult = checkerResult;
        this.fixState = fixState;
        // With a null fixer, the name, class and description fields stay unset and are left out of
        // the output.
        if (fixer != null) {
            this.fixerName = fixer.getDescriptor().getName();
            this.fixerClass = fixer.getClass().getSimpleName();
            this.fixerDescription = fixer.getDescriptor().getDescription();
        }

        this.addResult(fixerSettings, mol);
    }

    private void addResult(StructureFixerSetting fixerSettings, Molecule mol) {
        // Export needs a molecule, settings and a format; if any is missing, result keeps its
        // previous value rather than being cleared.
        if (mol != null && fixerSettings != null && fixerSettings.getExportFormat() != null) {
            try {
                this.result = MolExporter.exportToFormat(mol, fixerSettings.getExportFormat());
            } catch (Exception e) {
                // Any export failure becomes a StructureFixerException, so updateFrom fails after
                // the earlier fields are already assigned.
                throw new StructureFixerException("Can't export result to format: " + fixerSettings.getExportFormat(), e);
            }
        }
    }

}
