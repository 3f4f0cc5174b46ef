// Stand-in for AboutLibraries' LibsFragmentCompat: the licences list as a ListView, library ids from the "libraries" argument.
package com.mikepenz.aboutlibraries;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class LibsFragmentCompat {
    private ListView mList;

    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Bundle arguments) {
        mList = new ListView(context);
        String[] ids = arguments != null ? arguments.getStringArray("libraries") : null;
        // Shows plain text lines in a ListView, where AboutLibraries itself shows library cards in
        // a RecyclerView.
        mList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Libs.describe(context, ids)));
        return mList;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onDestroyView() {
        mList = null;
    }
}
