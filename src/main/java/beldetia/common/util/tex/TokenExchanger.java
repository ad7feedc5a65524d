package beldetia.common.util.tex;

import java.util.List;

/**
 * Reads and writes one markup language of styled text.
 */
public interface TokenExchanger {

    /**
     * Splits the markup into styled runs.
     *
     * @throws IllegalArgumentException for unbalanced braces
     */
    List<TeXSegment> parse(String markup);

    /**
     * Writes the styled runs in this markup.
     */
    String write(List<TeXSegment> segments);
}
