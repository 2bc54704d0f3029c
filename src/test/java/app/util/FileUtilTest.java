/*
 * Tests FileUtil's unzip and recursive delete in a TemporaryFolder that JUnit creates and removes
 * for each test. The zip helper builds archives in memory to feed unzip. The tests check the
 * written contents, the progress callbacks, and that unzip stops at an entry whose path leaves the
 * target directory.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Takes alternating name and content arguments. A null content writes an entry with no bytes,
     * as used for the directory entry "maps/". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException at i + 1.
     */
    private static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream finishes the archive by writing its central directory. Without the
        // close, toByteArray would return bytes that are not a complete zip.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                if (namesAndContents[i + 1] != null) {
                    out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void unzipWritesEntriesAndCountsEachOne() throws Exception {
        // The "tiles" directory is not created beforehand, so unzip has to create it before the
        // reads below can succeed.
        File target = new File(folder.getRoot(), "tiles");
        List<Long> progress = new ArrayList<>();

        // The three entries include the directory entry, and the total passed is 3. The callback
        // receives the running count of entries done.
        FileUtil.unzip(new ByteArrayInputStream(zip("maps/", null, "maps/a.txt", "A", "b.txt", "B")),
                target, 3, (done, total) -> progress.add(done));

        assertEquals("A", new String(Files.readAllBytes(new File(target, "maps/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("B", new String(Files.readAllBytes(new File(target, "b.txt").toPath()), StandardCharsets.UTF_8));
        // Counts of 1, 2 and 3 show that the directory entry is counted like a file entry.
        assertEquals(List.of(1L, 2L, 3L), progress);
    }

    @Test
    public void unzipStopsAtAnEntryOutsideTheTarget() throws Exception {
        File target = new File(folder.getRoot(), "tiles");
        try {
            // "../evil.txt" resolves to the temporary root, one level above the target. unzip must
            // throw SecurityException, and fail() runs only if it doesn't.
            FileUtil.unzip(new ByteArrayInputStream(zip("../evil.txt", "x")), target, 0, null);
            fail();
        } catch (SecurityException expected) {
            // Confirms that the exception came before anything was written outside the target.
            assertFalse(new File(folder.getRoot(), "evil.txt").exists());
        }
    }

    @Test
    public void deleteRecursivelyRemovesAFolderWithItsChildren() throws Exception {
        File dir = folder.newFolder("cache");
        assertTrue(new File(dir, "sub").mkdirs());
        Files.write(new File(dir, "sub/file").toPath(), new byte[]{1});

        FileUtil.deleteRecursively(dir);

        assertFalse(dir.exists());
        // The root is left empty but still exists, so only the given folder and its children were
        // removed.
        assertEquals(0, folder.getRoot().list().length);
    }
}
