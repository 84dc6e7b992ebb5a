// Stand-in for the Baidu map SDK's SuggestionSearch: only the type.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {
}
