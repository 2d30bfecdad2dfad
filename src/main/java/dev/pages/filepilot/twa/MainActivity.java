/*
 * Runs a single-screen folder browser built on the Storage Access Framework. The user picks a
 * document tree, its URI is saved in shared preferences and reopened on the next launch, and its
 * contents are listed through DocumentsContract queries. Every screen (home, about, folder
 * listing) is drawn by clearing and refilling the same scrolling body column, so moving between
 * screens means calling another drawing method. The current position is held in two parallel
 * stacks of document IDs and display names: opening a folder pushes to both, the Up button pops
 * both, and browse lists the top entry. Long-pressing a row opens a dialog with open, details and
 * delete actions.
 */
package dev.pages.filepilot.twa;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {

    private static final int BLUE = 0xFF0277BD;
    private static final int NAVY = 0xFF12204A;
    private static final int CREAM = 0xFFFFF8EC;
    private static final int GOLD = 0xFFC9A227;
    private static final int INK = 0xFF1A1A2E;
    private static final int GREY = 0xFF6B6B7A;
    /**
     * Request code sent with the folder-picker intent so onActivityResult can tell its result
     * apart.
     */
    private static final int REQ_TREE = 71;
    /**
     * MIME type the documents provider reports for directories; children() marks an item as a
     * folder only on an exact match.
     */
    private static final String DIR_MIME = "vnd.android.document/directory";

    /**
     * Content column inside the scroll view; every screen method clears and refills it.
     */
    private LinearLayout body;
    /**
     * Root of the granted document tree; it is null until a folder is chosen or restored, and
     * docUri and children build their URIs from it.
     */
    private Uri treeUri = null;
    /**
     * Document IDs from the tree root at index 0 to the folder being shown; it stays the same
     * length as nameStack because every push and pop touches both.
     */
    private final List<String> docStack = new ArrayList<>();
    /**
     * Display names matching docStack entry for entry, joined with slashes to form the path line;
     * the root is labelled Folder.
     */
    private final List<String> nameStack = new ArrayList<>();
    /**
     * Cycled by the sort button and read by children() each time the listing is rebuilt.
     */
    private int sortMode = 0; // 0 name, 1 size, 2 newest

    /**
     * Formats a byte count with 1024-based units, e.g. 1536 gives 1.5 KB and 3221225472 gives 3.00
     * GB. A negative count, which children() uses for an unknown size, gives an empty string.
     * Locale.UK keeps the decimal separator a dot whatever the device locale.
     */
    static String sizeLabel(long b) {
        if (b < 0) return "";
        if (b < 1024) return b + " B";
        if (b < 1024L * 1024) return String.format(Locale.UK, "%.1f KB", b / 1024.0);
        if (b < 1024L * 1024 * 1024) return String.format(Locale.UK, "%.1f MB", b / (1024.0 * 1024));
        return String.format(Locale.UK, "%.2f GB", b / (1024.0 * 1024 * 1024));
    }

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        // HouseAds is set up on every launch and Ads only when AdsConfig.admobLive() holds; the
        // same check below decides which banner fills the dock.
        HouseAds.init(this);
        if (AdsConfig.admobLive()) Ads.init(this);
        LinearLayout root = Ui.column(this);
        root.setBackgroundColor(CREAM);

        LinearLayout head = Ui.column(this);
        head.setBackgroundColor(NAVY);
        head.setPadding((int) Ui.dp(this, 16), (int) Ui.dp(this, 14), (int) Ui.dp(this, 16), (int) Ui.dp(this, 10));
        head.addView(Ui.tv(this, "FilePilot", 21, 0xFFFFFFFF, true));
        head.addView(Ui.tv(this, "Your files, your folders, under your hand.", 13, GOLD, false));
        root.addView(head);

        ScrollView sc = new ScrollView(this);
        body = Ui.column(this);
        body.setPadding((int) Ui.dp(this, 14), (int) Ui.dp(this, 12), (int) Ui.dp(this, 14), (int) Ui.dp(this, 12));
        sc.addView(body);
        // Zero height with weight 1 lets the scroll view take all the space left between the
        // header and the ad dock.
        root.addView(sc, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));

        LinearLayout adDock = Ui.column(this);
        root.addView(adDock);
        if (AdsConfig.admobLive()) Ads.banner(this, adDock);
        else {
            View ad = HouseAds.banner(this);
            if (ad != null) adDock.addView(ad);
        }
        setContentView(root);

        SharedPreferences prefs = getSharedPreferences("filepilot", MODE_PRIVATE);
        String saved = prefs.getString("tree", null);
        // A saved tree reopens straight into its root listing. If parsing it or extracting the
        // tree document ID throws, treeUri is reset and the home screen is shown instead.
        if (saved != null) {
            try {
                treeUri = Uri.parse(saved);
                docStack.clear();
                docStack.add(DocumentsContract.getTreeDocumentId(treeUri));
                nameStack.clear();
                nameStack.add("Folder");
                browse();
                return;
            } catch (Exception e) { treeUri = null; }
        }
        home();
    }

    /**
     * Shows free and total space of the external storage directory, skipping that line if StatFs
     * fails, then the button that launches the system folder picker.
     */
    private void home() {
        body.removeAllViews();
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long total = fs.getTotalBytes();
            long avail = fs.getAvailableBytes();
            body.addView(Ui.tv(this, "Phone storage: " + sizeLabel(avail) + " free of " + sizeLabel(total),
                    15, NAVY, true), Ui.wrapM(this, 4));
        } catch (Exception ignored) {}
        body.addView(Ui.tv(this,
                "Open a folder to browse it here. You choose the folder; FilePilot works only inside the folders you open for it, and Android remembers your choice for next time.",
                14, INK, false), Ui.wrapM(this, 4));
        Button open = Ui.btn(this, "Open a folder", BLUE, 0xFFFFFFFF);
        open.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // If no app handles the tree-picker intent, the exception is caught here and shown as
            // a toast.
            try { startActivityForResult(i, REQ_TREE); }
            catch (Exception e) { Toast.makeText(this, "No files app is available", Toast.LENGTH_LONG).show(); }
        });
        body.addView(open, Ui.wrapM(this, 6));
        TextView aboutLink = Ui.tv(this, "About FilePilot", 13, NAVY, true);
        Ui.center(aboutLink);
        aboutLink.setOnClickListener(v -> aboutScreen());
        body.addView(aboutLink, Ui.wrapM(this, 8));
    }

    /**
     * Replaces the body with the about text, a button that opens a web page in a browser, and a
     * Back button that redraws home.
     */
    private void aboutScreen() {
        body.removeAllViews();
        body.addView(Ui.tv(this, "About FilePilot", 18, NAVY, true), Ui.wrapM(this, 4));
        body.addView(Ui.tv(this,
                "FilePilot is a calm file manager. It works only inside the folders you open for it, and Android keeps the keys to everything else. Nothing is uploaded anywhere.",
                14, INK, false), Ui.wrapM(this, 4));
        body.addView(Ui.tv(this, "From our house", 15, NAVY, true), Ui.wrapM(this, 6));
        body.addView(Ui.tv(this,
                "FilePilot comes from the same house as Maplebrook Academy, our online school: real teachers and real lessons for children, secondary students, exam candidates and university students, with music and language schools too, all learned from home.",
                14, INK, false), Ui.wrapM(this, 4));
        Button go = Ui.btn(this, "Visit our school", NAVY, 0xFFFFFFFF);
        go.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maplebrook.example")));
            } catch (Exception e) { Toast.makeText(this, "No browser is available on this phone", Toast.LENGTH_LONG).show(); }
        });
        body.addView(go, Ui.wrapM(this, 4));
        Button back = Ui.btn(this, "Back", BLUE, 0xFFFFFFFF);
        back.setOnClickListener(v -> home());
        body.addView(back, Ui.wrapM(this, 4));
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Only a successful picker result that carries a URI is used; a cancelled picker leaves
        // the current screen as it is.
        if (req == REQ_TREE && res == RESULT_OK && data != null && data.getData() != null) {
            treeUri = data.getData();
            try {
                // A persistable grant keeps read and write access to the tree after the app
                // restarts, which the URI saved below relies on. If taking it throws, the URI is
                // still saved.
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception ignored) {}
            getSharedPreferences("filepilot", MODE_PRIVATE).edit()
                    .putString("tree", treeUri.toString()).apply();
            // Resets both stacks to the new tree's root, so the path inside any earlier tree is
            // dropped.
            docStack.clear();
            docStack.add(DocumentsContract.getTreeDocumentId(treeUri));
            nameStack.clear();
            nameStack.add("Folder");
            browse();
        }
    }

    /**
     * One row of a listing: size is -1 when the provider gives none, modified is 0 when unknown,
     * and dir is derived from the MIME type.
     */
    private static final class Item {
        String id, name, mime;
        long size;
        long modified;
        boolean dir;
    }

    /**
     * Queries the direct children of one document in the granted tree and returns them folders
     * first. A failed query is swallowed, so the caller gets an empty list, which browse reports
     * as an empty folder.
     */
    private List<Item> children(String parentDocId) {
        List<Item> out = new ArrayList<>();
        Uri uri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocId);
        String[] cols = {
                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_SIZE,
                DocumentsContract.Document.COLUMN_MIME_TYPE,
                DocumentsContract.Document.COLUMN_LAST_MODIFIED
        };
        try (Cursor c = getContentResolver().query(uri, cols, null, null, null)) {
            if (c != null) {
                while (c.moveToNext()) {
                    Item it = new Item();
                    it.id = c.getString(0);
                    it.name = c.getString(1);
                    // Column indexes follow the order of cols above.
                    it.size = c.isNull(2) ? -1 : c.getLong(2);
                    it.mime = c.getString(3);
                    it.modified = c.isNull(4) ? 0 : c.getLong(4);
                    it.dir = DIR_MIME.equals(it.mime);
                    out.add(it);
                }
            }
        } catch (Exception ignored) {}
        // Size and date sorts put the largest or newest first, and the name sort ignores case.
        // Collections.sort is stable and the split below keeps order, so folders and files each
        // stay in the chosen order: by size, a 5 MB file comes before a 2 KB file, and both follow
        // every folder.
        if (sortMode == 1) { Collections.sort(out, (left, right) -> Long.compare(right.size, left.size)); }
        else if (sortMode == 2) { Collections.sort(out, (left, right) -> Long.compare(right.modified, left.modified)); }
        else { Collections.sort(out, (left, right) -> left.name.compareToIgnoreCase(right.name)); }
        List<Item> dirs = new ArrayList<>(), files = new ArrayList<>();
        for (Item it : out) { if (it.dir) dirs.add(it); else files.add(it); }
        dirs.addAll(files);
        return dirs;
    }

    /**
     * Rebuilds the listing for the folder on top of docStack. It runs again after every
     * navigation, sort change or delete, so each call re-queries the provider.
     */
    private void browse() {
        body.removeAllViews();
        final String parent = docStack.get(docStack.size() - 1);
        StringBuilder path = new StringBuilder();
        for (String n : nameStack) { if (path.length() > 0) path.append(" / "); path.append(n); }
        body.addView(Ui.tv(this, path.toString(), 13, GREY, false), Ui.wrapM(this, 2));

        LinearLayout nav = new LinearLayout(this);
        nav.setOrientation(LinearLayout.HORIZONTAL);
        // Up appears only below the root, and it pops both stacks together so they stay the same
        // length.
        if (docStack.size() > 1) {
            Button up = Ui.btn(this, "Up one folder", NAVY, 0xFFFFFFFF);
            up.setOnClickListener(v -> { docStack.remove(docStack.size() - 1); nameStack.remove(nameStack.size() - 1); browse(); });
            nav.addView(up, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        }
        Button sortBut = Ui.btn(this, "Sort: " + (sortMode == 0 ? "Name" : sortMode == 1 ? "Biggest first" : "Newest first"), BLUE, 0xFFFFFFFF);
        // Steps the mode 0 to 1 to 2 and back to 0, then redraws with the new order.
        sortBut.setOnClickListener(v -> { sortMode = (sortMode + 1) % 3; browse(); });
        nav.addView(sortBut, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        Button again = Ui.btn(this, "Open another folder", NAVY, 0xFFFFFFFF);
        again.setOnClickListener(v -> home());
        nav.addView(again, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        body.addView(nav, Ui.wrapM(this, 4));

        List<Item> items = children(parent);
        if (items.isEmpty()) {
            body.addView(Ui.tv(this, "This folder is empty.", 14, INK, false), Ui.wrapM(this, 4));
            return;
        }
        long sizeHere = 0;
        // Folders and files of unknown size (-1) add nothing, so the total covers only file sizes
        // the provider reported, while the item count includes folders.
        for (Item it : items) if (!it.dir) { if (it.size > 0) sizeHere += it.size; }
        body.addView(Ui.tv(this, items.size() + " items, " + sizeLabel(sizeHere) + " of files here", 13, GREY, false), Ui.wrapM(this, 2));
        for (final Item it : items) {
            LinearLayout row = Ui.column(this);
            row.setBackgroundColor(0xFFFFFFFF);
            row.setPadding((int) Ui.dp(this, 12), (int) Ui.dp(this, 8), (int) Ui.dp(this, 12), (int) Ui.dp(this, 8));
            row.addView(Ui.tv(this, (it.dir ? "Folder: " : "") + it.name, 14, NAVY, true));
            StringBuilder meta = new StringBuilder();
            if (it.dir) meta.append("Tap to open");
            else {
                meta.append(sizeLabel(it.size));
                // A modified time of 0 means unknown, so no date is shown.
                if (it.modified > 0) meta.append("  \u00b7  ").append(new SimpleDateFormat("d MMM yyyy", Locale.UK).format(new Date(it.modified)));
            }
            if (!it.dir) meta.append("  \u00b7  tap to open, hold for options");
            row.addView(Ui.tv(this, meta.toString(), 12, GREY, false));
            // Tapping a folder pushes its ID and name and redraws one level deeper; tapping a file
            // hands it to another app.
            row.setOnClickListener(v -> {
                if (it.dir) { docStack.add(it.id); nameStack.add(it.name); browse(); }
                else openItem(it);
            });
            // Returning true consumes the long press so the tap handler does not also run.
            row.setOnLongClickListener(v -> { options(it); return true; });
            body.addView(row, Ui.wrapM(this, 3));
        }
    }

    private Uri docUri(String id) {
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, id);
    }

    private void openItem(Item it) {
        try {
            Intent v = new Intent(Intent.ACTION_VIEW);
            v.setDataAndType(docUri(it.id), it.mime != null ? it.mime : "*/*");
            v.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(v);
        } catch (Exception e) { Toast.makeText(this, "No app on this phone can open that file", Toast.LENGTH_LONG).show(); }
    }

    private void options(final Item it) {
        // Folders get no Details entry. The handler matches only Open and Details by text, so
        // Delete folder and Delete both fall through to the confirming delete dialog.
        final String[] opts = it.dir ? new String[]{"Open", "Delete folder"} : new String[]{"Open", "Details", "Delete"};
        new AlertDialog.Builder(this).setTitle(it.name)
                .setItems(opts, (d, i) -> {
                    if (opts[i].equals("Open")) {
                        if (it.dir) { docStack.add(it.id); nameStack.add(it.name); browse(); }
                        else openItem(it);
                    } else if (opts[i].equals("Details")) {
                        StringBuilder s = new StringBuilder();
                        s.append("Name: ").append(it.name).append("\nSize: ").append(sizeLabel(it.size));
                        if (it.modified > 0) s.append("\nModified: ").append(new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.UK).format(new Date(it.modified)));
                        s.append("\nType: ").append(it.mime != null ? it.mime : "unknown");
                        new AlertDialog.Builder(this).setTitle("Details").setMessage(s.toString())
                                .setPositiveButton("Close", null).show();
                    } else {
                        new AlertDialog.Builder(this).setTitle("Delete " + it.name + "?")
                                .setMessage(it.dir ? "The folder and everything inside it will be deleted." : "This file will be deleted from the phone.")
                                .setNegativeButton("Keep", null)
                                .setPositiveButton("Delete", (dialog, which) -> {
                                    try {
                                        // deleteDocument either returns false or throws when it
                                        // fails, and both cases show the same toast.
                                        boolean ok = DocumentsContract.deleteDocument(getContentResolver(), docUri(it.id));
                                        if (ok) Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
                                        else Toast.makeText(this, "That item could not be deleted", Toast.LENGTH_LONG).show();
                                    } catch (Exception e) { Toast.makeText(this, "That item could not be deleted", Toast.LENGTH_LONG).show(); }
                                    // Redraws whatever the outcome so the list shows the
                                    // provider's current contents.
                                    browse();
                                }).show();
                    }
                }).show();
    }
}
