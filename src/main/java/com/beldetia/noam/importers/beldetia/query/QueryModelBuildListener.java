/*
 * Builds a model of one molecule holding one atom from a query parse tree. The atom field starts
 * as a carbon atom with reference id "a0". Exit callbacks for the atom-type rules (hetero, any,
 * list and not-list) replace that atom with a new one. Each property callback writes a query value
 * onto whatever atom is current at that moment. When the start rule S exits, a molecule "m0" is
 * created, added to the document and given the current atom. Query values written before a type
 * rule replaces the atom stay on the discarded atom.
 */
package com.beldetia.noam.importers.beldetia.query;

import com.beldetia.noam.generative.grammars.MrvQueryParser;
import com.beldetia.noam.generative.grammars.MrvQueryParserBaseListener;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomList;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ChiralityInterpretation;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.atomquery.Aromaticity;
import com.beldetia.noam.model.atomquery.AtomListType;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.elements.ElementEnumValueProvider;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for the query grammar, creates the internal model of the molecule.
 *
 */
class QueryModelBuildListener extends MrvQueryParserBaseListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(QueryModelBuildListener.class);
    /**
     * The atom under construction; type rules reassign it, and exitS stores whichever instance is
     * current.
     */
    private Atom atom;
    private final ComponentFactory componentFactory;
    private final ChemicalDocument document;
    private final ElementEnumValueProvider elementEnumValueProvider;

    QueryModelBuildListener(ChemicalDocument document, ComponentFactory componentFactory) {

        this(document, componentFactory, new ElementEnumValueProvider());
    }

    QueryModelBuildListener(ChemicalDocument document, ComponentFactory componentFactory,
            ElementEnumValueProvider elementEnumValueProvider) {

        // Carbon is the default, so input without an atom-type rule yields a carbon atom that
        // carries only queries.
        atom = componentFactory.createAtom("a0", ElementEnum.CARBON);
        this.document = document;
        this.componentFactory = componentFactory;
        this.elementEnumValueProvider = elementEnumValueProvider;
    }

    @Override
    public void exitS(MrvQueryParser.SContext ctx) {

        // ANTLR fires the exit of the start rule after all its descendants, so by now the atom has
        // its final type and queries.
        Molecule molecule = componentFactory.createEmptyMolecule("m0");
        molecule.setChiralityInterpretation(ChiralityInterpretation.UNKNOWN);
        document.addMolecule(molecule);
        molecule.addAtom(atom);
    }

    @Override
    public void exitAromaticity(MrvQueryParser.AromaticityContext ctx) {

        try {
            // A "*" gives null here, meaning an unspecified value, so aromaticity is left unset.
            Integer v = translateQty(ctx.qty().getText());

            if (v == null) {

                return;
            }

            // Values other than 0 or 1 are routed into the catch below; for example, "2" logs a
            // warning and leaves aromaticity unset.
            if (v != 0 && v != 1) {

                throw new NumberFormatException("aromaticity must be 0 or 1");
            }

            Aromaticity aromaticity = v == 0 ? Aromaticity.ALIPHATIC : Aromaticity.AROMATIC;
            atom.getQueries().setAromaticity(aromaticity);
        } catch (NumberFormatException e) {

            // Both non-numeric text from parseInt and out-of-range values end here, and the walk
            // continues.
            LOGGER.warn("Improper aromaticity query value: {}", ctx.qty().getText());
        }
    }

    @Override
    public void exitConnections(MrvQueryParser.ConnectionsContext ctx) {

        // Here and in the other plain setters, the null from "*" is passed on unchanged.
        Integer qty = translateQty(ctx.qty().getText());
        atom.getQueries().setConnections(qty);
    }

    @Override
    public void exitDegree(MrvQueryParser.DegreeContext ctx) {

        Integer qty = translateQty(ctx.qty().getText());
        atom.getQueries().setDegree(qty);
    }

    @Override
    public void exitHydrogenCount(MrvQueryParser.HydrogenCountContext ctx) {

        Integer qty = translateQty(ctx.qty().getText());
        atom.getQueries().setHydrogenCount(qty);
    }

    @Override
    public void exitImplicitHydrogenCount(MrvQueryParser.ImplicitHydrogenCountContext ctx) {

        Integer qty = translateQty(ctx.qty().getText());
        atom.getQueries().setImplicitHydrogenCount(qty);
    }

    @Override
    public void exitRingBondCount(MrvQueryParser.RingBondCountContext ctx) {

        Integer qty = translateQty(ctx.qty().getText());
        // Unlike most properties, "*" is stored as -1 here rather than null.
        atom.getQueries().setRingBondCount(qty == null ? -1 : qty);
    }

    @Override
    public void exitRingMembership(MrvQueryParser.RingMembershipContext ctx) {

        Integer qty = translateQty(ctx.qty().getText());
        atom.getQueries().setRingCount(qty);
    }

    @Override
    public void exitSmallestRingMembership(MrvQueryParser.SmallestRingMembershipContext ctx) {

        Integer qty = translateQty(ctx.qty().getText());
        atom.getQueries().setSmallestRingSize(qty);
    }

    @Override
    public void exitSubstitutionCount(MrvQueryParser.SubstitutionCountContext ctx) {

        Integer qty = translateQty(ctx.qty().getText());
        // As with ring bond count, "*" becomes -1; otherwise the parsed value is unboxed.
        atom.getQueries().setSubstitutionCount(qty == null ? -1 : qty.intValue());
    }

    @Override
    public void exitUnsaturated(MrvQueryParser.UnsaturatedContext ctx) {

        // The rule carries no quantity; its presence alone sets the flag.
        atom.getQueries().setUnsaturated(true);
    }

    @Override
    public void exitValence(MrvQueryParser.ValenceContext ctx) {

        Integer qty = translateQty(ctx.qty().getText());
        atom.getQueries().setValence(qty);
    }

    @Override
    public void exitHeteroAtom(MrvQueryParser.HeteroAtomContext ctx) {

        // A fresh atom replaces the current one, so any queries already set on the previous atom
        // are lost from the result.
        atom = componentFactory.createAtom("a0", ElementEnum.HETERO_ATOM);
    }

    @Override
    public void exitAnyAtom(MrvQueryParser.AnyAtomContext ctx) {

        atom = componentFactory.createAtom("a0", ElementEnum.ANY_ATOM);
    }

    @Override
    public void exitList(MrvQueryParser.ListContext ctx) {

        atom = componentFactory.createAtom("a0", ElementEnum.LIST);
        List<Element> atoms = getAtomsFromAtomList(ctx.elementInAtomList());
        // ANY_OF marks the listed elements as alternatives; the not-list rule below builds the
        // same list with NONE_OF.
        atom.setAtomList(new AtomList(AtomListType.ANY_OF, atoms));
    }

    @Override
    public void exitNotList(MrvQueryParser.NotListContext ctx) {

        atom = componentFactory.createAtom("a0", ElementEnum.LIST);
        List<Element> atoms = getAtomsFromAtomList(ctx.elementInAtomList());
        atom.setAtomList(new AtomList(AtomListType.NONE_OF, atoms));
    }

    private List<Element> getAtomsFromAtomList(List<MrvQueryParser.ElementInAtomListContext> atomListCtx) {

        List<Element> atoms = new ArrayList<>();

        for (MrvQueryParser.ElementInAtomListContext elementInAtomListContext : atomListCtx) {

            String element = elementInAtomListContext.getText();
            // Each entry's text is looked up as an element symbol, and the input order is kept.
            atoms.add(elementEnumValueProvider.getElementForSymbol(element));
        }

        return atoms;
    }

    /**
     * Parses a quantity; "*" stands for an unspecified value and yields null.
     */
    private Integer translateQty(String qty) {

        if (qty.equals("*")) {

            return null;
        }

        // Non-numeric text throws NumberFormatException; only exitAromaticity catches it, so in
        // the other callbacks it leaves the walk.
        return Integer.parseInt(qty);
    }
}
