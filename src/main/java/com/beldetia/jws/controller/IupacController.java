/*
 * Serves two POST endpoints under the IUPAC path. numbering takes an IupacNumberingRequest, and
 * naming reuses the molecule converter request type. Both pass the body unchanged to the shared
 * chemical service and map its result with ResponseEntityMapper.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.iupac.IupacNumberingRequest;
import com.beldetia.marvin.service.molconverter.MolConverterRequest;

import io.swagger.v3.oas.annotations.Parameter;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("rest-v1/jws/iupac")
public class IupacController {
    private final ChemicalService chemicalService;

    public IupacController(
            final ChemicalService service
    ) {
        chemicalService = service;
    }

    @PostMapping("/numbering")
    public ResponseEntity<String> numbering(
            @Parameter(required = true) @RequestBody final IupacNumberingRequest request
    ) {
        return new ResponseEntityMapper(
                chemicalService.iupacNumbering(request)
        ).map();
    }

    /**
     * Naming accepts a MolConverterRequest rather than a dedicated type, so changes to that shared
     * class also change this endpoint's JSON contract.
     */
    @PostMapping("/naming")
    public ResponseEntity<String> naming(
            @Parameter(required = true) @RequestBody final MolConverterRequest request
    ) {
        return new ResponseEntityMapper(
                chemicalService.iupacNaming(request)
        ).map();
    }
}
