package beldetia.standardizer.advancedactions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.configuration.ConfigurationIOUtility;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Searches for groups in the molecule and contracts them. There are predefined abbreviations this action recognizes; they are used
 * when no groups are defined. The action can recognize custom substructures as well, added with the {@link #addGroup} methods.
 */
@StandardizerActionInfo(
		description = "Searchs for groups in the molecule and contracts them",
		name = "Create Group",
		actionStringToken = "creategroup",
		xmlToken = "CreateGroup",
		tags = "Group",
		iconPath = "/beldetia/standardizer/actions/icons/group24.png",
		editorClassName = "beldetia.standardizer.actions.editors.CreateGroupActionEditor",
		helpText = "Searchs for groups in the molecule and contracts them"
		)
@PublicApi
public final class CreateGroupAction extends AbstractStandardizerAction {

	private GroupList groupList;
	/**
	 * Property key for group list
	 */
	public static final String GROUP_LIST_KEY = "grouplist";

	// Shared default list holding every known abbreviation, used whenever the action has no groups
	// of its own.
	private static final GroupList DEFAULT_GROUP_LIST = new GroupList();

	static {
		DEFAULT_GROUP_LIST.setAll();
	}

	/**
	 * Constructs a new <code>CreateGroupAction</code> with the parameters from the Map. The keys will be converted to textual format.
	 *
	 * @param params a Map object containing the parameters.
	 */
	public CreateGroupAction(Map<String, String> params) {
		super(params);

		groupList = createGroupList(params);
	}

	/**
	 * Adds a group to the <code>CreateGroupAction</code>.
	 * 
	 * @param group the group definition
	 */
	public void addGroup(GroupDefinition group) {
		groupList.add(group);
		// The old value is passed as null so the event always fires even though the list object
		// itself is unchanged.
		support.firePropertyChange(GROUP_LIST_KEY, null, groupList);
	}

	/**
	 * Adds a group to the <code>CreateGroupAction</code> by its abbreviation.
	 *
	 * @param abbreviation the abbreviation of the group
	 */
	public void addGroup(String abbreviation) {
		groupList.addGroup(abbreviation);
		support.firePropertyChange(GROUP_LIST_KEY, null, groupList);
	}
	
	/**
	 * Sets the abbreviation.
	 *
	 * @param index        the index of the group
	 * @param abbreviation the new abbreviation of the group
	 */
	public void setAbbreviation(int index, String abbreviation) {
		groupList.get(index).setAbbreviation(abbreviation);
		support.firePropertyChange(GROUP_LIST_KEY, null, groupList);
	}

	/**
	 * Sets the molecule of the group defined by the index.
	 *
	 * @param index    the index of the group
	 * @param molecule the new molecule that defines the group
	 */
	public void setMolecule(int index, Molecule molecule) {
		groupList.get(index).setOriginal(molecule);
		support.firePropertyChange(GROUP_LIST_KEY, null, groupList);
	}

	/**
	 * Return the number of groups to recognize.
	 *
	 * @return the number of groups
	 */
	public int getGroupCount() {
		return groupList.size();
	}

	/**
	 * Returns the molecule of the group defined by the index.
	 *
	 * @param index the index of the group
	 * @return the molecule that define the group
	 */
	public Molecule getMolecule(int index) {
		return groupList.get(index).getOriginal();
	}

	/**
	 * Returns the abbreviation of the group defined by the index.
	 *
	 * @param index the index of the group
	 * @return the abbreviation of the group
	 */
	public String getAbbreviation(int index) {
		return groupList.get(index).getAbbreviation();
	}

	/**
	 * Removes the group from the <code>CreateGroupAction</code>.
	 *
	 * @param group the group definition
	 */
	public void removeGroup(GroupDefinition group) {
		groupList.remove(group);
		support.firePropertyChange(GROUP_LIST_KEY, null, groupList);
	}

	/**
	 * Removes all groups.
	 */
	public void removeAllGroups() {
		groupList.clear();
		support.firePropertyChange(GROUP_LIST_KEY, null, groupList);
	}

	/**
	 * Returns the group definition defined by the index.
	 *
	 * @param index the index of the group
	 * @return the group definition
	 */
	public GroupDefinition get(int index) {
		return groupList.get(index);
	}

	/**
	 * Returns the old group defined by the index and replaces it with the newly defined.
	 *
	 * @param index           the index of the group
	 * @param groupDefinition the group to set
	 * @return the old group definition
	 */
	public GroupDefinition set(int index, GroupDefinition groupDefinition) {
		GroupDefinition removed = groupList.set(index, groupDefinition);
		support.firePropertyChange(GROUP_LIST_KEY, null, groupList);
		return removed;
	}

	// Each remaining key is either a comma-separated group list, a bare abbreviation (empty
	// value), or a group name whose value is a molecule encoded in the given format.
	private GroupList createGroupList(Map<String, String> groups) {
		GroupList current = new GroupList();
		String format = "abbrevgroup";
		// The "format" key only sets the encoding; it and "id" and "configPath" are skipped below,
		// as are keys that differ only in case.
		if (groups.containsKey("format")) {
			format = groups.get("format");
		}
		for (String key : groups.keySet()) {
			String value = groups.get(key);
			if ("id".equalsIgnoreCase(key) || "configPath".equalsIgnoreCase(key)
                    || "format".equalsIgnoreCase(key)) {
				continue;
			} else if (key.contains(",")) {
				try {
					current.parseString(key);
				} catch (IllegalArgumentException e) {
					// unparsable group lists are skipped
				}
			} else {
				if ((value == null) || value.isEmpty()) {
					current.addGroup(key);
				} else {
					try {
						Molecule molecule = ConfigurationIOUtility.decodeMolecule(value, format);
						GroupDefinition group = new GroupDefinition(key, molecule);
						current.add(group);
					} catch (IOException e) {
						// A molecule that cannot be decoded is skipped and its group omitted, so
						// construction does not fail.
						e.printStackTrace();
					}
				}
			}
		}
		support.firePropertyChange(GROUP_LIST_KEY, null, current);
		return current;
	}

	@Override
	protected Changes standardize1(Molecule mol) {
		Changes changes = new Changes(mol);
		// An empty or missing list falls back to the default abbreviations, so removeAllGroups
		// restores the built-in behaviour rather than disabling grouping.
		GroupExtractor extractor = new GroupExtractor((groupList == null || groupList.isEmpty()) ? DEFAULT_GROUP_LIST : groupList);
		extractor.createGroups(mol, changes);
		return changes;
	}

	@Override
	public CreateGroupAction clone() throws CloneNotSupportedException {
		CreateGroupAction clone = (CreateGroupAction) super.clone();
		// The group list is cloned so both actions can be edited independently.
		clone.groupList = groupList.clone();
		return clone;
	}

	/**
	 * Returns the <code>GroupDefinition</code> list.
	 *
	 * @return the list of group definitions
	 */
	public List<GroupDefinition> getGroupList() {
		// Returns a new list holding this action's abbreviations, not the internal list, so it
		// does not alter the action.
		GroupList groupList = new GroupList();
		groupList.setAbbreviations(this.groupList);
		return groupList;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(super.toString());
		result.append("[groups=");
		result.append(groupList.toString());
		result.append("]");
		return result.toString();
	}

}
