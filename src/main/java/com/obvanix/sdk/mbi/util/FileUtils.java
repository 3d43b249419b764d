package com.obvanix.sdk.mbi.util;

import com.obvanix.sdk.mbi.log.MBILog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Reads and appends the MBI text files.
 */
public class FileUtils {

    /**
     * @return the file's text, or "" when it cannot be read
     */
    public static String read(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[(int) new File(path).length()];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(buf, 0, n, "UTF-8");
        } catch (Exception e) {
            MBILog.getInstance().e(e);
            return "";
        }
    }

    /**
     * Appends one line to the file, creating its folders first.
     */
    public static boolean appendLine(String path, String line) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((line + "\n").getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            MBILog.getInstance().e(e);
            return false;
        }
    }
}
