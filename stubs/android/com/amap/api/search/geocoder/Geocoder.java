// Stand-in for the AMap search SDK's Geocoder. No service: a name that holds a coordinate pair
// "纬度,经度" (e.g. "39.9,116.4") resolves to that point; any other name finds nothing.
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.search.core.AMapException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Geocoder {

	private static final Pattern LAT_LNG = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s*[,，]\\s*(-?\\d+(?:\\.\\d+)?)");

	public Geocoder(Context context) {
	}

	public List<Address> getFromLocationName(String locationName, int maxResults) throws AMapException {
		if (locationName == null || maxResults < 1) {
			throw new AMapException(AMapException.ERROR_INVALID_PARAMETER);
		}
		List<Address> result = new ArrayList<Address>();
		Matcher m = LAT_LNG.matcher(locationName);
		if (m.find()) {
			double lat = Double.parseDouble(m.group(1));
			double lng = Double.parseDouble(m.group(2));
			if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
				Address address = new Address(Locale.CHINA);
				address.setAddressLine(0, locationName);
				address.setLatitude(lat);
				address.setLongitude(lng);
				result.add(address);
			}
		}
		return result;
	}
}
