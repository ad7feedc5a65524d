package beldetia.marvin.uif.model;

/**
 * A group shown as a toolbar, with its place in the dock: anchor (side), row and index in the
 * row.
 */
public interface ToolBarGroup extends ItemGroup, Styled {

    String getAnchor();

    void setAnchor(String anchor);

    int getRow();

    void setRow(int row);

    int getIndex();

    void setIndex(int index);
}
