/*
 * Drives MainActivity end to end under Robolectric through Phone, which starts the app over a
 * temporary folder behind a test storage provider, taps or holds views by their text and reads the
 * screen back as text. The tests cover the home screen, the house banner's rotation and the AdMob
 * banner in the dock, opening and remembering a folder, listing, sorting, opening, describing and
 * deleting entries, the about page and size labels. Each test starts from a new folder and a new
 * Phone, and the rotation checks assume that the app's preferences start empty.
 */
package dev.pages.filepilot.twa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import device.Phone;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File dir;
    private final Phone phone = new Phone();

    /** a.log: 100 B, 2019; b.bin: 5000 B, 2020; c.txt: 10 B, 2021; docs/ with note.txt and inner/; empty/. */
    @Before
    public void folder() throws IOException {
        dir = tmp.getRoot();
        // mkdirs makes docs and docs/inner in one call; the && skips making empty when that call
        // fails, and the assertion fails if either folder was not made.
        assertTrue(new File(dir, "docs/inner").mkdirs() && new File(dir, "empty").mkdir());
        // Modified times are milliseconds since the epoch at noon UTC on 15 January, so the listed
        // day stays the 15th in most time zones.
        write("a.log", 100, 1547553600000L);
        write("b.bin", 5000, 1579089600000L);
        write("c.txt", 10, 1610712000000L);
        write("docs/note.txt", 1, 1610712000000L);
    }

    private void write(String name, int bytes, long modified) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[bytes]);
        assertTrue(f.setLastModified(modified));
    }

    /**
     * Taps each text in turn and reads the screen once, after the last tap. Because screen()
     * drains new toasts and sent intents, those show only in the first read after they happen.
     */
    private String tap(String... taps) {
        for (String t : taps) phone.tap(t);
        return phone.screen();
    }

    /**
     * Passes when every text occurs and the first occurrence of each comes before the first
     * occurrence of the next; a missing text gives indexOf -1 and fails.
     */
    private static void inOrder(String screen, String... texts) {
        for (int i = 1; i < texts.length; i++) {
            assertTrue(texts[i - 1] + " before " + texts[i] + " in\n" + screen,
                    screen.indexOf(texts[i - 1]) >= 0 && screen.indexOf(texts[i - 1]) < screen.indexOf(texts[i]));
        }
    }

    /** The ad dock: the third child of the app's root, under the header and the scroll area. */
    private ViewGroup dock() {
        // Takes the content view's first child as the app's root layout and that layout's third
        // child as the dock, so a change in the layout order breaks this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) phone.app.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) root.getChildAt(2);
    }

    @Test
    public void startShowsHomeWithStorageAndTheHouseBannerInTheDock() {
        phone.start(dir);
        // Registered after the first start so that the restart below reads it. 1000 blocks of 4096
        // B come to 4,096,000 B, shown as 3.9 MB; the 250 available blocks come to 1,024,000 B,
        // shown as 1000.0 KB. The free figure therefore uses the available count, not the 500 free
        // blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 250);
        // The restart is the second start, so the rotation has moved on to the music school ad.
        String home = phone.restart().screen();
        inOrder(home, "FilePilot\nYour files, your folders, under your hand.\n",
                "Phone storage: 1000.0 KB free of 3.9 MB\n", "Open a folder to browse it here.",
                "Open a folder\n", "About FilePilot\n", "Maplebrook music school\n");
        assertEquals(1, dock().getChildCount());
        tap("Maplebrook music school");
        assertEquals(Intent.ACTION_VIEW, phone.sent.getAction());
        assertEquals(Uri.parse("https://maplebrook.example"), phone.sent.getData());
    }

    @Test
    public void eachStartShowsTheNextHouseAdInTurn() {
        assertTrue(phone.start(dir).screen().contains("Maplebrook Academy, our online school"));
        assertTrue(phone.restart().screen().contains("Maplebrook music school"));
        assertTrue(phone.restart().screen().contains("Maplebrook language school"));
        assertTrue(phone.restart().screen().contains("Maplebrook Academy, our online school"));
    }

    @Test
    public void withAUnitIdTheDockShowsTheLoadedAdMobBanner() {
        // The field is static and outlives this test, so the finally block restores the empty id
        // for every later test.
        AdsConfig.bannerUnitId = "unit-1";
        try {
            String home = phone.start(dir).screen();
            assertFalse(home.contains("Maplebrook Academy, our online school"));
            AdView ad = (AdView) dock().getChildAt(0);
            assertEquals("unit-1", ad.getAdUnitId());
            // The AdView used in tests writes "Ad" only in loadAd, so this shows that the banner
            // was asked to load.
            assertEquals("Ad", ad.getText().toString());
        } finally {
            AdsConfig.bannerUnitId = "";
        }
    }

    @Test
    public void openingAFolderKeepsItsTreeAndTheNextStartBrowsesIt() {
        String folder = phone.start(dir).tap("Open a folder").screen();
        assertTrue(folder.startsWith("FilePilot\nYour files, your folders, under your hand.\nFolder\n"));
        String tree = phone.storage.treeUri().toString();
        assertEquals(tree, phone.app.getSharedPreferences("filepilot", 0).getString("tree", null));
        assertEquals(tree, phone.app.getContentResolver().getPersistedUriPermissions().get(0).getUri().toString());
        // Only the text above the banner is compared, since the banner changes with each start.
        assertTrue(phone.restart().screen().startsWith(folder.substring(0, folder.indexOf("Maplebrook"))));
    }

    @Test
    public void withoutAPickerOrWithASavedStringThatIsNoTreeTheAppStaysHome() {
        phone.start(dir);
        // From here startActivity throws when no activity resolves the intent, so the folder
        // picker cannot open.
        shadowOf(phone.app.getApplication()).checkActivities(true);
        String home = tap("Open a folder");
        assertTrue(home.contains("Open a folder to browse it here.") && home.contains("[toast] No files app is available\n"));
        // A file URI is not a tree URI, so after the restart the app must ignore the saved value
        // and stay home; commit writes the value before the restart reads it.
        phone.app.getSharedPreferences("filepilot", 0).edit().putString("tree", "file:///sdcard/docs").commit();
        assertTrue(phone.restart().screen().contains("Open a folder to browse it here."));
    }

    @Test
    public void browseListsFoldersFirstThenFilesWithSizeAndDate() {
        String folder = phone.start(dir).tap("Open a folder").screen();
        // The root holds five entries. The 5.0 KB counts only its files: 100 + 5000 + 10 = 5110 B,
        // which is 4.99 KB rounded to one place. b.bin's 5000 B is 4.88 KB, shown as 4.9 KB.
        assertTrue(folder.contains("5 items, 5.0 KB of files here\nFolder: docs\nTap to open\nFolder: empty\nTap to open\n"
                + "a.log\n100 B  \u00b7  15 Jan 2019  \u00b7  tap to open, hold for options\n"
                + "b.bin\n4.9 KB  \u00b7  15 Jan 2020  \u00b7  tap to open, hold for options\n"));
        // Tapping "empty" finds the row labelled "Folder: empty", because Phone also matches the
        // text after ": ".
        assertTrue(tap("empty").contains("Folder / empty\nUp one folder\nSort: Name\nOpen another folder\nThis folder is empty.\n"));
    }

    @Test
    public void foldersOpenByTapOrHoldAndUpGoesBackToTheRoot() {
        phone.start(dir).tap("Open a folder");
        assertTrue(tap("docs").contains("Folder / docs\nUp one folder\n"));
        assertTrue(tap("hold:inner", "Open").contains("Folder / docs / inner\n"));
        assertTrue(tap("Up one folder").contains("Folder / docs\nUp one folder\n"));
        assertTrue(tap("Up one folder").contains("Folder\nSort: Name\n"));
    }

    @Test
    public void sortCyclesNameBiggestNewestAndKeepsFoldersAhead() {
        inOrder(phone.start(dir).tap("Open a folder").screen(), "Folder: docs", "Folder: empty", "a.log", "b.bin", "c.txt");
        // The button shows the current order, and a tap moves to the next; by size the order is
        // b.bin 5000 B, a.log 100 B, c.txt 10 B, with folders still ahead.
        inOrder(tap("Sort: Name"), "Sort: Biggest first", "Folder: empty", "b.bin", "a.log", "c.txt");
        inOrder(tap("Sort: Biggest first"), "Sort: Newest first", "Folder: empty", "c.txt", "b.bin", "a.log");
        inOrder(tap("Sort: Newest first"), "Sort: Name", "a.log", "b.bin", "c.txt");
    }

    @Test
    public void tappingAFileSendsItToAViewerOrSaysNoneCan() {
        phone.start(dir).tap("Open a folder").tap("c.txt");
        assertEquals(Intent.ACTION_VIEW, phone.sent.getAction());
        // The document id is the provider's root id, then a slash and the file's path, which here
        // gives root/c.txt.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(phone.storage.treeUri(), "root/c.txt"), phone.sent.getData());
        assertEquals("text/plain", phone.sent.getType());
        assertTrue((phone.sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("*/*", phone.tap("a.log").sent.getType());
        shadowOf(phone.app.getApplication()).checkActivities(true);
        assertTrue(tap("c.txt").contains("[toast] No app on this phone can open that file\n"));
    }

    @Test
    public void holdingARowOffersItsOptionsAndDetails() {
        phone.start(dir).tap("Open a folder");
        assertTrue(tap("hold:docs").contains("[dialog] docs\n  - Open\n  - Delete folder\n"));
        tap("Open");
        assertTrue(tap("Up one folder", "hold:c.txt").contains("[dialog] c.txt\n  - Open\n  - Details\n  - Delete\n"));
        String details = tap("Details");
        // Only the start of the modified line is checked, because the time after the comma depends
        // on the time zone.
        assertTrue(details.contains("[dialog] Details\nName: c.txt\nSize: 10 B\nModified: 15 Jan 2021, "));
        assertTrue(details.contains("\nType: text/plain\n  [Close]\n"));
        assertTrue(tap("Close", "hold:a.log", "Details").contains("\nType: unknown\n"));
    }

    @Test
    public void deleteAsksThenRemovesFilesAndFoldersOrSaysItCouldNot() {
        phone.start(dir).tap("Open a folder");
        assertTrue(tap("hold:c.txt", "Delete").contains("[dialog] Delete c.txt?\nThis file will be deleted from the phone.\n  [Keep]\n  [Delete]\n"));
        assertTrue(tap("Keep").contains("c.txt") && new File(dir, "c.txt").exists());
        String after = tap("hold:c.txt", "Delete", "Delete");
        assertTrue(after.contains("[toast] Deleted\n") && !after.contains("c.txt") && !new File(dir, "c.txt").exists());
        assertTrue(tap("hold:docs", "Delete folder").contains("The folder and everything inside it will be deleted."));
        assertTrue(tap("Delete").contains("3 items") && !new File(dir, "docs").exists());
        tap("hold:b.bin", "Delete");
        // The file is removed behind the app's back while the dialog is open, so the provider's
        // delete fails and the app shows its failure toast.
        assertTrue(new File(dir, "b.bin").delete());
        assertTrue(tap("Delete").contains("[toast] That item could not be deleted\n"));
    }

    @Test
    public void anotherFolderGoesHomeAndAboutLinksToTheSchool() {
        phone.start(dir).tap("Open a folder");
        assertTrue(tap("Open another folder").contains("Open a folder to browse it here."));
        assertTrue(tap("About FilePilot").contains("About FilePilot\nFilePilot is a calm file manager."));
        tap("Visit our school");
        assertEquals(Uri.parse("https://maplebrook.example"), phone.sent.getData());
        shadowOf(phone.app.getApplication()).checkActivities(true);
        assertTrue(tap("Visit our school").contains("[toast] No browser is available on this phone\n"));
        assertTrue(tap("Back").contains("Open a folder to browse it here."));
    }

    @Test
    public void sizeLabelBounds() {
        assertEquals("", MainActivity.sizeLabel(-1));
        assertEquals("1023 B", MainActivity.sizeLabel(1023));
        assertEquals("1.0 KB", MainActivity.sizeLabel(1024));
        // 1048575 B is 1023.999 KB, which rounds up to 1024.0 KB at one decimal, so the label just
        // under a megabyte still reads in KB.
        assertEquals("1024.0 KB", MainActivity.sizeLabel(1024L * 1024 - 1));
        assertEquals("1.0 MB", MainActivity.sizeLabel(1024L * 1024));
        assertEquals("3.00 GB", MainActivity.sizeLabel(3221225472L));
    }
}
