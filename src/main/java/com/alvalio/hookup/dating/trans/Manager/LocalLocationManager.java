/*
 * Tracks the device location and turns it into addresses and into the app's own country, state and
 * city records. Once registered, GPS and network updates land in a field shared under this
 * object's lock, and getLocation returns that field or falls back to a provider's last known fix.
 * The background tasks call getLocation, geocode the result with an English-locale Geocoder and
 * hand the outcome to a callback on the main thread. Country, state and city lists from the
 * database are cached here, so picker indexes can be looked up against the same lists the pickers
 * were built from.
 */
package com.alvalio.hookup.dating.trans.Manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalLocationManager
{
    private Context                             mContext;
    /**
     * Latest fix, written by the listener and read by getLocation, both under this object's
     * monitor. getLocation also stores the GPS last known fix here, so once set it is returned
     * until a newer update replaces it.
     */
    private Location location;
    private LocationManager                     locationManager;
    private LocalLocationListener               locationListener;
    /**
     * Stops the listener from being added twice; only unregisterLocationUpdate clears it.
     */
    private boolean                             isRegistered    = false;
    /**
     * Keyed by parent id and table name; a list is loaded on first request and kept for the life
     * of this object.
     */
    private Map<String, List<LocationNode>>     locationMap     = new HashMap<>();
    /**
     * Loaded from the database by the first getAllCountries call that finds it empty, then
     * reordered so that four countries lead.
     */
    private List<LocationNode>                  allCountries    = new ArrayList<>();
    /**
     * A cached pool, so the location and address tasks run in parallel rather than one after
     * another on AsyncTask's shared serial executor.
     */
    private ExecutorService executors = Executors.newCachedThreadPool();

    public LocalLocationManager(Context context)
    {
        mContext = context;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocalLocationListener();
    }

    public void registerLocationUpdate()
    {
        // Either fine or coarse permission is enough; with neither granted the call does nothing
        // and the flag stays unset.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            if(!isRegistered)
            {
                // Each enabled provider reports no more often than every 10 seconds, and only
                // after 5 metres of movement. The callbacks use the calling thread's Looper, so
                // call this from a thread that has one, such as the main thread.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 5, locationListener);
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 5, locationListener);

                // Set even when neither provider was enabled, so a later call registers nothing
                // until unregisterLocationUpdate has been called.
                isRegistered = true;
            }
        }
    }

    public void unregisterLocationUpdate()
    {
        if(isRegistered)
        {
            // One removeUpdates call detaches the listener from both providers.
            locationManager.removeUpdates(locationListener);

            isRegistered = false;
        }
    }

    private class LocalLocationListener implements LocationListener
    {
        @Override
        public void onLocationChanged(Location location)
        {
            Log.i("LocationService", "New location: " + location.getLatitude() + ", " + location.getLongitude());
            // Same monitor as the synchronized getLocation, so this write cannot interleave with
            // getLocation's check-and-fill steps.
            synchronized (LocalLocationManager.this)
            {
                LocalLocationManager.this.location = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }

        @Override
        public void onProviderEnabled(String provider)
        {

        }

        @Override
        public void onProviderDisabled(String provider)
        {

        }
    }

    /**
     * Returns an empty list for a null location and when the Geocoder throws, for example an
     * IOException on network failure. The English locale makes the address fields come back in
     * English.
     */
    private List<Address> getAddress(Location location, int maxResult)
    {
        List<Address> addressList = new ArrayList<>();

        if(location != null)
        {
            try
            {
                Geocoder geocoder = new Geocoder(mContext, Locale.ENGLISH);

                addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), maxResult);
            }
            catch (Exception e) {}
        }

        return addressList;
    }

    /**
     * Returns an empty list for a null name, and on any exception.
     */
    private List<Address> searchAddress(String name, int maxResult)
    {
        List<Address> addressList = new ArrayList<>();

        try
        {
            if(name != null)
            {
                Geocoder geocoder = new Geocoder(mContext, Locale.ENGLISH);

                addressList = geocoder.getFromLocationName(name, maxResult);
            }
        }
        catch (Exception e) {}

        return addressList;
    }

    /**
     * Returns the stored fix if there is one. Otherwise, with GPS enabled, it stores and returns
     * GPS's last known fix; failing that, with the network provider enabled, it returns that
     * provider's last known fix without storing it. It returns null without location permission or
     * when no provider gives a fix.
     */
    public synchronized Location getLocation()
    {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            if (location != null)
            {
                Log.d("LOCATION_ERROR","location 2222!" + location);
                return location;
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))

            {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Log.d("LOCATION_ERROR","location 3333!" + location);

            }
                if (location != null)
                {
                    Log.d("LOCATION_ERROR","location 4444!" + location);
                    return location;
                }
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))

                {
                    Log.d("LOCATION_ERROR","location 5555!" + locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));

                    // Not stored, so the next call asks the network provider again.
                    return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                }

            }else {

            Log.d("LOCATION_ERROR","location 1111!");

            return null;
        }
        Log.d("LOCATION_ERROR","location 6666!" + location);

        return null;
    }

    /**
     * Returns a new list on each call, so callers may add or remove entries without touching the
     * cache; the node objects themselves are shared. With keep, a Nearby entry with id -1 and an
     * All Countries entry with an empty id come first.
     */
    public List<LocationNode> getAllCountries(boolean keep)
    {
        if(allCountries.size() == 0)
        {
            allCountries = MyApp.getDatabaseService().getAllCountries();

            // Each call moves its country to index 0, so the last call wins: the list ends up
            // starting US, GB, AU, CA, then the rest in database order.
            makeCountryToListTop("CA");
            makeCountryToListTop("AU");
            makeCountryToListTop("GB");
            makeCountryToListTop("US");
        }

        List<LocationNode> countries = new ArrayList<>();

        if(keep)
        {
            countries.add(new LocationNode("-1", "Nearby", ""));
            countries.add(new LocationNode("", "All Countries", ""));
        }

        countries.addAll(allCountries);

        return countries;
    }

    /**
     * Finds the first entry whose iso equals countryIso and moves a clone of it to index 0; with
     * no match the list is unchanged. For example, [FR, US, DE] with US becomes [US, FR, DE].
     */
    private void makeCountryToListTop(String countryIso)
    {
        int     idx = -1;

        {
            LocationNode node = null;

            for(int i=0; i<allCountries.size(); i++)
            {
                if(allCountries.get(i) != null)
                {
                    node = (allCountries.get(i)).cloneNode();
                }

                if(node != null)
                {
                    if(countryIso.equals(node.iso))
                    {
                        idx = i;
                        break;
                    }
                }
            }
        }

        if(idx >= 0)
        {
            LocationNode node = null;

            if(allCountries.get(idx) != null)
            {
                node = allCountries.get(idx).cloneNode();
            }

            if(node != null)
            {
                allCountries.remove(idx);
                allCountries.add(0, node);
            }
        }
    }

    /**
     * Position of id in the cached country list. That list lacks the two leading entries
     * getAllCountries adds with keep, so a list built with keep needs an offset of 2. With no
     * match it returns the list size.
     */
    public int getCountryIndex(String id)
    {
        int num = 0;

        for (LocationNode locationNode : allCountries) {
            if (locationNode.id.equals(id)) {

                return num;

            } else {
                num++;

            }
        }
        return num;
    }

    /**
     * The cache key is parentId together with tableName, so each table keeps its own list. With
     * keep, "All States" is prepended when tableName is "state", otherwise "All Cities".
     */
    public List<LocationNode> getAllStateOrCities(String parentId, String tableName, boolean keep)
    {
        // For example, parentId 12 and tableName state give the key 12|state, which
        // getStateOrCityIndex rebuilds to find the same list.
        String key = parentId + "|" + tableName;

        if(!locationMap.containsKey(key))
        {
            List<LocationNode> locationList = MyApp.getDatabaseService().getAllStateOrCities(parentId, tableName);

            // Stored even when empty, so an empty table is not queried again.
            locationMap.put(key, locationList);
        }

        List<LocationNode> locationList = new ArrayList<>();

        if(keep)
        {
            locationList.add(new LocationNode("", "state".equals(tableName) ? "All States" : "All Cities", ""));
        }

        // The cached list is copied into a new one, so editing the result does not change the
        // cache.
        locationList.addAll(locationMap.get(key));

        return locationList;
    }

    /**
     * Reads only lists already cached by getAllStateOrCities under the tables state and city. The
     * state list is searched unless it is not cached, or unless the city list is cached and the
     * state list lacks id. It returns the position, the searched list's size when id is absent, or
     * 0 when neither list is cached. For example, with only 12|city cached and holding ids 5, 7
     * and 9, id 7 gives 1.
     */
    public int getStateOrCityIndex(String parentId, String id)
    {
        int             num = 0;
        
        List<LocationNode> list = locationMap.get(parentId + "|state");
        List<LocationNode> cities = locationMap.get(parentId + "|city");

        if (list == null || (cities != null && !containsId(list, id)))
        {
            list = cities;
        }

        Object obj = list;

        if (obj != null)
        {
            for (LocationNode locationNode : list)
            {
                if (locationNode.id.equals(id))
                {

                    return num;

                }
                else
                {
                    num++;

                }
            }
        }

        return num;
    }

    private static boolean containsId(List<LocationNode> list, String id)
    {
        for (LocationNode node : list)
        {
            if (node.id.equals(id))
            {
                return true;
            }
        }
        return false;
    }

    public interface LocationCallback
    {
        void onLocationReceived(com.alvalio.hookup.dating.trans.Entity.Location location);
    }

    public void callGetLocationTask(LocationCallback callBack)
    {
        // The result arrives through onLocationReceived on the main thread; it is null when no
        // address could be found.
        new GetLocationTask(callBack).executeOnExecutor(executors);
    }

    private class GetLocationTask extends AsyncTask<Void, Void, com.alvalio.hookup.dating.trans.Entity.Location>
    {
        private LocationCallback callback;

        public GetLocationTask(LocationCallback callback)
        {
            this.callback = callback;
        }

        @Override
        protected com.alvalio.hookup.dating.trans.Entity.Location doInBackground(Void... params)
        {
            // At most one address is requested. A null location from getLocation gives an empty
            // list and so a null result.
            List<Address> addressList = getAddress(getLocation(), 1);

            if(!Common.empty(addressList))
            {
                Address address1 = addressList.get(0);

                if(address1 != null)
                {
                    com.alvalio.hookup.dating.trans.Entity.Location    location = new com.alvalio.hookup.dating.trans.Entity.Location();

                    String countryIso = address1.getCountryCode();

                    // The country is matched by ISO code, the state by admin-area name within
                    // that country and the city by locality name within that state.
                    location.setCountry(MyApp.getDatabaseService().getCountryFromCode(countryIso));

                    String state = address1.getAdminArea();   // state

                    // Each lookup is given the record found one level up, so the state search
                    // depends on the country result and the city search on the state result.
                    location.setState(MyApp.getDatabaseService().getStateOrCityFromName(state, "state", "country_id", location.getCountry()));

                    String city = address1.getLocality();  // city

                    location.setCity(MyApp.getDatabaseService().getStateOrCityFromName(city, "city", "state_id", location.getState()));

                    return location;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(com.alvalio.hookup.dating.trans.Entity.Location location)
        {
            // A null callback just discards the result.
            if(this.callback != null)
            {
                this.callback.onLocationReceived(location);
            }
        }
    }

    public interface AddressCallBack
    {
        void onAddressReceived(List<Address> address);
    }

    public void callGetAddressTask(AddressCallBack callBack)
    {
        // Runs getLocation and reverse-geocodes up to 100 addresses. The callback gets an empty
        // list when there is no location or geocoding fails.
        new GetAddressTask(callBack).executeOnExecutor(executors);
    }

    private class GetAddressTask extends AsyncTask<Void, Void, List<Address>>{

        private AddressCallBack callback;

        public GetAddressTask(AddressCallBack callback)
        {
            this.callback = callback;
        }

        @Override
        protected List<Address> doInBackground(Void... voids)
        {
            Location loc = getLocation();

            if (loc != null)
            {
                Log.i("LocationService", "Get location: " + loc.getLatitude() + ", " + loc.getLongitude());
            }

            return LocalLocationManager.this.getAddress(loc, 100);
        }

        @Override
        protected void onPostExecute(List<Address> address){

            if(this.callback != null)
            {
                this.callback.onAddressReceived(address);
            }
        }
    }

    public void callSearchAddressTask(AddressCallBack callBack, String name)
    {
        // name becomes the task's first parameter. searchAddress returns up to 100 matches, or an
        // empty list for a null name or on failure.
        new SearchAddressTask(callBack).executeOnExecutor(executors, name);
    }

    private class SearchAddressTask extends AsyncTask<String, Void, List<Address>>
    {
        private AddressCallBack callback;

        public SearchAddressTask(AddressCallBack callback)
        {
            this.callback = callback;
        }

        @Override
        protected List<Address> doInBackground(String... params)
        {
            String name = params[0];

            Log.i("LocationService", "Search location: " + name);

            return LocalLocationManager.this.searchAddress(name, 100);
        }

        @Override
        protected void onPostExecute(List<Address> address){

            if(this.callback != null)
            {
                this.callback.onAddressReceived(address);
            }
        }
    }
}
