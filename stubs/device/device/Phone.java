// Stand-in for the phone around FilePilot under Robolectric: its storage, folder picker, screen and
// touch. It is also the README's start command, which plain `mvn test` does not run:
//   mvn -q test -Dtest=Phone -Dfolder=DIR -Dtaps="Open a folder;docs;hold:a.txt;Details"
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dev.pages.filepilot.twa.MainActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    public Activity app;
    public FolderProvider storage;
    /** The latest intent that the app sent to another app. */
    public Intent sent;
    private final StringBuilder news = new StringBuilder();
    private int toasts;

    /** Puts the phone's storage over folder (none when it is null), then starts the app. */
    public Phone start(File folder) {
        File disk = folder != null ? folder : new File(".");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        if (folder != null) {
            storage = Robolectric.setupContentProvider(FolderProvider.class, FolderProvider.AUTHORITY);
            storage.root = folder;
        }
        return restart();
    }

    /** Starts the app anew, as the phone does when it is opened again, with what it saved. */
    public Phone restart() {
        // Builds a new activity while the previous one stays created and is never finished, unlike
        // a phone, which stops the old activity before a fresh start.
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        return this;
    }

    /** Taps the dialog choice, dialog button or view with that text, or holds it after "hold:". */
    public Phone tap(String what) {
        boolean hold = what.startsWith("hold:");
        String text = hold ? what.substring(5) : what;
        AlertDialog d = dialog();
        CharSequence[] items = d == null || d.getListView() == null ? null : shadowOf(d).getItems();
        int item = items == null ? -1 : Arrays.asList(items).indexOf(text);
        if (what.equals("restart")) restart();
        else if (item >= 0) shadowOf(d).clickOnItem(item);
        else {
            View v = find(d != null ? d.getWindow().getDecorView() : app.getWindow().getDecorView(), text);
            if (v == null) throw new AssertionError("Nothing on the screen says " + text);
            while (!(hold ? v.isLongClickable() : v.hasOnClickListeners())) v = (View) v.getParent();
            if (hold) v.performLongClick(); else v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The folder picker is answered at once with RESULT_OK and the whole folder's tree,
            // whereas the system picker waits for the user to choose or cancel.
            if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(i.getAction()) && storage != null) {
                shadowOf(app).receiveResult(i, Activity.RESULT_OK, new Intent().setData(storage.treeUri()));
            } else {
                sent = i;
                news.append("sent to another app: ").append(i.getAction()).append(' ').append(i.getData())
                        .append(i.getType() != null ? " " + i.getType() : "").append('\n');
            }
        }
        return this;
    }

    private static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The first text view that says text, or whose label ends in ": " and text ("Folder: docs"). */
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            return t.equals(text) || t.endsWith(": " + text) ? v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** What the phone shows: the screen's texts top to bottom, an open dialog, a new toast, sent intents. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        texts(app.findViewById(android.R.id.content), out);
        AlertDialog d = dialog();
        if (d != null) {
            out.append("[dialog] ").append(shadowOf(d).getTitle()).append('\n');
            CharSequence message = shadowOf(d).getMessage();
            if (message != null && message.length() > 0) out.append(message).append('\n');
            if (d.getListView() != null) for (CharSequence c : shadowOf(d).getItems()) out.append("  - ").append(c).append('\n');
            for (int b : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
                if (d.getButton(b).getText().length() > 0) out.append("  [").append(d.getButton(b).getText()).append("]\n");
            }
        }
        // Only the latest toast since the previous read is reported, so two toasts shown between
        // reads appear as one.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        out.append(news);
        news.setLength(0);
        return out.toString();
    }

    @Test
    public void launch() {
        String folder = System.getProperty("folder");
        start(folder == null ? null : new File(folder));
        System.out.println("== start\n" + screen());
        for (String t : System.getProperty("taps", "").split(";")) {
            if (!t.isEmpty()) System.out.println("== " + t + "\n" + tap(t).screen());
        }
    }
}
