/*
 * Loads a list of outfits on a background thread: after a network check it reads the feed through
 * an HTTP cache, parses the body as a JSON array and builds one Outfit per element. Failures are
 * not thrown; the task returns whatever list it has and sets errorMessage to the network error
 * string.
 */
package nl.bririlio.whattowear.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import hu.bririlio.net.HttpCache;
import hu.bririlio.net.HttpUtils;
import hu.bririlio.net.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.model.Outfit;

import org.json.JSONArray;
import org.json.JSONException;

public class OutfitsProvider extends AsyncTask<Void, Integer, List<Outfit>> {
    static final int MAX_FEED_AGE = 600000;
    static final String FEED_URL = "https://www.examplestyle.example/api/weathersuggestions";
    private Context context;

    public interface OutfitProviderListener {
        void onSuccess(List<Outfit> outfits);
    }

    private OutfitProviderListener outfitProviderListener;
    /**
     * Stays null on success; non-null marks a failure, and after a JSONException the returned list
     * may still hold the outfits parsed before the bad element.
     */
    public String errorMessage = null;

    public OutfitsProvider(final Context context) {
        this.context = context;
    }

    @Override
    protected List<Outfit> doInBackground(final Void... params) {
        final List<Outfit> outfits = new ArrayList<>();
        if (!NetworkUtil.networkIsAvailable(context)) {
            errorMessage = context.getString(R.string.network_error);
            return outfits;
        }
        InputStream inputStream = null;
        JSONArray itemsJSON;

        try {
            // The whattowear.feed.url system property, when set, replaces FEED_URL; MAX_FEED_AGE
            // is passed as the cache's age limit.
            inputStream = HttpCache.getInstance(context).openCachedUrlStream(System.getProperty("whattowear.feed.url", FEED_URL), MAX_FEED_AGE);
            itemsJSON = new JSONArray(HttpUtils.readStringFromStream(inputStream));
            // An empty array is reported as the same network error as a failed download.
            if (itemsJSON.length() > 0) {
                for (int i = 0; i < itemsJSON.length(); i++) {
                    outfits.add(new Outfit(itemsJSON.getJSONObject(i)));
                }
            } else {
                errorMessage = context.getString(R.string.network_error);
            }
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "JSON parse failed", e);
            errorMessage = context.getString(R.string.network_error);
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "HTTP/IO failed", e);
            errorMessage = context.getString(R.string.network_error);
        } finally {
            // Runs on every path once the try is entered, so the stream is closed even when
            // parsing fails; a close error is only logged.
            if ( inputStream != null ) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.w(getClass().getSimpleName(), "HTTP connection could not be closed", e);
                }
            }
        }

        return outfits;
    }

    @Override
    protected void onPostExecute(List<Outfit> outfits) {
    }
}
