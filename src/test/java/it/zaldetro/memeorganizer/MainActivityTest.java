/*
 * Checks MainActivity's start-up around ads and the storage permission. With permission, the
 * banner shows and the spinner stays up while the folder dialog waits. Without permission, request
 * code 112 is asked for, and a refusal shows a toast and creates no scan task. The adfree
 * preference removes the banner.
 */
package it.zaldetro.memeorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends Scenario {

    @Test
    public void avvioMostraBannerEAttesaDuranteLaScansione() throws Exception {
        png(mediaStore(), "memes", "bianca.png", 0xFFFFFFFF);
        concediPermesso();
        MainActivity activity = avvia();
        // The dialog is left open, so the spinner is still expected to show.
        attendiDialogo();
        assertEquals(View.VISIBLE, activity.layoutBanner.getVisibility());
        // The AdView in stubs sets the text Ad in loadAd, so this text proves the banner's ad was
        // requested.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertEquals(View.VISIBLE, activity.progressLoading.getVisibility());
    }

    @Test
    public void senzaPermessoLoChiedeEUnRifiutoNonScansiona() throws Exception {
        mediaStore();
        MainActivity activity = avvia();
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permessi = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // -1 is PERMISSION_DENIED. The test delivers the result itself with the same request code
        // the activity used.
        activity.onRequestPermissionsResult(112, permessi, new int[]{-1});
        assertEquals(activity.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        // A null task means the refusal stopped the scan before any task was built.
        assertNull(activity.loadPhotoTask);
    }

    @Test
    public void adFreeNascondeIlBanner() throws Exception {
        mediaStore();
        // commit writes synchronously, so the preference is in place before the activity reads it.
        preferenze().edit().putBoolean("adfree", true).commit();
        MainActivity activity = avvia();
        assertEquals(View.GONE, activity.layoutBanner.getVisibility());
    }
}
