/*
 * Empty base class over the AndroidX Fragment.
 */
package ru.pelvaFen.ui.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
