/*
 * Static and instance predicates classify a molecule graph by its shape: a lone atom, a lone bond,
 * one covering Sgroup, a simple chain or a single ring. Each check reads only the graph passed in
 * and keeps no state. Container types are handled first: an RgMolecule is judged by its root only
 * when it has no R-groups, and a reaction is never an atom or a bond.
 */
package beldetia.marvin;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SgroupAtom;

public class MoleculeDrawingUtil{

    public static boolean isSgroup(Molecule molecule){
        return getSgroup(molecule) != null;
    }

    public static Sgroup getSgroup(Molecule molecule){
        // Works on the graph union, so the atom counts below include every fragment. A union whose
        // only atom is an SgroupAtom yields that atom's Sgroup directly.
        MoleculeGraph umol = molecule.getGraphUnion();
        if (umol.getAtomCount() == 1 && umol.getAtom(0) instanceof SgroupAtom) {
            return ((SgroupAtom) umol.getAtom(0)).getSgroup();
        }
        
        // Only sizes are compared, not atom membership. With a 5-atom union and Sgroups of 3 and 5
        // atoms, the second Sgroup is returned, and null if none matches.
        for (Sgroup sg : molecule.getSgroupArray()) {
            if (sg.getAtomCount() == umol.getAtomCount()) {
                return sg;
            }
        }
        return null;
       
    }
    
    public static boolean isAtom(MoleculeGraph molecule){
        if (molecule instanceof RgMolecule){
            RgMolecule rgMolecule = (RgMolecule)molecule;
            // Recurses into the root, so an R-group molecule with no definitions and a one-atom
            // root counts as an atom.
            return rgMolecule.getRgroupCount() == 0 && isAtom(rgMolecule.getRoot());
        }
        if (molecule instanceof RxnMolecule){
            return false;
        } 
        return molecule.getAtomCount() == 1 ;            
    }
    
    public static boolean isBond(MoleculeGraph molecule){
        if (molecule instanceof RgMolecule){
            return ((RgMolecule)molecule).getRgroupCount() == 0 && isBond(((RgMolecule)molecule).getRoot());
        }
        if (molecule instanceof RxnMolecule){
            return false;
        }

        // A lone bond with no atoms qualifies. With two atoms, both need the same atomic number,
        // either 0 or 6, with no implicit hydrogens and no query properties. Two carbons with
        // implicit H therefore give false.
        if (molecule.getBondCount() == 1) {
            if (molecule.getAtomCount() == 0) {
                return true;
            }
            
            if (molecule.getAtomCount() == 2) {
                MolAtom a1 = molecule.getAtom(0);
                MolAtom a2 = molecule.getAtom(1);
                int atno1 = a1.getAtno();
                int atno2 = a2.getAtno();
                MolAtom[] atoms = {a1, a2};

                if ((atno1 == atno2) && 
                    ((atno1 == 0) || (atno1 == 6)) && 
                    !hasImplicitH(atoms) && 
                    !hasQueryProperties(atoms)) 
                {
                    return true;
                }
            }
        }
        
        return false;    
    }
    
    private static boolean hasQueryProperties(MolAtom[] atoms) {
        for (MolAtom atom : atoms) {
            if (atom.hasQProps()) {
                return true;
            }
        }
        return false;
    }

    
    private static boolean hasImplicitH(MolAtom[] atoms) {
        for (MolAtom atom : atoms) {
            if (atom.getImplicitHcount() > 0) {
                return true;
            }
        }
        return false;
    }

    
    
    
         
    public boolean isRing(MoleculeGraph molecule){
        final int[][] localCtab = molecule.getCtab();
        final int n = localCtab.length;
        if (n < 3) { return false;}

        for(int i = 0; i < n;i++) {
            // Each connection-table row is read as a list of neighbour indices, so every atom must
            // have exactly two neighbours.
            if (localCtab[i].length != 2) {
                return false;
            }
        }
        
        // Starting at atom 0, each step moves to the first unvisited neighbour of the current
        // atom. All atoms get visited only if they form one cycle. For two separate triangles (n =
        // 6), the walk stalls at atom 2, atoms 3 to 5 stay unvisited, and the result is false.
        int k = 0;
        boolean[] visited = new boolean[n];
        visited[0] = true;
                
        for(int i = 1; i < n; i++){
            for(int j = 0; j < 2; j++){
                int nextAtom = localCtab[k][j];
                if(!visited[nextAtom]){
                    k = nextAtom;
                    visited[k] = true;
                    break;
                }
            }
        }
                    
        for(int i = 0;i < n;i++) {
            if (!visited[i]) {
                return false;
            }
        }
        
        return true;
    }
    
    public boolean isMolecule(MoleculeGraph molecule){
        return (molecule instanceof Molecule);
    }

    
    
    

    /**
     * Returns true if graph is a chain and is four atoms long.                                                            
     * @param graph   graph must be a chain, otherwise the return value is false.
     * @return        true if graph contains four atoms.
     */
    public static boolean isChainInHand(MoleculeGraph graph){
        return isChain(graph) && graph.getAtomCount() == 4;
    }
    
    /**                                                                                                                    
     * Returns true if graph can be considered as a chain.                                                                 
     * @param graph graph which can be investigated.                                                                       
     * @return true if graph is a chain.                                                                                    
     */
    public static boolean isChain(MoleculeGraph graph){
        final int n = graph.getAtomCount();
        // A chain of n atoms needs exactly n - 1 bonds, with degree 1 at atoms 0 and n - 1 and
        // degree 2 for every atom between them. Index order matters: a path whose ends are not the
        // first and last atoms gives false.
        if (n < 2 || graph.getBondCount() != n - 1) {
            return false;
        }

        if (graph.getAtom(0).getBondCount() != 1) {
            return false;
        }
        
        if (graph.getAtom(n - 1).getBondCount() != 1) {
            return false;
        }

        for (int i = 1; i < n - 1; i++) {
            if (graph.getAtom(i).getBondCount() != 2) {
                return false;
            }
        }

        // Molecules with any Sgroup, or with a non-null input format, are never treated as chains.
        if (graph instanceof Molecule) {
            Molecule mol = (Molecule)graph;
            if (mol.getSgroupCount() != 0) {
                return false;
            } else if (mol.getInputFormat() != null) {
                return false;
            }
        }
        
        return true;
    }

    public static Molecule createMolFromAtom(MolAtom atom){
        // The atom is added to a fresh molecule; nothing is cloned here.
        Molecule mol = new Molecule(null,1,0);
        mol.add(atom);
        return mol;
    }
    
    
    


}
