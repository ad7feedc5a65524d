package com.beldetia.marvin.service.clean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.util.io.MolIOService;

import java.util.List;

import org.junit.jupiter.api.Test;

class CleanServiceTest {

    final CleanService service = new CleanService(new MolIOService());

    @Test
    void cleansInto2D() throws Exception {
        String cleaned = service.clean(CleanRequest.builder().dim(2).structure("CCO").inputFormat("smiles")
                .outputFormat("mol").build());
        Molecule mol = MolImporter.importMol(cleaned, "mol");
        assertEquals(2, mol.getDim());
        assertNotEquals(mol.getAtom(0).getX(), mol.getAtom(2).getX());
    }

    @Test
    void cleansBatchEntriesOneByOne() {
        CleanBatchRequest request = CleanBatchRequest.builder().dim(2).inputFormat("smiles").outputFormat("smiles")
                .entries(List.of(CleanBatchEntry.builder().structure("CCO").build(),
                        CleanBatchEntry.builder().structure("C1CC(").build())).build();
        List<CleanBatchResult> results = service.clean(request).getResults();
        assertTrue(results.get(0).isSuccess());
        assertFalse(results.get(1).isSuccess());
        assertThrows(IllegalArgumentException.class, () -> service.clean(CleanBatchRequest.builder().dim(1).build()));
    }
}
