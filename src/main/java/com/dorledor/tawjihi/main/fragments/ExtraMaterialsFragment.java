package com.dorledor.tawjihi.main.fragments;

import androidx.fragment.app.Fragment;

public class ExtraMaterialsFragment extends Fragment {
}
