/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (not served): keeps what the bar drawing
 * uses; the other settings are accepted and do nothing.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
    public int[] margins = { 20, 30, 10, 20 };
    public float labelsTextSize = 10;
    /**
     * In this stub the bounds start at 0 and are never taken from the series, so nothing is drawn
     * until they are set. The library works out any bound left unset from the data.
     */
    public double xAxisMin, xAxisMax, yAxisMin, yAxisMax;
    public Typeface textTypeface;
    public final TreeMap<Double, String> textLabels = new TreeMap<Double, String>();
    public boolean applyBackgroundColor;
    public int backgroundColor = Color.BLACK;
    public int xLabelsColor = Color.LTGRAY;
    public double barSpacing;

    public int getSeriesColor(int index) {
        return seriesRenderers.get(index).color;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setLabelsTextSize(float textSize) {
        labelsTextSize = textSize;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public void setTextTypeface(Typeface typeface) {
        textTypeface = typeface;
    }

    public void addTextLabel(double x, String text) {
        textLabels.put(x, text);
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    /**
     * This setter and the ones below store nothing in this stub, while in the library they change
     * the chart.
     */
    public void setLegendTextSize(float textSize) {
    }

    public void setMarginsColor(int color) {
    }

    public void setAxesColor(int color) {
    }

    public void setYLabelsColor(int axis, int color) {
    }

    public void setXLabels(int count) {
    }

    public void setYLabels(int count) {
    }

    public void setXLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setZoomRate(float rate) {
    }

    public void setShowGridX(boolean show) {
    }
}
