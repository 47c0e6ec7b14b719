/*
 * Decides whether a stream URL points at DRM-protected content and reports the answer through a
 * listener. The constructor infers the stream type from the URL's last path segment and builds an
 * HTTP-backed data source factory. startDetection runs a background task that loads and parses the
 * manifest, and the boolean result is delivered on the main thread through onPostExecute. The
 * listener is read only when the result arrives, so it must be set before the task finishes.
 */
package com.minoza.player.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

class DrmContentDetector {
    private final String contentUrl;
    private final int contentType;
    private final DataSource.Factory dataSourceFactory;

    private DrmDetectListener listener;

    DrmContentDetector(Context context, String contentUrl) {
        this.contentUrl = contentUrl;
        // Only the last path segment decides the type; for example, a segment ending in .mpd gives
        // C.TYPE_DASH, and any type other than DASH or SmoothStreaming makes checkDrm report
        // false.
        this.contentType = Util.inferContentType(Uri.parse(contentUrl).getLastPathSegment());
        this.dataSourceFactory = createDataSourceFactory(context);
    }

    void setListener(DrmDetectListener listener) {
        this.listener = listener;
    }

    void startDetection() {
        // A new task is built on each call because an AsyncTask instance can execute only once, so
        // detection can be repeated.
        new DrmDetectTask().execute();
    }

    private DataSource.Factory createDataSourceFactory(Context context) {
        // Neither factory has a transfer listener attached, and the HTTP requests carry a user
        // agent built from the app context and the "ExoPlayer" label.
        return new DefaultDataSourceFactory(context, null,
                new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "ExoPlayer"), null));
    }

    private class DrmDetectTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return checkDrm();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        /**
         * If no listener is set when the result arrives, the result is dropped.
         */
        protected void deliverResult(Boolean result) {
            if (listener != null) {
                listener.onResult(result);
            }
        }

        // Loads the DASH or SmoothStreaming manifest and reports whether it declares DRM protection
        private boolean checkDrm() {
            if (contentType == C.TYPE_DASH) {
                try {
                    DashManifest manifest = DashUtil
                            .loadManifest(dataSourceFactory.createDataSource(), contentUrl);
                    // Every period, adaptation set and representation is scanned, and the first
                    // format carrying drmInitData ends the search with true.
                    for (int i = 0; i < manifest.getPeriodCount(); i++) {
                        Period period = manifest.getPeriod(i);
                        for (AdaptationSet adaptationSet : period.adaptationSets) {
                            for (Representation representation : adaptationSet.representations) {
                                Format format = representation.format;
                                if (format != null && format.drmInitData != null) {
                                    return true;
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // A load or parse failure abandons the scan and falls through to the final
                    // false.
                    e.printStackTrace();
                }
            } else if (contentType == C.TYPE_SS) {
                SsManifestParser ssManifestParser = new SsManifestParser();
                Uri uri = Uri.parse(contentUrl);
                // The SmoothStreaming manifest is read through the same factory as DASH, with gzip
                // responses allowed.
                DataSourceInputStream inputStream = new DataSourceInputStream(
                        dataSourceFactory.createDataSource(),
                        new DataSpec(uri, DataSpec.FLAG_ALLOW_GZIP));

                SsManifest sSManifest;
                try {
                    // The stream must be opened before parsing, and the finally block closes it on
                    // both success and failure.
                    inputStream.open();
                    sSManifest = ssManifestParser.parse(uri, inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    // This early return is required because sSManifest is unassigned when parsing
                    // fails.
                    return false;
                } finally {
                    Util.closeQuietly(inputStream);
                }

                // SmoothStreaming declares protection at manifest level, so a single non-null
                // protection element is enough.
                if (sSManifest.protectionElement != null) {
                    return true;
                }
            }

            // Reached for unrecognised content types and for manifests that declare no protection.
            return false;
        }
    }

    /**
     * Callback that receives the detection outcome on the main thread.
     */
    interface DrmDetectListener {
        void onResult(boolean isDrm);
    }
}
