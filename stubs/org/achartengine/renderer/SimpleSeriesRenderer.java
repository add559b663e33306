/*
 * Stand-in for AChartEngine's SimpleSeriesRenderer (not served): a series colour.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }
}
