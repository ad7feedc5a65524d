package beldetia.checkers.logger;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes one line per molecule, filled from a {@link CheckerLogPattern}, after the last check.
 */
@PublicApi
public class TemplateBasedLogger implements StructureCheckerLogger {

    private final CheckerLogPattern pattern;
    private final PrintStream out;
    private List<String> entryInfo;
    private String format = "smiles";
    private long index = 0;
    private final List<String> fixes = new ArrayList<>();

    /**
     * @param pattern the line template
     * @param out the stream written to
     */
    public TemplateBasedLogger(CheckerLogPattern pattern, PrintStream out) {
        this.pattern = pattern;
        this.out = out;
    }

    /**
     * @param entryInfo the names of the inputs, or null for standard input
     */
    public void setEntryInfo(List<String> entryInfo) {
        this.entryInfo = entryInfo;
    }

    /**
     * @param format the format of the molecules written in the report
     */
    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public void onFirstCheck(Molecule molecule, List<StructureCheckerResult> results) {
        fixes.clear();
    }

    @Override
    public void onFix(Molecule original, Molecule fixed, StructureCheckerResult result, StructureFixer fixer,
                      boolean success) {
        if (success) {
            fixes.add(fixer.getDescriptor().getName());
        }
    }

    @Override
    public void onLastCheck(Molecule molecule, List<StructureCheckerResult> results) {
        index++;
        StringBuilder line = new StringBuilder();
        for (Object part : pattern.getParts()) {
            if (part instanceof CheckerLogPattern.Field field) {
                line.append(value(field, molecule, results));
            } else {
                line.append(part);
            }
        }
        out.println(line);
        fixes.clear();
    }

    private String value(CheckerLogPattern.Field field, Molecule molecule, List<StructureCheckerResult> results) {
        List<String> values = new ArrayList<>();
        switch (field) {
            case INDEX:
                return String.valueOf(index);
            case ENTRY:
                return entryInfo == null ? "System.in" : String.join(",", entryInfo);
            case MOLECULE:
                return molecule.toFormat(format);
            case CHECKERS:
                for (StructureCheckerResult result : results) {
                    values.add(result.getName());
                }
                break;
            case ERRORS:
                for (StructureCheckerResult result : results) {
                    values.add(result.getDescription());
                }
                break;
            default:
                values.addAll(fixes);
                break;
        }
        return String.join(", ", values);
    }

    @Override
    public void close() {
        out.flush();
    }
}
