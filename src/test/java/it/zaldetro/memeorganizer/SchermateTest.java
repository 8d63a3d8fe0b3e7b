/*
 * Tests the photo and settings screens on top of a finished scan. Each test starts with one white
 * meme in the memes album, the folder dialog already answered through preferences, and the scan
 * waited for. Opening a cell shows the photo and, on every other opening, an interstitial, which
 * is counted through the log lines the InterstitialAd stub writes. Deleting the file or marking it
 * not a meme updates the file, the grid, the database and the frame; a failed delete changes none
 * of these.
 */
package it.zaldetro.memeorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import it.zaldetro.memeorganizer.utilities.SettingsFrame;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SchermateTest extends Scenario {
    private File bianca;
    private MainActivity activity;

    @Before
    public void scansioneConUnMeme() throws Exception {
        this.bianca = png(mediaStore(), "memes", "bianca.png", 0xFFFFFFFF);
        // dialog_shown plus a saved album list skips the dialog, so the scan starts at once with
        // memes.
        preferenze().edit().putBoolean("dialog_shown", true).putString("albums_tocheck", "&%memes").commit();
        concediPermesso();
        this.activity = avvia();
        attendiScansione(this.activity);
    }

    private void apriCella() {
        // Runs a second's worth of queued and delayed main-looper tasks, so the grid's first cell
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This runs the adapter's listener: interstitial, load photo, show frame.
        this.activity.gallery.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int interstitialMostrati() {
        // Each show of the stub interstitial writes one line under this tag, so the count equals
        // the shows.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void apreIlMemeConUnInterstitialOgniDue() {
        apriCella();
        assertEquals(View.VISIBLE, this.activity.fotoFrameLayout.getVisibility());
        ImageView foto = (ImageView) this.activity.findViewById(R.id.img_foto);
        // A width of 20 matches the PNG, so the frame shows the file's own pixels.
        assertEquals(20, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());
        assertEquals(1, interstitialMostrati());
        // Back hides the frame, ready for the next opening.
        this.activity.onBackPressed();
        assertEquals(View.GONE, this.activity.fotoFrameLayout.getVisibility());
        apriCella();
        // The second opening adds no interstitial and the third adds one: one for every two
        // openings.
        assertEquals(1, interstitialMostrati());
        this.activity.onBackPressed();
        apriCella();
        assertEquals(2, interstitialMostrati());
    }

    @Test
    public void eliminaIlFileEIlMeme() {
        apriCella();
        this.activity.findViewById(R.id.btn_elimina).performClick();
        // Delete removes the file itself, not only its label and grid cell.
        assertFalse(this.bianca.exists());
        assertEquals(0, this.activity.gallery.getAdapter().getItemCount());
        assertTrue(etichette().isEmpty());
        assertEquals(View.GONE, this.activity.fotoFrameLayout.getVisibility());
    }

    @Test
    public void eliminaFallitaNonCambiaNulla() {
        apriCella();
        // Removing the file first makes the app's delete fail; the grid, the label and the open
        // frame must then stay as they were.
        this.bianca.delete();
        this.activity.findViewById(R.id.btn_elimina).performClick();
        assertEquals(1, this.activity.gallery.getAdapter().getItemCount());
        assertEquals("MEME", etichette().get(this.bianca.getPath()));
        assertEquals(View.VISIBLE, this.activity.fotoFrameLayout.getVisibility());
    }

    @Test
    public void nonMemeResta() throws Exception {
        apriCella();
        this.activity.findViewById(R.id.btn_non_meme).performClick();
        assertEquals(0, this.activity.gallery.getAdapter().getItemCount());
        assertTrue(this.bianca.exists());
        assertEquals("NOT_MEME", etichette().get(this.bianca.getPath()));
        assertEquals(View.GONE, this.activity.fotoFrameLayout.getVisibility());
        // A new activity scans again; the stored NOT_MEME label keeps the picture out of the grid
        // even though the file still exists.
        MainActivity nuova = avvia();
        attendiScansione(nuova);
        assertTrue(nuova.allMeme.isEmpty());
    }

    @Test
    public void impostazioniRifannoLaScansioneConIlDialogo() throws Exception {
        // Settings reuse the photo frame's container, so the frame turns visible holding a
        // SettingsFrame.
        this.activity.findViewById(R.id.btn_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, this.activity.fotoFrameLayout.getVisibility());
        assertTrue(this.activity.getSupportFragmentManager().findFragmentById(R.id.frame_foto) instanceof SettingsFrame);
        this.activity.findViewById(R.id.btn_cambia_cartelle).performClick();
        AlertDialog dialogo = attendiDialogo();
        // The memes box starts ticked from the saved albums_tocheck.
        assertTrue(caselle(dialogo).get(0).isChecked());
        // Opening the folder dialog also hides the frame.
        assertEquals(View.GONE, this.activity.fotoFrameLayout.getVisibility());
    }
}
