package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import common.ProgressListener;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * This class hosts file operations.
 */
public final class FileUtil {

    /**
     * Deletes a file or directory recursively.
     *
     * @param file File to delete
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                // Children go first, because a directory can only be deleted once it is empty.
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        // The entry is renamed with a timestamp suffix first, so the original path is freed before
        // the delete.
        File deleteFile = new File(file.getAbsolutePath()
            + System.currentTimeMillis());
        // rename first, then delete the renamed file
        file.renameTo(deleteFile);
        deleteFile.delete();
    }

    /**
     *
     * @param sdcardDirectory The folder to check
     * @return whether it exists, creating if missing
     */
    public static boolean ensureDirectory(File sdcardDirectory) {
        // Null gives false. True means the folder already existed or was created, including parent
        // folders.
        if(sdcardDirectory == null) {
            return false;
        }
        if (sdcardDirectory.exists()) {
            return true;
        } else {

            if (sdcardDirectory.mkdirs()) {

                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Unzips an input stream into a destination folder.
     * 
     * @param input InputStream to unzip
     * @param unzippedFileLocation Destination folder
     * @param totalCount The total number of files in the archive to help see the progress
     * @param progressListener a listener to signal progress on the zip
     * @throws IOException throws error on creating objects
     */
    public static void unzip(InputStream input, File unzippedFileLocation, long totalCount, ProgressListener progressListener)
        throws IOException {

        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
            input));

        unzippedFileLocation.mkdirs();

        ZipEntry ze = null;
        long i = 0;
        boolean root = true;
        while ((ze = zin.getNextEntry()) != null) {

            // Progress counts every entry, directories included, so totalCount should count them
            // as well.
            if (progressListener != null && totalCount > 0) {
                progressListener.onProgress(++i, totalCount);
            }

            File newFile = new File(unzippedFileLocation, ze.getName());
            String canonicalPath = newFile.getCanonicalPath();
            // Entries whose resolved path lies outside the destination, such as names containing
            // "../", stop the whole unzip with an exception.
            String destinationPath = unzippedFileLocation.getCanonicalPath();
            if (!canonicalPath.equals(destinationPath)
                && !canonicalPath.startsWith(destinationPath + File.separator)) {
                throw new SecurityException("Unsafe zip file detected");
            }

            if (ze.isDirectory()) {
                if (root) {
                    newFile.mkdirs();
                    root = false;
                } else {
                    newFile.mkdirs();
                }
                continue;
            }

            File parentFolder = newFile.getParentFile();
            if (parentFolder != null) {
                parentFolder.mkdirs();
            }
            BufferedOutputStream writeout = new BufferedOutputStream(
                new FileOutputStream(newFile));
            try {
                byte[] buffer = new byte[2048];
                int numBytesRead;

                // read returns -1 at the end of the current entry, not of the archive, so the
                // outer loop moves on to the next entry.
                while ((numBytesRead = zin.read(buffer, 0, buffer.length)) >= 0) {
                    writeout.write(buffer, 0, numBytesRead);
                }
            } finally {
                try {
                    writeout.flush();
                } finally {
                    writeout.close();
                }
            }
        }
    }

    /**
     * Saves a byte stream to an external file.
     *
     * @param inputStream InputStream to save
     * @param file File to store as
     * @throws IOException issues writing file
     */
    public static void saveStream(InputStream inputStream, File file) throws IOException {
        // Both resources are closed on exit, the sink before the source. Closing the source also
        // closes the given input stream.
        try (BufferedSource bufferedSource = Okio
            .buffer(Okio.source(inputStream))) {
            try (BufferedSink bufferedSink = Okio.buffer(Okio.sink(file))) {
                bufferedSink.writeAll(bufferedSource);
            }
        }
    }
}
