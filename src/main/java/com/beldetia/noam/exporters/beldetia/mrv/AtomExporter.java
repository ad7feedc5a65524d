/*
 * Writes one atom of a structure as an MRV "atom" element through the context's writer. A
 * constructor fixes the owning structure and the atom's group: the innermost containing group, the
 * given group, or none. export() then writes either the full atom or, for a contracted group, one
 * R atom for the whole group. exportAtom appends attributes in a fixed order and ends the element
 * either self-closed or with child scalar elements for extra properties and a formatted label. The
 * attachmentPointWritten flag is set by the R-group step before the sgroup step reads it, so that
 * order must hold.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomList;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.AttachmentPoint;
import com.beldetia.noam.model.EnhancedStereo;
import com.beldetia.noam.model.EnhancedStereoType;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.atomquery.Aromaticity;
import com.beldetia.noam.model.atomquery.AtomListType;
import com.beldetia.noam.model.atomquery.AtomQueries;
import com.beldetia.noam.model.display.CustomAtomDisplayProperties;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.tools.homology.DialectName;
import com.beldetia.noam.tools.homology.HomologyDialectSupport;
import com.beldetia.noam.tools.model.finder.GroupCollector;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AtomExporter extends MrvExporterSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(AtomExporter.class);

    private static final String MRV_PSEUDO = "mrvPseudo";
    private static final String MRV_QUERY_PROPS = "mrvQueryProps";
    private static final String ATOMPROP = "atomprop";
    private static final char SEMI_COLON = ';';
    static final String MRV_VALENCE = "mrvValence";
    private final Atom atom;
    /**
     * Holds the Molecule, the Group or null, depending on the constructor; read for bonds, atoms
     * and ligand order.
     */
    protected final Structure structure;
    /**
     * Matched against R-definition alternatives in rAttributesAreNeeded; it is "" for a null
     * molecule and null in the atom-only constructor.
     */
    private final String groupsHavingReferenceId;
    private final CustomDisplayProperties customDisplayProperties;

    private final MrvExporterContext context;

    /**
     * A null value means the atom belongs to no group, so no sgroupRef is written and contraction
     * is never checked.
     */
    protected Group sGroup;

    private final ExtraProperties extraProperties;

    /**
     * Set once the 'attachmentPoint' attribute has been appended for this atom,
     * so that the sgroup attributes do not append it a second time.
     */
    private boolean attachmentPointWritten;

    AtomExporter(Molecule molecule, Atom atom, MrvExporterContext context) {
        super(context.getWriter());
        this.context = context;

        this.structure = molecule;
        this.groupsHavingReferenceId = molecule != null ? molecule.getReferenceId() : "";
        this.atom = atom;
        this.customDisplayProperties = context.getCustomDisplayProperties();
        this.sGroup = getMostInnerGroupOfAtom();
        this.extraProperties = context.getExtraProperties(atom);
    }

    /**
     * Keeps the groups that contain the atom and are not the parent of another such group. For
     * atom X in group B nested in group A, the containing groups are {A, B}; the parents are {A},
     * since A's non-group parent is filtered out; that leaves B. Two sibling groups holding the
     * atom both survive, which throws. No containing group returns null.
     */
    private Group getMostInnerGroupOfAtom() {

        Set<Group> allGroupsContainingAtom = new GroupCollector(structure).getStream()
            .filter(group -> group.contains(atom))
            .collect(Collectors.toSet());

        Set<Structure> parentGroupsContainingAtom = allGroupsContainingAtom.stream()
            .map(Group::getParent)
            .filter(Group.class::isInstance)
            .collect(Collectors.toSet());

        HashSet<Group> difference = new HashSet<>(allGroupsContainingAtom);
        difference.removeAll(parentGroupsContainingAtom);
        if (difference.size() > 1) {
            throw new IllegalStateException("Atom is attached to more than one group");
        }

        return difference.isEmpty() ? null : difference.iterator().next();
    }

    /**
     * Uses the given group directly as the atom's group, without searching for the innermost one.
     */
    AtomExporter(Group group, Atom atom, MrvExporterContext context) {
        super(context.getWriter());
        this.context = context;

        this.structure = group;
        this.groupsHavingReferenceId = group.getReferenceId();
        this.atom = atom;
        this.customDisplayProperties = context.getCustomDisplayProperties();
        this.sGroup = group;
        this.extraProperties = context.getExtraProperties(atom);
    }

    /**
     * Leaves structure, sGroup and groupsHavingReferenceId unset, so no sgroup attributes or
     * ligand order are written and rAttributesAreNeeded has no structure atoms to scan.
     */
    AtomExporter(Atom atom, MrvExporterContext context) {
        super(context.getWriter());
        this.context = context;

        this.structure = null;
        this.groupsHavingReferenceId = null;
        this.atom = atom;
        this.customDisplayProperties = context.getCustomDisplayProperties();
        this.extraProperties = context.getExtraProperties(atom);
    }

    @Override
    public void export() {
        // In a contracted group only the group's first atom writes anything, and what it writes is
        // the group's single R atom; every other member writes nothing, so the group shows once.
        if (this.sGroup != null && isGroupContracted()) {
            this.sGroup.getAtoms().findFirst()
                    .filter(a -> a == atom)
                    .ifPresent(a -> writeAbbreviationAtom(this.sGroup));
            return;
        }

        exportAtom();
    }

    /**
     * Reads the contracted flag from the group's display properties; a missing property or missing
     * flag counts as not contracted.
     */
    private boolean isGroupContracted() {
        assert sGroup !=null;

        return context.getCustomDisplayProperties().getDisplayProperties(sGroup)
                .flatMap(CustomGroupDisplayProperties::getContracted)
                .orElse(false);
    }

    /**
     * Attributes appear in the order of these calls. appendRgroupAttributes must come before
     * appendSgroupAttributes, because it sets the flag that keeps "attachmentPoint" from being
     * written twice.
     */
    protected void exportAtom() {
        beginElement("atom");
        appendAttributeWithSpace("id", context.getAtomIndex(atom.getReferenceId()));

        appendAttributeWithSpace("elementType", getElementType());

        appendCharge();

        appendChargeAngle();

        appendRgroupAttributes();

        appendPseudo();

        appendValence();

        appendQuery();

        appendSet();

        appendRadical();

        appendHydrogenCount();

        appendIsotope();

        appendMapping();

        appendRgroupDef();

        if (sGroup != null) {
            // Zero means the atom is no attachment point of its group, and then only sgroupRef is
            // written.
            int attachmentPointId = getAttachmentPointId();
            appendSgroupAttributes(attachmentPointId);
        }

        appendAlias();

        atom.getEnhancedStereo().ifPresent(this::appendEnhancedStereo);
        atom.getLocation().ifPresent(this::appendLocation);
        appendLigandOrder();
        appendExtraLabel();

        // Must agree with appendChildren: an element opened here with children must receive at
        // least one child before closeElement.
        if (areThereChildrenToBeExported()) {
            endElement();
            appendChildren();
            closeElement();
        } else {
            selfCloseElement();
        }
    }

    private void appendExtraLabel() {
        atom.getExtraLabel()
            .filter(label -> !label.isBlank())
            .ifPresent(label -> appendAttributeWithSpace("mrvExtraLabel", label));
    }

    private void appendMapping() {
        atom.getAtomMap()
            .ifPresent(mapping -> appendAttributeWithSpace("mrvMap", mapping));
    }

    private String getElementType() {
        AtomNature nature = atom.getNature();
        // Pseudo, query, list and homology atoms are written as carbon and carry their real
        // meaning in mrvPseudo or mrvQueryProps. R atoms become "R", attachment points and polymer
        // atoms become "*", and any other nature uses the element symbol.
        String s = switch (nature) {
            case PSEUDO, QUERY, LIST, HOMOLOGY_GROUP -> "C";
            case R_ATOM -> "R";
            case ATTACHMENT_POINT, POLYMER -> "*";
            default -> atom.getElement().getSymbol();
        };
        return s;
    }

    private void appendSet() {
        // Set numbers come from a static map on DocumentExporter keyed by atom; an atom missing
        // from the map gets no attribute.
        Integer setSeq = DocumentExporter.ATOM_SET_MAP.get(atom);
        if (setSeq != null) {
            appendAttributeWithSpace("mrvSetSeq", setSeq);
        }
    }

    private void appendCharge() {
        atom.getCharge()
            .ifPresent(charge -> appendAttributeWithSpace("formalCharge", charge));
    }

    private void appendChargeAngle() {
        // The stored charge location is a point, and PointToAngleConverter turns it into the angle
        // that is written.
        customDisplayProperties.getDisplayProperties(atom)
            .flatMap(CustomAtomDisplayProperties::getChargeLocation)
            .ifPresent(location -> appendAttributeWithSpace("chargeAngle", PointToAngleConverter.toAngle(location)));
    }

    /**
     * A pseudo atom needs an alias and a homology atom needs a name that translates to the
     * BeldeTia dialect. Either one missing throws instead of writing an incomplete atom.
     */
    private void appendPseudo() {
        if (atom.getNature() == AtomNature.PSEUDO) {
            appendAttributeWithSpace(MRV_PSEUDO, atom.getAlias().orElseThrow(() -> new IllegalStateException("No 'alias' was found for PSEUDO atom")));
        }
        if (atom.getNature() == AtomNature.HOMOLOGY_GROUP) {
            // The homology name must translate into the BELDETIA dialect; a name with no
            // translation throws rather than writing an empty label.
            HomologyDialectSupport homologySupport = new HomologyDialectSupport();
            Optional<String> pseudoLabel = homologySupport.translate(atom.getHomology()
                .orElseThrow(() -> new IllegalStateException("No homology name set for a homology.")), DialectName.BELDETIA);
            appendAttributeWithSpace(MRV_PSEUDO, pseudoLabel.orElseThrow(() -> new IllegalStateException("Unsupported homology group.")));
        }
    }

    private void appendValence() {
        atom.getValence().ifPresent(v -> appendAttributeWithSpace(MRV_VALENCE, v));
    }

    private void appendQuery() {
        AtomQueries atomQueries = atom.getQueries();
        // Takes one of three paths. A QUERY atom writes its properties behind a prefix, which is
        // the symbol and ":" for any-atom and hetero-atom, or "0" otherwise, in which case the
        // symbol also goes into mrvPseudo. A LIST element writes the list label and ":" before the
        // properties. Any other atom writes the properties only when some exist, plus
        // reactionStereo.
        if (atom.getNature() == AtomNature.QUERY) {
            Element element = atom.getElement();
            if (element == ElementEnum.ANY_ATOM || element == ElementEnum.HETERO_ATOM) {
                String wholeQuery = createWholeQuery(atom.getElement().getSymbol() + ":", atomQueries);
                appendAttributeWithSpace(MRV_QUERY_PROPS, wholeQuery);
            } else {
                String wholeQuery = createWholeQuery("0", atomQueries);
                appendAttributeWithSpace(MRV_QUERY_PROPS, wholeQuery);
                appendAttributeWithSpace(MRV_PSEUDO, atom.getSymbol());
            }
        } else if (atom.getElement() == ElementEnum.LIST) {
            String wholeQuery = createWholeQuery(geAtomListLabel() + ":", atomQueries);
            appendAttributeWithSpace(MRV_QUERY_PROPS, wholeQuery);
        } else {
            String part = createAtomQueryPropertiesPart(atomQueries);
            if (!part.isEmpty()) {
                appendAttributeWithSpace(MRV_QUERY_PROPS, part);
            }

            atomQueries.getReactionStereoType()
                .map(type -> new ReactionStereoTypeConverter().convert(type))
                .ifPresent(st -> appendAttributeWithSpace("reactionStereo", st));
        }
    }

    /**
     * The prefix and the properties form one entry of the space-separated per-atom list, so no
     * space goes between them: "A:h2", and "0" stays "0".
     */
    private String createWholeQuery(String firstPart, AtomQueries atomQueries) {
        return firstPart + createAtomQueryPropertiesPart(atomQueries);
    }

    private String createAtomQueryPropertiesPart(final AtomQueries atomQueries) {
        // Properties are emitted in a fixed order, each followed by ';'. For example aromatic, 3
        // connections and hydrogen count 1 give "a1;X3;H1". A ring bond count or substitution
        // count of -1 is written as "*", such as "rb*".
        StringBuilder builder = new StringBuilder();
        atomQueries.getAromaticity().ifPresent(v -> builder.append("a").append(convert(v)).append(SEMI_COLON));
        atomQueries.getConnections().ifPresent(v -> builder.append("X").append(v).append(SEMI_COLON));
        atomQueries.getImplicitHydrogenCount().ifPresent(v -> builder.append("h").append(v).append(SEMI_COLON));
        atomQueries.getRingBondCount().ifPresent(v -> builder.append("rb").append(convertAsStar(v)).append(SEMI_COLON));
        atomQueries.getRingCount().ifPresent(v -> builder.append("R").append(v).append(SEMI_COLON));
        atomQueries.getSmallestRingSize().ifPresent(v -> builder.append("r").append(v).append(SEMI_COLON));
        atomQueries.getDegree().ifPresent(v -> builder.append("D").append(v).append(SEMI_COLON));
        atomQueries.getSubstitutionCount().ifPresent(v -> builder.append("s").append(convertAsStar(v)).append(SEMI_COLON));
        atomQueries.getHydrogenCount().ifPresent(v -> builder.append("H").append(v).append(SEMI_COLON));
        atomQueries.getUnsaturated().ifPresent(v -> builder.append("u").append(convert(v.booleanValue())).append(SEMI_COLON));

        int length = builder.length();
        // Removes only the final separator; an empty builder stays empty, so callers can test
        // isEmpty().
        if (length != 0 && builder.charAt(length - 1) == SEMI_COLON) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    private int convert(Aromaticity aromaticity) {
        assert aromaticity !=null;
        // Every value other than ALIPHATIC is written as 1.
        return aromaticity == Aromaticity.ALIPHATIC ? 0 : 1;
    }

    private String convertAsStar(int value) {
        return value == -1 ? "*" : String.valueOf(value);
    }

    private int convert(boolean value) {
        return value ? 1 : 0;
    }

    private String geAtomListLabel() {
        // A LIST atom without a list logs a warning and falls back to an empty ANY_OF list, whose
        // label is "L,".
        AtomList atomList = atom.getAtomList().orElseGet(this::defaultAtomList);
        return getAtomListLabel(atomList);
    }

    private AtomList defaultAtomList() {
        LOGGER.warn("No 'atomList' property was found on LIST nature atom, defaulting to empty list");
        return new AtomList(AtomListType.ANY_OF, List.of());
    }

    String getAtomListLabel(AtomList atomList) {
        // NONE_OF uses '!' and every other type uses ',' both after the "L" and between symbols.
        // Nitrogen and carbon give "L,C,N" for ANY_OF and "L!C!N" for NONE_OF.
        String delimiter = atomList.getType() == AtomListType.NONE_OF ? "!" : ",";

        List<String> ordered = getOrderedAtomList(atomList);
        String elementStringArray = String.join(delimiter, ordered);
        return "L" + delimiter + elementStringArray;
    }

    private List<String> getOrderedAtomList(AtomList atomList) {
        // Only NATURAL elements are kept, and their symbols are sorted so the label does not
        // depend on list order.
        return atomList.getAtoms()
                .stream()
                .filter(element -> element.getAtomNature().equals(AtomNature.NATURAL))
                .map(Element::getSymbol)
                .sorted()
                .toList();
    }

    private void appendRadical() {
        if (atom.getRadical().isEmpty()) {
            return;
        }
        // Each radical kind maps to a fixed name; an absent radical writes nothing.
        String mrvString = switch (atom.getRadical().get()) {
            case MONOVALENT -> "monovalent";
            case DIVALENT -> "divalent";
            case DIVALENT_SINGLET -> "divalent1";
            case DIVALENT_TRIPLET -> "divalent3";
            case TRIVALENT -> "trivalent";
            case TRIVALENT_DOUBLET -> "trivalent2";
            case TRIVALENT_QUARTET -> "trivalent4";
        };
        appendAttributeWithSpace("radical", mrvString);
    }

    private void appendHydrogenCount() {
        atom.getImplicitHydrogenCount().ifPresent(count -> appendAttributeWithSpace("hydrogenCount", count));
    }

    private void appendIsotope() {
        atom.getIsotope().ifPresent(isotope -> appendAttributeWithSpace("isotope", isotope));
    }

    private void appendAlias() {
        // A pseudo atom's alias has already been written as mrvPseudo, so it is not repeated here
        // as mrvAlias.
        if (atom.getNature() != AtomNature.PSEUDO) {
            atom.getAlias().ifPresent(alias -> appendAttributeWithSpace("mrvAlias", alias));
        }
    }

    private void writeAbbreviationAtom(Group group) {
        // Both the id and the sgroupRef come from the group's reference id. The cast below
        // requires the contracted group to be an Abbreviation.
        beginElement("atom");
        appendAttributeWithSpace("id", context.getAtomIndex(group.getReferenceId()));
        appendAttributeWithSpace("elementType", "R");
        appendAttributeWithSpace("sgroupRef", context.getGroupIndex(group.getReferenceId()));
        ((Abbreviation) group).getLocation().ifPresent(this::appendLocation);
        selfCloseElement();
    }

    private boolean areThereChildrenToBeExported() {
        Optional<CustomAtomDisplayProperties> cadpOpt = customDisplayProperties.getDisplayProperties(atom);
        // Children are needed when extra properties exist or the display properties hold a
        // non-empty formatted label.
        return !extraProperties.isEmpty()
                || cadpOpt.map(cadp -> !cadp.getFormattedLabel().isEmpty()).orElse(false);
    }

    private void appendChildren() {
        increaseIndentLevel();

        if (!extraProperties.isEmpty()) {
            appendExtraValues();
        }

        Optional<CustomAtomDisplayProperties> cadpOpt = customDisplayProperties.getDisplayProperties(atom);
        cadpOpt.ifPresent(customAtomDisplayProperties -> {
            List<FormattedText> formattedLabel = customAtomDisplayProperties.getFormattedLabel();
            if (!formattedLabel.isEmpty()) {
                appendFormattedLabel(formattedLabel);
            }
        });

        decreaseIndentLevel();
    }

    private void appendFormattedLabel(List<FormattedText> formattedLabel) {
        // The label is turned into one string by ShortTeXGenerator and written as a single scalar,
        // with its data type forced to xsd:string.
        String key = "graphicalMarvinProperty::FormattedLabel";
        String value = new ShortTeXGenerator().generate(formattedLabel);
        ScalarExporter se = new ScalarExporter(getId(), key, value, ATOMPROP, writer);
        se.forceDataType("xsd:string");
        se.export();
    }

    private String getId() {
        // Picks the first "propN" id not already used as an extra property key. With keys prop1
        // and prop2 it picks prop3, giving "<atom index>.prop3".
        String propId = Stream.iterate(1, i -> i+1)
                .map(i -> "prop" + i)
                .filter(id -> extraProperties.get(id).isEmpty())
                .findFirst().orElseThrow(IllegalStateException::new);

        return context.getAtomIndex(atom.getReferenceId()) + "." + propId;
    }

    private void appendExtraValues() {
        // Each extra property becomes one scalar whose id is the atom index, a dot and the
        // property key.
        for (Map.Entry<String, String> entry : extraProperties.entrySet()) {
            String title = entry.getKey();
            String value = entry.getValue();
            String id = context.getAtomIndex(atom.getReferenceId()) + "." + title;

            new ScalarExporter(id, title, value, ATOMPROP, writer).export();
        }
    }




    protected int getAttachmentPointId() {
        // Only Abbreviation groups have attachment points; for other groups the atom counts as
        // having none.
        if (!(sGroup instanceof Abbreviation)) return 0;

        Map<Integer, AttachmentPoint> attachmentPointMap = ((Abbreviation) sGroup).getAttachmentPoints();
        return getAttachmentPointId(attachmentPointMap);
    }

    protected int getAttachmentPointId(Map<Integer, AttachmentPoint> attachmentPointMap) {
        // Returns the key of the first attachment point whose atom is this very atom, compared by
        // identity, or 0 when there is none.
        return attachmentPointMap.entrySet().stream()
                .filter(entry -> entry.getValue().getAtom() == atom)
                .map(Map.Entry::getKey)
                .findFirst().orElse(0);
    }

    protected void appendSgroupAttributes(int attachmentPointId) {
        appendAttributeWithSpace("sgroupRef", context.getGroupIndex(sGroup.getReferenceId()));
        // sgroupAttachmentPoint is written for every non-zero id, but attachmentPoint only when
        // the R-group step has not already written it.
        if (0 != attachmentPointId) {
            if (!attachmentPointWritten) {
                appendAttributeWithSpace("attachmentPoint", attachmentPointId);
            }
            appendAttributeWithSpace("sgroupAttachmentPoint", attachmentPointId);
        }
    }

    private void appendLocation(Point location) {
        // An atom at the origin gets no coordinates; otherwise all three of x3, y3 and z3 are
        // written.
        if (Point.ORIGO.equals(location)) {
            return;
        }
        appendAttributeWithSpace("x3", location.getX());
        appendAttributeWithSpace("y3", location.getY());
        appendAttributeWithSpace("z3", location.getZ());
    }

    private void appendLigandOrder() {
        // Only R atoms inside a Molecule get this; the neighbours, in ligand order, are written as
        // space-separated atom indices.
        if (atom.getNature() == AtomNature.R_ATOM && structure instanceof Molecule molecule) {
            List<Atom> ligandOrder = molecule.getNeighboursInLigandOrderOf(atom);
            if (!ligandOrder.isEmpty()) {
                String ligandOrderValue = ligandOrder.stream().map(atom1 -> context.getAtomIndex(atom1.getReferenceId()))
                        .collect(Collectors.joining(" "));
                appendAttributeWithSpace("ligandOrder", ligandOrderValue);
            }
        }
    }

    private void appendRgroupDef() {
        if (atom.getNature() == AtomNature.R_ATOM) {
            // Every R atom must reference an R group, and the reference is turned into an index
            // with getRIndex.
            String rRef = atom.getRGroupRef().orElseThrow(() -> new IllegalStateException("No 'RGroupRef' was found for R_ATOM atom"));
            appendAttributeWithSpace("rgroupRef", getRIndex(rRef));
        }
    }

    private void appendRgroupAttributes() {
        // When attachment point text exists, the flag is set before writing it so that
        // appendSgroupAttributes skips its own attachmentPoint.
        if (rAttributesAreNeeded()){
            atom.getRGroupAttachmentOrder().ifPresent(order -> appendAttributeWithSpace("attachmentOrder", order));
            getAttachmentPointString().ifPresent(attachmentPointString -> {
                this.attachmentPointWritten = true;
                appendAttributeWithSpace("attachmentPoint", attachmentPointString);
            });
        }
    }

    private void appendEnhancedStereo(EnhancedStereo enhancedStereo) {
        String value;
        // ABSOLUTE is written as "abs". Other types write the lower-cased type name followed by
        // the grouping id, using 1 when no id is set.
        if (enhancedStereo.getType().equals(EnhancedStereoType.ABSOLUTE)) {
            value="abs";
        } else {
            value=enhancedStereo.getType().name().toLowerCase() + enhancedStereo.getGroupingId().orElse(1);
        }
        appendAttributeWithSpace("mrvStereoGroup", value);
    }


    private Optional<String> getAttachmentPointString() {
        // An attachment point atom gets no attachment point text itself.
        if (atom.getNature() == AtomNature.ATTACHMENT_POINT){
            return Optional.empty();
        }
        // Collects the attachment orders of the attachment point atoms bonded to this atom, in
        // either bond direction; neighbours without an order are skipped. The list [2] gives "2",
        // the list [1, 2] gives "both", and an empty list gives nothing.
        List<Integer> neighbourAttachmentOrders = structure.getBonds().stream()
                .filter(bond -> bond.getStart().equals(atom) && bond.getEnd().getNature() == AtomNature.ATTACHMENT_POINT
                        || bond.getEnd().equals(atom) && bond.getStart().getNature() == AtomNature.ATTACHMENT_POINT)
                .map(bond -> bond.getStart().getNature() == AtomNature.ATTACHMENT_POINT ? bond.getStart() : bond.getEnd())
                .map(Atom::getRGroupAttachmentOrder)
                .filter(Optional::isPresent).map(Optional::get)
                .toList();
        if (neighbourAttachmentOrders.size() == 1) {
            return Optional.of(String.valueOf(neighbourAttachmentOrders.get(0)));
        } else if (neighbourAttachmentOrders.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of("both");
        }
    }

    private boolean rAttributesAreNeeded() {
        // Scans the atoms of every R-definition alternative in the document's Markush structures
        // whose reference id equals this structure's, together with the structure's own atoms. The
        // result is true when any of them is an R-group attachment point element.
        Stream<Atom> atomInAlternatives = context.getDocument().getMarkushStructures().stream()
                .flatMap(markush -> markush.getRDefinitionNames().stream().map(markush::getRDefinition))
                .flatMap(rDefinition -> rDefinition.getAlternatives().stream())
                .filter(alt -> alt.getReferenceId().equals(groupsHavingReferenceId))
                .flatMap(Structure::getAtoms);
        Stream<Atom> molAtomStream = structure == null ? Stream.of() : structure.getAtoms();

        return Stream.concat(atomInAlternatives, molAtomStream)
                .anyMatch(atomInRDefinitionAlternative -> atomInRDefinitionAlternative.getElement() == ElementEnum.RGROUP_ATTACHMENTPOINT);
    }
}
