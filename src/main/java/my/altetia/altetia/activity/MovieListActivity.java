/*
 * Shows the movies fetched from the intent's URL in a grid. onCreate reads the extras and starts
 * GetMoviesList, whose onPostExecute installs a MovieListGridAdapter or shows a message for an
 * empty list or an error status. When a child screen started with request code 0 returns
 * RESULT_CANCELED with a POSITION extra, that movie is marked purchased and not on sale and the
 * grid is refreshed.
 */
package my.altetia.altetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.MovieListGridAdapter;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.MovieListApiModel;
import my.altetia.altetia.model.TimeLineApiModel;

public class MovieListActivity extends CoreActivity {

    public static final String BUNDLE_URL = "BUNDLE_URL";
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    TimeLineApiModel.LangModel labels;

    GridView movieGrid;
    ProgressBar progressBar;
    RelativeLayout layout;
    Activity activity;

    String url;
    /**
     * Both items and movieListGridAdapter are set only after a successful, non-empty load;
     * onActivityResult relies on them.
     */
    List<MovieListApiModel.Items> items;
    MovieListGridAdapter movieListGridAdapter ;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // POSITION is a string index into items. A missing or non-numeric value, an out-of-range
        // index or a result arriving before the load throws and is only logged, leaving the grid
        // unchanged.
        if(requestCode == 0){
            if(resultCode == RESULT_CANCELED){
                if (data != null){
                    try {

                        String position = data.getStringExtra("POSITION");
                        items.get(Integer.parseInt(position)).setPurchased(true);
                        items.get(Integer.parseInt(position)).setOnSale(false);
                        movieListGridAdapter.notifyDataSetChanged();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_list);

        labels =  Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        Bundle bundle = getIntent().getExtras();
        // The URL is handed to getMovieList in the background task; BUNDLE_NAME becomes the title.
        url = bundle.getString(BUNDLE_URL, "");
        setTitle(bundle.getString(BUNDLE_NAME));
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        activity = this;
        layout = (RelativeLayout) findViewById(R.id.activity_movie_list_main_layout);
        progressBar = (ProgressBar) findViewById(R.id.activity_movie_list_progress_bar);
        movieGrid = (GridView) findViewById(R.id.activity_movie_list_grid);
        chatLy.setVisibility(View.VISIBLE);
        // The fetch runs off the main thread; the progress bar stays until onPostExecute.
        new GetMoviesList().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }

    class GetMoviesList extends AsyncTask<Void, Void, Void> {
        private Pair<MovieListApiModel, Integer> resultPair;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            resultPair = Core.getInstance().getAppService().getMovieList(url);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            // The progress bar is removed for every status, including errors.
            layout.removeView(progressBar);
            // 200 with items fills the grid and 200 with none shows no-data; 107, 108 and 117 go
            // to the refresh dialog, home mode and finish; 102 gives the no-internet message and
            // any other code the generic error.
            if (resultPair.second == 200) {
                items = resultPair.first.getItems();
                if (items != null && items.size() != 0) {

                    movieListGridAdapter = new MovieListGridAdapter(MovieListActivity.this, items);
                    movieGrid.setAdapter(movieListGridAdapter);

                } else {
                    Snackbar.make(activityContainer, labels.getMessages().getNo_data_found(), Snackbar.LENGTH_LONG).show();
                }
            } else if (resultPair.second == 107) {
                AppService.showRefreshDialog();
            } else if (resultPair.second == 108) {
                AppService.refreshToHomeMode();
            } else if (resultPair.second == 117) {
                finish();
            } else {
                String message = labels.getMessages().getError();
                if (resultPair.second == 102 ) {
                    message = labels.getMessages().getNo_internet_found();
                }
                Snackbar.make(activityContainer, message, Snackbar.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
