package nl.bririlio.whattowear.util;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

/**
 * Common file-handling utility functions.
 */
public class FileUtils {

    private static final int BUFFER_SIZE = 1024;

    /**
     * Write an arbitrary string of text to the specified file, overwriting any previous content.
     *
     * The code assumes the specified file does not have to be deleted first.
     *
     * @param object    The string of text to store
     * @param targetFile The file to store it to
     *
     * @return Whether or not storing it succeeded
     */
    public static final boolean writeStringToFile(String object, File targetFile) {
        // Fail-safe
        if (targetFile == null) {
            // A null target returns false without touching the disk.
            return false;
        }

        boolean success = false;

        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;

        try {
            // A null string makes StringReader throw, which is caught and reported as false.
            bufferedReader = new BufferedReader(new StringReader(object));
            // FileWriter truncates any existing file and encodes with the platform default
            // charset.
            bufferedWriter = new BufferedWriter(new FileWriter(targetFile));

            char[] buffer = new char[BUFFER_SIZE];

            do {
                // The text is copied in chunks of up to 1024 chars until read returns -1.
                int n = bufferedReader.read(buffer, 0, BUFFER_SIZE);

                if (n != -1) {
                    bufferedWriter.write(buffer, 0, n);
                } else {
                    break;
                }
            } while (true);

            success = true;
        } catch (Exception ex) {
            success = false;
        } finally {
            IOUtils.close(bufferedReader);
            IOUtils.close(bufferedWriter);
        }

        return success;
    }

    /**
     * Write a Bitmap image to the specified file, overwriting any previous content.
     *
     * The code assumes the specified file does not have to be deleted first.
     *
     * @param bitmap    The image to store
     * @param targetFile The file to store it to
     *
     * @return Whether or not storing it succeeded
     */
    public static final boolean writeImageToFile(Bitmap bitmap, File targetFile) {
        // Fail-safe
        if (targetFile == null) {
            return false;
        }

        boolean success = false;

        FileOutputStream fileOutputStream = null;

        try {
            // A null bitmap throws inside the try and leads to false.
            fileOutputStream = new FileOutputStream(targetFile);

            // PNG is lossless, so the quality value 85 has no effect on the output.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 85, fileOutputStream);

            fileOutputStream.flush();

            success = compressed;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return success;
    }

    /**
     * Creates every missing ancestor directory. A null file, or one without a parent, does
     * nothing.
     */
    public static final void createParentDirectories(File mediaFile) {
        if (mediaFile != null) {
            File directoryFile = mediaFile.getParentFile();

            if (directoryFile != null && !directoryFile.exists()) {
                directoryFile.mkdirs();
            }
        }
    }
}
