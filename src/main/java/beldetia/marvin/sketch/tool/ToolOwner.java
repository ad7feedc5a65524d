package beldetia.marvin.sketch.tool;

/**
 * The panel that holds the current tool; a tool asks it to switch tools.
 */
public interface ToolOwner {

    /**
     * @param tool the new tool
     * @param changeSel true if the selection may be changed by the new tool
     * @param modChanged true if the tool's object was modified
     */
    void setTool(EditorTool tool, boolean changeSel, boolean modChanged);

    /**
     * @return true if the data S-groups are shown formatted
     */
    boolean isSgroupDataFormatted();
}
