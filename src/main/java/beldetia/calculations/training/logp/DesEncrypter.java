package beldetia.calculations.training.logp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reader of the hidden (encrypted) resources. The project holds neither these resources nor a
 * decoder for them: every call fails, so the loaders that read through it fail as written.
 */
final class DesEncrypter {

    private DesEncrypter() {
    }

    /**
     * @throws IOException always: a missing resource, or one that can not be decoded
     */
    static InputStream decrypt(InputStream is, String key) throws IOException {
        if (is == null) {
            throw new IOException("Resource not found.");
        }
        is.close();
        throw new IOException("Encrypted resources can not be decoded.");
    }
}
