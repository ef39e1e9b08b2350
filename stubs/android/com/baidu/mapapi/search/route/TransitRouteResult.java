// Stand-in for the Baidu search SDK's TransitRouteResult: the app only names the type (no transit search is made).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
