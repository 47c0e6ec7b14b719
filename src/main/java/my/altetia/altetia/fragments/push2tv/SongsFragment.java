/*
 * Lists every song from the data holder's all-songs list in a vertical RecyclerView with 13dp
 * dividers and no change animations. onCreateView inflates the layout and calls initView, which
 * creates the adapter. onResume then calls notifyDataSetChanged so the rows redraw from the
 * current contents of the list each time the fragment comes back into view.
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
import androidx.recyclerview.widget.SimpleItemAnimator;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.push2tv.FlingSongRecycleAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.model.push2tv.FlingAudioModel;
import my.altetia.altetia.utils.DividerItemDecoration;
import my.altetia.altetia.utils.Utils;

public class SongsFragment extends Fragment {

    Context context;
    public RecyclerView recyclerView;
    FlingSongRecycleAdapter adapter;

    FlingAudioModel audioModel;
    FlingAudioModel item;
    MakeService makeService;
    View layout;

    void initView(){

        recyclerView = layout.findViewById(R.id.fragment_songs_recyclerView);
        recyclerView.setHasFixedSize(true);
        // The layout manager is set before the adapter, so the list can lay out as soon as the
        // adapter is attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), Math.round(Utils.convertDpToPixel(13,getActivity())), R.drawable.recycler_view_list_divider));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // The adapter is given the list returned by getAllSongs, so the notifyDataSetChanged in
        // onResume redraws from that list's current contents.
        adapter = new FlingSongRecycleAdapter(getActivity(), Core.getInstance().getDataHolder().getAllSongs());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LayoutInflater inflater1 = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout parameters declared on the root of the XML are not
        // applied when inflating.
        this.layout = inflater1.inflate(R.layout.fragment_songs,null);
        this.context = getActivity();

        this.makeService = new MakeService();

        initView();

        return layout;
    }

    @Override
    public void onResume() {
        // The adapter always exists here, because onCreateView, which builds it through initView,
        // runs before onResume.
        adapter.notifyDataSetChanged();
        super.onResume();
    }
}
