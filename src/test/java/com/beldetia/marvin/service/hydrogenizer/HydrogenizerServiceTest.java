package com.beldetia.marvin.service.hydrogenizer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolImporter;

import com.beldetia.marvin.service.util.io.MolIOService;

import java.util.List;

import org.junit.jupiter.api.Test;

class HydrogenizerServiceTest {

    final HydrogenizerService service = new HydrogenizerService(new MolIOService());

    @Test
    void addsAndRemovesExplicitHydrogens() throws Exception {
        String explicit = service.executeHydrogenization(HydrogenizerRequest.builder()
                .structures(List.of("CCO")).inputFormat("smiles").outputFormat("mol").build()).get(0);
        assertEquals(9, MolImporter.importMol(explicit, "mol").getAtomCount());

        String onlyOxygen = service.executeHydrogenization(HydrogenizerRequest.builder()
                .structures(List.of("CCO")).inputFormat("smiles").outputFormat("mol").atoms(new int[] {2}).build()).get(0);
        assertEquals(4, MolImporter.importMol(onlyOxygen, "mol").getAtomCount());

        String implicit = service.executeHydrogenization(HydrogenizerRequest.builder().method(HydrogenizerMethod.DEHYDROGENIZE)
                .structures(List.of(explicit)).inputFormat("mol").outputFormat("smiles").build()).get(0);
        assertEquals("CCO", implicit.strip());
    }
}
