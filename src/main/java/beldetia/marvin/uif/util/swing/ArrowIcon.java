/*
 * Paints a small filled triangle in the control text colour, or in the inactive text colour for a
 * disabled component. The triangle is four rows deep and at most seven pixels wide. Any
 * orientation other than HORIZONTAL swaps width and height and draws columns instead of rows.
 */
package beldetia.marvin.uif.util.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ArrowIcon implements Icon {

	private static final int HEIGHT = 4;
	private static final int WIDTH = 9;
	private static final int GAP = 1;

	private final int orientation;

	public ArrowIcon() {
		this(SwingConstants.HORIZONTAL);
	}

	public ArrowIcon(int orientation) {
		this.orientation = orientation;
	}

	public int getIconHeight() {
		if (orientation == SwingConstants.HORIZONTAL) {
			return HEIGHT;
		}
		return WIDTH;
	}

	public int getIconWidth() {
		if (orientation == SwingConstants.HORIZONTAL) {
			return WIDTH;
		}
		return HEIGHT;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(UIManager.getColor(c.isEnabled() ? "controlText" : "textInactiveText"));
		g.translate(x, y);
		// Row i runs from GAP + i to WIDTH - GAP - i - 1, giving 1..7, 2..6, 3..5 and 4..4,
		// narrowing to a point.
		for (int i = 0; i < HEIGHT; i++) {
			if (orientation == SwingConstants.HORIZONTAL) {
				g.drawLine(GAP + i, i, WIDTH - GAP - i - 1, i);
			} else {
				g.drawLine(i, GAP + i, i, WIDTH - GAP - i - 1);
			}
		}
		g.translate(-x, -y);
	}
}
