/* Stand-in for the Baidu Search SDK's GeoCodeResult: the forward geocode answer type (never produced here). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
