/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): lays out label
 * texts.
 */
package beldetia.marvin.paint.internal.texgraphics;

/**
 * Creates label layouts.
 */
public final class TeXGraphicsFactory {

    private TeXGraphicsFactory() {
    }

    public static SimpleTeXGraphics getTeXGraphics(TeXGraphicsConfiguration configuration) {
        return new SimpleTeXGraphics(configuration.getText(), configuration.getFontSettings(), configuration.getPosition());
    }
}
