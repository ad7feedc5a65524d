/*
 * Lists the InChI options a caller can place in an export context. readParameters turns each one
 * into a native option through its toString text, and InChIExporter also checks STANDARD directly.
 */
package com.beldetia.noam.exporters.iupac.inchi;

import com.beldetia.noam.exporters.Parameter;

/**
 * Mirrored InChI options for {@link DocumentExporterContext}s.
 */
public enum InChIParameter implements Parameter {
    AUX_NONE("AuxNone"),
    NEW_PS_OFF("NEWPSOFF"),
    DO_NOT_ADD_H("DoNotAddH"),
    S_NON("SNon"),
    S_REL("SRel"),
    S_RAC("SRac"),
    S_ABS("SAbs"),
    S_UCF("SUCF"),
    S_UU("SUU"),
    S_LUUD("SLUUD"),
    REC_MET("RecMet"),
    FIXED_H("FixedH"),
    KET("KET"),
    T15("15T"),
    LARGE_MOLECULES("LargeMolecules"),
    POLYMERS("Polymers"),
    OUT_ERR_INCHI("OutErrInChI"),
    NO_WARNINGS("NoWarnings"),
    STANDARD("Standard");

    private String commandLineOption;

    InChIParameter(String commandLineOption) {
        this.commandLineOption = commandLineOption;
    }

    /**
     * Returns the option text rather than the constant name, because readParameters converts
     * parameters through toString.
     */
    @Override
    public String toString() {
        return commandLineOption;
    }
}
