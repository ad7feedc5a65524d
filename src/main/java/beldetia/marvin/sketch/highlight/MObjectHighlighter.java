/*
 * Chooses one painter per object by asking a fixed, ordered list of highlighters and delegating to
 * the first one whose accept returns true. Objects that no highlighter accepts are reported as not
 * accepted and get no painting.
 */
package beldetia.marvin.sketch.highlight;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;

import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.List;

public class MObjectHighlighter {

	/**
	 * The order decides which painter wins when several accept the same object; for example,
	 * ElectronFlowHighlighter is asked before ArrowHighlighter. The list is static, so every
	 * instance, including the one PointHighlighter creates, uses the same painter objects.
	 */
	private static final List<Highlighter> highlighters = Arrays.asList(
			new TextBoxHighlighter(),
			new BracketHighlighter(),
			new ShapeHighlighter(),
			new ElectronFlowHighlighter(),
			new ArrowHighlighter(),
            new ElectronHighlighter(),
			new PointHighlighter());

	public boolean accept(MObject o) {
		for (Highlighter highlighter : highlighters) {
			if (highlighter.accept(o)) {
				return true;
			}
		}
		return false;
	}

	public void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o) {
		for (Highlighter highlighter : highlighters) {
			if (highlighter.accept(o)) {
				highlighter.paintSelectionFeedback(g, transformations, o);
				return;
			}
		}
	}

	public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o, MDocument doc) {
		for (Highlighter highlighter : highlighters) {
			if (highlighter.accept(o)) {
				highlighter.paintHighlightFeedback(g, transformations, o, doc);
				return;
			}
		}
	}
}
