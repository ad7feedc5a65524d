package com.beldetia.noam.tools.model.builders.customizers.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.NoamFont;

/**
 * Class for customizing the font of an {@link Atom}.
 */
@SuppressWarnings("ClassCanBeRecord")
public class AtomFontCustomizer implements AtomCustomizer {

    /**
     * Shared template; never handed out directly, a copy is made for each atom.
     */
    private final NoamFont font;

    /**
     * Constructs an {@link AtomFontCustomizer} from the parsing of the given string.
     * @param font the font specification to build.
     */
    public AtomFontCustomizer(String font) {
        // The string is parsed once here, so a malformed specification surfaces at construction
        // rather than at customize.
        this.font = new NoamFont(font);
    }

    public AtomFontCustomizer(NoamFont font) {
        this.font = font;
    }

    @Override
    public void customize(Atom subject, CustomDisplayProperties properties) {
        // A fresh copy per atom, so atoms customized by the same instance never share one font
        // object.
        properties.setAtomFont(subject, new NoamFont(font));
    }
}
