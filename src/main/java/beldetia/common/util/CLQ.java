package beldetia.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Command-line query: looks options up in the argument list of a command-line tool.
 * An option is given by a short name ("-o") or a long name ("--output"). A lookup may be
 * repeated, also under another long name; each lookup marks the tokens it matched as used, and
 * the tokens no lookup took (the input files) are given by {@link #getUnusedArgs()}.
 */
public class CLQ {

    private final String[] args;
    private final boolean[] used;
    private final String usage;

    /**
     * @param args  the command-line arguments
     * @param usage text added to the message of a missing required option, or null
     */
    public CLQ(String[] args, String usage) {
        this.args = args.clone();
        this.used = new boolean[args.length];
        this.usage = usage;
    }

    /**
     * Looks up an option.
     *
     * @param shortName   short form such as "-o", or null
     * @param longName    long form such as "--output", or null
     * @param description description of the option (informative only)
     * @param count       number of tokens the option takes including its name: 1 for a flag,
     *                    2 for an option with a value
     * @param required    whether a missing option is an error
     * @param repeatable  whether every occurrence is collected; otherwise only the first counts
     * @return the option found, or null if it is absent
     * @throws IllegalArgumentException if a required option is absent or a value is missing
     */
    public Parameter lookup(String shortName, String longName, String description, int count,
                            boolean required, boolean repeatable) {
        List<String> values = new ArrayList<>();
        boolean found = false;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (!a.equals(shortName) && !a.equals(longName)) {
                continue;
            }
            if (i + count > args.length) {
                throw new IllegalArgumentException("Missing value for option " + a);
            }
            found = true;
            for (int k = i; k < i + count; k++) {
                used[k] = true;
                if (k > i) {
                    values.add(args[k]);
                }
            }
            i += count - 1;
            if (!repeatable) {
                break;
            }
        }
        if (!found) {
            if (required) {
                String name = shortName != null ? shortName : longName;
                throw new IllegalArgumentException("Missing required option " + name
                        + (usage != null ? System.lineSeparator() + usage : ""));
            }
            return null;
        }
        return new Parameter(values);
    }

    /**
     * The arguments that no lookup has taken so far, in their original order.
     */
    public String[] getUnusedArgs() {
        List<String> rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (!used[i]) {
                rest.add(args[i]);
            }
        }
        return rest.toArray(new String[0]);
    }

    /**
     * An option found on the command line with its values.
     */
    public static class Parameter {

        private final List<String> values;

        Parameter(List<String> values) {
            this.values = values;
        }

        /**
         * The (first) value of the option, null for a flag.
         */
        public String getString() {
            return values.isEmpty() ? null : values.get(0);
        }

        /**
         * @throws NumberFormatException if the value is not an integer
         */
        public int getInt() {
            return Integer.parseInt(getString());
        }
    }
}
