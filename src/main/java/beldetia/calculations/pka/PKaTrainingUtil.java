package beldetia.calculations.pka;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the results of a pKa training ({@link PKaTraining}).
 */
public final class PKaTrainingUtil {

    private PKaTrainingUtil() {
    }

    /**
     * Reads a pKa training archive ({@code .pkadata}, the zip {@link PKaTraining} writes).
     *
     * @param in the archive; it is read to its end, not closed
     * @return the correction data
     * @throws IOException if the stream cannot be read or holds no parameter file
     */
    public static PKaTrainingResult loadCorrectionData(InputStream in) throws IOException {
        Map<String, String> files = new HashMap<>();
        ZipInputStream zin = new ZipInputStream(in);
        ZipEntry e;
        while ((e = zin.getNextEntry()) != null) {
            if (!e.isDirectory()) {
                files.put(e.getName(), new String(zin.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        if (files.isEmpty()) {
            throw new IOException("No pKa parameter file in the training data.");
        }
        return new PKaTrainingResult(files);
    }
}
