/*
 * Shows a four-column grid of the device images that an on-device TensorFlow Lite model judges to
 * be memes, limited to the albums the user picks. On start, after storage permission is granted,
 * or after a folder change, LoadPhotoTask reads image rows from MediaStore into allPhoto, may ask
 * which albums to scan, and then starts processImages on its own thread. processImages reuses
 * classifications stored through DBHelper, runs the model on the rest, and adds memes to allMeme
 * on the UI thread. The loadPhotoTask field marks the current scan, so an older scan stops adding
 * results. The photo and settings fragments share one frame, and ads load only when
 * BillingManager.visibleAds() is false.
 */
package it.zaldetro.memeorganizer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import it.zaldetro.memeorganizer.database.DBHelper;
import it.zaldetro.memeorganizer.utilities.BillingManager;
import it.zaldetro.memeorganizer.utilities.Function;
import it.zaldetro.memeorganizer.utilities.ImagesAdapter;
import it.zaldetro.memeorganizer.utilities.Photo;
import it.zaldetro.memeorganizer.utilities.PhotoFrame;
import it.zaldetro.memeorganizer.utilities.SettingsFrame;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.support.common.FileUtil;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public class MainActivity extends AppCompatActivity {
    /**
     * Built over allMeme; it is refreshed with notifyDataSetChanged after each change to that
     * list.
     */
    ImagesAdapter adapter;
    /**
     * Album names the user chose to scan. Each scan rebuilds it from the "albums_tocheck"
     * preference, and the folder checkboxes add to it or remove from it.
     */
    ArrayList<String> albumsToCheck;
    /**
     * Photos currently shown as memes. The adapter is built over this exact list, so code only
     * adds to it, removes from it or clears it, and never replaces it.
     */
    ArrayList<Photo> allMeme;
    /**
     * Every MediaStore image from the latest scan, cut down by processImages to the checked albums
     * only.
     */
    ArrayList<Photo> allPhoto;
    ImageButton btnSettings;
    /**
     * When false, the next scan shows the album-picking dialog before it classifies anything.
     */
    private boolean dialogShown;
    PhotoFrame fotoFrame;
    FrameLayout fotoFrameLayout;
    RecyclerView gallery;
    private Interpreter interpreter;
    /**
     * Counts showInterstitial calls, so that an ad is shown on every other call.
     */
    private int interstitialCount;
    RelativeLayout layoutBanner;
    /**
     * Identifies the current scan. It is written on the UI thread and read from the processImages
     * thread, and volatile makes a replacement visible to that loop.
     */
    volatile LoadPhotoTask loadPhotoTask;
    private InterstitialAd mInterstitialAd;
    private TextView noMemeText;
    ProgressBar progressLoading;
    SettingsFrame settingsFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.interstitialCount = 0;
        this.noMemeText = (TextView) findViewById(R.id.no_meme_text);
        this.noMemeText.setVisibility(View.INVISIBLE);
        // If the model fails to load, the interpreter stays null. The per-photo try in
        // processImages then catches the failure for each unclassified photo, and the app keeps
        // running.
        try {
            this.interpreter = new Interpreter(loadModelFile());
            this.interpreter.allocateTensors();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The stored "adfree" flag is passed to BillingManager before any ad code, because both ad
        // branches below depend on visibleAds().
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean isAdFree = prefs.getBoolean("adfree", false);
        BillingManager.setVisibleAds(isAdFree);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_banner);
        this.layoutBanner = relativeLayout;
        relativeLayout.setBackgroundColor(getColor(R.color.colorPrimary));
        MobileAds.initialize(this);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        if (!BillingManager.visibleAds()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            this.layoutBanner.setVisibility(View.GONE);
        }
        this.mInterstitialAd = new InterstitialAd(this);
        if (!BillingManager.visibleAds()) {
            this.mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
            this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        this.progressLoading = (ProgressBar) findViewById(R.id.progress_load);
        this.dialogShown = getPreferences(MODE_PRIVATE).getBoolean("dialog_shown", false);
        // Installs a VM policy built with no detections enabled, replacing any earlier VM policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        this.allPhoto = new ArrayList<>();
        this.allMeme = new ArrayList<>();
        this.fotoFrame = new PhotoFrame();
        this.fotoFrameLayout = (FrameLayout) findViewById(R.id.frame_foto);
        // The photo fragment is attached at once, so loadPhoto can reach it before the first tap.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_foto, this.fotoFrame).commit();
        this.settingsFrame = new SettingsFrame();
        this.gallery = (RecyclerView) findViewById(R.id.rv_memes);
        // The grid has four columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        this.gallery.setLayoutManager(layoutManager);
        ImagesAdapter imagesAdapter = new ImagesAdapter(this.allMeme, this);
        this.adapter = imagesAdapter;
        this.gallery.setAdapter(imagesAdapter);
        // Scanning starts now only if the permission is already held. Otherwise request code 112
        // is matched in onRequestPermissionsResult, which starts the scan once it is granted.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 112);
        } else {
            this.loadPhotoTask = new LoadPhotoTask();
            this.loadPhotoTask.execute();
        }
        ImageButton imageButton = (ImageButton) findViewById(R.id.btn_settings);
        this.btnSettings = imageButton;
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.showSettingsFrame();
            }
        });
    }

    /**
     * Called from the background scan, so the spinner change is posted to the UI thread.
     */
    private void load() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.progressLoading.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Can be called from any thread. From the UI thread, runOnUiThread runs the change right away.
     */
    private void unload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.progressLoading.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void loadPhoto(Photo urlPhoto) {
        this.fotoFrame.loadPhoto(urlPhoto);
    }

    /**
     * Swaps the photo fragment back into the shared frame, since the settings fragment may have
     * replaced it, and then gives the status bar and banner the photo background colour.
     */
    public void showFotoFrame() {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_foto, this.fotoFrame).commit();
        Window window = getWindow();
        // setStatusBarColor needs the window to draw the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.colorPhotoBackground));
        this.layoutBanner.setBackgroundColor(getColor(R.color.colorPhotoBackground));
        this.fotoFrameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the shared frame and restores the primary colours; the fragment stays attached.
     */
    public void hideFotoFrame() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.colorPrimary));
        this.layoutBanner.setBackgroundColor(getColor(R.color.colorPrimary));
        this.fotoFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Nothing changes unless the file is really deleted. On success, the photo leaves both lists
     * and its database row is removed; on failure the viewer stays open.
     */
    public void deletePhoto(Photo urlPhoto) {
        File file = new File(urlPhoto.getPath());
        if (file.delete()) {
            this.allMeme.remove(urlPhoto);
            this.allPhoto.remove(urlPhoto);
            this.adapter.notifyDataSetChanged();
            hideFotoFrame();
            DBHelper dbHelper = new DBHelper(this);
            dbHelper.deleteImmagine(urlPhoto.getPath());
            dbHelper.close();
        }
    }

    /**
     * The photo leaves allMeme but stays in allPhoto. Its database state is changed through
     * notMeme, which keeps later scans from showing it again.
     */
    public void notMemePhoto(Photo urlPhoto) {
        DBHelper dbHelper = new DBHelper(this);
        dbHelper.notMeme(urlPhoto);
        this.allMeme.remove(urlPhoto);
        this.adapter.notifyDataSetChanged();
        dbHelper.close();
        hideFotoFrame();
    }

    /**
     * Uses the same frame as the photo viewer, so opening settings replaces the photo fragment.
     */
    public void showSettingsFrame() {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_foto, this.settingsFrame).commit();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.colorPrimary));
        this.layoutBanner.setBackgroundColor(getColor(R.color.colorPrimary));
        this.fotoFrameLayout.setVisibility(View.VISIBLE);
    }

    public void hideSettingsFrame() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.colorPrimary));
        this.layoutBanner.setBackgroundColor(getColor(R.color.colorPrimary));
        this.fotoFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Empties both lists and starts a fresh scan. The preference records the dialog as shown, but
     * clearing the field makes the new scan show the album dialog again. Replacing loadPhotoTask
     * makes any scan still running stop adding results.
     */
    public void changePhotoFolders() {
        this.allPhoto.clear();
        this.allMeme.clear();
        this.adapter.notifyDataSetChanged();
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putBoolean("dialog_shown", true);
        editor.apply();
        this.dialogShown = false;
        this.loadPhotoTask = new LoadPhotoTask();
        this.loadPhotoTask.execute();
        hideSettingsFrame();
    }

    /**
     * An ad is requested on every call, but it is shown only when one is loaded and the count is
     * even. For example, the 1st, 3rd and 5th calls (counts 0, 2, 4) may show one, while the 2nd
     * and 4th never do. The count grows whether or not an ad was shown.
     */
    public void showInterstitial() {
        if (!BillingManager.visibleAds()) {
            this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            if (this.mInterstitialAd.isLoaded() && (this.interstitialCount == 0 || this.interstitialCount % 2 == 0)) {
                this.mInterstitialAd.show();
            }
            this.interstitialCount++;
            Log.e("INTECOUNT", "" + this.interstitialCount);
        }
    }

    @Override
    public void onBackPressed() {
        // The settings fragment uses the same frame, so back closes whichever fragment is showing
        // before it leaves the activity.
        if (this.fotoFrameLayout.getVisibility() == View.VISIBLE) {
            hideFotoFrame();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 112) {
            // An empty result array or a denial only shows a toast, and no scan runs.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.loadPhotoTask = new LoadPhotoTask();
                this.loadPhotoTask.execute();
                return;
            }
            Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a plain background thread: every touch of the adapter, of allMeme or of the views
     * goes through runOnUiThread. It stops, and adds nothing more, once changePhotoFolders has
     * started a newer scan than its own.
     */
    private void processImages(LoadPhotoTask scan) {
        Log.e("PROCESS IMAGE", "START");
        // Keeps only photos whose album is in albumsToCheck. If no album is checked, nothing is
        // classified and the empty-state text appears.
        ArrayList<Photo> albumToCheckPhotos = new ArrayList<>();
        Iterator<Photo> allPhotoIterator = this.allPhoto.iterator();
        while (allPhotoIterator.hasNext()) {
            Photo p = allPhotoIterator.next();
            if (this.albumsToCheck.contains(p.getAlbum())) {
                albumToCheckPhotos.add(p);
            }
        }
        this.allPhoto = new ArrayList<>(albumToCheckPhotos);
        try {
            DBHelper dbHelper = new DBHelper(this);
            boolean waitShown = false;
            // Maps a file path to its stored label, "MEME" or "NOT_MEME". Photos found here skip
            // the model.
            HashMap<String, String> classificazioni = dbHelper.caricaImmaginiClassificate();
            Iterator<Photo> photoIterator = albumToCheckPhotos.iterator();
            while (true) {
                // Stops early once changePhotoFolders or a permission grant has put a newer task
                // in loadPhotoTask.
                if (!photoIterator.hasNext() || scan != this.loadPhotoTask) {
                    break;
                }
                Photo urlPhoto = photoIterator.next();
                if (classificazioni.containsKey(urlPhoto.getPath())) {
                    if (classificazioni.get(urlPhoto.getPath()).equals("MEME")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread, because a newer scan may have
                                // cleared allMeme after this runnable was posted.
                                if (scan == MainActivity.this.loadPhotoTask) {
                                    MainActivity.this.allMeme.add(urlPhoto);
                                }
                                MainActivity.this.adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // The wait toast appears once per scan, at the first photo that needs the
                    // model.
                    if (!waitShown) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, R.string.attesa, Toast.LENGTH_SHORT).show();
                            }
                        });
                        waitShown = true;
                    }
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(urlPhoto.getPath());
                        // The output buffer is sized from the model's own output shape.
                        TensorBuffer outputFeature0 = TensorBuffer.createFixedSize(this.interpreter.getOutputTensor(0).shape(), DataType.FLOAT32);
                        this.interpreter.run(convertBitmapToByteBuffer(bitmap), outputFeature0.getBuffer());
                        float[] output = outputFeature0.getFloatArray();
                        // The first output value is treated as the meme score. Above 0.75 the
                        // photo is saved as "MEME" and shown; anything else is saved as
                        // "NOT_MEME", so it will not be run through the model again.
                        if (output[0] > 0.75d) {
                            Log.e("MEME", "YES");
                            dbHelper.salvaImmagine(urlPhoto.getPath(), "MEME");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (scan == MainActivity.this.loadPhotoTask) {
                                        MainActivity.this.allMeme.add(urlPhoto);
                                    }
                                    MainActivity.this.adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            Log.e("MEME", "NO");
                            dbHelper.salvaImmagine(urlPhoto.getPath(), "NOT_MEME");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            dbHelper.close();
            // Once the loop ends, the spinner is hidden and the empty-state text is shown if no
            // meme was found and hidden otherwise; a replaced scan leaves both to the newer one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scan != MainActivity.this.loadPhotoTask) {
                        return;
                    }
                    MainActivity.this.adapter.notifyDataSetChanged();
                    MainActivity.this.unload();
                    if (MainActivity.this.allMeme.size() == 0) {
                        MainActivity.this.noMemeText.setVisibility(View.VISIBLE);
                    } else {
                        MainActivity.this.noMemeText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MappedByteBuffer loadModelFile() throws Exception {
        return FileUtil.loadMappedFile(this, "model.tflite");
    }

    // Scales the bitmap to 150x150 and writes normalized RGB floats for the model input.
    private ByteBuffer convertBitmapToByteBuffer(Bitmap bitmap) {
        // 150 x 150 pixels x 3 channels x 4 bytes per float gives 270000 bytes. The buffer uses
        // native byte order, which the interpreter expects for direct buffers.
        ByteBuffer inputBuffer = ByteBuffer.allocateDirect(270000);
        inputBuffer.order(ByteOrder.nativeOrder());
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        // One packed colour int for each of the 150 x 150 = 22500 pixels, row by row.
        int[] intValues = new int[22500];
        scaledBitmap.getPixels(intValues, 0, scaledBitmap.getWidth(), 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        int pixel = 0;
        for (int i = 0; i < 150; i++) {
            for (int j = 0; j < 150; j++) {
                // Red comes from bits 16-23, green from bits 8-15 and blue from bits 0-7; alpha is
                // dropped. For example, 0xFF804020 gives 128/255 ≈ 0.502, 64/255 ≈ 0.251 and
                // 32/255 ≈ 0.125.
                int val = intValues[pixel];
                pixel++;
                inputBuffer.putFloat(((val >> 16) & 255) / 255.0f);
                inputBuffer.putFloat(((val >> 8) & 255) / 255.0f);
                inputBuffer.putFloat((val & 255) / 255.0f);
            }
        }
        return inputBuffer;
    }

    /**
     * Reads the image list and picks the albums in the background, then hands classification to a
     * separate thread. The task's result is an empty string returned before classification ends.
     */
    class LoadPhotoTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the new rows are never added to the
            // previous scan's list.
            MainActivity.this.allPhoto.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            MainActivity.this.load();
            final ArrayList<String> foldersName = new ArrayList<>();
            MainActivity.this.albumsToCheck = new ArrayList<>();
            // Album names are stored joined with "&%", each with a leading separator. For example,
            // "&%Camera&%Memes" splits into "", "Camera" and "Memes", and the empty piece is
            // skipped.
            String album_check_String = MainActivity.this.getPreferences(MODE_PRIVATE).getString("albums_tocheck", "");
            if (album_check_String != null && !album_check_String.equals("")) {
                String[] albums_check = album_check_String.split("&%");
                for (String str : albums_check) {
                    if (str != null && !str.equals("")) {
                        MainActivity.this.albumsToCheck.add(str);
                    }
                }
            }
            Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri internalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            // Each row gives the file path, the album (bucket) name and the modification time.
            // Both stores are sorted by album name.
            String[] projection = {"_data", "bucket_display_name", "date_modified"};
            Cursor cursorExternal = MainActivity.this.getContentResolver().query(externalUri, projection, null, null, "bucket_display_name");
            Cursor cursorInternal = MainActivity.this.getContentResolver().query(internalUri, projection, null, null, "bucket_display_name");
            Cursor cursor = new MergeCursor(new Cursor[]{cursorExternal, cursorInternal});
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                String folderName = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
                String dateModification = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                Photo data = new Photo(path, folderName, dateModification, Function.converToTime(dateModification));
                MainActivity.this.allPhoto.add(data);
                // Album names are collected once each, in cursor order, to build the dialog
                // checkboxes.
                if (!foldersName.contains(folderName)) {
                    foldersName.add(folderName);
                }
            }
            cursor.close();
            if (!MainActivity.this.dialogShown) {
                ScrollView scrollView = new ScrollView(MainActivity.this);
                LinearLayout lay = new LinearLayout(MainActivity.this);
                lay.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(lay);
                for (final String folder : foldersName) {
                    CheckBox cb = new CheckBox(MainActivity.this);
                    cb.setText(folder);
                    // A checkbox starts checked only if its album is already saved.
                    if (MainActivity.this.albumsToCheck == null || MainActivity.this.albumsToCheck.size() <= 0 || !MainActivity.this.albumsToCheck.contains(folder)) {
                        cb.setChecked(false);
                    } else {
                        cb.setChecked(true);
                    }
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            SharedPreferences prefs = MainActivity.this.getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // Any toggle marks the dialog as seen, so later launches skip it and
                            // scan the saved albums directly.
                            editor.putBoolean("dialog_shown", true);
                            String albums = "";
                            // A check appends "&%folder" to the saved string. An unchecked album
                            // is removed by splitting the string, dropping that name and joining
                            // the rest again with a leading "&%" each.
                            if (b && !MainActivity.this.albumsToCheck.contains(folder)) {
                                MainActivity.this.albumsToCheck.add(folder);
                                String currentAlbums = prefs.getString("albums_tocheck", "");
                                editor.putString("albums_tocheck", currentAlbums + "&%" + folder);
                            } else if (!b && MainActivity.this.albumsToCheck.contains(folder)) {
                                MainActivity.this.albumsToCheck.remove(folder);
                                String currentAlbums = prefs.getString("albums_tocheck", "");
                                if (currentAlbums != null && !currentAlbums.equals("")) {
                                    String[] savedAlbums = currentAlbums.split("&%");
                                    ArrayList<String> remainingAlbums = new ArrayList<>();
                                    Collections.addAll(remainingAlbums, savedAlbums);
                                    remainingAlbums.remove(folder);
                                    for (String s : remainingAlbums) {
                                        albums = albums + "&%" + s;
                                    }
                                    editor.putString("albums_tocheck", albums);
                                    currentAlbums = albums;
                                }
                                editor.putString("albums_tocheck", currentAlbums);
                            }
                            editor.apply();
                        }
                    });
                    lay.addView(cb);
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                // The dialog cannot be cancelled, so classification starts only when OK is
                // pressed, with whatever albums are checked at that moment.
                builder.setTitle(R.string.folders_check_desc).setView(scrollView).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread() {
                            @Override
                            public void run() {
                                MainActivity.this.processImages(LoadPhotoTask.this);
                            }
                        }.start();
                    }
                });
                // The dialog is shown through the UI thread, because doInBackground runs on a
                // worker thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.show();
                    }
                });
            } else {
                // The dialog was already seen, so the saved albums are used as they are.
                new Thread() {
                    @Override
                    public void run() {
                        MainActivity.this.processImages(LoadPhotoTask.this);
                    }
                }.start();
            }
            return "";
        }
    }
}
