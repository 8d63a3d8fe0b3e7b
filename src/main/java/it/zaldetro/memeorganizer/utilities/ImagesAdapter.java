/*
 * Feeds the gallery grid from the list of Photos it is given. The list reference is kept, not
 * copied, so the item count follows whatever the caller puts in it. Binding a cell decodes a small
 * preview on the calling thread. Tapping a cell asks MainActivity, in this order, to show an
 * interstitial, load the photo and show the photo frame.
 */
package it.zaldetro.memeorganizer.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import it.zaldetro.memeorganizer.MainActivity;
import it.zaldetro.memeorganizer.R;

import java.util.ArrayList;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {
    private MainActivity activity;
    private ArrayList<Photo> photos;

    public ImagesAdapter(ArrayList<Photo> photos, MainActivity activity) {
        this.photos = photos;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets RecyclerView add the view itself, while
        // still giving the view the parent's layout params, so getLayoutParams below is not null.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meme, parent, false);
        // The grid has 4 columns: each cell is as tall as a column is wide.
        view.getLayoutParams().height = parent.getMeasuredWidth() / 4;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // photo is final so the click listener captures this binding's Photo; a rebind of the
        // holder replaces the listener.
        final Photo photo = this.photos.get(position);
        holder.imgMeme.setImageBitmap(anteprima(photo.getPath()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagesAdapter.this.activity.showInterstitial();
                ImagesAdapter.this.activity.loadPhoto(photo);
                ImagesAdapter.this.activity.showFotoFrame();
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.photos.size();
    }

    // Decodes the picture scaled down by a power of two to about 256 pixels on its longer side.
    private static Bitmap anteprima(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        // Example: a 1000x800 image gives 1000/256 = 3, highestOneBit(3) = 2, so it decodes at
        // 500x400. A 20x20 image gives 0, raised to 1, so it decodes at full size.
        options.inSampleSize = Integer.highestOneBit(Math.max(1, Math.max(options.outWidth, options.outHeight) / 256));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgMeme;

        ViewHolder(View view) {
            super(view);
            // The lookup is done once per holder, not on every bind.
            this.imgMeme = (ImageView) view.findViewById(R.id.img_meme);
        }
    }
}
