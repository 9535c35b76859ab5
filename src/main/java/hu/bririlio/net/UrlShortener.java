package hu.bririlio.net;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade for URL shortening service. The implementation uses the Bitly API.
 * 
 */
public final class UrlShortener
{
  public interface UrlShortenerCallback
  {
    void receiveResult( URL shortUrl );
  }
  
  private static final String BITLY_URL = "https://api-ssl.bitly.com/v3/shorten?login=example-login&apiKey=YOUR_BITLY_API_KEY&longUrl=";

  /**
   * Maps each long URL to its short URL. Only successful results are stored, from callbacks on the
   * UI thread.
   */
  private static final Hashtable<URL, URL> results = new Hashtable<URL, URL>();
  
  /**
   * Get cached short URL result. You have to call {@link #requestShortUrl(URL)}
   * first to fill the cache before calling this method otherwise it will return the long URL without shortening.
   * 
   * @param url to shorten
   * @return cached short URL result or url if the short version is not cached
   */
  public static URL getShortUrl( URL url )
  {
    if( url == null )
      return null;
    
    // The first call returns the long URL and starts a background request. Once that finishes,
    // later calls return the short URL. Each call made before then starts another request.
    if( results.containsKey( url ) )
      return results.get( url );
    else
    {
      requestShortUrl( url );
      return url;
    }
  }
  
  private static URL fetchShortUrl( URL url )
  {
    try
    {
      // The long URL is percent-encoded as UTF-8 into the query string.
      HttpURLConnection conn = Http.httpGet( System.getProperty( "whattowear.shortener.url", BITLY_URL ) + URLEncoder.encode( url.toString(), "UTF-8" ) );
      JSONObject json = Http.parseJsonFromConnection( conn );
      // Success is judged by status_code in the JSON body, not by the HTTP response code.
      if( json.getInt( "status_code" ) != HttpURLConnection.HTTP_OK )
        throw new JSONException( "Invalid JSON response: " + json.getString( "status_txt" ) );
      return new URL( json.getJSONObject( "data" ).getString( "url" ) );
    }
    catch( Exception e )
    {
      Log.w( UrlShortener.class.getCanonicalName(), e.getMessage(), e );
    }
    
    // Any failure is logged as a warning and gives null.
    return null;
  }
  
  public static void fetchShortUrl(final URL longUrl, final UrlShortenerCallback callback)
  {
    new AsyncTask<Void, Void, URL>()
    {
      @Override
      protected URL doInBackground(Void... params) 
      {
        return fetchShortUrl(longUrl);
      }
      
      @Override
      protected void onPostExecute(URL shortUrl)
      {
        // Runs on the UI thread; shortUrl is null on any failure.
        callback.receiveResult(shortUrl);
      }
    }.execute();
  }

  public static void requestShortUrl( URL longUrl )
  {
    if( longUrl == null )
      return;
    
    if( !results.containsKey( longUrl ) )
    {
      fetchShortUrl( longUrl, new UrlShortenerCallback()
      {
        @Override
        public void receiveResult(URL shortUrl) 
        {
          if( shortUrl != null )
            results.put( longUrl, shortUrl );
        }
      });
    }
  }

  private UrlShortener()
  {
  }
}
