/*
 * Holds a mutable set of paging values (an on/off flag, selected page, column and row counts, page
 * width and height, four margins and an upper-left point) with getters and setters, and carries
 * them through Java externalization. writeExternal and readExternal move the fields in one fixed
 * order with the point last, so the two must change together. clone gives the copy its own point,
 * while the point getter and setter share it by reference. reset restores the other defaults but
 * keeps the current point.
 */
package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Data container for page settings.
 */
@PublicApi
public class PageSettings implements Externalizable {

    private static final long serialVersionUID = -7674028514396457694L;

    private boolean enabled = false;
    private int selectedPage = 0;

    private int columnCount = 1;
    private int rowCount = 1;

    /**
     * reset repeats these default values, so a change to any default here must be made there too.
     */
    private double width = 26.308333333333334;
    private double height = -40.65833333333334;

    private double leftMargin = 4.2;
    private double rightMargin = 4.2;
    private double topMargin = -4.2;
    private double bottomMargin = -4.2;

    /**
     * readExternal fills this existing object in place instead of replacing it, and reset never
     * touches it.
     */
    private DPoint3 upperLeftPoint = new DPoint3(-12.425,
                                                 10.091666666666667,
                                                 0.0);

    /**
     * Gets a copy of this object. The <code>upperLeftPoint</code>
     * is copied into a new point.
     * @return the cloned <code>PageSettings</code>
     */
    @Override
    public Object clone() {
        PageSettings ps = new PageSettings();
        ps.enabled = enabled;
        ps.selectedPage = selectedPage;
        ps.columnCount = columnCount;
        ps.rowCount = rowCount;
        ps.width = width;
        ps.height = height;
        ps.leftMargin = leftMargin;
        ps.rightMargin = rightMargin;
        ps.topMargin = topMargin;
        ps.bottomMargin = bottomMargin;
        // Complete deep copy
        ps.upperLeftPoint = new DPoint3(upperLeftPoint.x, upperLeftPoint.y, upperLeftPoint.z);
        return ps;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Returns the stored object itself, so changing it changes these settings.
     */
    public DPoint3 getUpperLeftPoint() {
        return upperLeftPoint;
    }

    /**
     * Sets the upper left corner of the page.
     * @param upperLeftPoint the point
     */
    public void setUpperLeftPoint(DPoint3 upperLeftPoint) {
        // Stored as given, with no copy; it must not be null, because clone, readExternal and
        // writeExternal all read from it.
        this.upperLeftPoint = upperLeftPoint;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public boolean isMultiPageEnabled() {
        // All three conditions must hold; for example, with enabled true but columnCount 0 the
        // result is false, while the defaults of 1 and 1 give true once paging is enabled.
        return getColumnCount() > 0 && getRowCount() > 0 && enabled;
    }

    /**
     * Tells whether paging is on.
     * @return <code>true</code> if paging is on, <code>false</code> otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the paging on/off.
     * @param enabled <code>true</code> to turn paging on
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

	public double getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin( double bottom ) {
		bottomMargin = bottom;
	}

	public double getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin( double left ) {
		leftMargin = left;
	}

	public double getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin( double right ) {
		rightMargin = right;
	}

	public double getTopMargin() {
		return topMargin;
	}

	public void setTopMargin( double top ) {
		topMargin = top;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads must match writeExternal exactly in order and type: one boolean, three ints, six
		// doubles, then the point.
		enabled = in.readBoolean();
		selectedPage = in.readInt();
		columnCount = in.readInt();
		rowCount = in.readInt();
		width = in.readDouble();
		height = in.readDouble();
		leftMargin = in.readDouble();
		rightMargin = in.readDouble();
		topMargin = in.readDouble();
		bottomMargin = in.readDouble();
		// The point's own layout is left to DPoint3, which reads into the current object.
		upperLeftPoint.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(enabled);
		out.writeInt(selectedPage);
		out.writeInt(columnCount);
		out.writeInt(rowCount);
		out.writeDouble(width);
		out.writeDouble(height);
		out.writeDouble(leftMargin);
		out.writeDouble(rightMargin);
		out.writeDouble(topMargin);
		out.writeDouble( bottomMargin );
		upperLeftPoint.writeExternal(out);
	}

	/**
	 * upperLeftPoint is not restored here, so it keeps whatever value it last held.
	 */
	public void reset() {
		enabled = false;
		selectedPage = 0;
		columnCount = 1;
		rowCount = 1;
		width = 26.308333333333334;
		height = -40.65833333333334;
		leftMargin = 4.2;
		rightMargin = 4.2;
		topMargin = -4.2;
		bottomMargin = -4.2;
	}

}
