/*
 * Static helpers on paths: existence and size checks, creating and deleting files and directory
 * trees, and listing, reading and writing files. They also copy files and assets, save bitmaps,
 * reserve file sizes and unzip archives. The helpers build on one another: createFile makes parent
 * directories and is used before every write that copies or saves, deleteFile and deleteDirectory
 * call each other to remove a tree, and copy closes the output stream it receives while callers
 * close the input.
 */
package com.cs.glive.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files and directories by path.
 */
public class FileUtils2 {

    public static boolean exists(String path) {
        // A null path is false instead of throwing.
        return path != null && new File(path).exists();
    }

    /**
     * A directory that exists and holds something, or a file that exists.
     */
    public static boolean exists2(String path) {
        if (!exists(path)) {
            return false;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            // list() is null when the directory cannot be read, which counts as empty.
            String[] names = file.list();
            return names != null && names.length > 0;
        }
        return true;
    }

    public static long getFileSize(String path) {
        // A null path gives 0, as does a path that does not exist.
        return path == null ? 0 : new File(path).length();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the directory was already there or was just made.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file and its directories; an existing file is kept unless overwrite is set.
     */
    public static File createFile(String path, boolean overwrite) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            if (!overwrite) {
                return file;
            }
            // With overwrite, the old file is deleted and a new empty one is created in its place.
            file.delete();
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The result of createNewFile is not checked, so the returned File may not exist if
        // creation failed.
        file.createNewFile();
        return file;
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Directories are removed through deleteDirectory, which calls back here for each child,
        // so a whole tree is removed depth first.
        if (file.isDirectory()) {
            return deleteDirectory(path);
        }
        return file.delete();
    }

    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        // listFiles() is null for a plain file or an unreadable directory; then only dir.delete()
        // is tried.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file.getPath());
            }
        }
        // The result reports only this directory's own delete, so a failure to delete one child
        // shows up here as false.
        return dir.delete();
    }

    public static boolean deleteDir(String path) {
        return deleteDirectory(path);
    }

    /**
     * The paths of the files in a directory, or null when it holds none.
     */
    public static List<String> listFilePaths(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        // A missing or empty directory gives null. A directory holding only subdirectories gives
        // an empty list, because those are skipped below.
        if (files == null || files.length == 0) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }

    /**
     * The text of a file, or null when it can't be read.
     */
    public static String readFile(String path) {
        // Null when the path is not a regular file or reading fails.
        byte[] data = FileUtils.readBytes(path);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeString(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // The file is truncated or created, and a null text leaves it empty.
            out.write(text == null ? new byte[0] : text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static boolean copyFile(String from, String to) {
        try {
            // The target is created or emptied, with its directories, before the source is opened.
            File target = createFile(to, true);
            InputStream in = new FileInputStream(from);
            try {
                // copy() closes the output stream; the input is closed here in finally.
                copy(in, new FileOutputStream(target));
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            LogUtils.logError("FileUtils2", "copyFile", from, to, e);
            return false;
        }
    }

    /**
     * Copies an asset into a directory under its own name.
     */
    public static void copyAsset(Context context, String assetName, String dirPath) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            // The asset name is used as a relative path under dirPath, and createFile makes any
            // folders it names.
            copy(in, new FileOutputStream(createFile(dirPath + File.separator + assetName, true)));
        } finally {
            in.close();
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(createFile(path, true)));
            try {
                // A ".png" suffix selects PNG, and any other path selects JPEG at quality 90; PNG
                // ignores the quality value.
                return bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reserves size bytes for the file.
     */
    public static void preallocate(File file, long size) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            // setLength grows or truncates the file to exactly size bytes.
            raf.setLength(size);
        } finally {
            raf.close();
        }
    }

    public static void unzip(String zipPath, String dirPath) throws IOException {
        File dir = new File(dirPath);
        // The trailing separator keeps a sibling such as "/data/outx" from passing the prefix
        // check for "/data/out".
        String canonicalDir = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // An entry whose name resolves outside dirPath, for instance through "..", stops
                // the whole unzip with an IOException; entries already written stay.
                if (!out.getCanonicalPath().startsWith(canonicalDir)) {
                    throw new IOException("entry outside the target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parents are made for every file, since an archive may list a file before its
                    // directory entry.
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    byte[] buffer = new byte[8192];
                    int n;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, so
                    // this copies one entry at a time.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Only the output is closed here, even when a write fails; the caller owns and closes the
     * input.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
