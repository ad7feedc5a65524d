package beldetia.calculations.pka;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The result of a pKa training: a trained correction model that library users hand to the pKa
 * calculation in place of a correction library id. It holds the parameter files of the
 * training archive ({@code .pkadata}) by their path in the archive.
 */
public class PKaTrainingResult {

    private final Map<String, String> parameterFiles;

    public PKaTrainingResult() {
        this(Collections.emptyMap());
    }

    PKaTrainingResult(Map<String, String> parameterFiles) {
        this.parameterFiles = Collections.unmodifiableMap(new TreeMap<>(parameterFiles));
    }

    /**
     * @return the parameter files by their path in the training archive
     */
    public Map<String, String> getParameterFiles() {
        return parameterFiles;
    }
}
