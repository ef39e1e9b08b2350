// Stand-in for the Baidu search SDK's GeoCodeResult: the app only names the type (no forward geocoding is made).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
