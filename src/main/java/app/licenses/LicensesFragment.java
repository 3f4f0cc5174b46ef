/*
 * Hosts the AboutLibraries license list in an AndroidX fragment by forwarding the create,
 * view-created and destroy view lifecycle calls to one LibsFragmentCompat instance, which builds
 * its view from the fragment's arguments.
 */
package app.licenses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mikepenz.aboutlibraries.LibsFragmentCompat;

public class LicensesFragment extends Fragment {
    private LibsFragmentCompat libraries = new LibsFragmentCompat();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The delegate takes its context from the parent container, not from the fragment.
        return libraries.onCreateView(container.getContext(), inflater, container, savedInstanceState, getArguments());
    }

    @Override
    public void onDestroyView() {
        // The delegate tears down its view state before the fragment's own onDestroyView runs.
        libraries.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The delegate sees the view only after the base fragment has finished its own setup.
        libraries.onViewCreated(view, savedInstanceState);
    }
}
