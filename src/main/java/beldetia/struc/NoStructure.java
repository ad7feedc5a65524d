/*
 * Keeps "No Structure" placeholder markers, each with a location, a selection flag and an optional
 * linked molecule, in a list stored on an MDocument as a temporary object. Every static operation
 * reads that list through getListFromDocument, changes it and writes it back with
 * storeTemporayObject, because a missing list is created fresh and would otherwise be lost. In
 * reaction documents, adding a marker also adds an empty reaction component and removing it
 * deletes that component, so markers and reaction stay in step. The nested list class lets
 * document cloning copy the markers and relink them to the new reaction.
 */
package beldetia.struc;

import beldetia.struc.util.MDocumentCloneable;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

@PublicApi
public class NoStructure {
	
	/**
	 * Key under which the marker list is stored on a document; all static methods read and write
	 * this one entry.
	 */
	private static final String MDOCUMENT_STORAGE_KEY = "NoStructureList";
	public static final String LABEL = "\\bold{No Structure}";

	/**
	 * Changed in place by transform, so getLocation hands out copies to keep callers from altering
	 * it.
	 */
	private final DPoint3 atomicLocation;
	private boolean isSelected = false;
	/**
	 * Null for a marker not tied to a molecule; set by createInDocumentFrom, by createInDocumentAt
	 * in reaction documents, and by the list's clone and updateReferences.
	 */
	private Molecule component = null;
	
	private Molecule getComponent() {
		return this.component;
	}
	
	private void setComponent(Molecule component) {
		this.component =component;
	}
	
	private NoStructure(DPoint3 atomicLocation) {
		this.atomicLocation = atomicLocation;
	}
	
	/**
	 * A linked component's location wins over the stored point, which is used only for unlinked
	 * markers.
	 */
	public DPoint3 getLocation() {
		if (getComponent() != null) {
			return getComponent().getLocation();
		}
		return new DPoint3(this.atomicLocation);
	}
	
	/**
	 * The stored point is moved even when a component exists, so both positions move together.
	 */
	public void transform(CTransform3D t) {
		if (getComponent() != null) {
			getComponent().transform(t);
		}
		t.transform(this.atomicLocation);
	}
	
	/**
	 * @return {@link #LABEL}
	 */
	public String getLabel() {
		return LABEL;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public boolean isSelected() {
		return this.isSelected;
	}
	
	/**
	 * Accepts only an empty molecule; a non-empty one throws IllegalArgumentException with no
	 * message.
	 */
	public static NoStructure createInDocumentFrom(Molecule component, MDocument target) {
		if (component.isEmpty()) {
			NoStructureList list = getListFromDocument(target);
			NoStructure noStructure = new NoStructure(component.getLocation());
			noStructure.setComponent(component);
			list.add(noStructure);
			target.storeTemporayObject(MDOCUMENT_STORAGE_KEY, list);
			return noStructure;
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	public boolean isAssociatedWith(Molecule molecule) {
		return this.component == molecule;
	}
	
	public boolean isNonAssociated() {
		return this.component == null;
	}
	
	/**
	 * In a reaction document, determineType picks the component role from the point's coordinates,
	 * and an empty molecule placed there is added under that role and linked. Outside reactions
	 * the marker stays unlinked.
	 */
	public static NoStructure createInDocumentAt(DPoint3 location, MDocument target) {
			NoStructureList list = getListFromDocument(target);
			NoStructure noStructure = new NoStructure(location);
			list.add(noStructure);
			if (isReactionDocument(target)) {
				RxnMolecule rxn = getReactionFromDocument(target);
				int type=rxn.determineType(location.x, location.y, location.z);
				Molecule molecule = new Molecule();
				molecule.setLocation(location);
				rxn.addComponent(molecule, type);
				noStructure.setComponent(molecule);
				rxn.rebuildStructures();
			}
			target.storeTemporayObject(MDOCUMENT_STORAGE_KEY, list);
			return noStructure;
	}
	
	/**
	 * Null arguments return silently; there is no duplicate check, so the same marker can be
	 * listed twice.
	 */
	public static void storeInDocument(NoStructure structure, MDocument target) {
                if (target == null || structure == null) {
                    return;
                }

                NoStructureList list = getListFromDocument(target);
                list.add(structure);
                target.storeTemporayObject(MDOCUMENT_STORAGE_KEY, list);
        }

        public static List<NoStructure> getAllFromDocument(MDocument doc) {
                return getListFromDocument(doc);
        }
	
	/**
	 * A null document gives a throwaway empty list; a document without the entry gives a new list
	 * that callers must store. The cast expects only this list type under the key.
	 */
	private static NoStructureList getListFromDocument(MDocument doc) {
	    if (doc == null) {
	        return new NoStructureList();
	    }
		NoStructureList list = (NoStructureList) doc.getTemporaryObject(MDOCUMENT_STORAGE_KEY); 
		if (list == null) {
			list = new NoStructureList();
		}
		return list;
	}
	
    static boolean hasNoStructureInDocument(MDocument doc) {
        NoStructureList tempObj = doc != null ? (NoStructureList) doc.getTemporaryObject(MDOCUMENT_STORAGE_KEY) : null;
        return tempObj != null && !tempObj.isEmpty();
    }

    /**
     * The reaction component is removed only when the marker was actually in the list; its type
     * and index are found through the component ID.
     */
    public static void removeFromDocument(NoStructure structure, MDocument target){
	    NoStructureList list = getListFromDocument(target);
        
	    if (list.remove(structure) && isReactionDocument(target)){
	        RxnMolecule rxn = getReactionFromDocument(target);
            long id = rxn.getComponentID(structure.getComponent());
	        rxn.removeComponent(rxn.getComponentType(id), rxn.getComponentIndex(id));
	    }
	    target.storeTemporayObject(MDOCUMENT_STORAGE_KEY, list);
	}
	
        /**
         * The reaction may be the primary molecule itself or the root of an RgMolecule; anything
         * else gives null.
         */
        private static RxnMolecule getReactionFromDocument(MDocument target) {
            Molecule m = target.getPrimaryMolecule();
            if (m instanceof RgMolecule) {
                RgMolecule rg = (RgMolecule)m;
                if (rg.getRoot() instanceof RxnMolecule) {
                    return (RxnMolecule)rg.getRoot();
                }
            }
            if (m instanceof RxnMolecule) {
                return (RxnMolecule)m;
            }
            return null;
        }

    /**
     * Removes every empty reaction component, not only those linked to markers, then drops the
     * whole list.
     */
    public static void removeAllFromDocument(MDocument target) {
        if (target == null) {
            return;
        }

        if (isReactionDocument(target)) {
            getReactionFromDocument(target).removeEmptyComponents();
        }
        target.removeTemporaryObject(MDOCUMENT_STORAGE_KEY);
    }

    /**
     * The target gets a new list holding the same marker objects, replacing any list it had.
     */
    public static void addToSelection(MDocument from, MSelectionDocument to) {

        if (from == null || to == null) {
            return;
        }

        NoStructureList list = getListFromDocument(from);
        NoStructureList selectedList = new NoStructureList();
        for (NoStructure s : list) {
            if (s.isSelected){
                selectedList.add(s);
            }
        }
        to.storeTemporayObject(MDOCUMENT_STORAGE_KEY, selectedList);
    }
    
    public static void removeSelectedFrom(MDocument target) {
        removeSelectedFrom(target, true);
    }

    public static void removeUnSelectedFrom(MDocument target) {
        removeSelectedFrom(target, false);
    }

    private static void removeSelectedFrom(MDocument target, boolean selected) {
        if (target == null) {
            return;
        }

        NoStructureList list = getListFromDocument(target);
        // Walks backwards because removeFromDocument deletes from this same stored list; for [a*,
        // b, c*] with selected true, c then a go and b's index stays valid.
        for (int i = list.size() -1; i >= 0 ; i--) {
            if (list.get(i).isSelected == selected) {
                removeFromDocument(list.get(i), target);
            }
        }
        target.storeTemporayObject(MDOCUMENT_STORAGE_KEY, list);
    }

    public static void unSelectInDocument(MDocument target) {

        if (target == null) {
            return;
        }

        NoStructureList list = getListFromDocument(target);
        for (int i = list.size() -1; i >= 0 ; i--) {
            list.get(i).setSelected(false);
        }
        target.storeTemporayObject(MDOCUMENT_STORAGE_KEY, list);
    }

    private static boolean isReactionDocument(MDocument target) {
        // Needs a non-null target whose primary molecule exists.
        return target.getPrimaryMolecule().isReaction();
    }

    private static class NoStructureList extends ArrayList<NoStructure> implements MDocumentCloneable {

        private static final long serialVersionUID = 1L;

        @Override
        public MDocumentCloneable clone() {
            // Copies carry the current location, selection and the original component reference;
            // updateReferences later repoints that reference.
            NoStructureList clone = new NoStructureList();
            for (NoStructure myStructures : this) {
                NoStructure cloneStructures = new NoStructure(myStructures.getLocation());
                cloneStructures.setSelected(myStructures.isSelected);
                cloneStructures.setComponent(myStructures.getComponent());
                clone.add(cloneStructures);
            }
            return clone;
        }

        @Override
        public void updateReferences(MDocument oldDoc, MDocument newDoc) {
            RxnMolecule oldRxn = getReactionFromDocument(oldDoc);
            if (oldRxn != null) {
                for (int i = 0; i < size(); i++) {
                    NoStructure noStructure = this.get(i);
                    long id = oldRxn.getComponentID(noStructure.getComponent());
                    if (id > -1) { // component is still present in the oldRxn
                        noStructure.setComponent(getReactionFromDocument(newDoc).getComponent(oldRxn.getComponentType(id), oldRxn.getComponentIndex(id)));
                    }
                }
            }
        }
    }
}
