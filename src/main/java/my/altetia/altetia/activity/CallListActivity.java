/*
 * Shows the voice-call extensions from the shared data holder as a vertical list under a localized
 * title. onCreate reads the labels and call extensions from the Core singleton. It then wires the
 * RecyclerView with a linear layout, an animator with change animations switched off, and a
 * decoration that pads only the first row. The base toolbar element `altetia` is hidden.
 */
package my.altetia.altetia.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.CallListAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.Utils;

public class CallListActivity extends CoreActivity {
    TimeLineApiModel.LiteModel liteModel;
    RecyclerView callListRecy;

    CallListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any use of it during the base class's onCreate
        // already sees false.
        displayTopIcon = false ;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_list);

        liteModel = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels().getLite() ;

        // 5 dp is turned into pixels for this screen's density and rounded to a whole pixel,
        // because offsets are ints.
        PaddingTopItemDecoration pt = new PaddingTopItemDecoration(Math.round(Utils.convertDpToPixel(5.0F, this)));
        callListRecy = (RecyclerView) findViewById(R.id.call_list_recyclerView);
        callListRecy.removeItemDecoration(pt);
        callListRecy.addItemDecoration(pt);
        callListRecy.setHasFixedSize(true);
        callListRecy.setLayoutManager(new LinearLayoutManager(this));
        callListRecy.setItemAnimator(new DefaultItemAnimator());
        // Turning off change animations stops rows from cross-fading when their content updates in
        // place.
        RecyclerView.ItemAnimator animator = callListRecy .getItemAnimator();
        if(animator instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // The adapter gets the extensions list straight from the data holder, and the activity
        // keeps no copy of it.
        adapter = new CallListAdapter(this, Core.getInstance().getDataHolder().getVoiceCallModel().getCallExtensions());
        callListRecy.setAdapter(adapter);
        callListRecy.setVisibility(View.VISIBLE);
        setTitle(liteModel.getCall_list());
        altetia.setVisibility(View.GONE);
    }

    /**
     * adds top padding to the first item of the list
     */
    class PaddingTopItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Extra top gap in pixels, set once when the decoration is built.
         */
        private final int size ;

        public PaddingTopItemDecoration(final int size) {
            this.size = size ;
        }

        @Override
        public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                                   final RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the row at adapter position 0 matches. A view being removed reports NO_POSITION
            // (-1), so it gets no extra gap.
            if(parent.getChildAdapterPosition(view) == 0){
                // Adds to whatever offset the base call left in outRect rather than replacing it.
                outRect.top += size ;
            }
        }
    }
}
