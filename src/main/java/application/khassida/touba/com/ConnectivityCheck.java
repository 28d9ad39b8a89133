/*
 * isOffline returns true exactly when ScreenSizeUtils.isLargeScreen reports that the context is
 * not a large screen.
 */
package application.khassida.touba.com;

import android.content.Context;

public final class ConnectivityCheck
{
    public static boolean isOffline(Context context)
    {
    	 boolean isOffline=false;
	   	if(!(ScreenSizeUtils.isLargeScreen(context))){
	   		isOffline=true;
	   	}
	   	return isOffline;
    }
}
