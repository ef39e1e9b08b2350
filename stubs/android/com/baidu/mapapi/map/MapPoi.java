// Stand-in for the Baidu map SDK's MapPoi: a place tapped on the map (the stand-in map has none; the app only names the type).
package com.baidu.mapapi.map;

public class MapPoi {
}
