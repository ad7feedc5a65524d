/*
 * Builds a Noam atom from a CCL MolAtom. It first creates the atom with an element and a reference
 * id, then runs one helper per feature: charge, isotope, alias, atom list, stereo, query
 * constraints, map number, implicit H count, location, radicals, valence, link node, R-group data,
 * color, font, charge position and numbering. The mediator holds the shared state: the next atom
 * id, the dimension and stored locations, the Noam document for extra properties, the CCL document
 * for set colors and fonts, and the collected link-node outer atoms. Display data goes into the
 * CustomDisplayProperties fetched from the mediator when the converter is built. Most helpers
 * write a value only when the source carries a non-default one.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.enumeration.homology.HomologyUtil;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.MarvinProperty;
import com.beldetia.noam.importers.beldetia.mrv.AngleToPointConverter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomList;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.EnhancedStereo;
import com.beldetia.noam.model.EnhancedStereoType;
import com.beldetia.noam.model.LinkNodeMultiplier;
import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.model.atomquery.Aromaticity;
import com.beldetia.noam.model.atomquery.AtomListType;
import com.beldetia.noam.model.atomquery.AtomQueries;
import com.beldetia.noam.model.atomquery.ReactionStereoType;
import com.beldetia.noam.model.display.CustomAtomNumber;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.homology.HomologyName;
import com.beldetia.noam.model.internal.DefaultComponentFactory;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.tools.homology.HomologyDialectSupport;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Converts CCL {@link MolAtom} into Noam {@link Atom}.
 */
class CclAtomConverter implements Converter<MolAtom, Atom> {

    /**
     * Fetched once from the mediator in the constructor. Formatted labels, atom colors, fonts,
     * charge locations and atom numbers are all written into this one object.
     */
    private final CustomDisplayProperties customDisplayProperties;
    private final CclConverterMediator mediator;


    /**
     * The display properties are read from the mediator here, so the mediator must be able to
     * supply them before this converter is created.
     */
    CclAtomConverter(CclConverterMediator mediator) {
        this.mediator = mediator;
        this.customDisplayProperties = mediator.getCustomDisplayProperties();
    }

    /**
     * Some of the order matters: convertAlias runs before setAliasAndHomology, so the later method
     * falls back to the symbol only when no alias string was copied. The homology alias, set last,
     * overrides both.
     */
    @Override
    public Atom convert(MolAtom cclAtom) {
        Element element = CclConverterUtil.INSTANCE.toElement(cclAtom);
        Atom atom = DefaultComponentFactory.INSTANCE.createAtom(getReferenceId(cclAtom), element);
        atom.setExtraLabel(cclAtom.getExtraLabel());
        convertProperties(cclAtom, atom);
        int charge = cclAtom.getCharge();
        // A zero charge is skipped, leaving whatever charge the new atom already has.
        if (charge != 0) {
            atom.setCharge(charge);
        }

        convertIsotope(cclAtom, atom);
        convertAlias(cclAtom, atom);
        convertAtomList(cclAtom, atom);
        convertEnhancedStereo(cclAtom, atom);
        convertAtomQueryProperties(cclAtom, atom);
        convertAtomMap(cclAtom, atom);
        convertImplicitHydrogenCount(cclAtom, atom);

        setAtomLocation(cclAtom, atom);
        convertRadicals(cclAtom, atom);
        setValence(cclAtom, atom);
        setLinkNodeMultiplier(cclAtom, atom);
        setRGroupRef(cclAtom, atom);
        setRGroupAttachmentOrder(cclAtom, atom);
        setAliasAndHomology(cclAtom, atom);

        convertAtomColor(cclAtom, atom);
        convertAtomFont(cclAtom, atom);

        convertChargeLocation(cclAtom, atom);
        convertAtomNumbering(cclAtom, atom);

        return atom;
    }

    /**
     * Only for atno 136. A non-query atom without an alias gets the CCL symbol as its alias. If
     * the element resolved to HOMOLOGY_GROUP, the alias string is parsed into a homology name and
     * also replaces the alias. A parse failure throws IllegalArgumentException, which ends the
     * whole convert call.
     */
    private void setAliasAndHomology(MolAtom cclAtom, Atom atom) {
        if (cclAtom.getAtno() == 136) {
            if (atom.getNature() != AtomNature.QUERY && atom.getAlias().isEmpty()) {
                atom.setAlias(cclAtom.getSymbol());
            }
            if (atom.getElement() == ElementEnum.HOMOLOGY_GROUP) {
                atom.setHomology(convertHomolgyName(cclAtom.getAliasstr()));
                atom.setAlias(cclAtom.getAliasstr());
            }
        }
    }

    /**
     * Only atno 138 atoms with a positive order get one; zero or negative orders leave it unset.
     */
    private void setRGroupAttachmentOrder(MolAtom cclAtom, Atom atom) {
        if (cclAtom.getAtno() == 138 && cclAtom.getRgroupAttachmentPointOrder() > 0) {
            atom.setRGroupAttachmentOrder(cclAtom.getRgroupAttachmentPointOrder());
        }
    }

    /**
     * The reference is the group number with an "R" prefix, e.g. group 3 becomes "R3". Zero or
     * negative group numbers are skipped.
     */
    private void setRGroupRef(MolAtom cclAtom, Atom atom) {
        if (cclAtom.getRgroup() > 0) {
            atom.setRGroupRef("R" + cclAtom.getRgroup());
        }
    }

    /**
     * A link node is accepted only when the minimum is exactly 1 and the maximum is above 1. For
     * example, min 1 and max 4 give a multiplier of (1, 4), while min 2 is ignored. Outer atoms
     * are registered with the mediator before the multiplier is set.
     */
    private void setLinkNodeMultiplier(MolAtom cclAtom, Atom atom) {
        if (cclAtom.getMinRepetitions() == 1 && 1 < cclAtom.getMaxRepetitions()) {
            addLinkNodeOuterAtoms(cclAtom, atom);
            atom.setLinkNodeMultiplier(
                new LinkNodeMultiplier(cclAtom.getMinRepetitions(),
                cclAtom.getMaxRepetitions()));
        }
    }

    /**
     * getLinkNodeOuterAtom gives a ligand index, or -1 for none. The two slots are checked
     * independently, so zero, one or two ligands are collected, and the mediator is called only
     * when at least one was found.
     */
    private void addLinkNodeOuterAtoms(MolAtom cclAtom, Atom atom) {
        List<MolAtom> outerAtoms = new ArrayList<>();
        int outer0 = cclAtom.getLinkNodeOuterAtom(0);
        if (outer0 != -1) {
            outerAtoms.add(cclAtom.getLigand(outer0));
        }

        int outer1 = cclAtom.getLinkNodeOuterAtom(1);
        if (outer1 != -1) {
            outerAtoms.add(cclAtom.getLigand(outer1));
        }
        if (!outerAtoms.isEmpty()) {
            mediator.addLinkNodeOuterAtoms(atom, outerAtoms);
        }
    }

    /**
     * A property of -1 means no explicit valence. Any other value causes getValence, not the
     * property value itself, to be copied.
     */
    private void setValence(MolAtom cclAtom, Atom atom) {
        if (cclAtom.getValenceProp() != -1) {
            atom.setValence(cclAtom.getValence());
        }
    }

    /**
     * The count stays unset unless shouldWriteNonQueryImplicitHCount accepts the atom.
     */
    private void convertImplicitHydrogenCount(MolAtom cclAtom, Atom atom) {
        if (shouldWriteNonQueryImplicitHCount(cclAtom)) {
            atom.setImplicitHydrogenCount(cclAtom.getNonQueryImplicitHcount());
        }
    }

    /**
     * Map numbers of 0 or below are treated as unmapped and not copied.
     */
    private void convertAtomMap(MolAtom cclAtom, Atom atom) {
        if (cclAtom.getAtomMap() > 0) {
            atom.setAtomMap(cclAtom.getAtomMap());
        }
    }

    /**
     * Query atoms get no alias here. For other atoms, null or empty alias strings are skipped.
     */
    private void convertAlias(MolAtom cclAtom, Atom atom) {
        if (atom.getNature() != AtomNature.QUERY) {
            if (cclAtom.getAliasstr() != null && !cclAtom.getAliasstr().isEmpty()) {
                atom.setAlias(cclAtom.getAliasstr());
            }
        }
    }

    /**
     * The mass number becomes the isotope only when it is positive and the special isotope symbol
     * is not in use.
     */
    private void convertIsotope(MolAtom cclAtom, Atom atom) {
        if (!cclAtom.isSpecIsotopeSymbolUsed() && cclAtom.getMassno() > 0) {
            atom.setIsotope(cclAtom.getMassno());
        }
    }

    private boolean shouldWriteNonQueryImplicitHCount(MolAtom cclAtom) {
        // The implicit H count is written only when positive, and only for metals, for atoms with a
        // set valence (their count is not the default one) or for the cases listed in
        // isNonQueryImplicitHcountImportant.
        return cclAtom.getNonQueryImplicitHcount() > 0 
                && (isNonQueryImplicitHcountImportant(cclAtom) || PeriodicSystem.isMetal(cclAtom.getAtno())
                        || cclAtom.getValenceProp() >= 0);
    }

    /**
     * The count must be at least 1. A neutral atno 16 with valence 4 qualifies even without
     * aromatic bonds; every other case needs an aromatic bond. Among those, neutral atno 7, 15, 5
     * or 33 qualify, and so does atno 6 at charge +1 or -1. Atno 8 or 16 qualifies only at +1, so
     * atno 8 at -1 gives false. All remaining cases give false.
     */
    private boolean isNonQueryImplicitHcountImportant(MolAtom atom) {
        if (atom.getNonQueryImplicitHcount() < 1) {
            return false;
        }
        int atNo = atom.getAtno();
        int charge = atom.getCharge();
        if (atNo == 16 && charge == 0 && atom.getValence() == 4) {
            return true;
        }
        if (!atom.hasAromaticBond()) {
            return false;
        }
        if (charge == 0) {
            if (atNo == 7 || atNo == 15 || atNo == 5 || atNo == 33) {
                return true;
            }
        } else if (charge * charge == 1) {
            if (atNo == 6) {
                return true;
            }
            if (atNo == 8 || atNo == 16) {
                return charge == 1;
            }
        }
        return false;
    }

    /**
     * Skipped entirely when the mediator dimension is 0. A location stored in the mediator wins
     * over the CCL x, y, z. If building or setting the point throws IllegalArgumentException, the
     * atom's location is left as it was and conversion goes on.
     */
    private void setAtomLocation(MolAtom cclAtom, Atom atom) {
        if (mediator.getDim() > 0) {
            try {
                Point location = mediator.getLocation(cclAtom)
                        .orElse(new Point(cclAtom.getX(), cclAtom.getY(), cclAtom.getZ()));
                atom.setLocation(location);
            } catch (IllegalArgumentException ex) {
                //do nothing.. not a valid location
            }
        }
    }

    /**
     * The alias is normalized by HomologyUtil before recognition. A name that is not recognized
     * throws IllegalArgumentException carrying the raw alias.
     */
    private HomologyName convertHomolgyName(String alias) {
        HomologyDialectSupport homologySupport = new HomologyDialectSupport();
        return homologySupport.recognize(HomologyUtil.getStandardHomologyName(alias))
                .orElseThrow(() -> new IllegalArgumentException(alias));
    }

    /**
     * Each CCL property value is turned to text and unescaped. The formatted-label key is parsed
     * into formatted text for display instead of being stored. The AtomNumbering key (any case) is
     * left out here because convertAtomNumbering handles it. Every other key goes into the atom's
     * extra properties in the Noam document.
     */
    private void convertProperties(MolAtom cclAtom, Atom noamAtom) {
        ExtraProperties extraProperties =  mediator.getNoamDocument().getExtraProperties(noamAtom);
        cclAtom.propertyKeySet().forEach(key -> {
            String value = unEscape(cclAtom.getProperty(key));
            if (MarvinProperty.FormattedLabel.toString().equals(key)) {
                List<FormattedText> contents = ShortTeXParser.getContents(value);
                customDisplayProperties.setFormattedLabel(noamAtom, contents);
            } else if (!key.equalsIgnoreCase("AtomNumbering")) {
                extraProperties.add(key, value);
            }
        });
    }

    /**
     * The Java literal "\\\\s" is the three characters \\s, which become the two characters \s. A
     * stored \\s therefore reads back as \s.
     */
    private String unEscape(Object propertyWithPotentialEscapedStyles) {
        return propertyWithPotentialEscapedStyles.toString().replace("\\\\s", "\\s");
    }

    /**
     * Atno 129 yields a NONE_OF list and 128 an ANY_OF list, both built from the atom's list of
     * atomic numbers. Other atoms get no list.
     */
    private void convertAtomList(MolAtom source, Atom atom) {
        if (source.getAtno() == 129) {
            AtomList atomList = new AtomList(AtomListType.NONE_OF, getAtomListElements(source));
            atom.setAtomList(atomList);
        }

        if (source.getAtno() == 128) {
            AtomList atomList = new AtomList(AtomListType.ANY_OF, getAtomListElements(source));
            atom.setAtomList(atomList);
        }
    }

    /**
     * Group type 1 gives ABSOLUTE with no grouping id. Type 3 gives AND, and any other positive
     * type gives OR; both carry the stereo group number as grouping id. Types 0 or below leave
     * enhanced stereo unset.
     */
    private void convertEnhancedStereo(MolAtom source, Atom atom) {
        int enhancedStereoType = source.getStereoGroupType();
        if (enhancedStereoType > 0) {
            if (enhancedStereoType == 1) {
                atom.setEnhancedStereo(new EnhancedStereo(EnhancedStereoType.ABSOLUTE));
            } else {
                int enhancedStereoGroup = source.getStereoGroupNumber();
                EnhancedStereoType type = enhancedStereoType == 3
                        ? EnhancedStereoType.AND : EnhancedStereoType.OR;
                EnhancedStereo enhancedStereo = new EnhancedStereo(type);
                enhancedStereo.setGroupingId(enhancedStereoGroup);
                atom.setEnhancedStereo(enhancedStereo);
            }
        }
    }

    /**
     * Fills the atom's own query object in this order: aromaticity, reaction stereo, generic query
     * properties, then SMARTS.
     */
    private void convertAtomQueryProperties(MolAtom cclAtom, Atom noamAtom) {
        AtomQueries queries = noamAtom.getQueries();
        convertAromaticity(cclAtom.getQueryAromaticity(), queries);
        convertReactionStereo(cclAtom.getReactionStereo()).ifPresent(queries::setReactionStereoType);
        convertQueryProperties(cclAtom, queries);
        convertSmarts(cclAtom, queries);
    }
    
    private void convertSmarts(MolAtom cclAtom, AtomQueries queries) {
        String smarts = cclAtom.getQueryString();
        if (smarts != null) {
            queries.setSmarts(smarts);
        }
    }

    /**
     * 1 sets aromatic and 2 sets aliphatic; any other value leaves aromaticity unset.
     */
    private void convertAromaticity(int aromaticity, AtomQueries queries) {
        if (aromaticity == 2) {
            queries.setAromaticity(Aromaticity.ALIPHATIC);
        }
        if (aromaticity == 1) {
            queries.setAromaticity(Aromaticity.AROMATIC);
        }
    }

    /**
     * "rb" and "s" go through convertAsDrawnType because they may hold "*" or special integers.
     * They are then removed from the name set so the loop does not read them again as plain ints.
     * Unknown keys are ignored, and "u" sets unsaturated to true whatever its value.
     */
    private void convertQueryProperties(MolAtom cclAtom, AtomQueries queries) {
        if (!cclAtom.hasQProps()) {
            return;
        }
        convertAsDrawnType(cclAtom.getQProp("rb"))
                .ifPresent(queries::setRingBondCount);

        convertAsDrawnType(cclAtom.getQProp("s"))
                .ifPresent(queries::setSubstitutionCount);

        Set<String> propNames = cclAtom.getQPropNameSet();
        propNames.remove("rb");
        propNames.remove("s");

        for (String qProp : propNames) {
            int v = cclAtom.getQPropAsInt(qProp);
            switch (qProp) {
                case "R":
                    queries.setRingCount(v);
                    break;
                case "r":
                    queries.setSmallestRingSize(v);
                    break;
                case "D":
                    queries.setDegree(v);
                    break;
                case "X":
                    queries.setConnections(v);
                    break;
                case "u":
                    queries.setUnsaturated(true);
                    break;
                case "H":
                    queries.setHydrogenCount(v);
                    break;
                case "h":
                    queries.setImplicitHydrogenCount(v);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * null, non-"*" strings, Integer -1 and other types all give empty, so nothing is set. "*" and
     * -2 both give -1, and any other integer passes through, e.g. 3 gives 3.
     */
    private Optional<Integer> convertAsDrawnType(Object value) {
        if (value == null) {
            return Optional.empty();
        }
        if (value instanceof String) {
            if ("*".equals(value)) {
                return Optional.of(-1);
            }
            return Optional.empty();
        }
        if (value instanceof Integer) {
            Integer intValue = (Integer) value;
            if (intValue == -1) {
                return Optional.empty(); //-1 is not converted
            } else if (intValue == -2) {
                return Optional.of(-1); //-2 is stored as -1 in Noam
            }
            return Optional.of(intValue);
        }
        return Optional.empty();
    }

    /**
     * 1 maps to INVERSION and 2 to RETENTION; any other value gives empty, so the reaction stereo
     * stays unset.
     */
    private Optional<ReactionStereoType> convertReactionStereo(int cclReactionStereo) {
        switch (cclReactionStereo) {
            case 1:
                return Optional.of(ReactionStereoType.INVERSION);
            case 2:
                return Optional.of(ReactionStereoType.RETENTION);
            default:
                return Optional.empty();
        }
    }

    /**
     * Each atomic number is wrapped in a temporary MolAtom so its element is resolved through the
     * same CclConverterUtil path as the main atom.
     */
    private List<Element> getAtomListElements(MolAtom source) {
        return
            Arrays.stream(source.getList())
            .mapToObj(atomicNumber -> CclConverterUtil.INSTANCE.toElement(new MolAtom(atomicNumber)))
            .collect(Collectors.toList());
    }

    private void convertRadicals(MolAtom source, Atom atom) {
        mapRadicalValue(source.getRadicalValue()).ifPresent(atom::setRadical);
    }

    /**
     * Each listed CCL radical maps to the RadicalCenter of the same name. Any other value yields
     * empty, so no radical is set.
     */
    private Optional<RadicalCenter> mapRadicalValue(AtomProperty.Radical radical) {

        switch (radical) {
            case MONOVALENT:
                return Optional.of(RadicalCenter.MONOVALENT);
            case DIVALENT:
                return Optional.of(RadicalCenter.DIVALENT);
            case DIVALENT_SINGLET:
                return Optional.of(RadicalCenter.DIVALENT_SINGLET);
            case DIVALENT_TRIPLET:
                return Optional.of(RadicalCenter.DIVALENT_TRIPLET);
            case TRIVALENT:
                return Optional.of(RadicalCenter.TRIVALENT);
            case TRIVALENT_DOUBLET:
                return Optional.of(RadicalCenter.TRIVALENT_DOUBLET);
            case TRIVALENT_QUARTET:
                return Optional.of(RadicalCenter.TRIVALENT_QUARTET);
            default:
                return Optional.empty();
        }
    }

    /**
     * Atoms with a parent get the next id from the mediator. Atoms without one fall back on their
     * hash code as text.
     */
    private String getReferenceId(MolAtom source) {
        if (source.getParent() != null) {
            return mediator.getNextAtomId();
        }
        return String.valueOf(source.hashCode());

    }

    /**
     * The color is looked up in the CCL document by the atom's set sequence. Only red, green and
     * blue are copied into the Noam color.
     */
    private void convertAtomColor(MolAtom cclAtom, Atom atom) {
        int setSeq = cclAtom.getSetSeq();
        Color setColor = mediator.getCclDocument().getAtomSetColor(setSeq);
        if (setColor != null) {
            com.beldetia.noam.model.graphical.Color color = new com.beldetia.noam.model.graphical.Color(setColor.getRed(),
                    setColor.getGreen(), setColor.getBlue());
            customDisplayProperties.setAtomColor(atom, color);
        }
    }

    /**
     * A new font converter is built for each atom. Set sequences below 1, or sets without a font,
     * give no font.
     */
    private void convertAtomFont(MolAtom cclAtom, Atom atom) {
        new CclAtomFontConverter(mediator.getCclDocument())
                .convertAtomFont(cclAtom).ifPresent(font -> {
                    customDisplayProperties.setAtomFont(atom, font);
                });
    }

    /**
     * A NaN angle means no charge position is stored. Otherwise AngleToPointConverter turns the
     * angle into a point.
     */
    private void convertChargeLocation(MolAtom source, Atom atom) {
        double angle = source.getChargeAngle();
        if (Double.isNaN(angle)) {
            return;
        }
        Point location = AngleToPointConverter.toPoint(angle);
        customDisplayProperties.setChargeLocation(atom, location);
    }

    /**
     * Only a non-null AtomNumbering property is stored, as its toString text. This is why
     * convertProperties left it out of the extra properties.
     */
    private void convertAtomNumbering(MolAtom cclAtom, Atom noamAtom) {
        Optional.ofNullable(cclAtom.getProperty("AtomNumbering"))
            .ifPresent(prop -> {
                customDisplayProperties.setAtomNumber(noamAtom, new CustomAtomNumber(prop.toString()));
            });
    }
}
