/*
 * Exercises FileHelper's relative-path operations in app storage. Writes, moves and reads succeed
 * on good paths and return false, not throw, when a path has to pass through a plain file.
 * Deleting a folder that doesn't exist is not an error.
 */
package com.garbera.iweather.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbera.iweather.AppTestBase;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;

public class FileHelperTest extends AppTestBase {

    @Test
    public void failedWritesAreReportedAndMissingFoldersAreNoError() throws Exception {
        FileHelper files = new FileHelper(app, true);
        byte[] data = {1, 2, 3};
        assertTrue(files.writeFile("saved/a.bin", data));
        // A plain file can't be a folder, so writing below it fails.
        assertFalse(files.writeFile("saved/a.bin/b.bin", data));
        // The random-access write at offset 0 reports the same failure as false.
        assertFalse(files.writeRandomFile("saved/a.bin/b.bin", new ByteArrayInputStream(data), 0));
        // A failed move leaves the source in place, as the read below shows.
        assertFalse(files.moveFile("saved/a.bin", "saved/a.bin/b.bin"));
        assertArrayEquals(data, files.readFile("saved/a.bin"));
        assertTrue(files.moveFile("saved/a.bin", "moved/a.bin"));
        assertFalse(files.isFileExist("saved/a.bin"));

        // Clearing a folder that doesn't exist returns true.
        assertTrue(files.delteDirFiles("missing"));
        // Deleting a missing folder must not throw.
        FileHelper.deleteDirectory(new File(files.getFullPath("missing")));
        FileHelper.deleteDirectory(new File(files.getFullPath("moved")));
        // The folder and the file moved into it are both gone.
        assertFalse(files.isFileExist("moved"));
    }
}
