/*
 * Runs an aromatize or dearomatize job. Each structure string in an AromatizerRequest is imported
 * into a Molecule through the injected MolIOService, changed in place by executeOnMolecule, then
 * exported again. The exported strings are returned in the request's order. The service holds no
 * state beyond that MolIOService.
 */
package com.beldetia.marvin.service.aromatizer;

import beldetia.formats.MolFormatException;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.util.LogStandardizer;
import com.beldetia.marvin.service.util.io.MolIOService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AromatizerService {
  private static final Logger LOG = LoggerFactory.getLogger(AromatizerService.class);

  private final MolIOService molIOService;

  public AromatizerService(MolIOService molIOService) {
    this.molIOService = molIOService;
  }

  /**
   * Aromatizes or dearomatizes the list of molecules given by {@code request}.
   * @param request AromatizerRequest with the molecules
   * @return the processed structures
   */
  public List<String> execute(AromatizerRequest request) throws MolFormatException {

    List<String> result = new ArrayList<>();
    LOG.debug("Started aromatizing {}", LogStandardizer.safeString(request.toString()));

    // A blank output format, such as null, empty or only spaces, falls back to "mrv" rather than
    // the request's "cxon" default.
    String outputFormat =
        StringUtils.isBlank(request.getOutputFormat()) ? "mrv" : request.getOutputFormat();

    // One failing structure stops the whole call: the exception propagates and no partial list is
    // returned.
    for (String structure : request.getStructures()) {
      Molecule molecule = molIOService.importMol(structure, request.getInputFormat());
      executeOnMolecule(molecule, request.getAromaticityType(), request.getMethod());
      result.add(molIOService.exportMol(molecule, outputFormat));
      LOG.debug(
          "Molecule exported successfully, method: "
              + request.getMethod()
              + "type: "
              + request.getAromaticityType()
              + "output format: "
              + request.getOutputFormat());
    }

    return result;
  }

  private void executeOnMolecule(
      Molecule molecule, AromaticityType aromaticityType, AromatizerMethod method) {
    // Checked per molecule, so a null type fails on the first structure, after its import but
    // before any export.
    if (null == aromaticityType) {
      LOG.debug("No aromaticityType was specified");
      throw new IllegalArgumentException("No aromaticityType was specified.");
    }

    // A null method makes this switch throw NullPointerException before either branch runs.
    switch (method) {
      case AROMATIZE -> molecule.aromatize(aromaticityType.getTypeId());
      // The aromaticity type ids are no dearomatization methods (2 would only run a Hückel
      // check), so dearomatization uses the general method.
      case DEAROMATIZE -> molecule.dearomatize();
      default -> {}
    }
  }
}
