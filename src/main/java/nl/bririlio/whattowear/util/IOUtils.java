package nl.bririlio.whattowear.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IOUtils {

    /**
     * Closes quietly: a null argument does nothing, and an IOException on close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException ex) {
            // Nothing to do: the stream is given up either way.
        }
    }
}
