/* Stand-in helper (not part of the Baidu SDK): the place table behind the search and location stand-ins, read from places.csv on the classpath. */
package com.baidu.mapapi.search;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceTable {

	public static final class Place {
		public final String name, address, city, province;
		public final double latitude, longitude;

		Place(String[] f) {
			name = f[0].trim();
			address = f[1].trim();
			city = f[2].trim();
			province = f[3].trim();
			latitude = Double.parseDouble(f[4].trim());
			longitude = Double.parseDouble(f[5].trim());
		}
	}

	private static List<Place> places;

	private PlaceTable() {
	}

	/** Every row of places.csv, in file order. */
	public static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			try {
				InputStream in = PlaceTable.class.getClassLoader()
						.getResourceAsStream("com/baidu/mapapi/search/places.csv");
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line = reader.readLine(); // header
				while ((line = reader.readLine()) != null) {
					String[] f = line.split(",");
					if (f.length >= 6) {
						list.add(new Place(f));
					}
				}
				reader.close();
			} catch (Exception e) {
				throw new IllegalStateException("places.csv not readable", e);
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/** The place closest to the point. */
	public static Place nearest(double lat, double lon) {
		Place best = null;
		double bestD = Double.MAX_VALUE;
		for (Place p : all()) {
			double dLat = p.latitude - lat;
			double dLon = (p.longitude - lon) * Math.cos(Math.toRadians(lat));
			double d = dLat * dLat + dLon * dLon;
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}

	/** True when the two city names agree, with or without the 市 suffix. */
	public static boolean sameCity(String a, String b) {
		if (a == null || b == null) {
			return false;
		}
		return strip(a).equals(strip(b));
	}

	private static String strip(String city) {
		city = city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}
}
