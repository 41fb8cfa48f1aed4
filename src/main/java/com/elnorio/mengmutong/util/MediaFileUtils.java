/*
 * Static helpers that sort paths into video, image or other by extension, read or delete files,
 * save a bitmap as a timestamp-named JPEG and grab a video frame. Failures are printed and
 * reported as null or, for saveBitmap, as a file that does not exist.
 */
package com.elnorio.mengmutong.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MediaFileUtils {
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mov", "avi", "mkv", "flv", "wmv", "rmvb", "m4v", "webm");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /** The text after the last dot, e.g. "png" for "a/photo.png"; null when there is none. */
    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so "a.b/file" gives null, as does
        // "file."; ".hidden" gives "hidden".
        if (dot < 0 || dot < path.lastIndexOf('/') || dot == path.length() - 1) {
            return null;
        }
        return path.substring(dot + 1);
    }

    /** 1 for a video file, 2 for an image, 0 for anything else. */
    public static int getMediaType(String path) {
        String ext = getFileExtension(path);
        if (ext == null) {
            return 0;
        }
        ext = ext.toLowerCase();
        return VIDEO.contains(ext) ? 1 : IMAGE.contains(ext) ? 2 : 0;
    }

    public static byte[] readFileBytes(File file) {
        // The buffer is sized from the file's length, which is 0 for a missing file; opening such
        // a file then throws, and null is returned.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            // read may return fewer bytes than asked for, so the loop continues until the buffer
            // is full or the stream ends.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            // If the file shrank while it was being read, only the bytes actually read are
            // returned.
            return off == data.length ? data : Arrays.copyOf(data, off);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes bitmap as a JPEG into dir; the returned file exists only if the save succeeded. */
    public static File saveBitmap(Bitmap bitmap, String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, TimeFormatter.formatNow(null) + ".jpg");
        boolean ok = false;
        try (OutputStream out = new FileOutputStream(file)) {
            // 100 is the JPEG quality; a null bitmap leaves ok false without writing anything.
            ok = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!ok) {
            // Removing the partial file makes exists() on the returned file the test for success.
            file.delete();
        }
        return file;
    }

    /** The first frame of a local or remote video, or null when it cannot be read. */
    public static Bitmap getVideoFrame(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Errors from release are swallowed so they do not replace the frame or null already
            // chosen.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static void deleteRecursively(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        // listFiles is null for a plain file or an unreadable folder, which are then just deleted.
        // Children go first because a folder must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
