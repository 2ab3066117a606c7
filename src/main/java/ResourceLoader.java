/*
 * Copies a classpath resource fully into memory in 4096-byte chunks and closes the resource stream
 * itself. It returns a ByteArrayInputStream over the copy, and I/O errors leave through
 * App.rethrow.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ResourceLoader {
    /**
     * Reads the whole resource, so available() gives its size and one read fills a buffer of it.
     * Returns null when the resource is missing.
     */
    public final InputStream openResource(String path) {
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at the end and never 0 for a non-empty buffer, so the loop ends
            // exactly when the data ends.
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
            in.close();
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Throwable thrown) {
            throw App.rethrow(thrown);
        }
    }
}
