package hu.bririlio.net;

import android.os.Build;
import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is a facade for {@link HttpURLConnection} for easier usage with basic functions.
 */
public final class Http
{
  /**
   * Used as both the connect and the read timeout for each connection created after it is set.
   * Connections already returned keep their old value. 10000 ms is 10 seconds.
   */
  private static int defaultTimeout = 10000;
  
  /**
   * Set the HTTP system properties to known good settings.
   * <p>
   * On API levels below Froyo the <code>http.keepAlive</code> system property
   * is set to false.
   * <p>
   * This also sets {@link HttpURLConnection#setFollowRedirects(boolean)} to
   * true.
   */
  public static void initialize()
  {
    // Keep-alive is switched off only below Froyo. Later versions keep the platform default.
    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO )
    {
      System.setProperty( "http.keepAlive", "false" );
    }
    
    // This is a static switch, so it affects every HttpURLConnection in the process, not only the
    // ones created here.
    HttpURLConnection.setFollowRedirects( true );
  }
  
  /**
   * Set the default stream timeout for the established {@link HttpURLConnection}s, which is set both as the connect and read timeout.
   * 
   * @param newDefaultTimeout in milliseconds (0 is infinite)
   */
  public static void setDefaultTimeout( int newDefaultTimeout )
  {
    defaultTimeout = newDefaultTimeout;
  }
  
  /**
   * Get a new {@link HttpURLConnection} for the HTTP method GET with normal
   * response headers. It can be configured after the call.
   * 
   * @param url
   *          to connect
   * @return the new {@link HttpURLConnection} instance
   * @throws IOException
   *           if the connection couldn't be opened
   * @throws MalformedURLException
   *           if the URL is malformed
   */
  public static HttpURLConnection httpGet( String url ) throws IOException, MalformedURLException
  {
    HttpURLConnection conn = (HttpURLConnection) (new URL( url ).openConnection());
    conn.setDoInput( true );
    conn.setConnectTimeout( defaultTimeout );
    conn.setReadTimeout( defaultTimeout );
    return conn;
  }
  
  /**
   * Get a new {@link HttpURLConnection} for the HTTP method POST with normal request/response headers. The input/output streams can be manipulated directly after the call,
   * the connection is only made when the streams are accessed.
   * @param url to connect
   * @return the new {@link HttpURLConnection} instance
   * @throws IOException if the connection couldn't be opened
   * @throws MalformedURLException if the URL is malformed
   */
  public static HttpURLConnection httpPost( String url ) throws IOException, MalformedURLException
  {
    HttpURLConnection conn = (HttpURLConnection) (new URL( url ).openConnection());
    conn.setDoInput( true );
    conn.setDoOutput( true );
    conn.setRequestMethod( "POST" );
    conn.setConnectTimeout( defaultTimeout );
    conn.setReadTimeout( defaultTimeout );
    return conn;
  }
  
  /**
   * Sends the parameters as a form-urlencoded body. The headers must be set before
   * getOutputStream, which starts the request and locks the request properties. The stream is left
   * open, and the same connection is returned so the caller can read the response.
   */
  public static HttpURLConnection postParameters( HttpURLConnection conn, HashMap<String, String> params, String charset ) throws IOException, UnsupportedEncodingException
  {
    String parmStr = HttpUtils.urlParametersToString( params, charset );
    // Content-Length counts the encoded bytes, not the characters of parmStr.
    byte[] parms = parmStr.getBytes();
    conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
    conn.setRequestProperty( "Content-Length", Integer.toString( parms.length ) );
    
    OutputStream os = conn.getOutputStream();
    os.write( parms );
    
    return conn;
  }
  
  /**
   * Read and parse JSON data pointed by the URL connection response.
   * @param conn to read the input from
   * @return the parsed JSON object
   * @throws IOException if a stream couldn't be opened on the connection
   * @throws JSONException if the response is invalid
   */
  public static JSONObject parseJsonFromConnection( HttpURLConnection conn ) throws IOException, JSONException
  {
    // The body is always decoded as UTF-8, whatever charset the response declares. For an error
    // status, getInputStream throws an IOException.
    String json = HttpUtils.readStringFromStream( conn.getInputStream() );
    return new JSONObject( json );
  }
  
  /**
   * Create an XML pull parser on the URL connection response.
   * @param conn to read the input from
   * @return the parser set on the response stream
   * @throws IOException if a stream couldn't be opened on the connection
   * @throws XmlPullParserException if the parser couldn't be set up
   */
  public static XmlPullParser parseXmlFromConnection( HttpURLConnection conn ) throws IOException, XmlPullParserException
  {
    XmlPullParser parser = Xml.newPullParser();
    // A null encoding makes the parser detect the charset from the document itself.
    parser.setInput( conn.getInputStream(), null );
    return parser;
  }
  
  private Http()
  {
  }
}
