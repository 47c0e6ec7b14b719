/*
 * Feeds a view pager with one PlayerFragment per entry of a FlingAudioModel list. Each page's
 * fragment is built on demand from the entry at its index, and the track's fields are passed as
 * string arguments.
 */
package my.altetia.altetia.adapter.push2tv;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import my.altetia.altetia.fragments.push2tv.PlayerFragment;
import my.altetia.altetia.model.push2tv.FlingAudioModel;

public class PlayerViewPagerAdapter extends FragmentStatePagerAdapter {
    List<FlingAudioModel> qdata;

    public PlayerViewPagerAdapter(FragmentManager fm, List<FlingAudioModel> data) {
        super(fm);
        qdata = data;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every fragment is reported as unchanged, so notifyDataSetChanged keeps pages already
        // built, and edits to entries already shown do not reach them.
        return POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        return qdata.size();
    }

    @Override
    public PlayerFragment getItem(int i) {

        PlayerFragment fragment = new PlayerFragment();
        Bundle bundle = new Bundle();
        // The "artist" key holds a combined label: for example, title "Rain" and artist "Mo" give
        // "Rain - Mo".
        bundle.putString("artist", qdata.get(i).getTitle() + " - " + qdata.get(i).getArtist());
        bundle.putString("SongName", qdata.get(i).getTitle());
        bundle.putString("SongId", String.valueOf(qdata.get(i).get_id()));
        bundle.putString("AlbumId", String.valueOf(qdata.get(i).getAlbum_id()));
        bundle.putString("SongArtist", String.valueOf(qdata.get(i).getArtist()));
        fragment.setArguments(bundle);
        return fragment;
    }


}
