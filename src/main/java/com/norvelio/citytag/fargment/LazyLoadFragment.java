/*
 * Subclasses supply a layout id and the four hooks; the base class keeps the inflated root so that
 * its findViewById can search it.
 */
package com.norvelio.citytag.fargment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the pages: inflates setContentView(), runs lazyLoad() once the views exist (before the
 * first onResume), and hands onResume/onPause on to onMresume/onmPause.
 */
public abstract class LazyLoadFragment extends Fragment {
    private View view;

    protected abstract int setContentView();

    protected abstract void lazyLoad();

    protected abstract void onMresume();

    protected abstract void onmPause();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(setContentView(), container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a fragment whose view is rebuilt loads again; lazyLoad
        // must cope with repeated calls.
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        onMresume();
    }

    @Override
    public void onPause() {
        super.onPause();
        onmPause();
    }

    /**
     * Searches only the stored root: before onCreateView it is null and this throws, and after the
     * view is destroyed it still returns old views.
     */
    protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }
}
