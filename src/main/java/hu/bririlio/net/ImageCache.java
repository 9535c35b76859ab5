package hu.bririlio.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import nl.bririlio.whattowear.R;

/**
 * Obtain and memory cache images from one or more URLs asynchronously using the {@link HttpCache}.
 */
public final class ImageCache
{
  private static Context context;
  
  private static final ImageCache instance = new ImageCache();
  
  public static ImageCache getInstance( Context ctx )
  {
    // Every call replaces the shared context. Background tasks and the progress indicator use
    // whichever context was set last.
    context = ctx;
    return instance;
  }
  
  public interface ImageCacheListener
  {
    void imageDownloaded( String url, Drawable drawable );
  };
  
  /**
   * 8 days is 691,200,000 ms.
   */
  private long imageExpires = 8 * 24 * 60 * 60 * 1000; // 8 days by default

  private HashMap<String, SoftReference<Drawable>> memoryCache = new HashMap<String, SoftReference<Drawable>>();

  private ImageCache()
  {
  }
  
  public void setImageExpires( long expiresInMillis )
  {
    imageExpires = expiresInMillis;
  }
  
  /**
   * Fetch an image based on a URL. The image is cached in memory (volatile cache) and then in an external cache on disk.
   * This method doesn't wait but uses a background thread to return the image.
   * @param url the URL of the image to download
   * @param icListener the listener that is called when the downloading process finished
   */
  public void obtainImage( final String url, final ImageCacheListener icListener )
  {
    // A reference cleared by the garbage collector, or one holding null after a failed download,
    // falls through to a new fetch.
    SoftReference<Drawable> memoryImage = memoryCache.get( url );
    if( memoryImage != null && memoryImage.get() != null )
    {
      // A memory hit calls the listener synchronously, before obtainImage returns. A miss calls it
      // later.
      icListener.imageDownloaded( url, memoryImage.get() );
      return;
    }
    
    // The AsyncTask is created and started on the caller's thread. onPostExecute runs on the UI
    // thread, so listeners may update views.
    new AsyncTask<Void, Void, Drawable>()
    {
      @Override
      protected Drawable doInBackground( Void... args )
      {
        Drawable image = null;
        
        HttpCache cache = HttpCache.getInstance( context );
        try
        {
          // If imageExpires is 0 or less, isCached is always false. The image is then downloaded
          // and rewritten on every call.
          if( !cache.isCached( url, imageExpires ) )
          {
            HttpURLConnection conn = Http.httpGet( url );
            if( conn.getResponseCode() != HttpURLConnection.HTTP_OK )
            {
              IOException badResponse = new IOException( "Bad response: " + conn.getResponseMessage() );
              conn.disconnect();
              throw badResponse;
            }
            
            cache.put( url, conn.getInputStream() );
          }
          
          InputStream is = cache.get( url );
          if( is != null )
          {
            image = Drawable.createFromStream( is, null );
          }
        }
        catch( Exception e )
        {
          android.util.Log.e( getClass().getSimpleName(), "Error obtaining image: " + url, e );
        } 
        catch( OutOfMemoryError e )
        {
          android.util.Log.e( getClass().getSimpleName(), "Out of memory while obtaining image: " + url, e );
        }
        
        return image;
      }
      
      @Override
      protected void onPostExecute( Drawable image )
      {
        super.onPostExecute( image );
        // A null result is stored too, but get() on it returns null, so the next request tries
        // again.
        memoryCache.put( url, new SoftReference<Drawable>( image ) );
        icListener.imageDownloaded( url, image );
      }
    }.execute();
  }
  
  /**
   * Obtain an image and set it on the given {@link ImageView} by using the <code>setImageDrawable()</code> method or the given default {@link Drawable}.
   * This method doesn't wait, but uses a background thread to return the image.
   * @param url the URL of the image
   * @param iv the {@link ImageView} where the image is set when it is ready
   * @param defaultImage the {@link Drawable} image to set if there is an error in downloading
   */
  public void obtainImage( final String url, final ImageView iv, final Drawable defaultImage )
  {
    obtainImage( url, new ImageCacheListener()
    {
      @Override
      public void imageDownloaded( String urlDone, Drawable image )
      {
        if( urlDone.equals( url ) )  // only apply the result for the requested URL
        {
          if( image != null )
            iv.setImageDrawable( image );
          else
            iv.setImageDrawable( defaultImage );
        }
      }
    } );
  }
  
  /**
   * Obtain an image and set it on the given {@link ImageView} by using the <code>setImageDrawable()</code> method, with no default image if there is an error in downloading.
   * This method doesn't wait, but uses a background thread to return the image.
   * @param url the URL of the image
   * @param iv the {@link ImageView} where the image is set when it is ready
   */
  public void obtainImage( String url, ImageView iv )
  {
    obtainImage( url, iv, null );
  }
  
  /**
   * Obtain an image and set it on the given {@link ImageView} by using the <code>setImageDrawable()</code> method.
   * While downloading, place a progress indicator over the image and remove it when the download finishes.
   * 
   * @param url the URL of the image
   * @param image the {@link ImageView} where the image is set when it is ready
   */
  public void obtainImageWithProgressIndicator( final String url, final ImageView image )
  {
    // Without a ViewGroup parent there is nowhere to add the spinner.
    if( !(image.getParent() instanceof ViewGroup) )
    {
      obtainImage( url, image ); // with no progress bar
      return;
    }

    final ViewGroup parent = (ViewGroup) image.getParent();
    // The context must be an Activity. The inflated layout must hold a progress view as child 0
    // and a TextView as child 1.
    final ViewGroup spinner = (ViewGroup) ((Activity) context).getLayoutInflater().inflate( R.layout.progress, parent, false );
    // RelativeLayout rules need a view id, which the image may lack. Aligning all four edges
    // makes the spinner cover the image exactly.
    if( parent instanceof RelativeLayout && image.getId() != View.NO_ID )
    {
      @SuppressWarnings( "deprecation" )
      RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams( spinner.getLayoutParams() );
      relativeParams.addRule( RelativeLayout.ALIGN_TOP, image.getId() );
      relativeParams.addRule( RelativeLayout.ALIGN_RIGHT, image.getId() );
      relativeParams.addRule( RelativeLayout.ALIGN_BOTTOM, image.getId() );
      relativeParams.addRule( RelativeLayout.ALIGN_LEFT, image.getId() );
      spinner.setLayoutParams( relativeParams );
    }
    else if( image.getLayoutParams() != null )
    {
      spinner.setLayoutParams( image.getLayoutParams() );
    }
    
    parent.addView( spinner );
    parent.bringChildToFront( spinner );
    spinner.setVisibility( View.VISIBLE );
    // INVISIBLE rather than GONE keeps the image's space in the layout, so views aligned to it do
    // not move.
    image.setVisibility( View.INVISIBLE );
    
    // After a delay, replace the progress bar with the text message, shrinking the text until it fits the parent
    final Timer timer = new Timer();
    // The Handler is bound to the calling thread's looper, so this method must run on the UI
    // thread. The Timer fires on its own thread and posts the view changes back.
    final Handler handler = new Handler();
    // The fallback text replaces the spinner after 5000 ms, unless a successful download cancels
    // the timer first. The timer's thread ends once its one task has run.
    timer.schedule( new TimerTask()
    {
      @Override
      public void run()
      {
        timer.cancel();
        handler.post( new Runnable()
        {
          @Override
          public void run()
          {
            spinner.getChildAt( 0 ).setVisibility( View.GONE );
            TextView text = (TextView) spinner.getChildAt( 1 );
            text.setVisibility( View.VISIBLE );
            StaticLayout staticLayout = null;
            // Shrinks the text by 1 px per pass until its laid-out height fits within the parent's
            // height.
            do
            {
              staticLayout = new StaticLayout( text.getText(), text.getPaint(), parent.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false );
              if( staticLayout.getHeight() > parent.getHeight() )
                text.setTextSize( TypedValue.COMPLEX_UNIT_PX, text.getTextSize() - 1 );
              else
                break;
            }
            while( true );
          }
        });
      }
    }, 5000 );
    
    // Starting download, and returning resulting image on the given image view
    obtainImage( url, new ImageCacheListener()
    {
      @Override
      public void imageDownloaded( String urlDone, Drawable drawable )
      {
        // Only a non-null image cancels the timer and removes the spinner.
        if( urlDone.equals( url ) && drawable != null )
        {
          timer.cancel();
          spinner.setVisibility( View.GONE );
          parent.removeView( spinner );
          image.setVisibility( View.VISIBLE );
          image.setImageDrawable( drawable );
        }
      }
    } );
  }
}
