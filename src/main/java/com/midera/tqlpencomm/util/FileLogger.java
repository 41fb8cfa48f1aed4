/*
 * Appends one line to dir/fileName, creating the file if needed; calls are synchronized on the
 * class, and an I/O error is only printed.
 */
package com.midera.tqlpencomm.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends one line of text to dir/fileName.
 */
public class FileLogger {
    public static synchronized void write(String text, String dir, String fileName) {
        File file = new File(dir, fileName);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
