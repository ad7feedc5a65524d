package beldetia.enumeration;

import beldetia.struc.Molecule;

import java.util.Stack;

/**
 * <p>
 * This class enumerates molecules for whom combinations of various enumerators are necessary.
 * 
 * Each enumerator obtained from the factory is applied to the molecules produced by the previous
 * enumerators, so all combinations of the enumerated features are generated.
 * </p>
 */

public class QueryCombinationEnumerator extends QueryMolEnumerator {
    private static final System.Logger LOGGER = System.getLogger(QueryCombinationEnumerator.class.getName());

    private QueryEnumeratorFactory factory = null;
    
    private int features = 0;
    
    /**
     * The two stacks stay aligned. mols[0] is the input molecule, and each enumerators[k] produced
     * mols[k+1], so their depth differs by one.
     */
    private Stack<Molecule> mols = new Stack<Molecule>();
    private Stack<QueryMolEnumerator> enumerators = new Stack<QueryMolEnumerator>();
    private Molecule mol = null;

    protected QueryCombinationEnumerator() {
        super();
    }

    protected QueryCombinationEnumerator(Molecule molP) {
        super();
        setMol(molP);
    }
    
    @Override
    protected void setFeatures(int features) {
        this.features = features;
    }

    @Override
    public Object clone() {
        QueryCombinationEnumerator ce = (QueryCombinationEnumerator) super.clone();
        ce.factory = factory;
        ce.mol = mol;
        // The clone copies the molecule stack but starts with no enumerators, so the two stacks
        // are no longer aligned in the clone.
        ce.mols = (Stack<Molecule>) mols.clone();
        ce.enumerators =  new Stack<QueryMolEnumerator>();
        return ce;
    }

    @Override
    public boolean hasMoreElements() {
        // We keep the mols stack non-empty as long as there is possibility
        return !mols.empty();
    }

    @Override
    public Molecule nextElement() {
        if (!hasMoreElements()) {
            return null;
        }
        
        // This descends until no enumerator applies to the top molecule, which makes that molecule
        // a fully enumerated result. It can empty the stack, which is why the check is repeated.
        addEnumerators();
        if(!hasMoreElements()) {
            return null;
        }
        
        Molecule result = mols.pop();
        if(origNeeded) {
        	// The non-enumerated molecule is stored as a molecule property
			result.setPropertyObject("nonEnumeratedMol", mol.clone());
		}
        // The stack is advanced before the result is returned, so the next call already starts
        // from the following state.
        step();
        result.setValenceCheckEnabled(true);
        result.valenceCheck();
        
        return result;
    }

    /**
     * Adds enumerators for the top molecule of the stack as long as it is enumerable.
     */
    private void addEnumerators() {
        if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
            logEnumerators();
        }
        
        // Get a new enumerator for the top mol
        Molecule lastMol = mols.peek();
        QueryMolEnumerator me = factory.getFirstEnumeratorClone(lastMol, enumerators, features,
                markushSearch, licenseEnvironment);
        
        if(me == null) {
            return;
        }
        
        Molecule m = getNextMol(me);
        // It's a null only if the new enumerator has no output for the molecule
        if (m != null) {
            enumerators.push(me);
            mols.push(m);
            // we should try to add another enumerator
            addEnumerators();
        } else {
            // no new enumerator, get the next molecule for the top state on the stack
            // and drop the top one!
            if(hasMoreElements()) {
                // An applicable enumerator with no output makes this branch a dead end, so its
                // molecule is discarded.
                mols.pop(); // drop the top molecule
            }
            step();
            if (hasMoreElements()) {
                // try to fill it if necessary
                addEnumerators();
            }
        }
    }

    /**
     * Change the top state in the enumeration stack
     */
    private void step() {
        int size = enumerators.size();
        QueryMolEnumerator lastEnum = size == 0 ? null : enumerators.get(size - 1);
        Molecule m =null;
        // Exhausted enumerators are popped together with the molecule they produced, and the
        // search backtracks to the next output of an earlier enumerator.
        while (size != 0 && (m = getNextMol(lastEnum)) == null) {
            // no more molecule for this enumerator, remove it
            mols.pop();
            enumerators.pop();
            lastEnum = --size == 0 ? null : enumerators.peek();
        }
        if (m != null) {
            mols.push(m);
        }
    }

    private static Molecule getNextMol(QueryMolEnumerator me) {
        return me.hasMoreElements() ? me.nextElement() : null;
    }

    @Override
    public void setMol(Molecule molP) {
        mols.clear();
        enumerators.clear();
        mol = molP;
        mols.push(mol);
    }

    protected void setFactory(QueryEnumeratorFactory f) {
        this.factory = f;
    }

    private void logEnumerators() {
        StringBuilder b = new StringBuilder();
        int size = enumerators.size();
        b.append(size + " enumerators:\n");
        for(int i = 0; i < size; i++) {
            b.append(enumerators.get(i));
        }
        LOGGER.log(System.Logger.Level.TRACE, new String(b));
    }

}
