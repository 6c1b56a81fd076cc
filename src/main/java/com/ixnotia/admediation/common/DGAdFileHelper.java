/*
 * Reads and writes whole UTF-8 text files and app assets, turning IO failures into null or false
 * rather than exceptions; readFile and writeFile log the failure, readAssetFileData does not.
 */
package com.ixnotia.admediation.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DGAdFileHelper {
    /**
     * The path of a file in the app's files dir.
     */
    public static String getFilePath(Context context, String name) {
        // Only builds the path; nothing is created on disk.
        return new File(context.getFilesDir(), name).getPath();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * The file's text (UTF-8), or null when it is absent or unreadable.
     */
    public static String readFile(String path) {
        // Checks for a regular file first, so a missing path or a directory returns null without
        // anything being logged.
        if (!isFileExists(path))
            return null;
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            DGAdLog.e("readFile %s: %s", path, e);
            return null;
        }
    }

    public static boolean writeFile(String path, String data) {
        // Creates the file or truncates an existing one, so the old text is replaced, not appended
        // to.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            DGAdLog.e("writeFile %s: %s", path, e);
            return false;
        }
    }

    /**
     * The asset's text (UTF-8), or null when there is no such asset.
     */
    public static String readAssetFileData(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Decodes only after every chunk is gathered, so a multi-byte character split across two
        // 8192-byte reads still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
