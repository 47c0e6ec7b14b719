/*
 * A GridView that, when expanded, measures itself tall enough for all its rows and fixes that
 * height in its layout params; otherwise it measures as a normal GridView.
 */
package my.altetia.altetia.utils.cloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
       boolean expanded = false;

       public ExpandableHeightGridView(Context context) {
              super(context);
       }

       public ExpandableHeightGridView(Context context, AttributeSet attrs) {
              super(context, attrs);
       }

       public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
              super(context, attrs, defStyle);
       }

       public boolean isExpanded() {
              return expanded;
       }

       /**
        * Takes effect at the next measure pass; this setter does not request a new layout.
        */
       public void setExpanded(boolean expanded) {
              this.expanded = expanded;
       }

       @Override
       public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
              if (isExpanded()) {
                     // Calculate entire height by providing a very large height hint.
                     // View.MEASURED_SIZE_MASK represents the largest height possible.
                     int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK,
                            MeasureSpec.AT_MOST);
                     super.onMeasure(widthMeasureSpec, expandSpec);
                     ViewGroup.LayoutParams params = getLayoutParams();
                     // Pins the layout height to the full measured height; getLayoutParams returns
                     // params only once the view has been given them, for example by being added
                     // to a parent.
                     params.height = getMeasuredHeight();
              }
              else {
                     super.onMeasure(widthMeasureSpec, heightMeasureSpec);
              }
       }
}
