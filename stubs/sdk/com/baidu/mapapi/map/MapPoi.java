/* Stand-in for the Baidu Map SDK's MapPoi: a tapped map label (the stand-in map has none, so it is never produced). */
package com.baidu.mapapi.map;

public class MapPoi {
}
