// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): where the map is asked to look; nothing
// is drawn, so it holds nothing.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
