/*
 * Draws a line chart of labelled values through the same onDraw sequence as GraphView: initSizes,
 * drawAxis, drawXLabels, drawLines, then drawPointsAndLabels. xPositions and points pass from step
 * to step, so that order must stay. Lines are blue, and points and lines are moved 30 px left with
 * no vertical shift. Every label is moved 30 px left and sits at half the top margin, and drawAxis
 * only prepares the paint without drawing anything.
 */
package com.tallavia.emdadkeshavarz.Weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.tallavia.emdadkeshavarz.Application;

import java.util.ArrayList;

public class GraphView2 extends View
{
	private int height = 0;
	private int width = 0;
	private ArrayList<DataPoint> items = null;
	private Paint paint;
	private int marginX, marginY;
	private Context context;
	private ArrayList<Integer> xPositions;
	private Point[] points;
	
	public GraphView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
		
	private void initSizes()
	{
		height =getHeight();
		width = getWidth();
		marginX =  DimensionUtils.dpToPx(context,25) ;
		marginY =  DimensionUtils.dpToPx(context,25) ;
		paint = new Paint();
		paint.setAntiAlias(true);		
	}
	
	private void drawPointsAndLabels(Canvas c) {
		paint.setStyle(Paint.Style.FILL);
		int padding = DimensionUtils.dpToPx(context, 10);
		for(int i=0; i<points.length; i++) {
			paint.setColor(Color.parseColor("#2d4f58"));
			c.drawCircle(this.points[i].x-30, points[i].y, 10, paint);
			paint.setColor(Color.parseColor("#2d4f58"));
			c.drawText(String.valueOf(items.get(i).getValue()), points[i].x-30, points[i].y - padding, paint);
		}		
	}
	
	/**
	 * Maps linearly: a value at minValue lands at height+marginY and one at maxValue at marginY,
	 * so bigger values are drawn higher; drawLines pads the range so the divisor is never zero.
	 */
	private Point[] computePoints(ArrayList<Integer> xPositions, float maxValue, float minValue, int height, int marginY) {
		Point[] result = new Point[items.size()];
		for(int i=0; i<items.size(); i++) {
			int y = (int)(height+marginY - (height*(items.get(i).getValue()-minValue)/(maxValue-minValue))); 
			result[i] = new Point(xPositions.get(i), y);
		}
		return result;
	}
	
	private void drawLines(Canvas c) {

		float minValue,maxValue;
	    minValue = maxValue = items.get(0).getValue();
	          
	    for(DataPoint item : items) {
	        float value = item.getValue();
	        if(value > maxValue)
	              maxValue = value;
	        if(value < minValue)
	              minValue = value;
	    }
	    
	    float diff = maxValue - minValue;
	    // With all values equal the range is forced to 6, giving step 1 and putting every point
	    // halfway up the band.
	    if(diff <= 0)
	    	{
	          diff = 6;
	    	}
	    final float step = diff / 6.0f;
	    maxValue += step;
	    minValue -= step;
	    
	    points = computePoints(xPositions, maxValue, minValue, height-2*marginY-marginX,marginY);
	    paint.setStrokeWidth(3.0f);
	    paint.setColor(Color.parseColor("#0000ff"));
	    paint.setStyle(Paint.Style.STROKE);
	    for(int i=0; i<points.length-1; i++)
			c.drawLine(points[i].x-30, points[i].y, points[i+1].x-30, points[i+1].y, paint);
	}
	
	private void drawXLabels(Canvas c) {
		paint.setColor(Color.parseColor("#31535d"));
		paint.setStrokeWidth(0);
		paint.setTypeface(Application.typeface);
		paint.setTextSize(DimensionUtils.dpToPx(context,14));
		paint.setTextAlign(Paint.Align.CENTER); 
		// Integer division. onDraw skips an empty list, so items.size() is never zero here.
		int step = ( width-2*marginX)/items.size();
		// Labels start three margins in and are spaced evenly; for example width 800 px, margin 40
		// px and 4 items give step 180 and x at 120, 300, 480, 660.
		int currentX = marginX*3;
		xPositions = new ArrayList<Integer>();
		
		for(int i=0; i<items.size(); i++)
		{
			xPositions.add(currentX);
			c.drawText(items.get(i).getLabel(), currentX-30, marginY/2, paint);		
			currentX += step;
		}
	}
	
	private void drawAxis(Canvas c) {
		paint.setColor(Color.parseColor("#2d4f58"));
		paint.setStrokeWidth(DimensionUtils.dpToPx(context, 2));
		paint.setStyle(Paint.Style.STROKE);
	}
	
	public ArrayList<DataPoint> getItems() {
		return items;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(items==null || items.isEmpty())
			return;
        initSizes();
		drawAxis(canvas);
		drawXLabels(canvas);
		drawLines(canvas);		
		drawPointsAndLabels(canvas);
	}
	
	/**
	 * Keeps the caller's list by reference, so later changes to it show on the next draw.
	 */
	public void setItems(ArrayList<DataPoint> items) {
		this.items = items;
	}
}
