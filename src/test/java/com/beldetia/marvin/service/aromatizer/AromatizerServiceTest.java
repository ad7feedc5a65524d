package com.beldetia.marvin.service.aromatizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.beldetia.marvin.service.util.io.MolIOService;

import java.util.List;

import org.junit.jupiter.api.Test;

class AromatizerServiceTest {

    final AromatizerService service = new AromatizerService(new MolIOService());

    @Test
    void aromatizesAndDearomatizes() throws Exception {
        AromatizerRequest aromatize = AromatizerRequest.builder()
                .structures(List.of("C1=CC=CC=C1")).inputFormat("smiles").outputFormat("smiles").build();
        assertEquals(List.of("c1ccccc1"), service.execute(aromatize).stream().map(String::strip).toList());

        AromatizerRequest dearomatize = AromatizerRequest.builder().method(AromatizerMethod.DEAROMATIZE)
                .structures(List.of("c1ccccc1")).inputFormat("smiles").outputFormat("smiles").build();
        assertEquals(List.of("C1=CC=CC=C1"), service.execute(dearomatize).stream().map(String::strip).toList());
    }

    @Test
    void refusesMissingAromaticityType() {
        AromatizerRequest request = AromatizerRequest.builder().aromaticityType(null)
                .structures(List.of("c1ccccc1")).inputFormat("smiles").build();
        assertThrows(IllegalArgumentException.class, () -> service.execute(request));
    }
}
