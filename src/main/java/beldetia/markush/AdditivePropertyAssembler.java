/*
 * Computes a property of a Markush structure by combining calculator results over an expansion
 * graph. A structure node evaluates its fixed part and AND-combines the values of its feature
 * nodes. A feature node OR-combines its alternative structure nodes, then expands that value over
 * a repetition range for link nodes and repeating units. Feature-node values are cached in
 * featurenode2value, which is cleared at the start of each calculate(Molecule) call. The
 * node-level calculate methods read mdp, which only that call sets.
 */
package beldetia.markush;

import beldetia.common.util.IntRange;
import beldetia.enumeration.ExpansionUtil;
import beldetia.markush.graph.ExpansionGraph;
import beldetia.markush.graph.FeatureNode;
import beldetia.markush.graph.StructureNode;
import beldetia.markush.graph.UnsupportedMarkushException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Evaluate a well defined class of properties on Markush structure.
 */

public class AdditivePropertyAssembler<T> {

    private final PropertyCalculator<T> calculator;
    private final PropertyAggregator<T> aggregator;
    private final ExpansionGraph graph;
    private MarkushDataProvider mdp = null;
    /**
     * Entries are dropped whenever a feature node's fixed parts are edited, so a value computed
     * from an edited structure is never reused.
     */
    private final Hashtable<FeatureNode, T> featurenode2value = new Hashtable<FeatureNode, T>();

    public AdditivePropertyAssembler(PropertyCalculator<T> calculator, PropertyAggregator<T> aggregator) {
        this(calculator, aggregator, new ExpansionGraph());
    }

    public AdditivePropertyAssembler(PropertyCalculator<T> calculator,
            PropertyAggregator<T> aggregator,
            ExpansionGraph graph) {
        this.calculator = calculator;
        this.aggregator = aggregator;
        this.graph = graph;
    }

    
    /**
     * Calculates the property value for the Markush molecule.
     * 
     * @param markush Markush molecule whose property value is to be calculated.
     * @throws UnsupportedMarkushException Thrown for unsupported Markush 
     * structures.
     */
    
    public final T calculate(Molecule markush) throws UnsupportedMarkushException {
        // setMarkush may throw UnsupportedMarkushException, and in that case nothing is computed.
        graph.setMarkush(markush);
        return calculate();
    }

    private T calculate() {
        featurenode2value.clear();

        // calculate(FeatureNode) needs mdp for getRange, so it must be set before the root is
        // evaluated.
        mdp = new MarkushDataProvider(graph.getMarkush(), graph.getStandardizedMarkush());
        return calculate(graph.getRoot());
    }

    public T calculate(StructureNode node) {
        T result = calculator.calculate(new CalculatorDataProvider(node.getFixedPart()));

        int count = node.getFeatureNodeCount();
        Set<MolAtom> countedAtoms = new HashSet<MolAtom>();
        Set<MarkushFeature> countedFeatures = new HashSet<MarkushFeature>();
        
        for (int i = 0; i < count; i++) {  //removal of repetitively counted atoms (link nodes)
            FeatureNode fnode = node.getFeatureNode(i);
            Set<MolAtom> newAtoms;

            // A feature already seen under this structure node contributes no new atoms, so
            // nothing is deleted for it. Its value is still AND-combined below.
            if (countedFeatures.contains(fnode.getFeature())) {
                newAtoms = Collections.emptySet();
            } else {
                newAtoms = getCountedAtoms(fnode);
            }
            // These are the atoms of this feature that an earlier feature of the same structure
            // node already counted.
            Set<MolAtom> duplicateAtoms = new HashSet<MolAtom>(newAtoms);
            duplicateAtoms.retainAll(countedAtoms);
            // Deletes the shared atoms from every structure node of fnode before evaluation. For
            // example, if atom A was counted by the first feature, the second feature is evaluated
            // without A.
            boolean changed = removeAtoms(fnode, duplicateAtoms);

            T featureResult = calculate(fnode);
            result = aggregator.and(result, featureResult);

            // The deletion is undone and the reduced value is not kept, so later uses of fnode see
            // its full fixed parts.
            if (changed) {
                resetOriginalSelectionMolecules(fnode);
                featurenode2value.remove(fnode);
            }

            countedFeatures.add(fnode.getFeature());
            // newAtoms is the set gathered before deletion, so shared atoms stay counted.
            countedAtoms.addAll(newAtoms);
        }

        return result;
    }

    private void resetOriginalSelectionMolecules(FeatureNode fnode) {
        int structureCount = fnode.getStructureNodeCount();
        for (int i = 0; i < structureCount; i++) {
            fnode.getStructureNode(i).revertAtomToFixedPart();  //revert to original
        }
    }

    private boolean removeAtoms(FeatureNode fnode, Set<MolAtom> atomSet) {
        boolean changed = false;
        if (!atomSet.isEmpty()) {
            int structureCount = fnode.getStructureNodeCount();
            for (int i = 0; i < structureCount; i++) {
                for (MolAtom duplicateAtom : atomSet) {
                    changed = true;
                    fnode.getStructureNode(i).deleteAtomFromFixedPart(duplicateAtom);
                }
            }
            // The cached value describes the structure before deletion and would be wrong for the
            // edited one.
            featurenode2value.remove(fnode);    /*no need to buffer changed featurenode, will need to reevaluate*/
        }
        return changed;
    }

    private Set<MolAtom> getCountedAtoms(FeatureNode featureNode) {
        Set<MolAtom> countedAtoms = new HashSet<MolAtom>();
        int count = featureNode.getStructureNodeCount();

        for (int i = 0; i < count; i++) {
            StructureNode snode = featureNode.getStructureNode(i);
            List<MolAtom> newAtoms = snode.getFixedPart().atoms();
            countedAtoms.addAll(newAtoms);
        }
        return countedAtoms;
    }

    /**
     * Returns the cached value when there is one. Otherwise it ORs the values of all structure
     * nodes and then expands the result by the feature's repetition range, if the feature has one.
     */
    public T calculate(FeatureNode node) {
        T result = featurenode2value.get(node);
        if (result != null) {
            return result;
        }

        int count = node.getStructureNodeCount();
        for (int i = 0; i < count; i++) {
            StructureNode snode = node.getStructureNode(i);
            if (result == null) {
                result = calculate(snode);

            } else {
                T subResult = calculate(snode);
                result = aggregator.or(result, subResult);
            }
        }
        MarkushFeature feature = node.getFeature();
        IntRange range = getRange(feature, mdp.getStandardizedMarkush());
        if (range != null) {
            result = assemble(result, range);
        }
        featurenode2value.put(node, result);
        return result;
    }

    /**
     * ORs together value raised to each count in the range, where "raised" means AND-combined with
     * itself. For the range 1..3: at 1 the result is v; at 2 it is v OR (v AND v); at 3, v AND v
     * AND v is ORed in as well. subresult builds on the previous power, so each step only adds
     * next - prev factors.
     */
    private T assemble(T value, IntRange range) {
        T result = null;
        T subresult = value;

        int prev = 1;
        while (range.hasNext()) {
            int next = range.next();
            // A count of zero stands for no repetition, so the calculator is applied to an empty
            // molecule.
            if (next == 0) {
                result = calculator.calculate(new CalculatorDataProvider(new SelectionMolecule()));
                continue;
            }
            for (int i = prev; i < next; i++) {
                subresult = aggregator.and(subresult, value);
            }
            if (result == null) {
                result = subresult;
            } else {
                result = aggregator.or(result, subresult);
            }
            prev = next;
        }
        return result;
    }

    /**
     * For a link node the range is the atom's minimum and maximum repetitions. For a repeating
     * unit with more than one crossing bond, ExpansionUtil limits the range. Otherwise the range
     * is parsed from "1". Other feature types give null and are not expanded.
     */
    private static IntRange getRange(MarkushFeature feature, Molecule mol) {
        switch (feature.getType()) {
            case MarkushFeature.LINKNODE: {
                int index = feature.getData();
                MolAtom atom = mol.getAtom(index);
                return new IntRange(atom.getMinRepetitions(), atom.getMaxRepetitions());
            }
            case MarkushFeature.REPUNIT: {
                int index = feature.getData();
                Sgroup repunit = mol.getSgroup(index);
                int crossingBondCount = repunit.findCrossingBonds().length;

                if (crossingBondCount > 1) {
                    return ExpansionUtil.getRepeatingUnitLimitedRange(repunit);
                } else {
                    return new IntRange("1");
                }
            }
        }
        return null;
    }
}
