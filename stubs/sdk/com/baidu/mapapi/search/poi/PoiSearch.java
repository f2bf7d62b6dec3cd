/* Stand-in for the Baidu Search SDK's PoiSearch: in-city keyword search over the local place table, answered on the main thread. */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** Places of the option's city whose name or address contains the keyword; RESULT_NOT_FOUND when none. */
	public boolean searchInCity(PoiCitySearchOption option) {
		if (option == null) {
			return false;
		}
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		if (keyword.length() > 0) {
			for (PlaceTable.Place p : PlaceTable.all()) {
				if (PlaceTable.sameCity(p.city, option.city)
						&& (p.name.contains(keyword) || p.address.contains(keyword))) {
					PoiInfo info = new PoiInfo();
					info.name = p.name;
					info.address = p.address;
					info.city = p.city;
					info.location = new LatLng(p.latitude, p.longitude);
					found.add(info);
				}
			}
		}
		final PoiResult result = new PoiResult(found);
		if (found.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
