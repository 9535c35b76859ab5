/*
 * Static helpers for HTTP client work: build form-encoded parameter strings, copy one stream into
 * another and read a whole stream as bytes or as UTF-8 text. Http.postParameters relies on
 * urlParametersToString, Http.parseJsonFromConnection on readStringFromStream, and HttpCache on
 * outputStreamFromStream. Every reading helper closes the input stream it is given.
 */
package hu.bririlio.net;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * This is a collection of utility methods for HTTP client purposes.
 */
public final class HttpUtils
{
  /**
   * Joins entries as key=value pairs separated by '&', in the HashMap's iteration order; only
   * values are URL-encoded, keys go in as they are. For example {q:"a b"} with UTF-8 gives
   * "q=a+b", and an empty map gives "".
   */
  public static String urlParametersToString( HashMap<String, String> params, String charset ) throws UnsupportedEncodingException
  {
    StringBuilder resultBuilder = new StringBuilder();
    
    for( String key : params.keySet() )
    {
      resultBuilder.append( key );
      resultBuilder.append( '=' );
      resultBuilder.append( URLEncoder.encode( params.get( key ), charset ) );
      resultBuilder.append( '&' );
    }
    
    // delete last '&'
    if( resultBuilder.length() > 0 )
      resultBuilder.deleteCharAt( resultBuilder.length()-1 );
    
    return resultBuilder.toString();
  }
  
  /**
   * Buffers the whole stream in memory; the input is closed by outputStreamFromStream.
   */
  public static byte[] readBytesFromStream( InputStream inputStream ) throws IOException
  {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    outputStreamFromStream( inputStream, byteStream );
    byteStream.close();
    return byteStream.toByteArray();
  }
  
  @SuppressWarnings( "resource" )
  public static void outputStreamFromStream( InputStream inputStream, OutputStream outputStream ) throws IOException
  {
    byte[] buffer = new byte[1024];
    int count = 0;
    
    try
    {
      while( (count = inputStream.read( buffer, 0, buffer.length )) > 0 )
      {
        outputStream.write( buffer, 0, count );
      }
    }
    finally // to be sure the underlying stream is closed
    {
      if( inputStream != null )
        inputStream.close();
    }
  }
  
  public static String readStringFromStream( InputStream inputStream ) throws IOException
  {
    Writer writer = new StringWriter();
    
    char[] buffer = new char[1024];
    try
    {
      // Always decodes as UTF-8, whatever charset the response declares.
      Reader reader = new BufferedReader( new InputStreamReader( inputStream, "UTF-8" ) );
      int n;
      while( (n = reader.read( buffer )) != -1 )
      {
        writer.write( buffer, 0, n );
      }
    }
    finally // to be sure the underlying stream is closed
    {
      if( inputStream != null )
        inputStream.close();
    }
    
    return writer.toString();
  }
  
  private HttpUtils()
  {
  }
}
