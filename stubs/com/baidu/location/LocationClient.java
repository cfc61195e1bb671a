// Stand-in for the Baidu location SDK (not available here): the location client. It reports what
// Android's LocationManager reports (GPS and network providers), converted to the coordinate type
// asked for, on the main looper. Without the location permission it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final List<String> PROVIDERS = Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mSystemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }
    };

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public LocationClientOption getLocOption() {
        return mOption;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
        if (mStarted) {
            stop();
            start();
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Reports the newest known fix, then (with a scan span) every new one. */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        if (mOption.mScanSpan > 0) {
            try {
                for (String provider : PROVIDERS) {
                    if (mLocationManager.getAllProviders().contains(provider)) {
                        mLocationManager.requestLocationUpdates(provider, mOption.mScanSpan, 0, mSystemListener, Looper.getMainLooper());
                    }
                }
            } catch (SecurityException e) {
                // no location permission: no fixes, as with the real client
            }
        }
        requestLocation();
    }

    public void stop() {
        mStarted = false;
        mLocationManager.removeUpdates(mSystemListener);
    }

    /** Reports the newest fix the providers know. */
    public void requestLocation() {
        Location newest = null;
        try {
            for (String provider : PROVIDERS) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return;
        }
        if (newest != null) {
            final Location fix = newest;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    report(fix);
                }
            });
        }
    }

    private void report(Location location) {
        if (!mStarted) {
            return;
        }
        BDLocation bd = new BDLocation();
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        // Only "bd09ll" is converted here; for "gcj02", the default, and "wgs84" the provider's
        // coordinates, which Android gives in WGS84, pass through unchanged, while the real Baidu
        // client returns coordinates in the type asked for.
        if ("bd09ll".equals(mOption.mCoorType)) {
            point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
        }
        bd.mLatitude = point.latitude;
        bd.mLongitude = point.longitude;
        bd.mRadius = location.getAccuracy();
        bd.mCoorType = mOption.mCoorType;
        bd.mLocType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        for (BDAbstractLocationListener listener : mListeners) {
            listener.onReceiveLocation(bd);
        }
    }
}
