/*
 * Shows the videos of one folder, named by the "folderSelected" argument, as both a list and a
 * grid, both backed by that folder's entry in the shared video folder map held by Core's data
 * holder. onCreateView builds both views. A tap in either view looks up the item at that position
 * in the folder's list. In hotel mode the path and title go to FlingVideoActivity.doLoginOption;
 * otherwise MakeService streams the path as video. The options menu switches which of the two
 * views is visible, rebuilding the adapter of the one being shown. The host activity's chatLy is
 * hidden while this fragment is alive and shown again in onDestroy.
 */
package my.altetia.altetia.fragments.push2tv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingVideoActivity;
import my.altetia.altetia.adapter.push2tv.FlingListViewAdapter;
import my.altetia.altetia.adapter.push2tv.FlingVideoGridViewAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.StreamType;

public class FlingVideoChooserFragment extends Fragment {

    GridView gridView;
    String folderSelected;
    ListView listView;
    /**
     * Starts false, so the first press of the grid/list toggle takes the switch-to-grid branch.
     */
    boolean isGrid;
    View layout;
    Context context;
    String lastTitle;
    MakeService makeService;
    Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.image_toolbar, menu);
        // Hands the device chooser menu item to the shared data holder so code outside this
        // fragment can reach it.
        MenuItem deviceChooser = menu.findItem(R.id.action_device_chooser);
        Core.getInstance().getDataHolder().setMenuItem(deviceChooser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The folder list disables itself when a folder is tapped. Re-enabling it here lets it
        // take taps again. The null check covers the case where that fragment never built its
        // list.
        if (FlingVideoFolderFragment.listView != null) {
            FlingVideoFolderFragment.listView.setEnabled(true);
        }
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = getActivity();
        layout = li.inflate(R.layout.fragment_video_listview, null);
        // Requires arguments carrying "folderSelected". The same string is the key into the video
        // folder map and the activity title.
        folderSelected = getArguments().getString("folderSelected");
        getActivity().setTitle(folderSelected);
        makeService = new MakeService();
        setHasOptionsMenu(true);
        gridView = layout.findViewById(R.id.fragment_filing_gridView);
        listView = layout.findViewById(R.id.fragment_filing_listView);
        // The adapter and the click handler read the same list by position, so row N always maps
        // to list item N.
        listView.setAdapter(new FlingListViewAdapter(Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderSelected), context, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
                String path = Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderSelected).get(position).getPath();
                String title = Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderSelected).get(position).getTitle();
                // In hotel mode nothing is streamed here. The path, title, the "VideoChooser" tag
                // and two fixed numbers go to the activity's doLoginOption instead.
                if(Core.getInstance().getDataHolder().isHotel()){
                    ((FlingVideoActivity)context).doLoginOption(path,title,"VideoChooser",200,2009);
                }else{
                    makeService.streamIt(Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderSelected).get(position).getPath(),StreamType.video);
                }
            }
        });

        gridView.setAdapter(new FlingVideoGridViewAdapter(context, Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderSelected)));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderSelected).get(position).getPath();
                String title = Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderSelected).get(position).getTitle();
                if(Core.getInstance().getDataHolder().isHotel()){
                    ((FlingVideoActivity)context).doLoginOption(path,title,"VideoChooser",200,2009);
                }else{
                    makeService.streamIt(Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderSelected).get(position).getPath(),StreamType.video);
                }
            }
        });

        FragmentActivity f = getActivity();
        // The instanceof check skips the chatLy change when the host is any other activity.
        if (f instanceof FlingVideoActivity) {
            ((FlingVideoActivity)f).chatLy.setVisibility(View.GONE);
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity f = getActivity();
        // getActivity can be null this late. instanceof is false for null, so the block is then
        // skipped.
        if (f instanceof FlingVideoActivity) {
            ((FlingVideoActivity)f).chatLy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_grid_list:
                // Each switch builds a fresh adapter from the current map entry, so the shown view
                // reflects the folder's list at that moment.
                if (isGrid) {
                    // Switch to the list view
                    item.setIcon(R.drawable.toggle_grid);
                    gridView.setVisibility(View.INVISIBLE);
                    listView.setAdapter(new FlingListViewAdapter(Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderSelected), context, true));
                    listView.setVisibility(View.VISIBLE);
                    isGrid = false;
                } else {
                    // Switch to the grid view
                    item.setIcon(R.drawable.toggle_list);
                    listView.setVisibility(View.INVISIBLE);
                    gridView.setAdapter(new FlingVideoGridViewAdapter(context, Core.getInstance().getDataHolder().getVideoFolderHashMap().get(folderSelected)));
                    gridView.setVisibility(View.VISIBLE);
                    isGrid = true;
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
