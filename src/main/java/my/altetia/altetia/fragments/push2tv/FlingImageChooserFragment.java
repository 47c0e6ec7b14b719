/*
 * Lists the images of one folder, named by the "folderSelected" argument, and switches between a
 * list and a grid from a toolbar toggle. Both views read the same list, taken from the data
 * holder's image folder map under that folder name. A tap marks the image as in progress, then
 * either streams it as a photo through MakeService or, in hotel mode, sends it to the host
 * FlingImageActivity's doLoginOption. On creation it re-enables the folder list of
 * FlingImageFolderFragment and hides the activity's chat layout; onDestroy shows the chat layout
 * again.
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

import java.util.Timer;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingImageActivity;
import my.altetia.altetia.adapter.push2tv.FlingGridViewAdapter;
import my.altetia.altetia.adapter.push2tv.FlingListViewAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.StreamType;

/**
 * This fragment shows images in ListView/GridView
 */
public class FlingImageChooserFragment extends Fragment {

        /**
         * The Layout.
         */
        View layout;
        /**
         * The Menu.
         */
        Menu menu;
        /**
         * The Context.
         */
        Context context;
        /**
         * The List view.
         */
        ListView listView;
        /**
         * The Grid view.
         */
        GridView gridView;
        /**toggle icon flag to check list or grid*/
        boolean isGrid;
        /**
         * The Make service.
         */
               MakeService makeService;
        /**
         * The Folder selected.
         */
        String folderSelected;
        Timer timer;
        String lastTitle;
        /**
         * Rebuilt from the current folder list each time the toggle switches to list mode.
         */
        FlingListViewAdapter flingListViewAdapter;

        /**
         * Rebuilt from the current folder list each time the toggle switches to grid mode.
         */
        FlingGridViewAdapter flingGridViewAdapter;
        @Override
        public void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
        }


        /**
         * Called only because onCreateView calls setHasOptionsMenu(true). The device chooser item
         * is stored in the shared data holder so other code can reach it.
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
                this.menu = menu;
                menuInflater.inflate(R.menu.image_toolbar, menu);
                MenuItem item = menu.findItem(R.id.action_device_chooser);
                Core.getInstance().getDataHolder().setMenuItem(item);
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
                // FlingImageFolderFragment disables this static list when a folder is tapped, to
                // block a second tap; it is turned back on once this fragment is building its
                // view.
                FlingImageFolderFragment.listView.setEnabled(true);
                /**inflate the layout */
                layout =  ((LayoutInflater)
                        getActivity().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.fragment_image_listgrid,null);
                /** Folder selected clicked through Bundle*/
                folderSelected = getArguments().getString("folderSelected");

                /**set title as folder selected*/
                getActivity().setTitle(folderSelected);
                // Kept for the adapters, and cast to FlingImageActivity in hotel mode.
                context = getActivity();
                makeService = new MakeService();
                /**this fragment adds its own items to the toolbar menu*/
                setHasOptionsMenu(true);

                /**GridView */
                gridView = (GridView) layout.findViewById(R.id.fragment_filing_gridView);
                /**ListView */
                listView = (ListView) layout.findViewById(R.id.fragment_filing_listView);
                // Both adapters wrap the same list, looked up by the folder name from the
                // arguments. isGrid starts false, so list mode is the starting state.
                flingListViewAdapter = new FlingListViewAdapter(context, Core.getInstance().getDataHolder().getImageFolderHashMap().get(folderSelected), false);
                flingGridViewAdapter = new FlingGridViewAdapter(context, Core.getInstance().getDataHolder().getImageFolderHashMap().get(folderSelected));
                /**set ListView Adapter */
                listView.setAdapter(flingListViewAdapter);

                // The list and grid handlers below do the same work; only the position variable
                // differs.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                                long l) {
                                // The tapped position indexes the folder's list directly, relying
                                // on the adapter showing items in that same order.
                                String path = Core.getInstance().getDataHolder().getImageFolderHashMap().get(folderSelected).get(i).getPath();

                                // Items without a path are ignored, so they are neither marked nor
                                // streamed.
                                if(path != null) {

                                        // The item is flagged in progress before the stream or
                                        // login step starts.
                                        Core.getInstance().getDataHolder().getImageFolderHashMap().get(folderSelected).get(i).setInProgress(true);
                                        // In hotel mode the path goes to the host activity's
                                        // doLoginOption with the "ImageChooser" tag and two
                                        // numeric arguments; otherwise it is streamed at once as a
                                        // photo.
                                        if(Core.getInstance().getDataHolder().isHotel()) {
                                                ((FlingImageActivity) context).doLoginOption(path, "ImageChooser", 200, 2010);
                                        }else{
                                                makeService.streamIt(path, StreamType.photo);
                                        }
                                }
                        }
                });


                /**Grid VIew set Adapter*/
                gridView.setAdapter(flingGridViewAdapter);

                // Grid taps mirror the list handler: null paths are skipped, the item is flagged,
                // then the path goes to hotel login or to a direct photo stream.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                                long l) {
                                String path = Core.getInstance().getDataHolder().getImageFolderHashMap().get(folderSelected).get(pos).getPath();

                                if(path != null) {
                                        Core.getInstance().getDataHolder().getImageFolderHashMap().get(folderSelected).get(pos).setInProgress(true);
                                        if(Core.getInstance().getDataHolder().isHotel()) {
                                                ((FlingImageActivity) context).doLoginOption(path,"ImageChooser",200,2010);
                                        }else{
                                                makeService.streamIt(path, StreamType.photo);
                                        }
                                }
                        }
                });


                /**hide the chat layout while this fragment is shown*/
                FragmentActivity fragmentActivity = getActivity();
                // The chat layout is hidden only when the host is a FlingImageActivity; onDestroy
                // makes it visible again under the same check.
                if ( fragmentActivity instanceof FlingImageActivity ) {
                        ((FlingImageActivity) fragmentActivity).chatLy.setVisibility(View.GONE);
                }

                return layout;
        }



        @Override
        public void onDestroy() {
                super.onDestroy();

                FragmentActivity fragmentActivity = getActivity();
                // Undoes the hide done in onCreateView, so the chat layout returns once this
                // chooser is gone.
                if ( fragmentActivity instanceof FlingImageActivity ) {
                        ((FlingImageActivity) fragmentActivity).chatLy.setVisibility
                                (View.VISIBLE);
                }

        }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                // Only the grid/list toggle is handled here; any other item falls through to the
                // superclass.
                switch (item.getItemId()) {

                        case R.id.action_grid_list:
                                // Going from grid to list: the icon changes to offer the grid
                                // next, the grid is hidden, and a fresh list adapter is attached
                                // so it reflects the current folder data.
                                if (isGrid) {
                                        item.setIcon(R.drawable.toggle_grid);
                                        gridView.setVisibility(View.INVISIBLE);
                                        flingListViewAdapter = new FlingListViewAdapter(context, Core.getInstance().getDataHolder().getImageFolderHashMap().get(folderSelected), false);
                                        listView.setAdapter(flingListViewAdapter);
                                        listView.setVisibility(View.VISIBLE);
                                        isGrid = false;
                                } else {
                                        // Going from list to grid: the steps mirror the branch
                                        // above, with the icon now offering the list.
                                        item.setIcon(R.drawable.toggle_list);
                                        listView.setVisibility(View.INVISIBLE);
                                        flingGridViewAdapter = new FlingGridViewAdapter(context, Core.getInstance().getDataHolder().getImageFolderHashMap().get(folderSelected));
                                        gridView.setAdapter(flingGridViewAdapter);
                                        gridView.setVisibility(View.VISIBLE);
                                        isGrid = true;
                                }
                                // Returning true marks the toggle event as consumed.
                                return true;

                }
                return super.onOptionsItemSelected(item);
        }



}
