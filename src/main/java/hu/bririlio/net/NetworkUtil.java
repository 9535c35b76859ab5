package hu.bririlio.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Queries the device's network state.
 */
public final class NetworkUtil
{
  private NetworkUtil()
  {
  }

  /**
   * True when the device has an active network that is connected. Needs the
   * ACCESS_NETWORK_STATE permission.
   */
  public static boolean networkIsAvailable( Context context )
  {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
    if( connectivityManager == null )
      return false;

    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }
}
