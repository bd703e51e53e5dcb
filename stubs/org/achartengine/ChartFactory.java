/*
 * Stand-in for the AChartEngine charting library, which Maven Central does not serve: only the
 * members that SleepAnalyzeActivity calls, enough to draw its sleep curve as a smoothed line.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /**
     * A line chart whose lines are smoothed between points; smoothness scales the curves' tangents.
     */
    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, float smoothness) {
        // Skips AChartEngine's check that series and renderer counts match.
        return new GraphicalView(context, dataset, renderer, smoothness);
    }
}
