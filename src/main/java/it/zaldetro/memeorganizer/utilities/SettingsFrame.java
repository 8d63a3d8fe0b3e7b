/*
 * Settings screen that wires one button to ask the hosting activity to choose the photo folders
 * again. The cast assumes the host is MainActivity.
 */
package it.zaldetro.memeorganizer.utilities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.zaldetro.memeorganizer.MainActivity;
import it.zaldetro.memeorganizer.R;

public class SettingsFrame extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.btn_cambia_cartelle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) SettingsFrame.this.requireActivity()).changePhotoFolders();
            }
        });
        return view;
    }
}
