/*
 * Stand-in for AChartEngine's GraphicalView (not served): draws one bar per value of each series,
 * in the series colour, scaled to the renderer's axis ranges, with the text labels under them.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /**
     * This stub draws only the bars and the x text labels. The library's bar chart also draws the
     * axes, the legend and the numeric axis labels when the renderer asks for them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int[] margins = renderer.margins; // top, left, bottom, right
        if (renderer.applyBackgroundColor) {
            canvas.drawColor(renderer.backgroundColor);
        }
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];
        double xSpan = renderer.xAxisMax - renderer.xAxisMin;
        double ySpan = renderer.yAxisMax - renderer.yAxisMin;
        if (right <= left || bottom <= top || xSpan <= 0 || ySpan <= 0) {
            return;
        }
        float unit = (float) ((right - left) / xSpan);
        float barWidth = unit / (float) (1 + renderer.barSpacing);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(renderer.getSeriesColor(s));
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = left + (float) ((series.getX(i) - renderer.xAxisMin) * unit);
                double y = Math.min(series.getY(i), renderer.yAxisMax);
                float barTop = bottom - (float) ((y - renderer.yAxisMin) / ySpan * (bottom - top));
                canvas.drawRect(x - barWidth / 2, barTop, x + barWidth / 2, bottom, paint);
            }
        }
        paint.setColor(renderer.xLabelsColor);
        paint.setTextSize(renderer.labelsTextSize);
        paint.setTypeface(renderer.textTypeface);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : renderer.textLabels.entrySet()) {
            float x = left + (float) ((label.getKey() - renderer.xAxisMin) * unit);
            canvas.drawText(label.getValue(), x, bottom + renderer.labelsTextSize, paint);
        }
    }
}
