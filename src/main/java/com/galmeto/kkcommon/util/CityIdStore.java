package com.galmeto.kkcommon.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.galmeto.kkcommon.CommonSettings;

import java.util.List;
import java.util.Locale;

/**
 * The user's city: the server's city id (kept in CommonSettings) plus what the device geocoder
 * tells about a GPS fix (city name and postal code).
 */
public class CityIdStore {

    public static class Location2 {
        public String cityName;
        private int cityId;
        private int cityCode;

        public int getCityId() {
            return cityId;
        }

        public void setCityId(int cityId) {
            this.cityId = cityId;
        }

        /** The postal code of the fix as a number, 0 when unknown. */
        public int getCityCode() {
            return cityCode;
        }

        @Override
        public String toString() {
            return cityName == null ? "" : cityName;
        }
    }

    public interface LocationCallback {
        void onResolved(Location2 location);

        void onError(String error);
    }

    /** The location known without a lookup: only the saved server city id. */
    public Location2 readLocation() {
        Location2 location = new Location2();
        location.cityId = CommonSettings.getInstance().getCityId();
        return location;
    }

    /**
     * Looks the fix up with the device geocoder on a background thread; the callback runs on the
     * main thread.
     */
    public void resolve(final double latitude, final double longitude, final LocationCallback callback) {
        final Context context = CommonSettings.getInstance().getContext();
        final Handler main = new Handler(Looper.getMainLooper());
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                Location2 location = null;
                try {
                    if (context == null || !Geocoder.isPresent()) {
                        error = "no geocoder";
                    } else {
                        List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                        if (list == null || list.isEmpty()) {
                            error = "no address";
                        } else {
                            Address address = list.get(0);
                            location = readLocation();
                            location.cityName = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                            String postal = address.getPostalCode();
                            if (postal != null && postal.matches("\\d{1,9}")) {
                                location.cityCode = Integer.parseInt(postal);
                            }
                        }
                    }
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final Location2 result = location;
                final String err = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onResolved(result);
                        } else {
                            callback.onError(err);
                        }
                    }
                });
            }
        });
    }
}
