package com.dorledor.tawjihi.offers.fragments;

/**
 * The offers page that the drawer's "daleel" row opens: the offers list of OffersFragment.
 */
public class OffersHolderFragment extends OffersFragment {
}
