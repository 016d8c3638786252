/*
 * Inflates a list screen for offers and passes its recycler view, image view and progress bar to
 * MainManager.getOffers, which handles loading and showing the offers.
 */
package com.dorledor.tawjihi.offers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.main.data.MainManager;

import java.util.ArrayList;

public class OffersFragment extends Fragment {
    RecyclerView recyclerView;
    ImageView imageView;
    public static ArrayList<String> offers = new ArrayList<>();
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        recyclerView = v.findViewById(R.id.recyclerView);
        imageView = v.findViewById(R.id.imageView);
        progressBar = v.findViewById(R.id.progressBar);
        // The placeholder background is set before the request, so the image view already has it
        // when getOffers receives that same view.
        imageView.setBackgroundResource(R.drawable.placeholder_result);
        MainManager.getInstance(getActivity()).getOffers(getActivity(), recyclerView, imageView, progressBar);
        return v;
    }
}
