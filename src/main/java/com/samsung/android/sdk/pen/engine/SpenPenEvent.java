/*
 * Copies a MotionEvent's masked action, source, first-pointer tool type, down time, current sample
 * and each batched historical sample into plain fields, keeping the current and historical samples
 * in matching EventInfo records.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;

class SpenPenEvent {

	int action;
	int actionIndex;
	int source;
	int toolType;
	long downTime;
	EventInfo eventInfo;
	EventInfo[] historicalEvent;
	int historySize;
	public SpenPenEvent(MotionEvent event){
		eventInfo = new EventInfo();
		action = event.getActionMasked();
		// Holds the pointer count, not an index; above 1 it triggers reading the second pointer.
		actionIndex = event.getPointerCount();
		source = event.getSource();
		toolType = event.getToolType(0);
		downTime = event.getDownTime();
		eventInfo.eventTime = event.getEventTime();
		eventInfo.x = event.getX();
		eventInfo.y = event.getY();
		// With a single pointer, x1 and y1 keep their default 0.
		if(actionIndex > 1){
			eventInfo.x1 = event.getX(1);
			eventInfo.y1 = event.getY(1);
		}
		eventInfo.pressure = event.getPressure();
		eventInfo.tilt = event.getAxisValue(MotionEvent.AXIS_TILT);
		eventInfo.orientation = event.getAxisValue(MotionEvent.AXIS_ORIENTATION);
		
		historySize = event.getHistorySize();
		historicalEvent = new EventInfo[historySize];
		// Historical samples record the primary pointer only, so their x1 and y1 stay 0.
		for(int i = 0; i < historySize; i++){
			EventInfo hInfo = new EventInfo();
			hInfo.eventTime = event.getHistoricalEventTime(i);
			hInfo.x = event.getHistoricalX(i);
			hInfo.y = event.getHistoricalY(i);
			hInfo.pressure = event.getHistoricalPressure(i);
			hInfo.tilt = event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, i);
			hInfo.orientation = event.getHistoricalAxisValue(MotionEvent.AXIS_ORIENTATION, i);
			historicalEvent[i] = hInfo;
		}
	}
	
	static class EventInfo{
		long eventTime;
		float x;
		float y;
		float pressure;
		float tilt;
		float orientation;
		float x1;
		float y1;
	}
}
