/*
 * Computes IUPAC atom numbers for a structure. The format is checked first, then MolIOService
 * parses the text into a Molecule. IupacNumbering returns one number string per atom index, and
 * each index is paired with the atom's uid, keeping only non-empty numbers. Every call shares the
 * one numbering instance held by the service.
 */
package com.beldetia.marvin.service.iupac;

import beldetia.formats.MolFormatException;
import beldetia.marvin.io.IupacNumberingInterface;
import beldetia.marvin.io.formats.name.IupacNumbering;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.util.LogStandardizer;
import com.beldetia.marvin.service.util.io.MolIOService;
import com.beldetia.marvin.service.util.uid.AtomUIdToIndexMapper;

import java.util.List;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service class for IUPAC numbering.
 */
public class IupacService {

    private static final String SUPPORTED_FORMAT = "cxon";

    private static final Logger LOG = LoggerFactory.getLogger(IupacService.class);

    private final MolIOService molIOService;
    private final IupacNumberingInterface iupacNumbering = new IupacNumbering();

    public IupacService(MolIOService molIOService) {
        this.molIOService = molIOService;
    }

    /**
     * Calculates atom number pairs for given input.
     */
    public IupacNumberingResponse calculateIupacNumbering(String structure, String inputFormat) throws MolFormatException {
        // Runs first so that an unsupported format is rejected before the structure is logged or
        // parsed.
        validateFormat(inputFormat);

        LOG.debug("Start calculating IUPAC numbering {}", LogStandardizer.safeString(structure));

        Molecule mol = molIOService.importMol(structure, inputFormat);
        // convertToPairs reads this array by the same index it uses to look up each atom's uid in
        // mol, so position i belongs to atom i.
        String[] iupacNumbers = iupacNumbering.numberMolecule(mol);

        List<AtomIdNumberPair> pairs = convertToPairs(mol, iupacNumbers);

        LOG.debug("Finish calculating IUPAC numbering");

        return new IupacNumberingResponse(pairs);
    }

    private List<AtomIdNumberPair> convertToPairs(Molecule molecule, String[] iupacNumbers) {
        final AtomUIdToIndexMapper uidMapper = new AtomUIdToIndexMapper();

        // For numbers ["1", "2", ""] this yields pairs for indices 0 and 1; isValidPair drops
        // index 2, and it would drop a null entry the same way.
        return IntStream.range(0, iupacNumbers.length)
                .mapToObj(index -> new AtomIdNumberPair(uidMapper.idxToUId(molecule, index), iupacNumbers[index]))
                .filter(this::isValidPair)
                .toList();
    }

    private boolean isValidPair(AtomIdNumberPair pair) {
        return pair.getIupacNumber() != null && !pair.getIupacNumber().isEmpty();
    }

    private void validateFormat(String inputFormat) throws MolFormatException {
        if (!inputFormat.equals(SUPPORTED_FORMAT)) {
            LOG.debug("Input format is not supported {}", LogStandardizer.safeString(inputFormat));

            throw new MolFormatException("Input format is not supported: " + inputFormat);
        }
    }
}
