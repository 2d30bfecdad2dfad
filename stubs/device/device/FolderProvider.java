// Stand-in for the phone's storage provider: a plain ContentProvider over a real folder that answers
// DocumentsContract's tree URIs. Robolectric's ContentResolver calls the five-argument query(), which
// a DocumentsProvider refuses, so this is no DocumentsProvider.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.net.URLConnection;

public class FolderProvider extends ContentProvider {
    public static final String AUTHORITY = "device.storage";
    /** The document id of the folder's root; other ids are the root id followed by the relative path. */
    static final String ROOT = "root";
    File root;

    public Uri treeUri() { return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT); }

    private File file(String id) { return new File(root, id.substring(ROOT.length())); }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Every URI lists the children of the document it names, even a URI for a single document.
        // A DocumentsProvider answers a document URI with that document's own row.
        String parentId = DocumentsContract.getDocumentId(uri);
        MatrixCursor c = new MatrixCursor(projection);
        File[] files = file(parentId).listFiles();
        if (files == null) return c;
        for (File f : files) {
            c.newRow().add(Document.COLUMN_DOCUMENT_ID, parentId + "/" + f.getName())
                    .add(Document.COLUMN_DISPLAY_NAME, f.getName())
                    .add(Document.COLUMN_SIZE, f.isDirectory() ? null : f.length())
                    .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : URLConnection.guessContentTypeFromName(f.getName()))
                    .add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
        }
        return c;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"android:deleteDocument".equals(method)) return super.call(method, arg, extras);
        File f = file(DocumentsContract.getDocumentId(extras.getParcelable(DocumentsContract.EXTRA_URI)));
        if (!f.exists() || !delete(f)) throw new IllegalStateException("Failed to delete " + f);
        return null;
    }

    private static boolean delete(File f) {
        File[] inside = f.listFiles();
        if (inside != null) for (File child : inside) delete(child);
        return f.delete();
    }

    /**
     * This gives null for every URI, whereas a DocumentsProvider gives the document's MIME type.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
