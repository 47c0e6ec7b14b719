/*
 * Shows the artist list in a vertical RecyclerView with 13 dp spaced dividers. It is built the
 * same way as the album list, but on the artist headers and the folder-to-artist map from the Core
 * data holder, wrapped in a FlingArtistRecyclerAdapter. The recyclerView field is public, so code
 * outside the class can reach the list.
 */
package my.altetia.altetia.fragments.push2tv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.push2tv.FlingArtistRecyclerAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.utils.DividerItemDecoration;
import my.altetia.altetia.utils.Utils;

/**
 * The type Artist fragment.
 */
public class ArtistFragment extends Fragment {
        /**
         * The Layout.
         */
        View layout;
        /**
         * The Context.
         */
        Context context;
        /**
         * The Recycler view.
         */
        public RecyclerView recyclerView;
        /**
         * The Adapter.
         */
        FlingArtistRecyclerAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {

                // Inflates with a null parent and ignores the supplied inflater and container; the
                // activity's own layout inflater service is used instead.
                layout =  ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_artist,null);
                // Must be set before initView, because the adapter is constructed with this
                // context.
                context = getActivity();


                initView();
                return layout;
        }

        /**
         * Init view.
         */
        void initView(){
                recyclerView = (RecyclerView) layout.findViewById(R.id.fragment_artist_recyclerView);
                // The list's own bounds do not depend on its contents, so item changes avoid
                // requesting a new layout of the RecyclerView.
                recyclerView.setHasFixedSize(true);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                // Converts a 13 dp gap to pixels and rounds it, because DividerItemDecoration
                // takes an integer spacing.
                int horizontalSpacing = Math.round(Utils.convertDpToPixel(13, getActivity()));
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),horizontalSpacing, R.drawable.recycler_view_list_divider);
                recyclerView.addItemDecoration(dividerItemDecoration);

                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // The adapter reads the artist headers and the folder-to-artist map straight from
                // the shared data holder, so later changes to those collections show after a
                // notify.
                adapter = new FlingArtistRecyclerAdapter(context, Core.getInstance().getDataHolder().getArtistHeaders(), Core.getInstance().getDataHolder().getFolderArtistHashMap(), getFragmentManager());
                recyclerView.setAdapter(adapter);
        }

        @Override
        public void onResume() {
                // The adapter is created in onCreateView, which runs before onResume; the forced
                // rebind refreshes rows from the shared artist data each time the fragment
                // returns.
                adapter.notifyDataSetChanged();
                super.onResume();
        }
}
