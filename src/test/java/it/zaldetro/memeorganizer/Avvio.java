package it.zaldetro.memeorganizer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;

import it.zaldetro.memeorganizer.utilities.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The start, not a test: the host's part around the real MainActivity. It serves the pictures
 * of -Dpictures=DIR through the media store, grants storage, prints the folders that the dialog
 * offers, ticks those of -Dfolders=NAME,NAME, presses OK, prints each meme of the grid and saves
 * the screen as target/schermata.png.
 */
public class Avvio extends Scenario {

    @Test
    public void avviaApp() throws Exception {
        mediaStore(new File(System.getProperty("pictures", ".")));
        concediPermesso();
        MainActivity activity = avvia();
        AlertDialog dialogo = attendiDialogo();
        // Without -Dfolders the list holds one empty string. Then no box matches, and the run
        // stops below with the dialog still open. A doubled comma also stops it.
        List<String> scelte = Arrays.asList(System.getProperty("folders", "").split(","));
        for (CheckBox casella : caselle(dialogo)) {
            System.out.println("Folder: " + casella.getText());
            if (scelte.contains(casella.getText().toString())) {
                casella.performClick();
            }
        }
        if (scelte.contains("")) {
            return;
        }
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendiScansione(activity);
        for (Photo meme : activity.allMeme) {
            System.out.println("Meme: " + meme.getPath());
        }
        View schermo = activity.getWindow().getDecorView();
        // The window must be laid out, since a zero width or height makes createBitmap throw.
        Bitmap schermata = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
        schermo.draw(new Canvas(schermata));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/schermata.png")) {
            schermata.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/schermata.png");
    }
}
