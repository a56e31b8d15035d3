/*
 * Copies a file from a path to a destination File, replacing any existing destination, and reports
 * success as a boolean.
 */
package com.talbevel.chatlibrary.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

    /**
     * The destination is deleted before the source is opened, so if the source is missing the old
     * file is gone and false is returned. Bytes move in 1024-byte chunks; any exception is logged
     * and yields false, and the finally block closes both streams again, which is harmless after a
     * successful close.
     */
    public static boolean copyFile(String oldPath, File destFile)
            throws IOException {
        boolean isCopied = false;
        InputStream inStream = null;
        OutputStream outStream = null;
        if (destFile.exists()) {
            destFile.delete();
        }
        try {

            inStream = new FileInputStream(oldPath); // read
            // from
            // old
            // location

            outStream = new FileOutputStream(destFile.getPath());
            int byteread = 0; // readed bytes
            byte[] buffer = new byte[1024];
            while ((byteread = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, byteread);
            }
            inStream.close();
            outStream.flush();
            outStream.close();

            isCopied = true;
        } catch (FileNotFoundException ex) {
            Log.e("tag", ex.getMessage());
        } catch (Exception ex) {
            Log.e("tag", ex.getMessage());
        } finally {
            closeQuietly(inStream);
            closeQuietly(outStream);
        }
        return isCopied;
    }

    /**
     * Closes a stream only if it was opened and ignores errors from close, so cleanup cannot
     * change the copy result.
     */
    private static void closeQuietly(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

}
