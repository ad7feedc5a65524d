/*
 * Pairs one checker setting with one fixer setting as a single Lombok data object.
 */
package com.beldetia.marvin.service.structurechecker.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class StructureCheckerFixerSetting {
    private StructureCheckerSetting checkerSettings;
    /**
     * The no-args constructor leaves an empty fixer setting with no fixer class, so shouldFix
     * reports false.
     */
    private StructureFixerSetting fixerSettings = new StructureFixerSetting();
}
