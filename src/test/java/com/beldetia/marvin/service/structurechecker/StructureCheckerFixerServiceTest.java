package com.beldetia.marvin.service.structurechecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldetia.marvin.service.structurechecker.dto.StructureCheckerFixerSetting;
import com.beldetia.marvin.service.structurechecker.dto.StructureCheckerSetting;
import com.beldetia.marvin.service.structurechecker.dto.StructureFixerSetting;
import com.beldetia.marvin.service.structurechecker.enums.FixerStatus;
import com.beldetia.marvin.service.structurechecker.exception.CheckerClassNotFoundException;
import com.beldetia.marvin.service.structurechecker.request.StructureCheckerFixerRequest;
import com.beldetia.marvin.service.structurechecker.response.MultipleStructureCheckerFixerResultResponse;
import com.beldetia.marvin.service.structurechecker.response.StructureCheckerFixerResultResponse;

import java.util.List;

import org.junit.jupiter.api.Test;

class StructureCheckerFixerServiceTest {

    @Test
    void checksAndFixesIsotopes() throws Exception {
        StructureCheckerSetting checker = new StructureCheckerSetting();
        checker.setCheckerClass("IsotopeChecker");
        StructureFixerSetting fixer = new StructureFixerSetting();
        fixer.setFixerClass("ConvertToElementalFormFixer");
        StructureCheckerFixerRequest request = StructureCheckerFixerRequest.builder()
                .structure("[13CH3]O").inputFormat("smiles").exportFormat("smiles")
                .settings(List.of(new StructureCheckerFixerSetting(checker, fixer))).build();

        MultipleStructureCheckerFixerResultResponse response = new StructureCheckerFixerService().handleCheckFix(request);

        StructureCheckerFixerResultResponse step = response.getSteps().get(0);
        assertTrue(step.getCheckerResult().isCheckerTriggered());
        assertEquals(FixerStatus.FIXED, step.getFixState());
        assertEquals("CO", response.getResult().strip());
    }

    @Test
    void checksPlainMoleculeForCircularRgroupReferences() throws Exception {
        StructureCheckerSetting checker = new StructureCheckerSetting();
        checker.setCheckerClass("CircularRGroupReferenceChecker");
        StructureCheckerFixerRequest request = StructureCheckerFixerRequest.builder()
                .structure("CCO").inputFormat("smiles").exportFormat("smiles")
                .settings(List.of(new StructureCheckerFixerSetting(checker, new StructureFixerSetting()))).build();

        MultipleStructureCheckerFixerResultResponse response = new StructureCheckerFixerService().handleCheckFix(request);

        assertFalse(response.getSteps().get(0).getCheckerResult().isCheckerTriggered());
        assertEquals("CCO", response.getResult().strip());
    }

    @Test
    void rejectsUnknownChecker() {
        assertThrows(CheckerClassNotFoundException.class, () -> new StructureCheckerSetting().setCheckerClass("NoSuchChecker"));
    }
}
