/*
 * Static helpers that write text to a file path after creating the file and any missing parent
 * directories. writeText calls createFile, which takes the parent with parentPath and makes it
 * with ensureDirectory before creating the empty file. The writer then opens in append or
 * overwrite mode and is closed in finally, where a close failure is only printed.
 */
package com.midera.tqlpenline.b;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * des:文件读写
 */
public class FileUtils {
    public static final String SEPARATOR = File.separator;
    /**
     * Root of external storage with a trailing separator, computed once when the class loads.
     */
    public static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory() + File.separator;

    /**
     * 向某个文件写入内容
     *
     * @param path   文件路径
     * @param append 是否追加 true:追加 false:重写
     */
    public static boolean writeText(
            String path,
            String text,
            boolean append) throws IOException {
        boolean ret = false;
        // An empty path or empty text writes nothing and returns false without touching the disk.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(text)) {
            FileWriter writer = null;
            try {
                createFile(path);  // 必须确保文件存在
                File file = new File(path);
                // The result of the first createFile is ignored; this returns false only if the
                // file is still absent after a second attempt.
                if (!file.exists() && !createFile(file)) {
                    return false;
                }
                writer = new FileWriter(path, append);
                writer.write(text);
                writer.flush();
                ret = true;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 创建文件
     */
    public static boolean createFile(String path) {
        return !TextUtils.isEmpty(path) && createFile(new File(path));
    }

    /**
     * 创建文件
     */
    public static boolean createFile(File file) {
        boolean ret = false;
        // An existing file gives false, so true means this call created the file.
        if (file != null && ensureDirectory(parentPath(file.getAbsolutePath())) && !file.exists()) {
            try {
                ret = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 确保某个文件路径的存在
     */
    public static boolean ensureDirectory(String path) {
        boolean ret = false;
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if ((dir.exists() && dir.isDirectory()) || dir.mkdirs()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 获取上级路径
     */
    public static String parentPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf(File.separator);
            // A path with no separator gives an empty parent, so "a.txt" yields "" and
            // ensureDirectory then fails; "/sdcard/x/a.txt" yields "/sdcard/x".
            path = index == -1 ? "" : path.substring(0, index);
        }
        return path;
    }
}
