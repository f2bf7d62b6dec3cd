/* Stand-in for the Baidu Search SDK's PoiDetailResult: the POI detail answer type (never produced here). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
