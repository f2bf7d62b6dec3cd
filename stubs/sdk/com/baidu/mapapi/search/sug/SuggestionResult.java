/* Stand-in for the Baidu Search SDK's SuggestionResult: the suggestion answer type (never produced here). */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {
}
