/*
 * Creates an empty document object from a numeric type code: 1 is a stroke, 2 a text box, 3 an
 * image, 4 a container, 7 a shape and 8 a line, and any other code returns null. Both overloads
 * create image objects with their image cleared by setImage(null).
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;

class SpenObjectFactory {
	/**
	 * Passes isTemplateObject to every constructor except the line's, which is built the same way
	 * in both overloads.
	 */
	static SpenObjectBase createObject(int type, boolean isTemplateObject) {
		SpenObjectBase object = null;
		switch (type) {
		case 1:
			{
				object = new SpenObjectStroke(isTemplateObject);
				break;
			}

		case 3:
			{
				object = new SpenObjectImage(isTemplateObject);
				((SpenObjectImage) object).setImage((String) null);
				break;
			}

		case 2:
			{
				object = new SpenObjectTextBox(isTemplateObject);
				break;
			}
			
		case 8:
			{
				object = new SpenObjectLine(0, new PointF(0, 0), new PointF(0, 0));
				break;
			}
			
		case 7:
			{
				object = new SpenObjectShape(0, isTemplateObject);
				break;
			}
			
		case 4:
			{
				object = new SpenObjectContainer(isTemplateObject);
				break;
			}
		}
		return object;
	}

	/**
	 * Uses constructors that take empty or null arguments instead of the template flag.
	 */
	static SpenObjectBase createObject(int type) {
		SpenObjectBase object = null;
		switch (type) {
		case 1:
			{
				object = new SpenObjectStroke("");
				break;
			}

		case 3:
			{
				object = new SpenObjectImage();
				((SpenObjectImage) object).setImage((String) null);
				break;
			}

		case 2:
			{
				object = new SpenObjectTextBox("");
				break;
			}
			
		case 8:
			{
				object = new SpenObjectLine(0, new PointF(0, 0), new PointF(0, 0));
				break;
			}
			
		case 7:
			{
				object = new SpenObjectShape();
				break;
			}
			
		case 4:
			{
				object = new SpenObjectContainer(null);
				break;
			}
		}
		return object;
	}
}
