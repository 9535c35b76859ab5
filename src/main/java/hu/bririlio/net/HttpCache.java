package hu.bririlio.net;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.MessageDigest;

/**
 * HTTP data resource caching for stream reachable URLs in a storage directory defined by android's {@link Context}. The intended usage is to cache streamable data files, such as XML
 * or JSON, with an expiration time set by default for cached HTTP resources.
 */
public final class HttpCache
{
  /**
   * After this amount of time, the old cached resources will be deleted. (This
   * is not their expiration period).
   */
  private static final long CACHE_CLEAR_TIME = 24 * 60 * 60 * 1000 * 10; // 10
                                                           // days in
                                                           // millisecs

  private static final long DEFAULT_EXPIRES = 60 * 60 * 1000; // 1 hrs in
                                                              // millisecs
  private static File cacheDir;
  
  /**
   * There is one shared instance, and cacheDir is static, so every caller reads and writes the
   * same directory.
   */
  private static final HttpCache instance = new HttpCache();
  
  /**
   * Set up the cache directory and purge old files.
   * 
   * @param context
   */
  private static void initCache( Context context )
  {
    cacheDir = getCacheDir( context );
    clearCache( context );
  }
  
  public static HttpCache getInstance( Context context )
  {
    // Only the first call in the process picks the directory and purges old files. Contexts passed
    // to later calls are ignored, and the directory never changes afterwards.
    if( cacheDir == null )
    {
      initCache( context );
    }
    
    return instance;
  }
  
  /**
   * Check if the given URL is cached.
   * 
   * @param url
   *          the URL, unique resource ID
   * @param expiresInMs
   *          the maximum time the cached resource can get old in milliseconds
   * @return true if the resource is already cached, false otherwise
   */
  public boolean isCached( String url, long expiresInMs )
  {
    // A non-positive age means nothing counts as cached, so openCachedUrlStream always goes to the
    // network.
    if( expiresInMs <= 0 )
      return false;

    File cachedFile = new File( cacheDir, encodeUrl( url ) );
    return cachedFile.exists() && !isExpired( cachedFile, expiresInMs );
  }
  
  /**
   * Check if the given URL is cached with a default expiration.<br>
   * See {@link #DEFAULT_EXPIRES}
   * 
   * @param url
   *          the URL, unique resource ID
   * @return true if the resource is already cached, false otherwise
   */
  public boolean isCached( String url )
  {
    return isCached( url, DEFAULT_EXPIRES );
  }
  
  /**
   * Test if the given {@link File} is expired.
   * 
   * @param file
   *          to test
   * @param expiresInMs
   *          the maximum time the file can get old in milliseconds
   * @return true if the file was last modified before
   *         current_time-expiresInMs
   */
  protected static boolean isExpired( File file, long expiresInMs )
  {
    // A missing file counts as not expired, so callers must check exists() themselves, as isCached
    // does.
    if( !file.exists() )
      return false;

    // An entry expires once its age reaches expiresInMs. With DEFAULT_EXPIRES (3,600,000 ms), a
    // file written exactly one hour ago is already expired.
    return System.currentTimeMillis() - expiresInMs >= file.lastModified();
  }

  @SuppressWarnings( "resource" )
  public void put( String url, InputStream is ) throws IOException
  {
    // Overwrites any earlier entry for the same URL. The input stream is closed by
    // outputStreamFromStream. A copy that fails partway leaves no entry behind.
    File file = new File( cacheDir, encodeUrl( url ) );
    FileOutputStream os = new FileOutputStream( file );
    boolean complete = false;
    try
    {
      HttpUtils.outputStreamFromStream( is, os );
      complete = true;
    }
    finally
    {
      os.close();
      if( !complete )
        file.delete();
    }
  }
  
  public void putBytes( String url, byte[] bytes ) throws IOException
  {
    put( url, new ByteArrayInputStream( bytes ) );
  }
  
  public InputStream get( String url ) throws IOException
  {
    File file = new File( cacheDir, encodeUrl( url ) );
    // Does no expiry check, and throws FileNotFoundException if the URL was never put.
    return new FileInputStream( file );
  }
  
  public byte[] getBytes( String url ) throws IOException
  {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    HttpUtils.outputStreamFromStream( get( url ), byteStream );
    byteStream.close();
    return byteStream.toByteArray();
  }
  
  /**
   * Ensure the given URL is cached and open the stream for reading.
   * <br>
   * If the resource is not cached or expired, it is downloaded with an HTTP GET request first.
   * @param url the URL of the resource
   * @param expiresInMillis the maximum age in milliseconds of the cached resource before it is requested from the server anew.
   *        <code>0</code> or less means that the data will not be cached at all.
   * @return the stream from where the clients can read the data
   * @throws IOException if there is caching or streaming error
   */
  public InputStream openCachedUrlStream( String url, long expiresInMillis ) throws IOException, MalformedURLException
  {
    if( !isCached( url, expiresInMillis ) )
    {
      HttpURLConnection conn = Http.httpGet( url );
      // getResponseCode sends the request and waits for the status line.
      int responseCode = conn.getResponseCode();
      if( responseCode != HttpURLConnection.HTTP_OK )
      {
        IOException badResponse = new IOException( "Bad response: " + responseCode + " " + conn.getResponseMessage() );
        conn.disconnect();
        throw badResponse;
      }
      
      if( expiresInMillis <= 0 ) // no caching: return network stream directly
        return conn.getInputStream();
      
      // The response is written to disk first and then reopened from the file. After that, the
      // network stream is already closed.
      put( url, conn.getInputStream() );
    }
    
    return get( url );
  }
  
  private HttpCache()
  {
  }
  
  /**
   * Generate a hexadecimal SHA-256 hash string for an url, used as the cache file name.
   */
  private String encodeUrl( String url )
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance( "SHA-256" );
      // getBytes uses the platform default charset, so the same URL string always maps to the same
      // file name.
      md.update( url.getBytes() );
      byte[] digest = md.digest();

      StringBuilder hexString = new StringBuilder();
      for( int i=0; i < digest.length; i++ )
        hexString.append( String.format( "%02x", 0xFF & digest[i] ) );
      return hexString.toString();
    }
    catch( Exception e )
    {
      Log.e( getClass().getSimpleName(), "Unable to create url hash: " + url, e );
      // This is the fallback name when hashing fails. Distinct URLs can collide, for example "a/b"
      // and "a.b" both become "a-b".
      return url.replace( "/", "-" ).replace( ".", "-" );
    }
  }
  
  /**
   * Get the external directory for cache storage, if it exists and is writable. Otherwise default to cache directory.
   * 
   * @return the external directory for cache storage, if it exists, else
   *         {@link Context#getCacheDir()}
   */
  public static File getCacheDir( Context context )
  {
    File dir = null;
    
    if( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
    {
      dir = context.getExternalCacheDir();
      if( dir != null )
      {
        // The result of mkdirs is ignored; the checks below decide whether the directory is
        // usable.
        dir.mkdirs();
        if( !dir.exists() || !dir.isDirectory() || !dir.canWrite() )
          dir = null;
      }
    }
    
    return dir != null ? dir : context.getCacheDir();
  }
  
  /**
   * Deletes expired files from the {@link Context#getCacheDir()} and the external cache directory to have more free resources on the device.
   */
  public static void clearCache( Context context )
  {
    // Both cache directories are purged, whichever one holds this cache. The age limit is
    // CACHE_CLEAR_TIME (864,000,000 ms, 10 days), not each entry's own expiry.
    for( File dir : new File[]{ context.getCacheDir(), context.getExternalCacheDir() } )
    {
      if( dir != null )
      {
      if( dir.exists() )
      {
        if( !dir.isDirectory() || !dir.canWrite() )
          continue;
      }
      else
        continue;
      
      for( String fileName : dir.list() )
      {
        File file = new File( dir, fileName );
        // Only top-level plain files are deleted; subdirectories are left untouched.
        if( file.isFile() && isExpired( file, CACHE_CLEAR_TIME ) )
          file.delete();
        }
      }
    }
  }
}
