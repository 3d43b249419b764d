/*
 * Reads and writes small text files in a pdsdk folder at the root of external storage. Each
 * instance is bound to the file name given to the constructor: the no-argument createSDFile,
 * isFileExist, readFile and writeFile act on that file. The overloads that take a name act on
 * another file in the same folder. SystemUtils uses this class for the device id backup and the
 * guest records.
 */
package com.obvanix.utils.SystemUtils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * SD卡读取写入文件工具类
 *
 */

public class SDCardUtils {

    // SD卡 存储一些通用的标示，如存储的deviceid
    public static final String SD_DEVICEID_FILE_NAME = "pd_deviceid";

    // SD卡 游客备份 文件
    public static final String SD_GUEST_TEMP_FILE_NAME = "pd_guest_backup.txt";


    /**
     * Ends with a separator, so file names are appended directly without one.
     */
    public String SDPATH;
    private String myfileName;


    public SDCardUtils(String defaultFileName) {
        super();
        this.myfileName = defaultFileName;
        SDPATH = getSDcardPath() + File.separator + "pdsdk" + File.separator;
    }

    /**
     * 判断SD卡是否可以用
     *
     * @return
     */
    public static boolean isAvailable() {
        // Only the fully mounted state counts; media mounted read-only reports false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * get the default SD path,
     *
     * @return nullable
     */
    public static String getSDcardPath() {
        String sdpath = null;
        try {
            sdpath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdpath;
    }

    /**
     * 在SD卡上创建文件
     *
     * @throws IOException
     */
    public File createSDFile() throws IOException {
        // Does not create the pdsdk folder, so createNewFile throws an IOException if that folder
        // is missing; the overload that takes a name creates it first.
        File file = new File(SDPATH + myfileName);
        file.createNewFile();

        return file;
    }

    /**
     * 在SD卡上创建文件
     *
     * @throws IOException
     */
    public File createSDFile(String fileName) throws IOException {
        String path = SDPATH;
        path = path + fileName;

        // Creates the whole folder chain when needed, and leaves an existing file as it is, so
        // this never truncates.
        File dir = new File(SDPATH);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }

        return file;
    }

    /**
     * 在SD卡上创建目录
     *
     * @param dirName
     */
    public File createSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        // mkdir creates only the last level, so the pdsdk folder must already exist; the result is
        // not checked.
        dir.mkdir();

        return dir;
    }

    /**
     * 判断SD卡上的文件是否存在
     */
    public boolean isFileExist() {
        File file = new File(SDPATH + myfileName);
        return file.exists();
    }

    /**
     * 判断文件是否存在
     */
    public boolean isFileExist(String name) {
        File file = new File(SDPATH + name);
        return file.exists();
    }

    /**
     * 从SD卡读取文件
     *
     * @return
     */
    public String readFile() {
        File file = new File(SDPATH + myfileName);
        // Lines are joined with no separator between them, so multi-line content comes back as a
        // single line. Any failure, including a missing file, yields null.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            BufferedReader d = new BufferedReader(new InputStreamReader(
                    inputStream));
            //读取文件内容
            String line;
            StringBuilder fileContent = new StringBuilder();
            while ((line = d.readLine()) != null) {
                fileContent.append(line);
            }

            return fileContent.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 写内容到文件
     *
     * @param context
     */
    public void writeFile(String context) {
        File file = new File(SDPATH + myfileName);
        // FileOutputStream without the append flag replaces the whole file; the text is encoded
        // with the platform default charset, and errors are only printed.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(context.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
