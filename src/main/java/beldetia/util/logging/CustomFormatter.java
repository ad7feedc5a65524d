package beldetia.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Formatter;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Custom formatter with a configurable log message format.
 * <p>
 * The format of the log message is controlled by the
 * {@code beldetia.util.logging.CustomFormatter.format} property.
 * <p>
 * Currently supported format strings are the following:
 * <ul>
 * <li><strong>%m</strong>: Text of the message or text of exception if message is missing.</li>
 * <li><strong>%L</strong>: Message level.</li>
 * <li><strong>%n</strong>: Logger name.</li>
 * <li><strong>%t</strong>: Message time in the following format: {@code MM/dd/yyyy HH:mm:ss}.</li>
 * <li><strong>%M</strong>: Source method name.</li>
 * <li><strong>%c</strong>: Source class name.</li>
 * <li><strong>%C</strong>: Source class name without package name.</li>
 * <li><strong>%Ti</strong>: Thread ID.</li>
 * <li><strong>%Tn</strong>: Thread name.</li>
 * <li><strong>%Ts</strong>: Thread name.</li>
 * <li><strong>%E</strong>: Stack trace of exception.</li>
 * </ul>
 * <p>
 * If the format string is missing or it is empty the format is set to {@code "%L: %m  [%Ts|%c.%M|%t] %E"}.
 * <p>
 * Usage from the application code:
 * <pre>
 * {@code
 *
 * try (InputStream inputStream = CustomFormatter.class.getResourceAsStream("logging.properties")) {
 *     LogManager.getLogManager().readConfiguration(inputStream);
 * }
 * }
 * </pre>
 * where {@code logging.properties} is the following:<br>
 * {@code .level=INFO}<br>
 * {@code handlers=java.util.logging.ConsoleHandler}<br>
 * {@code java.util.logging.ConsoleHandler.formatter=beldetia.util.logging.CustomFormatter}<br>
 * {@code beldetia.util.logging.CustomFormatter.format=%Ts [%L] - %c %M: %m %t %E}
 */
public class CustomFormatter extends Formatter {

    private static final String PROPERTY_NAME = "beldetia.util.logging.CustomFormatter.format";

    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");

    private static final Map<String, Rule> RULES = Map.ofEntries(
        rule("%m", r -> {
            String msg = r.getMessage();
            // Falls back to the exception text; this throws if both the message and the thrown
            // exception are null.
            return msg != null ? msg : r.getThrown().getMessage();
        }),
        rule("%L", r -> r.getLevel().toString()),
        rule("%n", LogRecord::getLoggerName),
        rule("%t", r -> TIME_FORMATTER.format(r.getInstant().atOffset(ZoneOffset.UTC))),
        rule("%M", r -> orQuestionMark(r.getSourceMethodName())),
        rule("%c", r -> orQuestionMark(r.getSourceClassName())),
        rule("%C", r -> {
            String fullName = orQuestionMark(r.getSourceClassName());
            int lastDot = fullName.lastIndexOf('.');
            // "com.x.Foo" gives "Foo"; a name without a dot, or "?", is returned unchanged.
            return lastDot != -1 ? fullName.substring(lastDot + 1) : fullName;
        }),
        rule("%Ti", r -> String.valueOf(r.getLongThreadID())),
        rule("%Tn", r -> "thread-" + r.getLongThreadID()),
        rule("%Ts", r -> "thread-" + r.getLongThreadID()),
        rule("%E", r -> {
            StringWriter writer = new StringWriter();
            Throwable thrown = r.getThrown();
            if (thrown != null) {
                // Without a thrown exception %E yields an empty string, so the default format
                // leaves only a trailing space.
                thrown.printStackTrace(new PrintWriter(writer));
            }
            return writer.toString();
        })
    );

    private static final String DEFAULT_FORMAT = "%L: %m  [%Ts|%c.%M|%t] %E";

    private final List<Rule> rules;

    // invoked via reflection by the logging framework
    public CustomFormatter() {
        this(LogManager.getLogManager().getProperty(PROPERTY_NAME));
    }

    public CustomFormatter(String format) {
        // A blank property value is treated like a missing one, so "   " also falls back to the
        // default format.
        if (format == null || format.isBlank()) {
            format = DEFAULT_FORMAT;
        }
        rules = new ArrayList<>();

        // Alternation order follows the map's key order, which is unspecified; "%T" keys never
        // clash with each other, but any new key that is a prefix of another could win the match
        // and split it.
        Matcher matcher = Pattern.compile(String.join("|", RULES.keySet())).matcher(format);

        int index = 0;
        // Text that matches no rule, such as "%x" or a lone "%", is kept as literal text rather
        // than rejected.
        while (matcher.find(index)) {
            // Add the constant text before the match
            int start = matcher.start();
            if (start > index) {
                rules.add(constantRule(format.substring(index, start)));
            }
            // Add the matching rule
            rules.add(RULES.get(matcher.group()));
            index = matcher.end();
        }

        // Add the remaining constant text with a newline
        rules.add(constantRule(format.substring(index) + "\n"));
    }

    @Override
    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        for (Rule rule : rules) {
            sb.append(rule.apply(record));
        }
        return sb.toString();
    }

    private static Rule constantRule(String str) {
        return r -> str;
    }

    private static Map.Entry<String, Rule> rule(String name, Rule rule) {
        return Map.entry(name, rule);
    }

    private static String orQuestionMark(String name) {
        // Null and empty source names both become "?" so the output keeps its shape.
        return name == null || name.isEmpty() ? "?" : name;
    }

    @FunctionalInterface
    private interface Rule extends Function<LogRecord, String> {}
}
