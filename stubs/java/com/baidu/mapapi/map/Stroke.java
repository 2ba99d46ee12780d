// Stand-in for the Baidu map SDK (not served by any registry): an outline (its width in px and
// colour are taken but not kept: nothing draws or reads them).
package com.baidu.mapapi.map;

public final class Stroke {

    public Stroke(int strokeWidth, int color) {
    }
}
