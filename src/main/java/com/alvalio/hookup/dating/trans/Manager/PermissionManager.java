/*
 * Checks runtime permissions and requests any that are not yet granted. Both check methods return
 * true only when everything is already granted. False means a system request or a dialog was
 * started, and a request's outcome reaches the activity's permission-result callback under
 * requestCode. isLocServiceEnable reports whether GPS or network location is switched on, which is
 * separate from permission.
 */
package com.alvalio.hookup.dating.trans.Manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionManager
{
    /**
     * Requests only the single permission passed. It returns false right after starting the
     * request, not after the user answers.
     */
    public static boolean checkAndRequestPermission(Activity context, String permission, int requestCode)
    {
        int result = ContextCompat.checkSelfPermission(context, permission);

        if (result != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
        }
        else
        {
            return true;
        }

        return false;
    }

    public static boolean checkAndRequestPermissions(final Activity context, String[] permissions, int requestCode)
    {
        ArrayList<String>   list = new ArrayList<>();

        // Collects only the permissions not yet granted, so the request names those alone.
        for(int i=0; i<permissions.length; i++)
        {
            if(ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED)
            {
                list.add(permissions[i]);
            }
        }

        if(list.size() > 0)
        {
            // Suppose fine or coarse location is missing and the system says a rationale should be
            // shown for both. Then a dialog offering the app settings screen is shown instead, and
            // no permission in the list is requested at all, including non-location ones.
            if(list.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                    || list.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
            {
                if(ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        && ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    AlertDialog dialog = new AlertDialog.Builder(context).setMessage("Allow TransFun access to your location?")
                            .setPositiveButton("Settings", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Opens this app's details page in system settings, where the
                                    // user can grant location by hand; the package URI selects the
                                    // app.
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                    Uri uri = Uri. fromParts("package", context.getPackageName(), null);
                                    intent.setData(uri);
                                    
                                    context.startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            }).create();

                    dialog.show();
                }
                else
                {
                    ActivityCompat.requestPermissions(context, list.toArray(new String[0]), requestCode);
                }
            }
            else
            {
                // When no location permission is missing, the whole missing list is requested at
                // once.
                ActivityCompat.requestPermissions(context, list.toArray(new String[0]), requestCode);
            }
        }
        else
        {
            return true;
        }

        return false;
    }

    /**
     * True when either provider is on; it does not check permissions.
     */
    public static boolean isLocServiceEnable(Context context)
    {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWorkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(isGpsEnable || isNetWorkEnable)
        {
            return true;
        }

        return false;
    }
}
