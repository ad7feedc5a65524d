package beldetia.marvin.view.modules.rasmolscripter;

/**
 * The command words of the RasMol scripts, and {@link #unknown} for any other word.
 */
enum RasmolScriptCommands {
    quit, exit, zoom, rotate, reset, load, zap, refresh, source, script,
    spacefill, cpk, ballstick, wireframe, sticks, center, centre, echo, delay,
    unknown;

    /**
     * @param word a word of the script, in lower case
     * @return the command of the word, or {@link #unknown}
     */
    static RasmolScriptCommands of(String word) {
        for (RasmolScriptCommands c : values()) {
            if (c != unknown && c.name().equals(word)) {
                return c;
            }
        }
        return unknown;
    }
}
