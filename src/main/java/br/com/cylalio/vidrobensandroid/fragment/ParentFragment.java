/*
 * Sets actv and ctx in onCreate from the hosting activity, which must be a MainActivity, so
 * subclasses can use them from onCreateView onward.
 */
package br.com.cylalio.vidrobensandroid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import br.com.cylalio.vidrobensandroid.activity.MainActivity;

public class ParentFragment extends Fragment {

    protected MainActivity actv;
    protected Context ctx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actv = (MainActivity) getActivity();
        ctx = getActivity();
    }

}
