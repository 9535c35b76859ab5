package fi.fenravo.kit.sanomakit_base.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

    private PropertiesUtils() {
        // No instances
    }

    /**
     * Reads a properties file from the app's assets folder.
     *
     * @throws IOException when the file is missing or cannot be read
     */
    public static Properties readProperties(String fileName, Context context) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(in);
        }
        return properties;
    }
}
