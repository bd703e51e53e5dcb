/*
 * Stand-in for the AChartEngine charting library, which Maven Central does not serve: only the
 * members that SleepAnalyzeActivity calls, enough to draw its sleep curve as a smoothed line.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * How a chart is drawn: a renderer per series, the Y range, and the margins {top, left, bottom,
 * right} with their colour. This stand-in draws no labels or legend and has no pan or zoom, so
 * their setters take no effect.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    /**
     * These are fixed defaults, whereas AChartEngine fits an unset Y axis to the data.
     */
    private double yAxisMin = 0;
    private double yAxisMax = 1;
    private int marginsColor = Color.TRANSPARENT;
    private int[] margins = { 20, 30, 10, 20 };

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public List<XYSeriesRenderer> getSeriesRenderers() {
        return renderers;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setLabelsTextSize(float textSize) {
    }

    public void setShowLabels(boolean showLabels) {
    }

    public void setXLabels(int xLabels) {
    }

    public void setYLabels(int yLabels) {
    }

    public void setLegendTextSize(float textSize) {
    }

    public void setLegendHeight(int height) {
    }
}
