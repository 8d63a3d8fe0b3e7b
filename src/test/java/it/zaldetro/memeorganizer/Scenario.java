/*
 * Shared helpers for the Robolectric tests, used in this order: build the stub media store and PNG
 * files, grant storage, optionally preset preferences or labels, start MainActivity, then wait for
 * the folder dialog and the scan. Waiting polls a condition while idling the main looper, because
 * the scan runs as an AsyncTask and reports back through the UI thread.
 */
package it.zaldetro.memeorganizer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.android.providers.media.MediaProvider;

import it.zaldetro.memeorganizer.database.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * What the phone and the person do around MainActivity: the media store over a folder of
 * pictures, the storage permission, the folder dialog, and waiting for the scan.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Scenario {

    protected static File mediaStore(File cartella) {
        // Registering under the authority media makes MediaStore URIs resolve to the stub that
        // reads this folder.
        ShadowContentResolver.registerProviderInternal("media", new MediaProvider(cartella));
        return cartella;
    }

    protected static File mediaStore() throws IOException {
        // A fresh temporary directory on each call keeps one test from seeing another's pictures.
        return mediaStore(Files.createTempDirectory("immagini").toFile());
    }

    protected static File png(File cartella, String album, String nome, int colore) throws IOException {
        // album becomes a sub-folder, which the stub media store reports as bucket_display_name.
        File file = new File(cartella, album + "/" + nome);
        file.getParentFile().mkdirs();
        // A uniform 20x20 colour gives the Interpreter stub an input whose mean, and so whose
        // score, follows the colour.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colore);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static void concediPermesso() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static SharedPreferences preferenze() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
    }

    protected static HashMap<String, String> etichette() {
        // A new helper on each call reads what the app has written and is closed straight away.
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        HashMap<String, String> etichette = dbHelper.caricaImmaginiClassificate();
        dbHelper.close();
        return etichette;
    }

    protected static MainActivity avvia() {
        // setup runs create, start, resume and visible, so start-up logic has run on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void attendi(BooleanSupplier condizione) throws InterruptedException {
        // Up to 3000 rounds with a 10 ms sleep each, about 30 seconds, before failing with timed
        // out.
        for (int i = 0; i < 3000; i++) {
            if (condizione.getAsBoolean()) {
                return;
            }
            // Idling runs queued UI tasks, so results posted by background work can land between
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    protected static AlertDialog attendiDialogo() throws InterruptedException {
        attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static ArrayList<CheckBox> caselle(AlertDialog dialogo) {
        // This expects the dialog's custom view to hold the checkbox list as its first child,
        // containing only CheckBoxes.
        ViewGroup lista = (ViewGroup) ((ViewGroup) shadowOf(dialogo).getView()).getChildAt(0);
        ArrayList<CheckBox> caselle = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            caselle.add((CheckBox) lista.getChildAt(i));
        }
        return caselle;
    }

    /**
     * The spinner shows before the task ends, so once the task has ended a hidden spinner means
     * the scan is over.
     */
    protected static void attendiScansione(MainActivity activity) throws InterruptedException {
        boolean[] finita = new boolean[1];
        attendi(() -> {
            // nascosto uses finita from the previous round, so the spinner must be seen hidden at
            // least one idle after the task was seen FINISHED. Example: in round 1 the task has
            // finished, finita becomes true and the check returns false; in round 2 the spinner is
            // hidden and the check returns true.
            boolean nascosto = finita[0] && activity.progressLoading.getVisibility() != View.VISIBLE;
            finita[0] = activity.loadPhotoTask.getStatus() == AsyncTask.Status.FINISHED;
            return nascosto;
        });
    }
}
