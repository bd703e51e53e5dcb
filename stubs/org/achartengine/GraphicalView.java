/*
 * Stand-in for the AChartEngine charting library, which Maven Central does not serve: only the
 * members that SleepAnalyzeActivity calls, enough to draw its sleep curve as a smoothed line.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** Draws each series as a smoothed line, X over the series' range and Y over the renderer's. */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final float smoothness;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            float smoothness) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.smoothness = smoothness;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] margins = renderer.getMargins();
        Rect plot = new Rect(margins[1], margins[0], getWidth() - margins[3], getHeight() - margins[2]);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.save();
        canvas.clipOutRect(plot);
        canvas.drawPaint(paint);
        canvas.restore();

        double yMin = renderer.getYAxisMin();
        double ySpan = renderer.getYAxisMax() - yMin;
        for (int s = 0; s < dataset.getSeries().size(); s++) {
            XYSeries series = dataset.getSeries().get(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRenderers().get(s);
            int n = series.getItemCount();
            if (n == 0) {
                continue;
            }
            // Each series gets its own X scale, from its first point to its last with a span of at
            // least 1, whereas AChartEngine scales X over the renderer's X range or the data's
            // minimum and maximum.
            double xMin = series.getX(0);
            double xSpan = Math.max(series.getX(n - 1) - xMin, 1);
            float[] px = new float[n];
            float[] py = new float[n];
            for (int i = 0; i < n; i++) {
                px[i] = (float) (plot.left + (series.getX(i) - xMin) / xSpan * plot.width());
                py[i] = (float) (plot.bottom - (series.getY(i) - yMin) / ySpan * plot.height());
            }
            // Each segment is a cubic whose tangents follow the neighbouring points.
            Path path = new Path();
            path.moveTo(px[0], py[0]);
            for (int i = 0; i + 1 < n; i++) {
                int prev = Math.max(i - 1, 0);
                int next = Math.min(i + 2, n - 1);
                path.cubicTo(px[i] + (px[i + 1] - px[prev]) * smoothness / 2,
                        py[i] + (py[i + 1] - py[prev]) * smoothness / 2,
                        px[i + 1] - (px[next] - px[i]) * smoothness / 2,
                        py[i + 1] - (py[next] - py[i]) * smoothness / 2, px[i + 1], py[i + 1]);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            canvas.drawPath(path, paint);
        }
    }
}
