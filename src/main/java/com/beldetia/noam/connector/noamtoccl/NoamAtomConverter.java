/*
 * Converts one model atom into a library MolAtom. convert starts from the atom built for the
 * element, then copies each optional property through small setters; absent numbers become 0 or
 * -1, so each setter decides whether to write them. The source ChemicalDocument supplies the
 * atom's extra properties and its custom display properties, which give the charge location and
 * the atom number. Query constraints go to NoamAtomQueryConverter, which writes into the same
 * MolAtom. Step order matters where a later step reads or replaces what an earlier one wrote, such
 * as the atomic number that setAlias tests and convertAtomList overwrites.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomList;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.EnhancedStereo;
import com.beldetia.noam.model.EnhancedStereoType;
import com.beldetia.noam.model.LinkNodeMultiplier;
import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.model.atomquery.AtomListType;
import com.beldetia.noam.model.display.CustomAtomDisplayProperties;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.homology.HomologyName;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("PMD.ExcessiveImports")
class NoamAtomConverter implements Converter<Atom, MolAtom> {
    private static final Logger LOGGER = LoggerFactory.getLogger(NoamAtomConverter.class);
    /**
     * Document the converted atom belongs to; extra properties and custom display properties are
     * looked up in it by atom, not read from the atom itself.
     */
    private final ChemicalDocument noamDocument;

    NoamAtomConverter(ChemicalDocument noamDocument) {
        this.noamDocument = noamDocument;
    }

    @Override
    public MolAtom convert(Atom noamAtom) {
        // Every step below mutates this instance. The atomic number set here is what setAlias
        // compares with 136, so setAlias has to run before convertAtomList, which replaces it with
        // 128 or 129.
        MolAtom cclAtom = NoamConverterUtil.elementToMolAtom(noamAtom.getElement());
        noamAtom.getExtraLabel()
            .ifPresent(cclAtom::setExtraLabel);
        setAvailableExtraValueTitles(cclAtom, noamAtom);
        noamAtom.getCharge()
            .ifPresent(cclAtom::setCharge);
        convertChargeLocation(cclAtom, noamAtom);
        setMassNo(cclAtom, noamAtom.getIsotope()
            .orElse(0));
        String alias = noamAtom.getAlias()
            .orElse(null);
        HomologyName homology = noamAtom.getHomology()
            .orElse(null);
        // Alias and homology are unwrapped to null so that setAlias can choose between them.
        setAlias(cclAtom, alias, noamAtom.getSymbol(), homology);
        noamAtom.getAtomList()
            .ifPresent(atomList -> convertAtomList(cclAtom, atomList));
        // The query converter is bound to cclAtom and writes into it directly, so its return value
        // is not needed.
        new NoamAtomQueryConverter(cclAtom).convert(noamAtom);
        noamAtom.getEnhancedStereo()
            .ifPresent(enhancedStereo -> setEnhancedStereo(cclAtom, enhancedStereo));
        // Defaults work out as follows: atom map 0 is in range and gets written, implicit hydrogen
        // count 0 is skipped, and valence -1 is always passed to setValenceProp.
        setAtomMap(cclAtom, noamAtom.getAtomMap()
            .orElse(0));
        setImplicitHcount(cclAtom, noamAtom.getImplicitHydrogenCount()
            .orElse(0));
        noamAtom.getLocation()
            .ifPresent(loc -> setLocation(cclAtom, loc));
        noamAtom.getRadical()
            .ifPresent(r -> setRadicalValue(cclAtom, r));
        setValence(cclAtom, noamAtom.getValence()
            .orElse(-1));
        noamAtom.getLinkNodeMultiplier()
            .ifPresent(repetition -> setRepetition(cclAtom, repetition));
        // The attachment order, default 0, is applied only when the atom's nature is
        // ATTACHMENT_POINT.
        setRgroupAttachmentPointOrder(cclAtom, noamAtom.getNature(), noamAtom.getRGroupAttachmentOrder()
            .orElse(0));
        convertAtomNumbering(cclAtom, noamAtom);
        return cclAtom;
    }

    /**
     * Copies every extra property the document holds for this atom onto the MolAtom under the same
     * key.
     */
    private void setAvailableExtraValueTitles(MolAtom molAtom, Atom noamAtom) {
        ExtraProperties properties = noamDocument.getExtraProperties(noamAtom);
        properties.entrySet()
                  .forEach(entry -> molAtom.putProperty(entry.getKey(), entry.getValue()));
    }

    private void setMassNo(MolAtom molAtom, int massNo) {
        // do not write mass number when symbolic isotope is used
        if (!molAtom.isSpecIsotopeSymbolUsed()) {
            molAtom.setMassno(massNo);
        }
    }

    /**
     * With no alias, a homology name is converted and used, and the method ends. An empty alias is
     * not written, but unlike null it keeps the homology from being used. For example, alias ""
     * with a homology leaves the alias unset unless the atomic-number check below supplies the
     * label.
     */
    private void setAlias(MolAtom molAtom, String alias, String label, HomologyName homology) {
        if (alias == null && homology != null) {
            String homologyName = new NoamHomologyNameConverter().convert(homology);
            molAtom.setAliasstr(homologyName);
            return;
        }

        if (alias != null && !alias.isEmpty()) {
            molAtom.setAliasstr(alias);
        }
        // pseudo atoms fall back to their symbol as alias
        if (molAtom.getAtno() == 136) {
            String cclAlias = molAtom.getAliasstr();
            if (cclAlias == null || cclAlias.isEmpty()) {
                molAtom.setAliasstr(label);
            }
        }
    }

    private void convertAtomList(MolAtom molAtom, AtomList atomList) {

        // An ANY_OF list gets atomic number 128 and any other list type gets 129. The list keeps
        // the listed elements' atomic numbers in their original order.
        int atNo = atomList.getType() == AtomListType.ANY_OF ? 128
                                                             : 129;
        molAtom.setAtno(atNo);
        molAtom.setList(this.convertIntegers(
                atomList.getAtoms()
                        .stream()
                        .map(Element::getAtomicNumber)
                        .collect(Collectors.toList())));
    }

    /**
     * Only values 0 to 1023 inclusive are written; for example, 1024 or -1 leave the atom map
     * untouched.
     */
    private void setAtomMap(MolAtom molAtom, int atomMap) {
        if ((atomMap >= 0)
            && (atomMap <= 1023)) {

            molAtom.setAtomMap(atomMap);
        }
    }

    /**
     * Counts below 1 are not written, including the default 0 from convert.
     */
    private void setImplicitHcount(MolAtom molAtom, int implicitHydrogenCount) {
        if (implicitHydrogenCount < 1) {
            return;
        }
        molAtom.setImplicitHcount(implicitHydrogenCount);
    }

    private void setLocation(MolAtom molAtom, Point point) {
        if (null != point) {
            molAtom.setXYZ(point.getX(), point.getY(), point.getZ());
        }
    }

    private void setValence(MolAtom molAtom, int valence) {
        molAtom.setValenceProp(valence);
    }

    private void setRepetition(MolAtom molAtom, LinkNodeMultiplier repetitions) {
        molAtom.setMinRepetitions(repetitions.getMin());
        molAtom.setMaxRepetitions(repetitions.getMax());
    }

    private void setRgroupAttachmentPointOrder(MolAtom molAtom, AtomNature nature, int order) {
        if (AtomNature.ATTACHMENT_POINT == nature) {
            molAtom.setRgroupAttachmentPointOrder(order);
        }
    }

    /**
     * Each RadicalCenter maps to the library constant of the same name; any other constant becomes
     * NO_RADICAL.
     */
    private void setRadicalValue(MolAtom molAtom, RadicalCenter radicalCenter) {
        if (null == radicalCenter) {
            return;
        }
        switch (radicalCenter) {
            case MONOVALENT:
                molAtom.setRadicalValue(AtomProperty.Radical.MONOVALENT);
                break;
            case DIVALENT:
                molAtom.setRadicalValue(AtomProperty.Radical.DIVALENT);
                break;
            case DIVALENT_SINGLET:
                molAtom.setRadicalValue(AtomProperty.Radical.DIVALENT_SINGLET);
                break;
            case DIVALENT_TRIPLET:
                molAtom.setRadicalValue(AtomProperty.Radical.DIVALENT_TRIPLET);
                break;
            case TRIVALENT:
                molAtom.setRadicalValue(AtomProperty.Radical.TRIVALENT);
                break;
            case TRIVALENT_DOUBLET:
                molAtom.setRadicalValue(AtomProperty.Radical.TRIVALENT_DOUBLET);
                break;
            case TRIVALENT_QUARTET:
                molAtom.setRadicalValue(AtomProperty.Radical.TRIVALENT_QUARTET);
                break;
            default:
                molAtom.setRadicalValue(AtomProperty.Radical.NO_RADICAL);
        }
    }

    /**
     * AND sets group type 3 and OR sets 2, each with the grouping id, or 1 when it is absent.
     * ABSOLUTE sets type 1 and no group number. Unknown types only log a warning and leave the
     * atom unchanged.
     */
    private void setEnhancedStereo(MolAtom molAtom, EnhancedStereo enhancedStereo) {
        EnhancedStereoType enhancedStereoType = enhancedStereo.getType();
        Optional<Integer> groupNumber = enhancedStereo.getGroupingId();
        switch (enhancedStereoType) {
            case AND:
                molAtom.setStereoGroupType(3);
                molAtom.setStereoGroupNumber(groupNumber.orElse(1));
                break;
            case OR:
                molAtom.setStereoGroupType(2);
                molAtom.setStereoGroupNumber(groupNumber.orElse(1));
                break;
            case ABSOLUTE:
                molAtom.setStereoGroupType(1);
                break;
            default:
                LOGGER.warn("Query is not processed, since the query (enhanced stereo) type {} is not known.",
                        enhancedStereoType);
                break;
        }
    }

    /**
     * Unboxes the list into an array of the same size, filled in iteration order.
     */
    private int[] convertIntegers(List<Integer> integers) {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = iterator.next();
        }
        return ret;
    }

    /**
     * The charge location comes from the atom's custom display properties, if any, and is stored
     * as an angle.
     */
    private void convertChargeLocation(MolAtom cclAtom, Atom noamAtom) {
        noamDocument.getCustomDisplayProperties()
                    .getDisplayProperties(noamAtom)
                    .flatMap(CustomAtomDisplayProperties::getChargeLocation)
                    .ifPresent(location -> cclAtom.setChargeAngle(toAngle(location)));
    }

    /**
     * Angle in radians of the point's x and y via atan2(y, x): (1, 0) gives 0, (0, 1) gives about
     * 1.5708, and (-1, 0) gives pi.
     */
    private double toAngle(Point chargeLocation) {
        double x = chargeLocation.getX();
        double y = chargeLocation.getY();
        return Math.atan2(y, x);
    }

    /**
     * A custom atom number from the display properties is stored under the "AtomNumbering"
     * property key.
     */
    private void convertAtomNumbering(MolAtom cclAtom, Atom noamAtom) {
        noamDocument.getCustomDisplayProperties()
                    .getDisplayProperties(noamAtom)
                    .flatMap(CustomAtomDisplayProperties::getCustomAtomNumber)
                    .ifPresent(can -> cclAtom.putProperty("AtomNumbering", can.getValue()));
    }
    
}
