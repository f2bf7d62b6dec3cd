/* Stand-in for the Baidu Search SDK's ReverseGeoCodeResult: address, address parts and point of a reverse geocode. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
	}

	private final LatLng location;
	private String address;
	private AddressComponent detail;

	ReverseGeoCodeResult(LatLng location) {
		this.location = location;
	}

	void fill(PlaceTable.Place place) {
		address = place.address;
		detail = new AddressComponent();
		detail.province = place.province;
		detail.city = place.city;
		// The rest of the address after the province and city names: district up to 区/县, then the street.
		String rest = address;
		if (rest.startsWith(place.province)) {
			rest = rest.substring(place.province.length());
		}
		if (rest.startsWith(place.city)) {
			rest = rest.substring(place.city.length());
		}
		int qu = rest.indexOf('区'), xian = rest.indexOf('县');
		int end = qu < 0 ? xian : (xian < 0 ? qu : Math.min(qu, xian));
		detail.district = end >= 0 ? rest.substring(0, end + 1) : "";
		detail.street = end >= 0 ? rest.substring(end + 1) : rest;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}

	/** The point that was asked about. */
	public LatLng getLocation() {
		return location;
	}
}
