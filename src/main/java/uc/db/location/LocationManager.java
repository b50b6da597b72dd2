/*
 * Reports one device position to the game. getLocation asks the network provider for its last
 * known fix and then GPS, and sends the first non-null fix through send straight away. Only when
 * both are null does it register for a single update, delivered on the main looper. send packs
 * latitude and longitude into a JSON string and passes it to DBJNIInterface.setLocationMsg.
 */
package uc.db.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;

import uc.db.ndk.api.DBJNIInterface;

/**
 * Finds where the device is and hands it to the game through DBJNIInterface.setLocationMsg as
 * {"latitude":..,"longitude":..}: the last known fix at once, else the next fix that comes.
 */
public class LocationManager {

	public static void getLocation(Context context) {
		final android.location.LocationManager lm = (android.location.LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { android.location.LocationManager.NETWORK_PROVIDER,
				android.location.LocationManager.GPS_PROVIDER }) {
			Location last = lm.getLastKnownLocation(provider);
			if (last != null) {
				send(last);
				return;
			}
		}
		// The single-update provider is picked only by whether network is enabled; GPS is the
		// fallback otherwise.
		String provider = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
				? android.location.LocationManager.NETWORK_PROVIDER : android.location.LocationManager.GPS_PROVIDER;
		// The listener runs on the main looper whatever thread called getLocation, and only
		// onLocationChanged acts.
		lm.requestSingleUpdate(provider, new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				send(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}, Looper.getMainLooper());
	}

	private static void send(Location location) {
		// Any exception, including a JSON error from put, is printed and the fix is dropped, so
		// the game gets no message for it.
		try {
			JSONObject json = new JSONObject();
			json.put("latitude", location.getLatitude());
			json.put("longitude", location.getLongitude());
			DBJNIInterface.setLocationMsg(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
