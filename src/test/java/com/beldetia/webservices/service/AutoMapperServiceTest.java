package com.beldetia.webservices.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.webservices.request.AutoMapperRequest;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AutoMapperServiceTest {

    /** Butane whose second and third atoms carry the maps 3 and 2. */
    static final String BUTANE = """

              test

              4  3  0  0  0  0  0  0  0  0999 V2000
                0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                1.2990    0.7500    0.0000 C   0  0  0  0  0  0  0  0  0  3  0  0
                2.5981    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  2  0  0
                3.8971    0.7500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
              1  2  1  0  0  0  0
              2  3  1  0  0  0  0
              3  4  1  0  0  0  0
            M  END
            """;

    @Test
    void numbersPlainMoleculeKeepingValidMaps() throws Exception {
        AutoMapperRequest request = new ObjectMapper().convertValue(
            Map.of("structure", BUTANE, "mappingStyle", "complete", "keepMapping", true), AutoMapperRequest.class);
        Molecule mapped = new AutoMapperService().mapRequest(request);
        assertArrayEquals(new int[] {1, 3, 2, 4}, mapped.atoms().stream().mapToInt(MolAtom::getAtomMap).toArray());

        request.setKeepMapping(false);
        mapped = new AutoMapperService().mapRequest(request);
        assertArrayEquals(new int[] {1, 2, 3, 4}, mapped.atoms().stream().mapToInt(MolAtom::getAtomMap).toArray());
    }
}
