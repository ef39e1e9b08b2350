// Stand-in for the Baidu search SDK's RouteLine: the common type of route lines (the app only holds one).
package com.baidu.mapapi.search.core;

public abstract class RouteLine {
}
