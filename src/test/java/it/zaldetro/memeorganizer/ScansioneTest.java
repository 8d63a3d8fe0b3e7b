/*
 * Drives the folder dialog and the scan against the stub media store. The TensorFlow Lite stub
 * scores a picture by its mean input, and the tests expect white PNGs labelled MEME and black ones
 * NOT_MEME. They check how ticked folders are stored in albums_tocheck, that only ticked albums
 * are classified and shown, that changing folders mid-scan does not duplicate memes, and that
 * saved labels are reused on the next start without the dialog. They also check that the date
 * conversion reads seconds.
 */
package it.zaldetro.memeorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import it.zaldetro.memeorganizer.database.DBHelper;
import it.zaldetro.memeorganizer.utilities.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScansioneTest extends Scenario {

    @Test
    public void primaScansioneSegnaLeCartelleScelte() throws Exception {
        File cartella = mediaStore();
        png(cartella, "altro", "bianca.png", 0xFFFFFFFF);
        png(cartella, "memes", "bianca.png", 0xFFFFFFFF);
        concediPermesso();
        MainActivity activity = avvia();
        AlertDialog dialogo = attendiDialogo();
        ArrayList<CheckBox> caselle = caselle(dialogo);
        // The boxes follow the stub's sorted album order, so altro comes before memes.
        assertEquals("altro", caselle.get(0).getText().toString());
        assertEquals("memes", caselle.get(1).getText().toString());
        caselle.get(0).performClick();
        caselle.get(1).performClick();
        // Each tick appends &% and the album name, in tick order.
        assertEquals("&%altro&%memes", preferenze().getString("albums_tocheck", ""));
        caselle.get(0).performClick();
        caselle.get(1).performClick();
        // Unticking removes the names but may leave separators, so these are stripped before
        // comparing.
        assertEquals("", preferenze().getString("albums_tocheck", "").replace("&%", ""));
        // With no folder ticked nothing is classified, and the empty grid says so.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendiScansione(activity);
        assertTrue(etichette().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_meme_text).getVisibility());
    }

    @Test
    public void classificaSoloLeCartelleScelte() throws Exception {
        File cartella = mediaStore();
        File bianca = png(cartella, "memes", "bianca.png", 0xFFFFFFFF);
        File nera = png(cartella, "memes", "nera.png", 0xFF000000);
        png(cartella, "altro", "bianca.png", 0xFFFFFFFF);
        concediPermesso();
        MainActivity activity = avvia();
        AlertDialog dialogo = attendiDialogo();
        // Index 1 is memes (sorted: altro, memes), so the altro picture must stay unclassified.
        caselle(dialogo).get(1).performClick();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendiScansione(activity);
        assertEquals(1, activity.allMeme.size());
        assertEquals(bianca.getPath(), activity.allMeme.get(0).getPath());
        assertEquals(1, activity.gallery.getAdapter().getItemCount());
        HashMap<String, String> etichette = etichette();
        // Both memes pictures are labelled and the altro one is not, giving two rows; only the
        // white one reaches the grid.
        assertEquals(2, etichette.size());
        assertEquals("MEME", etichette.get(bianca.getPath()));
        assertEquals("NOT_MEME", etichette.get(nera.getPath()));
        assertEquals(View.INVISIBLE, activity.progressLoading.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_meme_text).getVisibility());
    }

    @Test
    public void cambiareCartelleDuranteLaScansioneNonRaddoppiaIMemi() throws Exception {
        File bianca = png(mediaStore(), "memes", "bianca.png", 0xFFFFFFFF);
        concediPermesso();
        MainActivity activity = avvia();
        AlertDialog dialogo = attendiDialogo();
        // memes is the only album here, so index 0 is memes.
        caselle(dialogo).get(0).performClick();
        // Nothing is labelled before OK. OK starts the scan, which labels the picture while the UI
        // thread runs nothing more: the grid's list changes only on the UI thread, and so only
        // after the folders change, when this scan may add nothing.
        assertTrue(etichette().isEmpty());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running one main-looper task at a time until the dialog closes, instead of idling,
        // leaves any result the scan posts to the UI thread unrun.
        while (dialogo.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Polls the database up to 3000 times at 10 ms, about 30 seconds. The test thread only
        // sleeps, so the scan thread can label the picture while the UI thread stays paused.
        for (int i = 0; i < 3000 && etichette().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("MEME", etichette().get(bianca.getPath()));
        // The picture is labelled, but the grid is still empty because the scan's UI update has
        // not run.
        assertEquals(0, activity.gallery.getAdapter().getItemCount());
        activity.changePhotoFolders();
        // Waits until changePhotoFolders has shown a dialog other than the first one.
        attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != dialogo);
        AlertDialog nuovo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        nuovo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendiScansione(activity);
        // Exactly one meme means the first scan's late result and the second scan together did not
        // add the picture twice.
        assertEquals(1, activity.allMeme.size());
    }

    @Test
    public void prossimoAvvioUsaLeEtichetteSalvate() throws Exception {
        File nera = png(mediaStore(), "memes", "nera.png", 0xFF000000);
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        // The black picture is stored as MEME, against what the classifier would give, so finding
        // it in allMeme proves the stored label was used instead of a new classification.
        dbHelper.salvaImmagine(nera.getPath(), "MEME");
        dbHelper.close();
        // Marking the dialog as shown, with memes already chosen, lets the scan start at once; the
        // null latest dialog confirms that no dialog was shown.
        preferenze().edit().putBoolean("dialog_shown", true).putString("albums_tocheck", "&%memes").commit();
        concediPermesso();
        MainActivity activity = avvia();
        attendiScansione(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, activity.allMeme.size());
        assertEquals(nera.getPath(), activity.allMeme.get(0).getPath());
    }

    @Test
    public void converToTimeLeggeSecondi() {
        // 1700000000 read as seconds falls in 2023 in any time zone; read as milliseconds it would
        // give a 1970 date and fail.
        assertTrue(Function.converToTime("1700000000").contains("2023"));
    }
}
