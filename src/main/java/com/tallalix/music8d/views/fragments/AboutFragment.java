/*
 * Inflates the About screen and fills in the app name from resources and a "version: ..." line
 * from Constants, keeping no state after onCreateView returns.
 */
package com.tallalix.music8d.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tallalix.music8d.R;
import com.tallalix.music8d.utils.Constants;

import java.util.Locale;

/**
 * Shows the app's name, its installed version and what it does.
 */
public class AboutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both TextViews are filled on the freshly inflated view before it is returned, so they
        // are already set when the fragment is first drawn.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) view.findViewById(R.id.about_tvName)).setText(getResources().getString(R.string.app_name));
        ((TextView) view.findViewById(R.id.about_tvVersion)).setText(String.format(Locale.ENGLISH, "version: %s",
                Constants.getInstance().getVersionNumber(inflater.getContext())));
        return view;
    }
}
