/*
 * Shows a fixed page with no logic of its own, used as page 0 of the holder screen; onCreateView
 * only inflates a static layout and returns it without attaching it to the container.
 */
package com.dorledor.tawjihi.about.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorledor.tawjihi.R;

public class OpportunitiesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

}
