/*
 * Computes elemental-analysis results for a molecule graph or a typed molecular formula: atom
 * counts, average and exact mass, Hill-ordered and isotope formulas, dot-joined fragment formulas,
 * mass-percent composition and isotope distributions. The public setMolecule overloads either
 * store the graph or parse the formula string at once. For a Molecule with sgroups they work on a
 * clone in which integer-count repeating units are expanded. initialize then lazily fills the
 * parallel atno/massno/count entries, and sort puts them in Hill order before any formatting.
 * Per-fragment and per-polymer results come from child instances given boolean atom filters, and
 * setMolecule must precede every query.
 */
package beldetia.core.calculations;

import beldetia.common.util.DoubleVector;
import beldetia.common.util.IntVector;
import beldetia.common.util.Pair;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.Smolecule;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElementalAnalysisCalc {

    /**
     * All diagnostic output goes through this logger at TRACE level, and every call is guarded by
     * isLoggable so the message strings are not built when tracing is off.
     */
    private static final System.Logger log = System.getLogger(ElementalAnalysisCalc.class.getName());
    private final static System.Logger.Level logLevel = System.Logger.Level.TRACE;

    /**
     * Exclusive upper bound for atomic numbers that initialize accepts; atoms numbered 0 or at
     * least this value are left out of the counts.
     */
    private final static int ELEMENT_COUNT = PeriodicSystem.getElementCount();

    /**
     * One formula token: a capitalised symbol with an optional count that does not start with 0
     * ("C", "Cl2"), or a bracketed mass number and symbol with an optional count ("[13C]2").
     */
    private static final String REGEX_FORMULA_ELEMENT = "([A-Z][a-z]?([1-9]\\d*)?)|(\\[\\d+[A-Z][a-z]?\\]([1-9]\\d*)?)";
    private static final String REGEX_FORMULA_BLOCK = "("+REGEX_FORMULA_ELEMENT+")+";
    /**
     * A parenthesised block with a leading multiplier, such as "2(H2O)"; a bare block carries no
     * multiplier.
     */
    private static final String REGEX_FORMULA_BLOCK_PAR = "[1-9]\\d*\\(("+REGEX_FORMULA_ELEMENT+")+\\)";
    /**
     * A whole formula: one plain or multiplied block, then any number of further blocks, each
     * preceded by a dot, e.g. "C2H6O.2(H2O)".
     */
    private static final String REGEX_FORMULA = "("+ REGEX_FORMULA_BLOCK_PAR + '|' + REGEX_FORMULA_BLOCK+")(\\."+REGEX_FORMULA_BLOCK_PAR + '|'+ "\\." + REGEX_FORMULA_BLOCK + ")*";

    private static final String REGEX_ELEMENT_SYMBOL = "[A-Za-z]+";
    /**
     * Digits directly after an opening bracket, so "[13C]2" yields 13 and "C2" yields nothing.
     */
    private static final String REGEX_MASSNO = "(?<=\\[)\\d+";
    /**
     * Trailing digits give the atom count: "[13C]2" gives 2, while "[13C]" ends in a bracket and
     * so defaults to 1.
     */
    private static final String REGEX_POSITIVE_INTEGER_AT_END = "\\d+$";
    /**
     * Leading digits of a dot-separated piece give its multiplier, e.g. 2 for "2(H2O)".
     */
    private static final String REGEX_GROUP_COUNT = "^\\d+";
    /**
     * Multiplied by the net charge and subtracted from the summed atomic masses, so cations lose
     * and anions gain electron mass.
     */
    private static final BigDecimal ELECTRON_MASS = new BigDecimal("0.0005485799");

    /**
     * Significant digits kept for each normalised isotope abundance in getIsotopeMap.
     */
    private static final int ABUNDANCE_PRECISION = 10;
    
    /**
     * Parallel arrays indexed by entry. Only the first length slots are meaningful, and when
     * storeAtom builds them each (atno, massno) pair appears once.
     */
    private int atno[];          // atomic numbers
    private int massno[];        // mass numbers (0 -> natural isotopic composition)
    private int count[];         // number of atoms
    /**
     * -1 until the first initialize, which forces the arrays to be allocated; afterwards the
     * number of filled entries.
     */
    private int length = -1;     // number of non-zero molecular formula entries
    /**
     * Net formal charge summed over the counted atoms; it is 0 for a parsed formula.
     */
    private int charge = 0;
    /**
     * Bond type total of multicenter central atoms, subtracted from the implicit hydrogen count;
     * it carries over when setMolecule is called with resetMulticenterCount false.
     */
    private int multicenterConnectionCount = 0;
    
    /**
     * Molecule being analysed, or the clone made by setMolecule; null when the input came from
     * setMolecule(String).
     */
    private MoleculeGraph mol;

    private boolean hasCarbon = false;
    /**
     * True once the entries are in Hill order; cleared whenever they are rebuilt so the formatting
     * methods sort again.
     */
    private boolean sorted = false;
    private boolean initialized = false;

    /**
     * Per-atom inclusion mask indexed like mol's atoms, or null to count every atom.
     */
    private boolean[] filter;
    /**
     * Repeating-unit sgroups found by the last initialize; getPolymerFormula writes each of them
     * as a bracketed block.
     */
    private Vector<Sgroup> polymerSgroups = null;
    /**
     * Indicates that the molecule contains polymer without a defined repeat count.
     */
    private boolean hasUndefinedRepeatCountPolymer = false;
    /**
     * Formula text given to setMolecule(String). When it is set, mol is null and the dot-formula
     * methods parse this text instead of reading fragments.
     */
    private String inputFormula;
    /**
     * Compiled lazily by initializeRegexPatterns on the first formula parse and reused afterwards.
     */
    private Pattern formulaPattern = null;
    private Pattern formulaElementPattern = null;
    private Pattern elementSymbolPattern = null;
    private Pattern massNoPattern = null;
    private Pattern countPattern = null;
    private Pattern groupCountPattern = null;
      
    /**
     * Rebuilds the entries from mol. Each filtered atom with an accepted atomic number adds one to
     * its (atomic number, mass number) entry, and implicit hydrogens are pooled into one
     * natural-hydrogen entry. For example, two carbons, one oxygen and six implicit hydrogens give
     * C:2, O:1, H:6 in atom order, still unsorted.
     */
    private void initialize(){
        int atomCount = mol.getAtomCount();
        boolean filtered = (filter != null);

        charge = 0;

        // One slot per atom plus one for the pooled hydrogen entry is the most storeAtom can need,
        // so existing arrays are reused when they are big enough.
        if(length == -1 || atno.length < atomCount+1){
            atno = new int[atomCount+1];
            massno = new int[atomCount+1];
            count = new int[atomCount+1];
        }
        
        length = 0;
        int implicit = 0;

        hasCarbon = false;

        for(int i=0; i<atomCount; ++i){
            if(!filtered || filter[i]){
                MolAtom ma = mol.getAtom(i);
                int atomicNumber = ma.getAtno();

                // Charge is added before the atomic-number check, so atoms outside the accepted
                // range still contribute their charge.
                charge += ma.getCharge();
                
                if((atomicNumber > 0) && (atomicNumber < ELEMENT_COUNT)){
                    int m = ma.getMassno();
                    storeAtom(atomicNumber, m, 1);
                    implicit += ma.getImplicitHcount();

                    if(atomicNumber == 6)
                        hasCarbon = true;
                }
            }
        }

        // Hydrogens accounted for by multicenter bonds are removed here. If the difference is zero
        // or negative, no hydrogen entry is added.
        implicit -= multicenterConnectionCount;

        if(implicit > 0)
            storeAtom(1, 0, implicit);

        sorted = false;
        // Also sets hasUndefinedRepeatCountPolymer when any repeating-unit sgroup remains, which
        // makes the count and mass methods return -1 or NaN.
        polymerSgroups = collectPolymerSgroups();
        initialized = true;
    }

    /**
     * Parses inputFormula into entries. It returns true only when the text matches REGEX_FORMULA
     * and yields at least one element. Each piece's multiplier scales every count in it, so
     * "2(H2O)" gives H with 4 and O with 2. Repeated elements are not merged as storeAtom would
     * do: "CH3.CH3" produces two C and two H entries, which the formatters still join because they
     * group adjacent entries after sorting.
     */
    private boolean initializeFromFormula(){
        if (inputFormula == null)
            return false;
        initializeRegexPatterns();

        Matcher formulaMatcher = formulaPattern.matcher(inputFormula);
        if (!formulaMatcher.matches())
            return false;
        
        hasCarbon = false;
        IntVector atnoVector = new IntVector();
        IntVector massnoVector = new IntVector();
        IntVector countVector = new IntVector();

        // The whole-string match above means each piece is a plain block or a multiplied
        // parenthesised block.
        String [] fragments = inputFormula.split("\\.");
        for (String frag : fragments){
            Matcher groupCountMatcher = groupCountPattern.matcher(frag);
            // Pieces without leading digits count once. The multiplier digits are never taken as
            // an element token, because tokens start with a letter or a bracket.
            int groupCount = groupCountMatcher.find() ? Integer.parseInt(groupCountMatcher.group()) : 1; 
            Matcher formulaElementMatcher = formulaElementPattern.matcher(frag);
            ArrayList <String> elementsInFormula = new ArrayList<>();
            while (formulaElementMatcher.find()) {
                elementsInFormula.add(formulaElementMatcher.group());
            }
            for (int i=0; i<elementsInFormula.size(); ++i) {
                String elementInfo = elementsInFormula.get(i);
                // Each token is read by three independent patterns: its letters give the symbol,
                // digits after '[' give the mass number and trailing digits give the count.
                Matcher elementSymbolMatcher = elementSymbolPattern.matcher(elementInfo);
                Matcher massNoMatcher = massNoPattern.matcher(elementInfo);
                Matcher countMatcher = countPattern.matcher(elementInfo);
                if (elementSymbolMatcher.find()) {
                    String elementSymbol = elementSymbolMatcher.group();
                    int atomNo = PeriodicSystem.getAtomicNumber(elementSymbol);
                    // An unknown symbol discards all entries and reports failure, which
                    // setMolecule(String) turns into an IllegalArgumentException.
                    if (atomNo == -1) {
                        atno = null;
                        massno = null;
                        count = null;
                        initialized = false;
                        return false;
                    }
                    atnoVector.add(atomNo);
                    if (atomNo == 6)
                        hasCarbon = true;
                    // D and T are stored with mass numbers 2 and 3. A bracketed mass number on
                    // them, as in "[2D]", makes the parse fail.
                    if (elementSymbol.equalsIgnoreCase("D") || elementSymbol.equalsIgnoreCase("T")) {
                        if (massNoMatcher.find())
                            return false;
                        massnoVector.add(elementSymbol.equalsIgnoreCase("D") ? 2 : 3);
                    } else {
                        massnoVector.add(massNoMatcher.find() ? Integer.parseInt(massNoMatcher.group()) : 0);
                    }
                    // The token count times the piece multiplier, e.g. "O" inside "3(H2O)" stores
                    // 1 × 3 = 3.
                    countVector.add((countMatcher.find() ? Integer.parseInt(countMatcher.group()) : 1) * groupCount);
                }
            }
        }
        // length equals the exact array size here, unlike initialize, which over-allocates.
        atno = atnoVector.toArray();
        massno = massnoVector.toArray();
        count = countVector.toArray();
        length = atno.length;
        return length > 0;
    }

    /**
     * All six patterns are compiled together, so checking formulaPattern alone tells whether the
     * rest exist.
     */
    private void initializeRegexPatterns() {
        if (formulaPattern == null) {
            formulaPattern = Pattern.compile(REGEX_FORMULA);
            formulaElementPattern = Pattern.compile(REGEX_FORMULA_ELEMENT);
            elementSymbolPattern = Pattern.compile(REGEX_ELEMENT_SYMBOL);
            massNoPattern = Pattern.compile(REGEX_MASSNO);
            countPattern = Pattern.compile(REGEX_POSITIVE_INTEGER_AT_END);
            groupCountPattern = Pattern.compile(REGEX_GROUP_COUNT);
        }
    }
    
    /**
     * Linear search over the filled entries for an exact (atomic number, mass number) pair; mass
     * number 0 matches only natural-composition entries.
     */
    private int indexOf(int z, int m){
        for(int i=0; i<length; ++i)
            if(atno[i] == z && massno[i] == m)
                return i;
        return -1;
    }
    
    /**
     * Adds c atoms to the matching entry, first appending a zero-count entry when none exists. The
     * caller must have sized the arrays for the new slot.
     */
    private void storeAtom(int z, int m, int c){
        int i = indexOf(z, m);
        if(i == -1){
            i = length++;
            atno[i] = z;
            massno[i] = m;
            count[i] = 0;
        }
        
        count[i] += c;
    }
    
    /**
     * Sorts the filled entries in place with compare and marks them sorted. The three parallel
     * arrays move together through swap.
     */
    private void sort(){
        if(length > 1)
            quickSort(0, length-1);
        sorted = true;
    }

    /**
     * Hill ordering. Entries of the same element sort by mass number, with natural (0) first. When
     * carbon is present, C comes first, then H, then the others by symbol; without carbon every
     * element, H included, goes alphabetically.
     */
    private int compare(int i, int j){
        if(atno[i] == atno[j])
            return massno[i] - massno[j];

        if(hasCarbon){
            if(atno[i] == 6)  // if i is C then i goes first
                return -1;
            if(atno[j] == 6)  // if j is C then i goes later
                return 1;

            if(atno[i] == 1)  // if i is H then i goes first (C is handled above)
                return atno[j] == 6 ? 1 : -1;
            if(atno[j] == 1)  // if j is H then i goes later (C is handled above)
                return atno[i] == 6 ? -1 : 1;
        }

        // Plain string comparison of symbols, so "B" precedes "Br" and "Cl" precedes "N".
        return PeriodicSystem.getSymbol(atno[i]).compareTo(PeriodicSystem.getSymbol(atno[j]));
    }

    private void swap(int i, int j){
        int t;

        t = atno[i];
        atno[i] = atno[j];
        atno[j] = t;

        t = massno[i];
        massno[i] = massno[j];
        massno[j] = t;

        t = count[i];
        count[i] = count[j];
        count[j] = t;
    }

    /**
     * Recursive quicksort over entries min..max that uses the middle entry as pivot, moved to min
     * first. last marks the end of the block of entries that compare lower than the pivot. After
     * the scan the pivot is swapped to last, its final position, and both sides are sorted.
     */
    private void quickSort(int min, int max){
        if(min >= max)
            return;

        // put middle element as pivot to min
        swap(min, (min+max)/2);

        int last = min;
        for(int i=min+1; i<=max; ++i){
            if(compare(min, i) > 0){
                // When the lower entry is already next to the block, growing last is enough and
                // the swap of an entry with itself is avoided.
                if(last+1 == i){
                    ++last;
                } else{
                    ++last;
                    swap(last, i);
                }
            }
        }

        // restore pivot
        if(min != last){
            swap(min, last);
        }

        quickSort(min, last-1);
        quickSort(last+1, max);
    }
    
    /**
     * Rounds half up to the given number of decimal places before converting, e.g. 18.01528 at
     * precision 3 gives 18.015.
     */
    private double round(BigDecimal result, int precision) {
        BigDecimal rounded = result.setScale(precision, RoundingMode.HALF_UP);
        return rounded.doubleValue();
    }

    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    @Deprecated(forRemoval = true)
    public Smolecule getSmolecule() {
        return mol.smol();
    }
    
    /**
     * Set formula
     * @param formula the molecular formula
     * @throws IllegalArgumentException if formula is invalid 
     */
    public void setMolecule(String formula) throws IllegalArgumentException {
        // Going through the graph overload first clears mol, filter, initialized and inputFormula,
        // so inputFormula has to be assigned after this call.
        setMolecule((MoleculeGraph)null);
        inputFormula = formula;
        hasUndefinedRepeatCountPolymer = false;
        polymerSgroups = null;
        charge = 0;
        sorted = false;
                
        // Entries come from the parsed text right away; unlike the graph case, nothing is left for
        // a later initialize.
        initialized = initializeFromFormula();
        
        if(!initialized)
            throw new IllegalArgumentException("Invalid formula: " + inputFormula);
    }

    public void setMolecule(MoleculeGraph mol){
        setMolecule(mol, null, true, true);
    }

    /**
     * Sums the bond type values of the non-coordinate bonds on each multicenter sgroup's central
     * atom; two bonds of type 1 contribute 2. initialize subtracts this total from the implicit
     * hydrogens.
     */
    private int countMultiCenterConnections(Molecule m) {
        int result = 0;
        for (Sgroup sg : m.getSgroupArray()) {
            if (sg instanceof MulticenterSgroup) {
                MulticenterSgroup mcsg = (MulticenterSgroup) sg;
                for (int i = 0; i < mcsg.getCentralAtom().getBondCount(); ++i) {
                    MolBond bond = mcsg.getCentralAtom().getBond(i);
                    if (!bond.isCoordinate()) {
                        int type = bond.getType();

                        result += type;
                    }
                }
            }
        }
        return result;
    }

    /**
     * One shall use {@link #setMolecule(MoleculeGraph mol)}
     * @param mol the molecule to set
     */
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Deprecated(forRemoval = true)
    public void setMolecule(Smolecule mol){
        throw new UnsupportedOperationException("smolecule is not supported any more");
    }

    /**
     * 
     * @param mol the molecule
     * @param filter atoms to take into account, or null for all atoms
     * @param resetMulticenterCount recount the multicenter connections
     * @param expandSgroups expand exact SRUs and ungroup the other sgroups
     */
    protected void setMolecule(MoleculeGraph mol, boolean[] filter, boolean resetMulticenterCount, boolean expandSgroups){
        if (log.isLoggable(logLevel)) {
            log.log(logLevel, "setMolecule");
            log.log(logLevel, "  molecule:              " + mol);
            log.log(logLevel, "  filter:                " + Arrays.toString(filter));
            log.log(logLevel, "  resetMulticenterCount: " + resetMulticenterCount);
            log.log(logLevel, "  expandSgroups:         " + expandSgroups);
        }

        // Every cache derived from the previous input is invalidated, and the next query's
        // initialize rebuilds the entries.
        this.filter = filter;
        initialized = false;
        hasUndefinedRepeatCountPolymer = false;
        inputFormula = null;
        // Only Molecule instances have their sgroups processed and their multicenter bonds
        // counted; other graphs are stored as given.
        if(mol instanceof Molecule){
            Molecule m = (Molecule) mol;
            if (log.isLoggable(logLevel)) {
                log.log(logLevel, "  sgroup count: " + m.getSgroupCount());
            }
//            Compact structure representations such as polymer
//            SRU structures are interpreted as the corresponding flat structure
            if(m.getSgroupCount() > 0){
                // Working on a clone leaves the caller's molecule untouched by the replacement and
                // ungrouping below, and mol then refers to the clone.
                m = m.clone();

                if (expandSgroups) {
                    // Repeating units with integer subscripts become multiple sgroups first, so
                    // the ungroup step that follows treats them like the other sgroup types, while
                    // units without an integer count remain SRU sgroups.
                    replaceAllExactSRUToMultiple(m, log);
                    if (log.isLoggable(logLevel)) {
                        log.log(logLevel, "After replacing exact SRUs:");
                        log.log(logLevel, m);
                    }

                    // Multicenter sgroups are kept because countMultiCenterConnections reads them,
                    // and SRU sgroups because collectPolymerSgroups detects open-ended polymers
                    // from them.
                    EnumSet<SgroupType> sgroupTypesToUngroup = EnumSet.allOf(SgroupType.class);
                    sgroupTypesToUngroup.remove(SgroupType.MULTICENTER);
                    sgroupTypesToUngroup.remove(SgroupType.SRU);
                    m.ungroupSgroups(sgroupTypesToUngroup);
                    if (log.isLoggable(logLevel)) {
                        log.log(logLevel, "After ungroup sgroups:");
                        log.log(logLevel, m);
                    }
                }
                mol = m;
            }
            // With false the previous count carries over; every caller in this class passes true.
            if(resetMulticenterCount)
                multicenterConnectionCount = countMultiCenterConnections(m);
            if (log.isLoggable(logLevel)) {
                log.log(logLevel, "Molecule:");
                log.log(logLevel, "  atomCount:                  " + m.getAtomCount());
                log.log(logLevel, "  bondCount:                  " + m.getBondCount());
                log.log(logLevel, "  multicenterConnectionCount: " + multicenterConnectionCount);
            }
        }
        
        this.mol = mol;
    }
    
    /**
     * Converts each repeating unit whose subscript is an integer into a multiple sgroup; logging
     * is skipped when loggerOrNull is null.
     */
    private static void replaceAllExactSRUToMultiple(Molecule molecule, System.Logger loggerOrNull) {
                
        if (loggerOrNull != null && loggerOrNull.isLoggable(logLevel)) {
            loggerOrNull.log(logLevel, "replaceAllExactSRUToMultiple()");
        }
        for(Sgroup group : molecule.getSgroupArray()) {

            if (loggerOrNull != null && loggerOrNull.isLoggable(logLevel)) {
                loggerOrNull.log(logLevel, "  Process group " + group.toString());
                loggerOrNull.log(logLevel, "    is repeating group:     " + (group instanceof RepeatingUnitSgroup));
            }

            if (group instanceof RepeatingUnitSgroup) {
                RepeatingUnitSgroup sru = (RepeatingUnitSgroup) group;

                if (loggerOrNull != null && loggerOrNull.isLoggable(logLevel)) {
                    loggerOrNull.log(logLevel, "    exact repetition count: " + isExactRepetitionCount(sru));
                }

                if (isExactRepetitionCount(sru)) {
                    replaceSRUToMultiple(molecule, sru);

                    if (loggerOrNull != null && loggerOrNull.isLoggable(logLevel)) {
                        loggerOrNull.log(logLevel, "    After replaceSRUToMultiple() returned:");
                        loggerOrNull.log(logLevel, molecule);
                    }
                }
            }
        }
    }

    /**
     * Builds a multiple sgroup over the same atoms with the same subscript, in state 2, the state
     * getPolymerFormula also uses to expand. It then moves the unit's child sgroups and its parent
     * link to the new sgroup, removes the unit and registers the new sgroup.
     */
    private static void replaceSRUToMultiple(Molecule molecule, RepeatingUnitSgroup sru) {
        MultipleSgroup multiple = (MultipleSgroup)SgroupFactory.createSgroup(molecule, SgroupType.MULTIPLE);

        for (MolAtom atom : sru.getAtomArray()) {
            multiple.add(atom);
        }
        
        multiple.setSubscript( sru.getSubscript() );
        multiple.setXState( 2 );
        // Children are copied to an array before they are detached, so removing them does not
        // shift the indices still being read.
        Sgroup[] childrens = new Sgroup[sru.getChildSgroupCount()];
        for (int i = 0; i < childrens.length; ++i) {
            childrens[i] = sru.getChildSgroup(i);
        }
        for (int i = 0; i < childrens.length; ++i) {
            sru.removeChildSgroup(childrens[i]);
            multiple.addChildSgroup(childrens[i]);
        }
        if (sru.getParentSgroup() != null) {
            sru.getParentSgroup().addChildSgroup(multiple);
        }
        molecule.ungroupSgroup(sru);
        
        molecule.addSgroup(multiple, true);
    }

    /**
     * True when the subscript parses as an int, e.g. "3". Values such as "n", and null (for which
     * parseInt throws NumberFormatException), give false.
     */
    private static boolean isExactRepetitionCount(RepeatingUnitSgroup sru) {
        try {
            Integer.parseInt(sru.getSubscript());
            return true;
        } catch (NumberFormatException e) {
            return false;
        } 
    }

    /**
     * Number of atoms if all atoms corresponding to the filter,
     * or all atoms if no filter is set.
     * @return -1 if the molecule contains polymer without a defined repeat count.
     */
    public int atomCount(){
        // Sum of all entry counts, implicit hydrogens included; -1 signals a repeating unit
        // without an integer count.
        if(!initialized)
            initialize();

        if (hasUndefinedRepeatCountPolymer)
            return -1;

        int result = 0;
        for(int i = 0; i < length; ++i){
            result += count[i];
        }
        return result;
    }

    /**
     * Counts every isotope entry of element z together, e.g. natural H plus D for z = 1.
     */
    public int atomCount(int z){
        if(!initialized)
            initialize();

        if (hasUndefinedRepeatCountPolymer)
            return -1;

        int result = 0;
        for(int i = 0; i < length; ++i){
            if(atno[i] == z)
                result += count[i];
        }
        return result;
    }

    /**
     * Counts only the entries with exactly mass number m; m = 0 selects the natural-composition
     * atoms of z.
     */
    public int atomCount(int z, int m){
        if(!initialized)
            initialize();

        if (hasUndefinedRepeatCountPolymer)
            return -1;

        int result = 0;
        for(int i = 0; i < length; ++i){
            if(atno[i] == z && massno[i] == m)
                result += count[i];
        }
        return result;
    }

    /**
     * Average molecular mass. Each entry's PeriodicSystem mass for its mass number (0 meaning
     * natural composition) is multiplied by its count, and the total is corrected for charge and
     * rounded to massPrecision; the result is NaN for an open-ended polymer.
     */
    public double mass(){
        if(!initialized)
            initialize();

        if (hasUndefinedRepeatCountPolymer)
            return Double.NaN;

        BigDecimal result = new BigDecimal(0);

        for (int i = 0; i < length; i++) {
            // Going through String.valueOf keeps the double's printed decimal digits instead of
            // its full binary expansion.
            BigDecimal mass = new BigDecimal(String.valueOf(PeriodicSystem.getMass(atno[i], massno[i])));
            BigDecimal atomCount = new BigDecimal(count[i]);
            result = result.add(mass.multiply(atomCount));
        }
        // With charge +1 the total drops by 0.0005485799; with charge -2 it rises by twice that.
        result = correctMassWithCarge(result);
        return round(result, massPrecision());
    }

    private BigDecimal correctMassWithCarge(BigDecimal result) {
        BigDecimal charge = new BigDecimal(this.charge);
        return result.subtract(charge.multiply(ELECTRON_MASS));
    }

    /**
     * Smallest mass precision over all entries, used as the decimal places for mass(). It is 0
     * when there are no entries and -1 for an open-ended polymer, and one low-precision element
     * limits the whole result.
     */
    public int massPrecision() {
        if(!initialized)
            initialize();

        if (hasUndefinedRepeatCountPolymer)
            return -1;

        int result = 0;
        if(length > 0){
            result = PeriodicSystem.getMassPrecision(atno[0], massno[0]);
        }

        for (int i = 1; i < length; ++i) {
            if(result > PeriodicSystem.getMassPrecision(atno[i], massno[i])){
                result = PeriodicSystem.getMassPrecision(atno[i], massno[i]);
            }
        }
        return result;
    }

    /**
     * Monoisotopic mass: like mass(), except that natural-composition entries use the mass of
     * their most frequent isotope.
     */
    public double exactMass() {
        if(!initialized)
            initialize();

        if (hasUndefinedRepeatCountPolymer)
            return Double.NaN;

        BigDecimal result = new BigDecimal(0);

        for (int i = 0; i < length; i++) {
            int m;
            if(massno[i] > 0){
                m = massno[i];
            } else{
                m = PeriodicSystem.getMostFrequentNaturalIsotope(atno[i]);
                // When no most frequent isotope is reported (-1), the entry falls back to mass
                // number 0, the natural-composition mass.
                if(m == -1)
                    m = 0;
            }
            BigDecimal mass = new BigDecimal(String.valueOf(PeriodicSystem.getMass(atno[i], m)));
            BigDecimal atomCount = new BigDecimal(count[i]);
            result = result.add(mass.multiply(atomCount));
        }
        result = correctMassWithCarge(result);
        return round(result, exactMassPrecision());
    }

    /**
     * Decimal places for exactMass(): the minimum precision over entries, each looked up with its
     * explicit mass number or, for natural entries, with the most frequent isotope.
     */
    public int exactMassPrecision() {
        if(!initialized)
            initialize();

        if (hasUndefinedRepeatCountPolymer)
            return -1;

        int result = 0;
        if(length > 0){
            int m;
            if(massno[0] == 0){
                m = PeriodicSystem.getMostFrequentNaturalIsotope(atno[0]);
            } else{
                m = massno[0];
            }
            result = PeriodicSystem.getMassPrecision(atno[0], m);
            for (int i = 1; i < length; ++i) {
                if(massno[i] == 0){
                    m = PeriodicSystem.getMostFrequentNaturalIsotope(atno[i]);
                } else{
                    m = massno[i];
                }
                if(result > PeriodicSystem.getMassPrecision(atno[i], m)){
                    result = PeriodicSystem.getMassPrecision(atno[i], m);
                }
            }
        }
        return result;
    }

    /**
     * @return the molecular formula string in Hill system order
     */
    public String formula(){
        return formula(0);
    }

    /**
     * @return the molecular formula string in Hill system order
     * @param digits the minimum number of decimal digits of the atom count
     */
    public String formula(int digits){
        if(!initialized){
            initialize();
        }

        // An open-ended polymer is written as bracketed repeating units instead of a flat formula.
        if(hasUndefinedRepeatCountPolymer){
            return getPolymerFormula(false, false, 0);
        }

        return generateFormula(digits);
    }

    /**
     * Regenerates the molecular formula.
     * This method is useful for example when the atom count has been modified.
     * @param digits digits to display the atom counts. Up to 1 a count of 1 is omitted,
     * larger values pad every atom count to this number of digits.
     * @return regenerated molecular formula. 
     */
    private String generateFormula(int digits){
        // Entries are walked in sorted order and adjacent entries of one element are merged, so
        // natural H and D both count toward a single H. For example ethanol gives C2H6O, or
        // C02H06O01 with digits 2.
        if(!initialized)
            initialize();

        if(!sorted)
            sort();

        // Grouping is turned off so that large counts get no separators; NumberFormat follows the
        // default locale.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumIntegerDigits(digits);
        formatter.setGroupingUsed(false);
        
        StringBuilder result = new StringBuilder();

        // Both z and c start at 0, so the first iteration writes no count before the first symbol.
        int z = 0;
        int c = 0;
        for(int i = 0; i < length; i++){
            if(z != atno[i]){
                if(digits <= 1){
                    if(c > 1)
                        result.append(c);
                } else{
                    if(c > 0){
                        result.append(formatter.format(c));
                    }
                }

                c = 0;
                result.append(PeriodicSystem.getSymbol(atno[i]));
            }

            c += count[i];
            z = atno[i];
        }

        // The last element's count is written after the loop, because no later element change
        // triggers it.
        if(digits <= 1){
            if(c > 1)
                result.append(c);
        } else{
            if(c > 0){
                result.append(formatter.format(c));
            }
        }

        return result.toString();
    }
    
    /**
     * Generates "flat" isotope formula. Stereoinformation is always ignored
     * Deuterium and tritium is denoted with D and T symbols
     * @return the formula with isotope information
     */
    public String isotopeFormula(){
        return isotopeFormula(true);
    }
    
    /**
     * Generates "flat" isotope formula. Stereoinformation is always ignored
     * @param symbolD if true deuterium and tritium element is denoted with D and T symbol
     * @return the formula with isotope information
     */
    public String isotopeFormula(boolean symbolD){
        if(!initialized)
            initialize();
        
        // Open-ended polymers go to getPolymerFormula, which writes the repeating units in
        // brackets.
        if(hasUndefinedRepeatCountPolymer)
            return getPolymerFormula(symbolD);
        
        return generateIsotopeFormula(symbolD);
    }

    /**
     * Like generateFormula, but entries are grouped by element and mass number together, so each
     * isotope gets its own token. An ethane carrying one deuterium gives C2H5D when symbolD is
     * true, because natural H (mass number 0) sorts before D.
     */
    private String generateIsotopeFormula(boolean symbolD) {
        if(!initialized)
            initialize();

        if(!sorted)
            sort();

        StringBuffer result = new StringBuffer();

        int c = 0;
        int z = 0;
        int m = 0;
        for(int i = 0; i < length; ++i){
            // A change in either the element or the mass number flushes the collected count
            // through writeIsotopeElement.
            if(z != atno[i] || m != massno[i]){
                writeIsotopeElement(symbolD, result, c, z, m);

                c = 0;
            }

            c += count[i];
            z = atno[i];
            m = massno[i];
        }

        writeIsotopeElement(symbolD, result, c, z, m);

        return result.toString();
    }

    /**
     * Writes one isotope token: D or T for hydrogen-2 and hydrogen-3 when symbolD is set;
     * otherwise the symbol, wrapped as [13C] when a mass number is given. The count follows only
     * when it is above 1.
     */
    private void writeIsotopeElement(boolean symbolD, StringBuffer result, int c, int z, int m) {
        if(symbolD && (z==1) && (m==2)) //deuterium
            result.append('D');
        else if(symbolD && (z==1) && (m==3)) //tritium
            result.append('T');
        else{
            if(m > 0){
                result.append('[');
                result.append(m);
            }

            result.append(PeriodicSystem.getSymbol(z));

            if(m > 0){
                result.append(']');
            }
        }

        if(c > 1){
            result.append(c);
        }
    }

    /**
     * Regenerates the molecular formula for disconnected fragments.
     * Does the same as {@link #dotDisconnectedFormula()}
     * but fragments occurring more than once are written only once, prefixed with a multiplier and *.
     *
     * @return regenerated molecular formula for disconnected fragments.
     */
    public String dotDisconnectedFormulaWithGrouping() {
        // A formula-string input has no graph to compare, so identical piece texts are simply
        // counted.
        if (mol == null && inputFormula != null)
            return generateGroupedDotFormulaFromInputFormula();

        // Builds the sorted dot formula and, as a side effect, fills order, which maps each
        // written position back to a fragment index.
        String origFormula = dotFormula(false, true);
        String [] formulaArray = origFormula.split("\\.");
        // Pairs of positions with identical formula text; only these are candidates for merging.
        List<int[]> repetition = checkMultiplicationInFormulaString(formulaArray);

        // Fragments are taken from a clone, and the positions in order are used as indices into
        // this array.
        Molecule[] frags = mol.clone().findFrags(Molecule.class, 2);
        int [] repCount = checkMultiplications(formulaArray, frags, repetition);
        
        StringBuilder sb = new StringBuilder();
        // A dot is added only after written text and never twice in a row, so positions absorbed
        // into a later copy leave no empty slot.
        for (int i=0; i<formulaArray.length; ++i) {
            if (sb.length()>0 && sb.charAt(sb.length()-1)!='.')
                sb.append(".");
            if (repCount[i] > 1)
                sb.append(repCount[i]).append("*").append(formulaArray[i]);
            else if (repCount[i] == 1)
                sb.append(formulaArray[i]);
        }
        return sb.toString();
    }

    /**
     * Starts every position at multiplicity 1. For each text-equal pair whose fragments also pass
     * equals, it moves the first position's multiplicity onto the second. For three identical
     * waters the pairs (0,1), (0,2) and (1,2) give [0,2,1], then [0,2,1], then [0,0,3], so only
     * the last copy is written, as 3*H2O.
     */
    private int [] checkMultiplications(String[] array, Molecule [] frags, List<int []> repetitions) {
        int[] multipl = new int [array.length];
        for (int i=0; i<array.length; ++i)
            multipl[i] = 1;

        for (int i=0; i<repetitions.size(); ++i) {
            int[] rep = repetitions.get(i);
            int a = rep[0];
            int b = rep[1];
            if (equals(frags[order[a]], frags[order[b]])) {
                multipl[b] += multipl[a];
                multipl[a] = 0;
            }
        }
        return multipl;
    }

    /**
     * Compares two fragments by graph invariants. Both must have the same number of distinct
     * invariant classes and the same sorted list of class sizes. getGrinv has to give each atom a
     * class below the returned count, because those values index the size arrays.
     */
    private boolean equals(Molecule frag1, Molecule frag2) {
        int [] graphinvariants1 = new int [frag1.getAtomCount()];
        int diffGrinv1 = frag1.getGrinv(graphinvariants1);
        int [] graphinvariants2 = new int [frag2.getAtomCount()];
        int diffGrinv2 = frag2.getGrinv(graphinvariants2);
        if (diffGrinv1 != diffGrinv2)
            return false;
        int[] grinvMultipl1 = new int[diffGrinv1];
        int[] grinvMultipl2 = new int[diffGrinv2];
        for (int i=0; i<graphinvariants1.length; ++i) 
            ++grinvMultipl1[graphinvariants1[i]];
        for (int i=0; i<graphinvariants2.length; ++i)
            ++grinvMultipl2[graphinvariants2[i]];
        Arrays.sort(grinvMultipl1);
        Arrays.sort(grinvMultipl2);
        return Arrays.equals(grinvMultipl1, grinvMultipl2);
    }

    /**
     * Generates the molecule formula for disconnected fragments.
     * If all fragments corresponds to the filter, these are connected with . (full-stop)
     * @return the molecule formula for disconnected fragments
     */
    public String dotDisconnectedFormula(){
        return dotFormula(false, true);
    }

    /**
     * Generates the molecule formula for disconnected fragments in "flat" form which means
     * that stereoinformation is always ignored.
     * Uses the symbol D for the element deuterium.
     * If all fragments corresponds to the filter, these are connected with . (full-stop)
     * 
     * @return the molecule formula for disconnected fragments in "flat" form
     */
    public String dotDisconnectedIsotopeFormula(){
        return dotFormula(true, true);
    }
    
    /**
     * Generates the molecule formula for disconnected fragments in "flat" form which means
     * that stereoinformation is always ignored.
     * If one sets the parameter symbolD to false, then deuterium will be displayed as 2H and tritium
     * as 3H.  
     * If all fragments corresponds to the filter, these are connected with . (full-stop)
     * 
     * @param symbolD if true deuterium and tritium element is denoted with D and T symbol
     * @return the molecule formula for disconnected fragments in "flat" form
     */
    public String dotDisconnectedIsotopeFormula(boolean symbolD){
        return dotFormula(true, symbolD);
    }
    
    /**
     * Writes each connected fragment's formula and joins them with dots. Fragments are ordered by
     * carbon count descending, then atom count descending, then formula text ascending. A single
     * fragment returns the plain formula, and formula-string input is split on its own dots
     * instead.
     */
    private String dotFormula(boolean isotopeFormula, boolean symbolD){
        if (mol == null && inputFormula != null)
            return generateDotFormulaFromInputFormula(isotopeFormula);


        int fragCount = mol.getFragCount(2);

        // order keeps its old value in this branch; dotDisconnectedFormulaWithGrouping reads it
        // only when there is more than one position.
        if(fragCount < 2){
            if(isotopeFormula)
                return isotopeFormula(symbolD);
            else
                return formula();
        }

        // One child calculator is reused for every fragment, since setMolecule resets it each
        // time.
        ElementalAnalysisCalc elemanal = new ElementalAnalysisCalc();
        boolean[] atomFilter = new boolean[mol.getAtomCount()];
        String[] formulas = new String[fragCount];
        int[] carbons = new int[fragCount];
        int[] atoms = new int[fragCount];

        // The filter selects the atoms whose fragment id equals i, narrowed further by this
        // calculator's own filter when one is set.
        for(int i = 0; i < fragCount; ++i){
            int nfrags = mol.getAtomCount();
            for(int j = 0; j < nfrags; ++j){
                atomFilter[j] = (mol.getFragIds(2)[j] == i);
            }

            if(filter != null){ // filter only if the molecule was already filtered
                for(int j = 0; j < nfrags; ++j){
                    atomFilter[j] = atomFilter[j] & filter[j];
                }
            }

            // The child recounts multicenter bonds and replaces sgroups for the whole molecule,
            // then counts only the selected atoms.
            elemanal.setMolecule(mol, atomFilter, true, true);
            elemanal.initialize(); // collects the atoms of the fragment

            if(isotopeFormula)
                formulas[i] = elemanal.isotopeFormula(symbolD);
            else
                formulas[i] = elemanal.formula();

            atoms[i] = elemanal.atomCount();
            carbons[i] = elemanal.atomCount(6);
        }

        // sort fragments by carbon count, then atom count (descending), then formula
        order = new int [fragCount];

        // Insertion sort into order with three passes for each new index. The new fragment first
        // moves past fragments with fewer carbons, then past those with equal carbons and fewer
        // atoms, then past those with equal carbons and atoms and a larger formula string.
        // order[0] starts as 0 from the array default. For carbons {0,2,2} and atoms {3,6,8},
        // order becomes [1,0] and then [2,1,0].
        for(int i=1; i<fragCount; ++i){
            int pos = i;
            for(; pos>0; --pos){
                if(carbons[i] > carbons[order[pos-1]])
                    order[pos] = order[pos-1];
                else
                    break;
            }
            for(; pos>0; --pos){
                if(carbons[i] == carbons[order[pos-1]] && atoms[i] > atoms[order[pos-1]])
                    order[pos] = order[pos-1];
                else
                    break;
            }
            for(; pos>0; --pos){
                if(carbons[i] == carbons[order[pos-1]] && atoms[i] == atoms[order[pos-1]]
                    && formulas[i].compareTo(formulas[order[pos-1]]) < 0)
                    order[pos] = order[pos-1];
                else
                    break;
            }

            order[pos] = i;
        }

        StringBuilder result = new StringBuilder(formulas[order[0]]);
        for(int i=1; i<fragCount; ++i){
            result.append(".");
            result.append(formulas[order[i]]);
        }

        return result.toString();
    }

    /**
     * Parses each dot-separated piece with its own calculator and joins their formulas with dots
     * in input order. A piece's multiplier is folded into its counts, so "2(H2O)" is written as
     * H4O2.
     */
    private String generateDotFormulaFromInputFormula(boolean isotopeFormula) {
        if (!inputFormula.contains("."))
            return isotopeFormula ? isotopeFormula() : formula();

        String [] fragments = inputFormula.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (String formula : fragments) {
            ElementalAnalysisCalc elemanal = new ElementalAnalysisCalc();
            elemanal.setMolecule(formula);
            sb.append((sb.length() > 0) ? "." : "").
                    append(isotopeFormula ? elemanal.isotopeFormula() : elemanal.formula());
        }
        return sb.toString();
    }

    /**
     * Counts identical Hill formulas among the pieces and writes repeats as count*formula;
     * "H2O.H2O.CH4" yields H2O twice and CH4 once. The entries follow HashMap iteration order, not
     * input order.
     */
    private String generateGroupedDotFormulaFromInputFormula() {
        String dotFormula = generateDotFormulaFromInputFormula(false);
        String [] fragments = dotFormula.split("\\.");
        Map<String,Integer> repetitions = new HashMap<>();
        for (String formula : fragments) {
            if (repetitions.containsKey(formula))
                repetitions.put(formula, repetitions.get(formula)+1);
            else
                repetitions.put(formula, 1);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> frag : repetitions.entrySet()) {
            if (sb.length()!=0)
                sb.append(".");
            if(frag.getValue() == 1)
                sb.append(frag.getKey());
            else
                sb.append(frag.getValue()+"*"+frag.getKey()); //formula in hill notation
        }
        return sb.toString();
    }

    /**
     * @param precision output precision for mass percentage.
     * Precision means the maximum number of decimal places in the output string after Decimal Point.
     * @return the elements with their mass percentage, separated by commas
     */
    public String composition(int precision){
        // mass() also initialises the entries and supplies the denominator, which already includes
        // the charge correction and rounding.
        double mm = mass();

        if (hasUndefinedRepeatCountPolymer)
            return "N/A";

        if(!sorted)
            sort();

        StringBuilder result = new StringBuilder();

        int z = 0;
        double m = 0;
        // The maximum-fraction setting drops trailing zeros, and the decimal separator follows the
        // default locale.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(precision);

        for(int i=0; i<length; ++i){
            // Sorting keeps the isotopes of one element adjacent, so their masses add up to one
            // percentage per element; a new atomic number flushes the previous element's share.
            if(z != atno[i]){
                if(m > 0){
                    result.append(" (");
                    result.append(formatter.format(m/mm*100));
                    result.append("%)");
                }

                m = 0;

                if(i>0)   
                    result.append(", ");
                result.append(PeriodicSystem.getSymbol(atno[i]));
            }

            // Each entry's mass uses its own mass number; e.g. 12 mass units out of a total of 18
            // print as 66.67 at precision 2.
            m += PeriodicSystem.getMass(atno[i], massno[i]) * count[i];
            z = atno[i];
        }

        // The last element's share is written after the loop; with no entries the result is empty.
        if(length > 0){
            result.append(" (");  
            result.append(formatter.format(m/mm*100));
            result.append("%)");
        }

        return result.toString();
    }

    /**
     * Isotope composition percentage in the molecule
     * @return Composedtion of isotopes with the percentage value
     * D and T denote deuterium and tritium isotopes
     * @param precision number of digits after decimal point in the percentage value
     */
    public String isotopeComposition(int precision) {
        return isotopeComposition(precision, true);
    }
    /**
     * Isotope composition percentage in the molecule
     * @return Composedtion of isotopes with the percentage value
     * @param precision number of digits after decimal point in the percentage value
     * @param symbolD if true deuterium and tritium is denoted with D and T symbol
     */
    public String isotopeComposition(int precision, boolean symbolD) {
        // Same percentages as composition, except that each isotope entry is listed separately and
        // labelled like writeIsotopeElement.
        double mm = mass();

        if (hasUndefinedRepeatCountPolymer)
            return "N/A";

        if(!sorted)
            sort();

        StringBuilder result = new StringBuilder();

        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(precision);

        for(int i=0; i<length; ++i){
            if(i>0) 
                result.append(", ");
            
            if(symbolD && (atno[i]==1) && (massno[i]==2))
                result.append('D');
            else if(symbolD && (atno[i]==1) && (massno[i]==3))
                result.append('T');
            else {
                if(massno[i] > 0){
                    result.append('[');
                    result.append(massno[i]);
                }
                
                result.append(PeriodicSystem.getSymbol(atno[i]));

                if(massno[i] > 0){
                    result.append(']');
                }
            }
            
            result.append(" (");    
            double m = (PeriodicSystem.getMass(atno[i], massno[i]) * count[i]);
            m = m/mm*100.0;
            
            result.append(formatter.format(m));

            result.append("%)");
        }

        return result.toString();
    }
    
    /**
     * Isotope-formula shortcuts used by isotopeFormula(boolean); their atom counts use the default
     * format.
     */
    String getPolymerFormula(){
        return getPolymerFormula(true, true, 0);
    }

    String getPolymerFormula(boolean symbolD){
        return getPolymerFormula(true, symbolD, 0);
    }

    /**
     * -) Expand the polymer sgroups
     * -) Sort polymers based on their size
     * -) For all polymers generate the formula or isotope formula respectively,
     *      using an atom filter for the atoms of the polymer not used by a smaller one
     * @param isotopeFormula for isotope formula
     * @param symbolD  if true deuterium is denoted with D
     * @param digits digits to display the atom counts, see {@link #generateFormula(int)}
     * @return the formula
     */
    String getPolymerFormula(boolean isotopeFormula, boolean symbolD, int digits) {
        // Sgroup states are changed on the stored molecule: to 2 while the child calculator reads
        // the atoms, and back to 1 before returning. Formula-string input has no molecule and
        // yields an empty string.
        if(mol == null)
            return "";

        if(!initialized)
            initialize();
        
        // expand the polymer sgroups
        setXStateOnSgroups(polymerSgroups, 2);
        
        ElementalAnalysisCalc elemanal = new ElementalAnalysisCalc();

        // Without repeating units, a child calculator formats the filtered molecule directly.
        if(polymerSgroups.isEmpty()){
            elemanal.setMolecule(mol, filter, true, true);
            if(isotopeFormula)
                return elemanal.generateIsotopeFormula(symbolD);
            return elemanal.generateFormula(digits);
        }
        
        // Smaller units come first, so nested units claim their atoms before the enclosing unit,
        // which then formats only what remains.
        sortBySize(polymerSgroups); // smallest first
        
        int atomCount = mol.getAtomCount();
        int sgroupCount = polymerSgroups.size();
        boolean[] atomFilter = new boolean[atomCount];
        // Unclaimed atoms start as all atoms, or as only those accepted by this calculator's own
        // filter.
        BitSet notUsedAtoms = new BitSet(atomCount);
        if(filter == null) {
            notUsedAtoms.set(0, atomCount, true);
        } else {
            for (int i = 0; i < filter.length; i++){
                notUsedAtoms.set(i, filter[i]);
            }
        }
        
        String[] formulas = new String[sgroupCount+1];
        
        for(int i = 0; i < sgroupCount; ++i){
            
            Sgroup sg = polymerSgroups.get(i);
            
            for(int j = 0; j < atomCount; ++j){
                atomFilter[j] = false;
                if(notUsedAtoms.get(j)){
                    MolAtom ma = mol.getAtom(j);
                    if(sg.contains(ma)){
                        atomFilter[j] = true;
                        notUsedAtoms.set(j, false);
                    }
                }
            }
            
            // Passing false skips SRU replacement and ungrouping in the child, which then formats
            // just the atoms this unit claimed.
            elemanal.setMolecule(mol, atomFilter, true, false);
            
            if(isotopeFormula)
                formulas[i] = elemanal.generateIsotopeFormula(symbolD);
            else
                formulas[i] = elemanal.generateFormula(digits);
        }

        // The atoms that no unit claimed form the last formula, which is written after the
        // bracketed units.
        for(int i = 0; i < atomCount; ++i){
            atomFilter[i] = notUsedAtoms.get(i);
        }
        
        elemanal.setMolecule(mol, atomFilter, true, false);
        
        // unused atoms
        if(isotopeFormula)
            formulas[formulas.length-1] = elemanal.generateIsotopeFormula(symbolD);
        else
            formulas[formulas.length-1] = elemanal.generateFormula(digits);

         //gather all formula info

         StringBuilder sb = new StringBuilder();
         
         // For example, an inner unit "C2H4" with subscript m nested in an outer unit whose own
         // atoms give "O" with subscript n, plus a remainder "H2", produce ((C2H4)mO)nH2.
         sb.append(writeSgroups(formulas, polymerSgroups));
         sb.append(formulas[formulas.length-1]);
         
         // contract the polymer sgroups again
         setXStateOnSgroups(polymerSgroups, 1);
         
         return sb.toString();
    }

    /**
     * Sets one state on all the listed sgroups; getPolymerFormula uses 2 to expand and 1 to
     * contract.
     */
    private void setXStateOnSgroups(Vector<Sgroup> polymerSgroups, int state){
        for(Sgroup s : polymerSgroups){
            s.setXState(state);
        }
    }

    /**
     * Writes units from the highest unwritten index downward. Each call writes one top-level unit
     * with its nested descendants and clears their bits, so the loop ends once every bit is
     * cleared.
     */
    private String writeSgroups(String[] formulas, Vector<Sgroup> polymerSgroups) {
        BitSet notWrittenSgroups = new BitSet(polymerSgroups.size());
        notWrittenSgroups.set(0, polymerSgroups.size(), true);
        StringBuilder sb = new StringBuilder();
        
        while(notWrittenSgroups.cardinality() > 0){
            sb.append(writeSgroupAndChildren(formulas, polymerSgroups, notWrittenSgroups, notWrittenSgroups.length()-1));
        }
        return sb.toString();
    }
    
    /**
     * Writes the unit at index as "(", then its unwritten descendants recursively from higher to
     * lower index, then its own formula, ")" and its subscript. Only lower indices are searched
     * for descendants, which after sortBySize are the units that are not larger.
     */
    private String writeSgroupAndChildren(String[] formulas, Vector<Sgroup> polymerSgroups, BitSet notWrittenSgroups, int index){
        // A unit that claimed no atoms writes nothing. Its descendants stay unwritten and are
        // picked up later as top-level units.
        if("".equals(formulas[index])) {
            notWrittenSgroups.set(index, false);
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        
        Sgroup sg = polymerSgroups.get(index);
        sb.append("(");
        for(int i = index-1; i >= 0; i--) {
            if(notWrittenSgroups.get(i)) {
                Sgroup child = polymerSgroups.get(i);
                if(child.isDescendantOf(sg)) {
                    sb.append(writeSgroupAndChildren(formulas, polymerSgroups, notWrittenSgroups, i));
                }
            }
        }
        sb.append(formulas[index] + ")" + sg.getSubscript());
        
        notWrittenSgroups.set(index, false);
        return sb.toString();
    }
    
    /**
     * Bubble sort by ascending atom count; units of equal size keep their relative order.
     */
    private void sortBySize(Vector<Sgroup> polymerSgroups){
        boolean change = false;
        do{
            change = false;
            for(int i = 0; i < polymerSgroups.size()-1; ++i){
                Sgroup s1 = polymerSgroups.get(i);
                Sgroup s2 = polymerSgroups.get(i+1);
                
                if(s1.getAtomCount() > s2.getAtomCount()){
                    polymerSgroups.set(i, s2);
                    polymerSgroups.set(i+1, s1);
                    change = true;
                }
            }
        } while(change);
    }

    /**
     * Lists every SRU sgroup of mol and raises the open-ended-polymer flag if there is any. The
     * flag is set only here and cleared only in setMolecule. After the public setMolecule,
     * integer-count units are already replaced, so only open-ended ones remain.
     */
    private Vector<Sgroup> collectPolymerSgroups() {
        Vector<Sgroup> result = new Vector<Sgroup>();
        if(!(this.mol instanceof Molecule))
            return result;

        Molecule m = (Molecule) this.mol;
        for(Sgroup sg : m.getSgroupArray()){
            switch(sg.getSgroupType()) {
                case SRU:
                    hasUndefinedRepeatCountPolymer = true;
                    result.add(sg);
                default: break;
            }
        }
        return result;
    }

    /* fragment indices in the order written by the last dotFormula call */
    private int[] order = null;
    /**
     * All index pairs (i, j) with i < j whose formula strings are equal; ["H2O","CH4","H2O"] gives
     * only (0, 2).
     */
    private List<int[]> checkMultiplicationInFormulaString(String[] array) {
         LinkedList <int []> result = new LinkedList<>();
         for(int i=0; i<array.length-1; ++i)
             for(int j=i+1; j<array.length; ++j)
                 if(array[i].equals(array[j]))
                     result.add(new int [] {i, j});
         return result;
    }

    // masses of charged fragments are divided by the absolute fragment charge
    public List<Pair<BigDecimal, BigDecimal>> calcIsotopeDistribution(boolean exactMass) {
        // Computes each fragment's peaks with a child calculator, scales the masses by the
        // fragment charge, and merges peaks of equal resulting mass by summing intensities. The
        // combined list is then sorted by ascending mass, and a fragment with charge 0 keeps its
        // masses unchanged.
        int fragCount = mol.getFragCount(2);
        boolean[] atomFilter = new boolean[mol.getAtomCount()];
        List<Pair<BigDecimal, BigDecimal>> allDistributions = new ArrayList<>();
        for(int i = 0; i < fragCount; ++i){

            int atomCount = mol.getAtomCount();
            // The charge is summed over all atoms of the fragment before this calculator's own
            // filter narrows the selection.
            int overalCharge = 0;
            for(int j = 0; j < atomCount; ++j){
                atomFilter[j] = (mol.getFragIds(2)[j] == i);
                if(atomFilter[j]) {
                    overalCharge += mol.getAtom(j).getCharge();
                }
            }

            if(filter != null){ // filter only if the molecule was already filtered
                for(int j = 0; j < atomCount; ++j){
                    atomFilter[j] = atomFilter[j] & filter[j];
                }
            }

            ElementalAnalysisCalc elemanal = new ElementalAnalysisCalc();
            elemanal.setMolecule(mol, atomFilter, true, true);
            elemanal.initialize(); // collects the atoms of the fragment

            List<Pair<BigDecimal, BigDecimal>> dist = elemanal.dist(exactMass);
            
            for (Pair<BigDecimal, BigDecimal> data : dist) {
                // The division uses DECIMAL128, which rounds the quotient to 34 significant
                // digits; a peak at 100 with charge -2 moves to 50.
                Pair<BigDecimal, BigDecimal> correctedData = new Pair<>(overalCharge == 0 ? data.left() : data.left().divide(BigDecimal.valueOf(Math.abs(overalCharge)), MathContext.DECIMAL128), data.right());
                mergeTo(allDistributions, correctedData);
            }            
        }
        // Each fragment's list is normalised to its own largest peak, so merged peaks from several
        // fragments can exceed 1.
        sort(allDistributions);
        return allDistributions;
    }

    /* Gives the isotope distribution as the table of the possible masses
     * with their isotopic probabilities (normalized) */
    private List<Pair<BigDecimal, BigDecimal> > dist(boolean exactMass) {
                
        // Starts from a single peak with mass 0 and probability 1 and folds in atoms one at a
        // time; the result is scaled so that the largest peak is 1.
        List<Pair<BigDecimal, BigDecimal> > masses = new ArrayList<>();
        masses.add(new Pair<>(BigDecimal.ZERO, BigDecimal.ONE));
        
        for(int i=0; i<length; ++i) {

            int atNo = atno[i];
            int amount = count[i];

            // A natural-composition entry is convolved once per atom. Every current peak is
            // combined with every isotope, adding masses and multiplying probabilities, and peaks
            // of equal mass are merged. With two isotopes of mass 35 and 37 and abundances a and
            // b, two atoms give 70 (a²), 72 (2ab) and 74 (b²).
            if(massno[i] == 0){
                
                Map<BigDecimal, BigDecimal> isotopes = getIsotopeMap(atNo, exactMass);

                for(int j=0; j<amount; ++j){
                    
                    List<Pair<BigDecimal, BigDecimal> > newMasses = new ArrayList<>();
                    for (Map.Entry<BigDecimal, BigDecimal> isotope : isotopes.entrySet()) {
                        
                        for (Pair<BigDecimal, BigDecimal> mass: masses) {
                            
                            BigDecimal newMass = mass.left().add(isotope.getKey());
                            BigDecimal newProbability = mass.right().multiply(isotope.getValue());
                            Pair<BigDecimal, BigDecimal> md = new Pair<>(newMass, newProbability);
                            mergeTo(newMasses, md);
                            
                        }
                    }
                    // Peaks below 1e-10 probability are dropped after each atom, so the list does
                    // not grow with every combination.
                    newMasses.removeIf(x -> x.right().doubleValue() < 1.0E-10);

                    masses = newMasses;
                }
                
            } else{
                // An entry with a given mass number stands for a single isotope, so each peak is
                // shifted by its mass without splitting.
                BigDecimal isotopeMass = null;
                if (exactMass) {
                    // Exact mode rounds the isotope mass to its tabulated precision, while nominal
                    // mode uses the mass number itself.
                    isotopeMass = new BigDecimal(PeriodicSystem.getMass(atNo, massno[i])).setScale(PeriodicSystem.getMassPrecision(atNo, massno[i]), RoundingMode.HALF_UP);
                } else {
                    isotopeMass =  BigDecimal.valueOf(massno[i]);
                }
                List<Pair<BigDecimal, BigDecimal>> newMasses = new ArrayList<>();
                for (Pair<BigDecimal, BigDecimal> p: masses) {
                    newMasses.add(new Pair<>(p.left().add(isotopeMass), p.right()));
                }
                masses = newMasses;
            }
        }
        return normalize(masses);
    }
    

    /**
     * Divides every probability by the largest one. BigDecimal.divide with only a rounding mode
     * keeps the dividend's scale, so each quotient has as many decimal places as its probability.
     */
    private static List<Pair<BigDecimal, BigDecimal>> normalize(List<Pair<BigDecimal, BigDecimal>> list) {
        Iterator <Pair<BigDecimal, BigDecimal> > e = list.iterator();
        BigDecimal max = BigDecimal.ZERO;
        while (e.hasNext()) {
            Pair<BigDecimal, BigDecimal> next = e.next();
            if (next.right().compareTo(max) > 0)
                max = next.right();
        }
        
        List<Pair<BigDecimal, BigDecimal>> normalized = new ArrayList<>();
        Iterator <Pair<BigDecimal, BigDecimal> >  e2 = list.iterator();
        while(e2.hasNext()) {
            Pair<BigDecimal, BigDecimal> ms = e2.next();
            normalized.add(new Pair<>(ms.left(), ms.right().divide(max, RoundingMode.HALF_UP)));
        }
        return normalized;
    }

    /**
     * Bubble sort by ascending mass, repeating passes until one pass makes no swap.
     */
    private void sort(List<Pair<BigDecimal, BigDecimal>> list) {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i=1; i<list.size(); ++i) {
                if (list.get(i).left().compareTo(list.get(i-1).left()) < 0) {
                    swap(list, i, i-1);
                    changed = true;
                }
            }
        }
    }
    private void swap(List<Pair<BigDecimal, BigDecimal>> list, int i, int j) {
        Pair<BigDecimal, BigDecimal> tmp = list.get(i);
        list.set(i, list.get(j));
        list.set(j, tmp);
    }
    /**
     * Adds a peak's probability to an existing peak of equal mass, using compareTo so 12.0 equals
     * 12.00, and moves the merged peak to the end; otherwise the peak is appended.
     */
    private static void mergeTo(List<Pair<BigDecimal, BigDecimal> > list, Pair<BigDecimal, BigDecimal> value) {
        int index = indexOf(list, value);
        if (index > -1) { 
            Pair<BigDecimal, BigDecimal> old = list.get(index);
            list.remove(index);
            list.add(new Pair<>(value.left(), value.right().add(old.right())));
        } else
            list.add(value);
    }
    
    /**
     * Position of the first peak whose mass compares equal, or -1.
     */
    private static int indexOf(List<Pair<BigDecimal, BigDecimal>> newMasses, Pair<BigDecimal, BigDecimal> md) {
        BigDecimal mass = md.left();
        for (int i=0; i<newMasses.size(); ++i) {
            Pair<BigDecimal, BigDecimal> bi = newMasses.get(i);
            BigDecimal biMass = bi.left(); 
            if (mass.compareTo(biMass) == 0) 
                return i;
        }
        return -1;
    }
        
    /**
     * Maps each isotope with positive abundance to its share of the element's total abundance,
     * rounded to ABUNDANCE_PRECISION significant digits. Keys are exact masses rounded to their
     * precision, or mass numbers in nominal mode. Dividing by the total makes the shares sum to
     * about 1 whatever scale the abundances use.
     */
    private static Map<BigDecimal, BigDecimal> getIsotopeMap(int atNo, boolean exactMass) {
        double scale = getScaleFactor(atNo);
        Map<BigDecimal, BigDecimal> isotopes = new HashMap<>();
        for(int j=0; j<PeriodicSystem.getIsotopeCount(atNo); ++j){
            int iso = PeriodicSystem.getIsotope(atNo, j);
            if(PeriodicSystem.getAbundance(atNo, iso) > 0){
                // The BigDecimal constructor with a MathContext rounds the double share at once,
                // to 10 significant digits here.
                BigDecimal abundance = new BigDecimal(PeriodicSystem.getAbundance(atNo, iso)/scale,
                        new MathContext(ABUNDANCE_PRECISION, RoundingMode.HALF_UP));
                if (exactMass) {
                    BigDecimal mass = new BigDecimal(PeriodicSystem.getMass(atNo, iso))
                                    .setScale(PeriodicSystem.getMassPrecision(atNo, iso), RoundingMode.HALF_UP);
                    isotopes.put(mass, abundance);
                } else {
                    isotopes.put(BigDecimal.valueOf(iso), abundance);
                }
            }
        }        
        return isotopes;
    }
    
    /**
     * Sum of the positive abundances of all isotopes of the element, used as the divisor in
     * getIsotopeMap.
     */
    private static double getScaleFactor(int atNo) {
        DoubleVector dv = new DoubleVector();
        for (int j = 0; j < PeriodicSystem.getIsotopeCount(atNo); j++) {
            int iso = PeriodicSystem.getIsotope(atNo, j);
            if (PeriodicSystem.getAbundance(atNo, iso) > 0 )
                dv.add(PeriodicSystem.getAbundance(atNo, iso));
        }
        double sum = 0;
        for (double d : dv.toArray()) {
            sum += d;
        }
        return sum;
    }
    
}
