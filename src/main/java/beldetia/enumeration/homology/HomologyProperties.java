package beldetia.enumeration.homology;

import beldetia.common.util.IntRange;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The refining properties of a homology group atom, read from its atom properties under the
 * names of {@link HomologyPropertyTypes}. A property that is not set, or whose value is not valid,
 * leaves its value null (no constraint). Values:
 * <ul>
 * <li>BRANCHING: {@code STR} straight, {@code BRA} branched, both or none: no constraint</li>
 * <li>SATURATION: {@code SAT} saturated, {@code UNS} unsaturated</li>
 * <li>RINGTYPE: {@code MON} monocyclic, {@code FU} fused</li>
 * <li>SIZE: the number of carbon atoms, {@code LO} 1-6, {@code MID} 7-10, {@code HI} 11 or more
 * (up to {@link #MAX_SIZE})</li>
 * <li>DTCOUNT: the numbers of deuterium and tritium atoms, such as {@code D2T1}</li>
 * <li>TEXTNOTES: atom counts, such as {@code C1-6, N2, HET0-1}; {@code HET} counts the hetero
 * atoms (not C or H) that have no count of their own</li>
 * </ul>
 */
public class HomologyProperties {

    /** Branching of a chain. */
    public enum BranchingType { STRAIGHT, BRANCHED }

    /** Saturation of a group. */
    public enum SaturationType { SATURATED, UNSATURATED }

    /** Ring system type. */
    public enum RingType { MONOCYCLIC, FUSED }

    /** The largest number of carbon atoms the size {@code HI} stands for. */
    public static final int MAX_SIZE = 1000;

    private static final Pattern DT_PATTERN = Pattern.compile("(?:D(\\d+))?(?:T(\\d+))?");
    private static final Pattern NOTE_PATTERN = Pattern.compile("([A-Za-z]+)(\\d+)(?:-(\\d+))?");

    private BranchingType branching = null;
    private SaturationType saturation = null;
    private RingType ringType = null;
    private IntRange numberOfCarbonAtoms = null;
    private Integer numberOfDeuteriums = null;
    private Integer numberOfTritiums = null;
    private final Map<Integer, IntRange> atomTypeConstraints = new TreeMap<Integer, IntRange>();
    private IntRange numberOfUndefinedHeteroAtoms = null;

    /**
     * Properties with no constraint.
     */
    public HomologyProperties() {
    }

    /**
     * Reads the properties of a homology group atom.
     */
    public HomologyProperties(MolAtom atom) {
        for (String key : atom.propertyKeySet()) {
            set(key, atom.getProperty(key));
        }
    }

    /**
     * Reads the properties from the atom property entries of a homology group atom.
     */
    public HomologyProperties(Set<Map.Entry<String, Object>> properties) {
        for (Map.Entry<String, Object> e : properties) {
            set(e.getKey(), e.getValue());
        }
    }

    private void set(String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        HomologyPropertyTypes type = getType(key);
        String v = value.toString().trim().toUpperCase(Locale.ROOT);
        if (type == null || v.isEmpty() || !type.isValidPropertyString(v)) {
            return;
        }
        switch (type) {
        case Branching:
            branching = v.contains("STR") == v.contains("BRA") ? null
                    : v.contains("STR") ? BranchingType.STRAIGHT : BranchingType.BRANCHED;
            break;
        case Saturation:
            saturation = v.contains("SAT") == v.contains("UNS") ? null
                    : v.contains("SAT") ? SaturationType.SATURATED : SaturationType.UNSATURATED;
            break;
        case Ringtype:
            ringType = v.contains("MON") == v.contains("FU") ? null
                    : v.contains("MON") ? RingType.MONOCYCLIC : RingType.FUSED;
            break;
        case Size:
            setSize(v);
            break;
        case DeuteriumTritium:
            Matcher m = DT_PATTERN.matcher(v);
            if (m.matches()) {
                numberOfDeuteriums = m.group(1) != null ? Integer.valueOf(m.group(1)) : null;
                numberOfTritiums = m.group(2) != null ? Integer.valueOf(m.group(2)) : null;
            }
            break;
        case Textnotes:
            setTextNotes(v);
            break;
        default:
            break;
        }
    }

    private static HomologyPropertyTypes getType(String key) {
        String[] names = HomologyPropertyTypes.getAllReservedPropertyNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(key)) {
                return HomologyPropertyTypes.values()[i];
            }
        }
        return null;
    }

    private void setSize(String v) {
        StringBuilder range = new StringBuilder();
        if (v.contains("LO")) {
            range.append("1-6");
        }
        if (v.contains("MID")) {
            range.append(range.length() > 0 ? "," : "").append("7-10");
        }
        if (v.contains("HI")) {
            range.append(range.length() > 0 ? "," : "").append("11-").append(MAX_SIZE);
        }
        numberOfCarbonAtoms = range.length() > 0 ? new IntRange(range.toString()) : null;
    }

    private void setTextNotes(String v) {
        for (String part : v.split("[,;\\s]+")) {
            Matcher m = NOTE_PATTERN.matcher(part);
            if (!m.matches()) {
                continue;
            }
            int min = Integer.parseInt(m.group(2));
            int max = m.group(3) != null ? Integer.parseInt(m.group(3)) : min;
            IntRange range = new IntRange(min, max);
            if ("HET".equals(m.group(1))) {
                numberOfUndefinedHeteroAtoms = range;
            } else {
                String symbol = m.group(1).charAt(0) + m.group(1).substring(1).toLowerCase(Locale.ROOT);
                atomTypeConstraints.put(PeriodicSystem.getAtomicNumber(symbol), range);
            }
        }
    }

    /**
     * @return the required branching, or null if not constrained
     */
    public BranchingType getBranching() {
        return branching;
    }

    /**
     * @return the required saturation, or null if not constrained
     */
    public SaturationType getSaturation() {
        return saturation;
    }

    /**
     * @return the required ring system type, or null if not constrained
     */
    public RingType getRingType() {
        return ringType;
    }

    /**
     * @return the allowed numbers of carbon atoms, or null if not constrained
     */
    public IntRange getNumberOfCarbonAtoms() {
        return numberOfCarbonAtoms;
    }

    /**
     * @return the required number of deuterium atoms, or null if not constrained
     */
    public Integer getNumberOfDeuteriums() {
        return numberOfDeuteriums;
    }

    /**
     * @return the required number of tritium atoms, or null if not constrained
     */
    public Integer getNumberOfTritiums() {
        return numberOfTritiums;
    }

    /**
     * @param atno atomic number
     * @return the allowed numbers of atoms of the type, or null if not constrained
     */
    public IntRange getAtomTypeConstraint(int atno) {
        return atomTypeConstraints.get(atno);
    }

    /**
     * @return the atomic numbers that have a count of their own
     */
    public Set<Integer> getAtomTypesWithGenericConstraint() {
        return Collections.unmodifiableSet(atomTypeConstraints.keySet());
    }

    /**
     * @return the allowed numbers of hetero atoms without a count of their own, or null if not
     * constrained
     */
    public IntRange getNumberOfUndefinedHeteroAtoms() {
        return numberOfUndefinedHeteroAtoms;
    }

    /**
     * @return the allowed numbers of all hetero atoms: the {@code HET} count when no hetero
     * element has a count of its own, else null
     */
    public IntRange getNumberOfAllHeteroAtoms() {
        for (int atno : atomTypeConstraints.keySet()) {
            if (atno != 1 && atno != 6) {
                return null;
            }
        }
        return numberOfUndefinedHeteroAtoms;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HomologyProperties)) {
            return false;
        }
        HomologyProperties p = (HomologyProperties) o;
        return branching == p.branching && saturation == p.saturation && ringType == p.ringType
                && Objects.equals(str(numberOfCarbonAtoms), str(p.numberOfCarbonAtoms))
                && Objects.equals(numberOfDeuteriums, p.numberOfDeuteriums)
                && Objects.equals(numberOfTritiums, p.numberOfTritiums)
                && Objects.equals(str(numberOfUndefinedHeteroAtoms), str(p.numberOfUndefinedHeteroAtoms))
                && str(atomTypeConstraints).equals(str(p.atomTypeConstraints));
    }

    @Override
    public int hashCode() {
        return Objects.hash(branching, saturation, ringType, str(numberOfCarbonAtoms), numberOfDeuteriums,
                numberOfTritiums, str(numberOfUndefinedHeteroAtoms), str(atomTypeConstraints));
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    @Override
    public String toString() {
        return "branching=" + branching + " saturation=" + saturation + " ringType=" + ringType
                + " size=" + numberOfCarbonAtoms + " D=" + numberOfDeuteriums + " T=" + numberOfTritiums
                + " atoms=" + atomTypeConstraints + " HET=" + numberOfUndefinedHeteroAtoms;
    }
}
