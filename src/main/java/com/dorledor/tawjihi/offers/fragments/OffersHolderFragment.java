package com.dorledor.tawjihi.offers.fragments;

import androidx.fragment.app.Fragment;

/**
 * Adds nothing to Fragment, so it supplies no view of its own.
 */
public class OffersHolderFragment extends Fragment {
}
