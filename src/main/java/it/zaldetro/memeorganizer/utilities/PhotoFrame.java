/*
 * Shows one Photo full size, with two buttons that hand the current photo back to MainActivity to
 * delete it or mark it as not a meme. The photo and the ImageView arrive independently: loadPhoto
 * may run before onCreateView or after onDestroyView. mostraFoto draws only when both are present,
 * so whichever arrives second triggers the drawing.
 */
package it.zaldetro.memeorganizer.utilities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import it.zaldetro.memeorganizer.MainActivity;
import it.zaldetro.memeorganizer.R;

public class PhotoFrame extends Fragment {
    private ImageView imgFoto;
    private Photo photo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        this.imgFoto = (ImageView) view.findViewById(R.id.img_foto);
        // The listener reads this.photo at click time, so it acts on the most recently loaded
        // photo, or passes null if none was loaded.
        view.findViewById(R.id.btn_elimina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) PhotoFrame.this.requireActivity()).deletePhoto(PhotoFrame.this.photo);
            }
        });
        view.findViewById(R.id.btn_non_meme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) PhotoFrame.this.requireActivity()).notMemePhoto(PhotoFrame.this.photo);
            }
        });
        // This covers a photo that was loaded before the view existed.
        mostraFoto();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the destroyed view's ImageView makes a later loadPhoto only store the photo, to
        // be drawn when a new view is made.
        this.imgFoto = null;
    }

    /**
     * The photo may arrive before the view exists (or after the settings screen took the frame):
     * it is kept and shown once the view is made.
     */
    public void loadPhoto(Photo photo) {
        this.photo = photo;
        mostraFoto();
    }

    private void mostraFoto() {
        if (this.imgFoto != null && this.photo != null) {
            // The decode is at full resolution, unlike the grid's preview, so a 20x20 PNG appears
            // as a 20-pixel-wide bitmap.
            this.imgFoto.setImageBitmap(BitmapFactory.decodeFile(this.photo.getPath()));
        }
    }
}
