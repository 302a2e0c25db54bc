package com.meldavo.fashionslang;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Common base of the app's screens: keeps the hosting activity, its context and the fragment
 * itself once the fragment is attached.
 */
public class BaseFragment extends Fragment {
    protected MainActivity mainactivity;
    protected Context maincontext;
    protected Fragment thisFragment;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mainactivity = (MainActivity) context;
        maincontext = context;
        thisFragment = this;
    }
}
