/*
 * Combines a checker result, the fixer settings, the fixer, its fix status and the molecule into a
 * new fixer-result response, leaving all field copying to the response's updateFrom method.
 */
package com.beldetia.marvin.service.structurechecker;

import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.structurechecker.dto.StructureFixerSetting;
import com.beldetia.marvin.service.structurechecker.enums.FixerStatus;
import com.beldetia.marvin.service.structurechecker.response.StructureCheckerFixerResultResponse;
import com.beldetia.marvin.service.structurechecker.response.StructureCheckerResultResponse;

public class StructureCheckerFixerResultConverterService {

    public StructureCheckerFixerResultResponse convertResult(StructureCheckerResultResponse checkerResult, StructureFixerSetting fixerSettings, StructureFixer fixer, FixerStatus fixState, Molecule mol) {
        StructureCheckerFixerResultResponse response = new StructureCheckerFixerResultResponse();
        // Each call builds a fresh response, so callers never share a result object.
        response.updateFrom(checkerResult,fixerSettings,fixer,fixState,mol);

        return response;
    }
}
