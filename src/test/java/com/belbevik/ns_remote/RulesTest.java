/*
 * Plain JUnit tests of how Device picks an OS constant from an OS string, and how ComputerFile
 * formats sizes, picks icons and filters by extension.
 */
package com.belbevik.ns_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

/** The rules that device rows and file rows rest on. */
public class RulesTest {

    @Test
    public void deviceTakesItsIconFromTheLowercaseOsName() {
        assertEquals(Device.WIN, new Device("pc", "1", "windows 10").getOs());
        assertEquals(Device.MAC, new Device("pc", "1", "mac os x").getOs());
        assertEquals(Device.LIN, new Device("pc", "1", "linux").getOs());
        // The OS string is matched in lowercase, so "freebsd unix" counts as Linux, while "sunos"
        // and a capitalized "Windows 10" both give 0.
        assertEquals(Device.LIN, new Device("pc", "1", "freebsd unix").getOs());
        assertEquals(0, new Device("pc", "1", "sunos").getOs());
        assertEquals(0, new Device("pc", "1", "Windows 10").getOs());
    }

    @Test
    public void computerFileSizesAndIconsFollowItsKindAndExtension() {
        Locale locale = Locale.getDefault();
        // The locale is pinned to US so the decimal separator is a dot, and it is restored in
        // finally so later tests keep their own.
        Locale.setDefault(Locale.US);
        try {
            // 1536 bytes is 1.5 KB; whole values drop the decimals, and a directory's size string
            // is empty.
            assertEquals("1.5 KB", new ComputerFile("a.txt", 1536, "false").getSizeString());
            assertEquals("2 MB", new ComputerFile("a.txt", 2 * 1048576, "false").getSizeString());
            assertEquals("3 GB", new ComputerFile("a.txt", 3221225472L, "false").getSizeString());
            assertEquals("", new ComputerFile("dir", 4096, "true").getSizeString());
        } finally {
            Locale.setDefault(locale);
        }
        // A directory gets the folder icon whatever its extension; extensions match regardless of
        // case, and ".mp3" with no base name gets the generic file icon.
        assertEquals(R.mipmap.ic_folder, new ComputerFile("songs.mp3", 0, "true").getTypeResource());
        assertEquals(R.mipmap.ic_word, new ComputerFile("Report.DOCX", 1, "false").getTypeResource());
        assertEquals(R.mipmap.ic_file, new ComputerFile(".mp3", 1, "false").getTypeResource());
        assertTrue(new ComputerFile("clip.MKV", 1, "false").isIn(ComputerFile.FILE_FILTER_VIDEO));
        // Only the lowercase string "true" marks a directory.
        assertFalse(new ComputerFile("dir", 0, "TRUE").isDirectory());
    }
}
