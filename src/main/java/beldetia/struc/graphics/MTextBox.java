package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * A text box: a formatted text ({@link MTextDocument}) in the rectangle of four corner points
 * (top left, top right, bottom right, bottom left), with a text cursor and a selection for
 * editing. With auto size the painter fits the rectangle to the text.
 * <p>
 * The cursor moves with or without extending the selection: when {@code shift} is true the
 * selection grows from its anchor to the new cursor position, otherwise the selection collapses
 * to the cursor.
 */
@PublicApi
public class MTextBox extends MObject {
    private static final long serialVersionUID = 8064516398729013054L;

    private MPoint[] points;
    private MTextDocument document;
    private boolean autoSize;
    private int horizontalAlignment;
    private int verticalAlignment;
    private int tOption;
    private transient int cursorPos;
    private transient int selectionAnchor;

    /**
     * Creates an empty text box without corners.
     */
    public MTextBox() {
        super(null, null, null);
        points = new MPoint[0];
        document = new MTextDocument();
    }

    /**
     * Copy constructor: the corners and the text are copied.
     */
    public MTextBox(MTextBox b) {
        super(b);
        points = new MPoint[b.points.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = b.points[i].clone();
        }
        document = new MTextDocument(b.document);
        autoSize = b.autoSize;
        horizontalAlignment = b.horizontalAlignment;
        verticalAlignment = b.verticalAlignment;
        tOption = b.tOption;
    }

    @Override
    public MTextBox clone() {
        MTextBox c = (MTextBox) super.clone();
        c.points = new MPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            c.points[i] = points[i].clone();
        }
        c.document = new MTextDocument(document);
        return c;
    }

    // ---------------------------------------------------------------- geometry

    /**
     * Sets the four corners from two opposite ones.
     */
    public void setCorners(MPoint p1, MPoint p2) {
        DPoint3 a = p1.getLocation();
        DPoint3 b = p2.getLocation();
        double x0 = Math.min(a.x, b.x);
        double x1 = Math.max(a.x, b.x);
        double y0 = Math.min(a.y, b.y);
        double y1 = Math.max(a.y, b.y);
        points = new MPoint[] {new MPoint(x0, y1, a.z), new MPoint(x1, y1, a.z), new MPoint(x1, y0, a.z),
            new MPoint(x0, y0, a.z)};
    }

    public MPoint[] getPoints() {
        return points.clone();
    }

    public void setPoints(MPoint[] p) {
        points = p.clone();
    }

    @Override
    public int getPointCount() {
        return points.length;
    }

    @Override
    public MPoint getPoint(int i) {
        return points[i];
    }

    @Override
    public int getPointRefCount() {
        return points.length;
    }

    @Override
    public MPoint getPointRef(int i, CTransform3D trot) {
        return points[i];
    }

    @Override
    public void transform(CTransform3D t, int options, CTransform3D trot) {
        for (MPoint p : points) {
            p.transform(t, options, trot);
        }
    }

    @Override
    public void calcCenter(DPoint3 c, CTransform3D trf) {
        double x = 0;
        double y = 0;
        double z = 0;
        for (MPoint p : points) {
            DPoint3 l = p.getLocation(trf);
            x += l.x;
            y += l.y;
            z += l.z;
        }
        int n = Math.max(1, points.length);
        c.x = x / n;
        c.y = y / n;
        c.z = z / n;
    }

    private double[] bounds(CTransform3D t) {
        double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (MPoint p : points) {
            DPoint3 l = p.getLocation(t);
            r[0] = Math.min(r[0], l.x);
            r[1] = Math.min(r[1], l.y);
            r[2] = Math.max(r[2], l.x);
            r[3] = Math.max(r[3], l.y);
        }
        return r;
    }

    /**
     * Returns 0 inside the box, otherwise the distance from the box.
     */
    @Override
    public double distanceFrom(double x, double y, CTransform3D trf) {
        if (points.length == 0) {
            return Double.MAX_VALUE;
        }
        double[] r = bounds(trf);
        double dx = Math.max(0, Math.max(r[0] - x, x - r[2]));
        double dy = Math.max(0, Math.max(r[1] - y, y - r[3]));
        return Math.hypot(dx, dy);
    }

    @Override
    public boolean containsPoint(DPoint3 pnt, CTransform3D trf) {
        return points.length != 0 && distanceFrom(pnt.x, pnt.y, trf) == 0;
    }

    @Override
    public boolean isEmpty() {
        return document.length() == 0;
    }

    @Override
    public boolean hasColor() {
        return true;
    }

    @Override
    public boolean hasLineColor() {
        return true;
    }

    @Override
    public boolean hasBackground() {
        return true;
    }

    // ---------------------------------------------------------------- text

    public MTextDocument getTextDocument() {
        return document;
    }

    /**
     * Replaces the formatted text; the cursor goes to its end.
     */
    public void setDocument(MTextDocument d) {
        document = d;
        cursorPos = selectionAnchor = d.length();
    }

    public String getText() {
        return document.getPlainText();
    }

    /**
     * Replaces the text with plain text; the cursor goes to its end.
     */
    public void setText(String s) {
        document.setPlainText(s);
        cursorPos = selectionAnchor = s.length();
    }

    /**
     * Tells whether the user may edit the text.
     */
    public boolean isEditable() {
        return true;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public void setAutoSize(boolean b) {
        autoSize = b;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(int a) {
        horizontalAlignment = a;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(int a) {
        verticalAlignment = a;
    }

    public int getTOption() {
        return tOption;
    }

    public void setTOption(int o) {
        tOption = o;
    }

    // ---------------------------------------------------------------- editing

    /**
     * Moves the cursor; with {@code shift} the selection is extended to it.
     */
    public void setCursorPos(int pos, boolean shift) {
        cursorPos = Math.max(0, Math.min(document.length(), pos));
        if (!shift) {
            selectionAnchor = cursorPos;
        }
    }

    /**
     * Returns the selected text, empty when nothing is selected.
     */
    public String getSelectedString() {
        int a = Math.min(cursorPos, selectionAnchor);
        int b = Math.max(cursorPos, selectionAnchor);
        return document.substring(a, b);
    }

    private boolean removeSelection() {
        int a = Math.min(cursorPos, selectionAnchor);
        int b = Math.max(cursorPos, selectionAnchor);
        if (a == b) {
            return false;
        }
        document.remove(a, b - a);
        cursorPos = selectionAnchor = a;
        return true;
    }

    /**
     * Types a character at the cursor, replacing the selection.
     */
    public void addChar(char c) {
        removeSelection();
        MTextAttributes attr = null;
        if (document.length() > 0) {
            int at = cursorPos > 0 ? cursorPos - 1 : 0;
            attr = document.getAttributes(at, 1, 0).createNext();
        }
        document.insert(cursorPos, String.valueOf(c), attr);
        cursorPos = selectionAnchor = cursorPos + 1;
    }

    /**
     * Types a text at the cursor, replacing the selection.
     */
    public void addString(String s) {
        for (int i = 0; i < s.length(); i++) {
            addChar(s.charAt(i));
        }
    }

    /**
     * Inserts a formatted text at the cursor, replacing the selection.
     */
    public void insertDocument(MTextDocument d) {
        removeSelection();
        document.insert(cursorPos, d);
        cursorPos = selectionAnchor = cursorPos + d.length();
    }

    /**
     * Deletes the selection or the character after the cursor.
     */
    public void deleteChar() {
        if (!removeSelection() && cursorPos < document.length()) {
            document.remove(cursorPos, 1);
        }
    }

    /**
     * Deletes the selection or the character before the cursor.
     */
    public void deleteCharBackward() {
        if (!removeSelection() && cursorPos > 0) {
            document.remove(cursorPos - 1, 1);
            cursorPos = selectionAnchor = cursorPos - 1;
        }
    }

    public void cursorLeft(boolean shift) {
        setCursorPos(cursorPos - 1, shift);
    }

    public void cursorRight(boolean shift) {
        setCursorPos(cursorPos + 1, shift);
    }

    private int rowStart(int pos) {
        String t = getText();
        int i = pos;
        while (i > 0 && t.charAt(i - 1) != '\n') {
            i--;
        }
        return i;
    }

    private int rowEnd(int pos) {
        String t = getText();
        int i = pos;
        while (i < t.length() && t.charAt(i) != '\n') {
            i++;
        }
        return i;
    }

    public void cursorToRowStart(boolean shift) {
        setCursorPos(rowStart(cursorPos), shift);
    }

    public void cursorToRowEnd(boolean shift) {
        setCursorPos(rowEnd(cursorPos), shift);
    }

    /**
     * Moves the cursor to the same column of the previous row.
     */
    public void cursorUp(boolean shift) {
        int start = rowStart(cursorPos);
        if (start == 0) {
            setCursorPos(0, shift);
            return;
        }
        int col = cursorPos - start;
        int prevStart = rowStart(start - 1);
        setCursorPos(Math.min(prevStart + col, start - 1), shift);
    }

    /**
     * Moves the cursor to the same column of the next row.
     */
    public void cursorDown(boolean shift) {
        int end = rowEnd(cursorPos);
        if (end >= document.length()) {
            setCursorPos(document.length(), shift);
            return;
        }
        int col = cursorPos - rowStart(cursorPos);
        int nextStart = end + 1;
        setCursorPos(Math.min(nextStart + col, rowEnd(nextStart)), shift);
    }

    // ---------------------------------------------------------------- attributes

    @Override
    public void addAttributeKeys(List<String> l) {
        super.addAttributeKeys(l);
        l.add("halign");
        l.add("valign");
        l.add("autoSize");
    }

    @Override
    public void addCdataAttributeKeys(List<String> l) {
        super.addCdataAttributeKeys(l);
        l.add("text");
    }

    @Override
    public String getAttribute(String s) {
        switch (s) {
            case "halign":
                return String.valueOf(horizontalAlignment);
            case "valign":
                return String.valueOf(verticalAlignment);
            case "autoSize":
                return String.valueOf(autoSize);
            case "text":
                return document.toString();
            default:
                return super.getAttribute(s);
        }
    }

    @Override
    public void setAttribute(String s, String v) {
        switch (s) {
            case "halign":
                horizontalAlignment = Integer.parseInt(v);
                break;
            case "valign":
                verticalAlignment = Integer.parseInt(v);
                break;
            case "autoSize":
                autoSize = Boolean.parseBoolean(v);
                break;
            case "text":
                MTextDocument d = new MTextDocument();
                d.readFromString(v);
                setDocument(d);
                break;
            default:
                super.setAttribute(s, v);
        }
    }
}
