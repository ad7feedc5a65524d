/*
 * Copies an atom's query constraints onto a MolAtom fixed at construction; convert writes into
 * that instance and returns it, taking only the AtomQueries from its Atom argument. Each present
 * query becomes a query property under a short key. Aromaticity, reaction stereo and SMARTS use
 * their own setters, and the SMARTS string is applied after everything else.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.marvin.io.formats.smiles.SmartsAtomQuerifier;
import beldetia.struc.MolAtom;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.atomquery.Aromaticity;
import com.beldetia.noam.model.atomquery.AtomQueries;
import com.beldetia.noam.model.atomquery.ReactionStereoType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NoamAtomQueryConverter implements Converter<Atom, MolAtom> {

    private static final Logger LOGGER = LoggerFactory.getLogger(NoamAtomQueryConverter.class);
    private final MolAtom cclAtom;

    NoamAtomQueryConverter(MolAtom cclAtom) {
        this.cclAtom = cclAtom;
    }

    @Override
    public MolAtom convert(Atom noamAtom) {
        setAtomQueries(cclAtom, noamAtom.getQueries());
        return cclAtom;
    }

    /**
     * Absent queries write nothing. Only ring bond count and substitution count pass through
     * convertAsDrawnType; the other counts are written unchanged.
     */
    private void setAtomQueries(MolAtom cclAtom, AtomQueries queries) {
        queries.getAromaticity()
               .ifPresent(aromaticity -> convertAromaticity(cclAtom, aromaticity));
        queries.getConnections()
               .ifPresent(q -> cclAtom.setQProp("X", q));
        queries.getDegree()
               .ifPresent(q -> cclAtom.setQProp("D", q));
        queries.getHydrogenCount()
               .ifPresent(q -> cclAtom.setQProp("H", q));
        queries.getImplicitHydrogenCount()
               .ifPresent(q -> cclAtom.setQProp("h", q));
        queries.getRingBondCount()
               .ifPresent(q -> cclAtom.setQProp("rb", this.convertAsDrawnType(q)));
        queries.getRingCount()
               .ifPresent(q -> cclAtom.setQProp("R", q));
        queries.getSmallestRingSize()
               .ifPresent(q -> cclAtom.setQProp("r", q));
        queries.getSubstitutionCount()
               .ifPresent(q -> cclAtom.setQProp("s", this.convertAsDrawnType(q)));
        // The boolean is stored as 1 for true and 0 for false.
        queries.getUnsaturated()
               .ifPresent(q -> cclAtom.setQProp("u", q ? 1 : 0));
        queries.getReactionStereoType()
        		.ifPresent(rst -> resolveReactionStereoQuery(cclAtom, rst));
        queries.getSmarts().ifPresent(q -> SmartsAtomQuerifier.setSMARTS(cclAtom, q));
        
    }

	/**
	 * AROMATIC writes 1 and ALIPHATIC writes 2; any other value leaves query aromaticity unset.
	 */
	private void convertAromaticity(MolAtom molAtom, Aromaticity aromaticity) {
        if (aromaticity.equals(Aromaticity.AROMATIC)) {
            molAtom.setQueryAromaticity(1);
        } else if (aromaticity.equals(Aromaticity.ALIPHATIC)) {
            molAtom.setQueryAromaticity(2);
        }
    }

    // -1 ("as drawn") is mapped to -2
    private int convertAsDrawnType(int value) {
        // Every value other than -1 passes through unchanged; for example, 3 stays 3.
        return value == -1 ? -2 : value;
    }
    
    /**
     * RETENTION writes 2 and INVERSION writes 1; other types log a warning and set nothing.
     */
    private void resolveReactionStereoQuery(MolAtom molAtom, ReactionStereoType type) {
          switch (type) {
              case RETENTION:
            	  molAtom.setReactionStereo(2);
                  break;
              case INVERSION:
            	  molAtom.setReactionStereo(1);
                 break;
               default:
            	  LOGGER.warn("Unknown reaction stereo type: {}. Query is not processed.", type);
                 break;
          }
    }
}
