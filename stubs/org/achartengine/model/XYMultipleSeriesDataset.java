/*
 * Stand-in for the AChartEngine charting library, which Maven Central does not serve: only the
 * members that SleepAnalyzeActivity calls, enough to draw its sleep curve as a smoothed line.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries xySeries) {
        series.add(xySeries);
    }

    public List<XYSeries> getSeries() {
        return series;
    }
}
