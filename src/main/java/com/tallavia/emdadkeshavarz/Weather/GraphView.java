/*
 * Draws a line chart from labelled values and recomputes the whole layout on each onDraw call.
 * initSizes reads the current size and makes a fresh Paint, and drawAxis draws a horizontal rule
 * near the top. drawXLabels writes the labels and records their x positions, drawLines scales the
 * values to y positions and joins them in red, and drawPointsAndLabels marks each point with a dot
 * and its value. The steps share paint, the margins, xPositions and points, so their order in
 * onDraw must stay: drawLines needs xPositions, and drawPointsAndLabels needs points.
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

/**
 * Line chart of DataPoint values with one x label per item. Nothing is drawn until setItems has
 * been given a non-empty list.
 */
public class GraphView extends View
{
	private int height = 0;
	private int width = 0;
	private ArrayList<DataPoint> items = null;
	private Paint paint;
	private int marginX, marginY;
	private Context context;
	private ArrayList<Integer> xPositions;
	/**
	 * Rebuilt by drawLines on each draw; lines, dots and value texts are all drawn at these points
	 * moved 30 px left and 70 px down.
	 */
	private Point[] points;
	
	public GraphView(Context context, AttributeSet attrs) {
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
			c.drawCircle(this.points[i].x-30, points[i].y+70, 10, paint);
			paint.setColor(Color.parseColor("#2d4f58"));
			c.drawText(String.valueOf(items.get(i).getValue()), points[i].x-30, points[i].y - padding+70, paint);
		}		
	}
	
	/**
	 * Maps each value linearly into a band below marginY, with larger values placed higher.
	 * Example: values 10, 20, 40 reach here as min 5 and max 45; with height 400 and marginY 50,
	 * the value 40 gives 450 - 400*35/40 = 100 and 10 gives 450 - 400*5/40 = 400.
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
	    
	    // When all values are equal the range is zero, so diff is forced to 6, step becomes 1 and
	    // every point sits at mid-height instead of dividing by zero.
	    float diff = maxValue - minValue;
	    if(diff <= 0)
	    	{
	          diff = 6;
	    	}
	    // Pads the range by a sixth of its span at each end, so extreme points stay inside the
	    // band; for example 10..40 becomes 5..45.
	    final float step = diff / 6.0f;
	    maxValue += step;
	    minValue -= step;
	    
	    points = computePoints(xPositions, maxValue, minValue, height-2*marginY-marginX,marginY);
	    paint.setStrokeWidth(3.0f);

	    	paint.setColor(Color.parseColor("#ff0000"));

	    paint.setStyle(Paint.Style.STROKE);
	    for(int i=0; i<points.length-1; i++)
			c.drawLine(points[i].x-30, points[i].y+70, points[i+1].x-30, points[i+1].y+70, paint);
	}
	
	private void drawXLabels(Canvas c) {
		paint.setColor(Color.parseColor("#31535d"));
		paint.setStrokeWidth(0);
		paint.setTypeface(Application.typeface);
		paint.setTextSize(DimensionUtils.dpToPx(context,14));
		paint.setTextAlign(Paint.Align.CENTER); 
		// Integer division. onDraw skips an empty list, so items.size() is never zero here.
		int step = ( width-2*marginX)/items.size();
		// Example: width 1000 px, marginX 50 px and 5 items give step 180 and x positions 150,
		// 330, 510, 690, 870.
		int currentX = marginX*3;
		xPositions = new ArrayList<Integer>();
		
		for(int i=0; i<items.size(); i++)
		{
			// The first two labels are drawn 30 px left of their recorded x, while xPositions
			// still holds the unshifted value.
			if(i==0||i==1) {
				xPositions.add(currentX);
				c.drawText(items.get(i).getLabel(), currentX-30, marginY/2+20, paint);
				}
			else
			{ xPositions.add(currentX);
			c.drawText(items.get(i).getLabel(), currentX, marginY/2+20, paint);
			}
			currentX += step;
		}
	}
	
	private void drawAxis(Canvas c) {
		paint.setColor(Color.parseColor("#2d4f58"));

		paint.setStrokeWidth(DimensionUtils.dpToPx(context, 2));
		paint.setStyle(Paint.Style.STROKE);
		int axisY = marginY + 20;
		
		c.drawLine(marginX, axisY, width-marginX, axisY, paint);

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
	
	public void setItems(ArrayList<DataPoint> items) {
		this.items = items;
	}
}
