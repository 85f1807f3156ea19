/*
 * Tests the download and upload screens against the Desktop's served folder: browsing, sorting,
 * filters, search and copying marked files in both directions, checked byte for byte. download()
 * and upload() build a known folder, open the screen and navigate until its listing shows.
 * transfer() marks rows, asks for the transfer and waits for the progress dialog to close with its
 * completion text. Listings are read from the screen's ListView adapter, whose items are File
 * objects or ComputerFile rows.
 */
package com.belbevik.ns_remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Download from and upload to the stand-in's served folder. */
public class TransferTest extends DesktopTestBase {
    /**
     * Granted before the download screen opens; the upload screen requests it when it opens.
     */
    private static final String[] READ = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void connectDevice() {
        app().connect(new Device("localhost", "127.0.0.1", Device.LIN));
    }

    private static byte[] write(File file, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Seeding Random with the size means a given size always produces the same bytes.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    private static List<String> shown(Activity screen) {
        ListView list = screen.findViewById(R.id.filesListView);
        List<String> names = new ArrayList<>();
        // A null adapter, before the first listing arrives, counts as an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object file = list.getAdapter().getItem(i);
            names.add(file instanceof File ? ((File) file).getName() : ((ComputerFile) file).getName());
        }
        return names;
    }

    private static String folder(Activity screen) {
        return ((TextView) screen.findViewById(R.id.folderTextView)).getText().toString();
    }

    private static void waitShown(Activity screen, String... names) throws InterruptedException {
        waitFor(() -> screen.findViewById(R.id.dataLayout).isShown() && shown(screen).equals(Arrays.asList(names)));
    }

    /** Local listings come in the file system's order. */
    private static void waitHolds(Activity screen, String... names) throws InterruptedException {
        // Sorting a copy makes the comparison ignore arrival order, so the names passed in must
        // already be in sorted order.
        waitFor(() -> {
            List<String> sorted = new ArrayList<>(shown(screen));
            sorted.sort(null);
            return screen.findViewById(R.id.dataLayout).isShown() && sorted.equals(Arrays.asList(names));
        });
    }

    private static void click(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.filesListView);
        // The position is the name's index in the current listing.
        int position = shown(screen).indexOf(name);
        list.performItemClick(null, position, position);
    }

    private static void search(Activity screen, String text) {
        shadowOf(screen).clickMenuItem(R.id.action_search);
        ((EditText) screen.findViewById(R.id.searchEditText)).setText(text);
        screen.findViewById(R.id.searchButton).performClick();
    }

    /** Marks the given files or all of them, asks for the transfer and waits for its dialog to close. */
    private static void transfer(Activity screen, int action, String... names) throws InterruptedException {
        // With no names given, select all marks every row; the asserts on sub and album show that
        // folders are not copied.
        if (names.length == 0) shadowOf(screen).clickMenuItem(R.id.action_select_all);
        for (String name : names) click(screen, name);
        // Resetting first makes the latest dialog the one this transfer opens, not an earlier one.
        ShadowDialog.reset();
        shadowOf(screen).clickMenuItem(action);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
        // The dialog keeps its last text after it closes, so the completion text can still be read
        // from it.
        assertEquals("Transfer complete !", ((TextView) dialog.findViewById(R.id.progressTextView)).getText().toString());
    }

    private static void assertCopied(File from, File to, String... names) throws IOException {
        for (String name : names) {
            assertArrayEquals(name, Files.readAllBytes(new File(from, name).toPath()), Files.readAllBytes(new File(to, name).toPath()));
        }
    }

    private DownloadActivity download() throws IOException, InterruptedException {
        // Four files plus a sub folder holding one file, listed by name in ascending order.
        write(new File(served, "a.mp3"), 70000);
        write(new File(served, "b.txt"), 10);
        write(new File(served, "notes.pdf"), 2000);
        new File(served, "sub").mkdir();
        write(new File(served, "sub/inner.txt"), 5);
        shadowOf(app()).grantPermissions(READ);
        DownloadActivity screen = open(DownloadActivity.class, new Intent());
        waitShown(screen, "a.mp3", "b.txt", "notes.pdf", "sub");
        // The label is compared with the canonical path, which resolves any symbolic links in the
        // temporary folder's path.
        assertEquals(served.getCanonicalPath(), folder(screen));
        return screen;
    }

    @Test
    public void downloadBrowsesSortsAndSavesMarkedFiles() throws Exception {
        DownloadActivity screen = download();
        click(screen, "sub");
        waitShown(screen, "inner.txt");
        assertEquals(new File(served, "sub").getCanonicalPath(), folder(screen));
        screen.findViewById(R.id.backButton).performClick();
        waitShown(screen, "a.mp3", "b.txt", "notes.pdf", "sub");

        // The first sort click keeps ascending name order, already the default here, and the
        // second reverses it.
        shadowOf(screen).clickMenuItem(R.id.action_sort);
        waitShown(screen, "a.mp3", "b.txt", "notes.pdf", "sub");
        shadowOf(screen).clickMenuItem(R.id.action_sort);
        waitShown(screen, "sub", "notes.pdf", "b.txt", "a.mp3");

        // Downloads are saved in NSRemoteFolder under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "NSRemoteFolder");
        transfer(screen, R.id.action_download, "a.mp3");
        assertCopied(served, saved, "a.mp3");
        assertFalse(new File(saved, "b.txt").exists());
        // Select all copies the remaining files as well, copies a.mp3 again, and skips the sub
        // folder.
        transfer(screen, R.id.action_download);
        assertCopied(served, saved, "b.txt", "notes.pdf");
        assertFalse(new File(saved, "sub").exists());

        // A file refused by the computer ends the transfer, and its dialog closes.
        new File(served, "b.txt").delete();
        transfer(screen, R.id.action_download);
        // The failure is reported by a toast, while transfer() still saw the dialog close with its
        // completion text.
        assertEquals("Unable to download file !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadFilterKeepsItsTypesAndTheFolderLabel() throws Exception {
        DownloadActivity screen = download();
        // The music filter keeps only a.mp3 and leaves the folder label on the served path.
        shadowOf(screen).clickMenuItem(R.id.action_music);
        waitShown(screen, "a.mp3");
        assertEquals(served.getCanonicalPath(), folder(screen));
        shadowOf(screen).clickMenuItem(R.id.action_no_filter);
        waitShown(screen, "a.mp3", "b.txt", "notes.pdf", "sub");
    }

    @Test
    public void downloadSearchKeepsTheCurrentFolderFilesHoldingTheText() throws Exception {
        DownloadActivity screen = download();
        click(screen, "sub");
        waitShown(screen, "inner.txt");
        // Search only looks in the current folder and ignores case, so "NOT" at the top level
        // finds notes.pdf.
        search(screen, "inn");
        waitShown(screen, "inner.txt");
        screen.findViewById(R.id.backButton).performClick();
        waitShown(screen, "a.mp3", "b.txt", "notes.pdf", "sub");
        search(screen, "NOT");
        waitShown(screen, "notes.pdf");
    }

    @Test
    public void downloadRefusesANameThatLeavesItsFolder() throws Exception {
        write(new File(served, "top.txt"), 10);
        new File(served, "sub").mkdir();
        // HomeActivity only hosts the service and the dialog here.
        Activity host = open(HomeActivity.class, new Intent());
        DownloadService service = new DownloadService(host, "127.0.0.1");
        try {
            // Exploring sub first means "../top.txt" would point outside it, to a file in the
            // served folder.
            service.explore("sub");
            Dialog dialog = new Dialog(host);
            dialog.setContentView(R.layout.dialog_transfer);
            service.askDownloadSingleFile(new ComputerFile("../top.txt", 10, "false"), dialog);
        } finally {
            // close runs even if explore or the request throws.
            service.close();
        }
        // The request ends with an error toast, and no top.txt is written to external storage.
        assertEquals("Error during file download !", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "top.txt").exists());
    }

    private UploadActivity upload(File local) throws Exception {
        write(new File(local, "photo.jpg"), 1000);
        write(new File(local, "song.mp3"), 140000);
        write(new File(local, "zero.pdf"), 0);
        new File(local, "album").mkdir();
        UploadActivity screen = open(UploadActivity.class, new Intent());
        // Opening the screen requests the read permission; the grant and its result are then
        // delivered by hand.
        assertArrayEquals(READ, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(app()).grantPermissions(READ);
        screen.onRequestPermissionsResult(UploadActivity.REQUEST_PERMISSION, READ, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shown(screen).size() > 0);
        // The upload screen starts browsing at the file system root.
        assertEquals("/", folder(screen));
        File path = new File("/");
        // Walks down from / one folder name at a time; for /tmp/local1 it clicks tmp and then
        // local1, each time waiting for both the label and the listing.
        for (String part : local.getCanonicalPath().substring(1).split("/")) {
            waitFor(() -> shown(screen).contains(part));
            click(screen, part);
            path = new File(path, part);
            String expected = path.getPath();
            waitFor(() -> folder(screen).equals(expected) && screen.findViewById(R.id.dataLayout).isShown());
        }
        waitHolds(screen, "album", "photo.jpg", "song.mp3", "zero.pdf");
        return screen;
    }

    @Test
    public void uploadBrowsesFiltersAndSendsMarkedFiles() throws Exception {
        File local = Files.createTempDirectory("local").toFile();
        UploadActivity screen = upload(local);
        click(screen, "album");
        // Inside the folder, the label ends with /album.
        waitFor(() -> folder(screen).endsWith("/album"));
        screen.findViewById(R.id.backButton).performClick();
        waitHolds(screen, "album", "photo.jpg", "song.mp3", "zero.pdf");
        shadowOf(screen).clickMenuItem(R.id.action_music);
        waitShown(screen, "song.mp3");
        shadowOf(screen).clickMenuItem(R.id.action_no_filter);
        waitHolds(screen, "album", "photo.jpg", "song.mp3", "zero.pdf");
        shadowOf(screen).clickMenuItem(R.id.action_sort);
        // The first sort click gives ascending name order and the second reverses it.
        waitShown(screen, "album", "photo.jpg", "song.mp3", "zero.pdf");
        shadowOf(screen).clickMenuItem(R.id.action_sort);
        waitShown(screen, "zero.pdf", "song.mp3", "photo.jpg", "album");

        transfer(screen, R.id.action_upload, "song.mp3");
        assertCopied(local, served, "song.mp3");
        assertFalse(new File(served, "photo.jpg").exists());
        // Select all copies the rest, including the zero-byte zero.pdf, but no folder.
        transfer(screen, R.id.action_upload);
        assertCopied(local, served, "photo.jpg", "zero.pdf");
        assertFalse(new File(served, "album").exists());
    }

    @Test
    public void uploadSearchWithNoFilterMatchesTheName() throws Exception {
        UploadActivity screen = upload(Files.createTempDirectory("local").toFile());
        // With no filter set, the search matches the file name regardless of case.
        search(screen, "SON");
        waitShown(screen, "song.mp3");
    }

    @Test
    public void uploadPermissionRefusedClosesTheScreen() {
        UploadActivity screen = open(UploadActivity.class, new Intent());
        // Refusing the permission finishes the screen.
        screen.onRequestPermissionsResult(UploadActivity.REQUEST_PERMISSION, READ, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
    }
}
