/*
 * Static helpers for pen editing controls. They read path and width from line-like objects and set
 * a shape's connection mode. They fetch drawables, bitmaps, layouts, strings, dimensions and
 * integers by name under the pen package name, and rotate points around a center. They also read
 * two haptic settings and adjust text box auto-fit options after a touch-up. The methods keep no
 * shared state, and none depends on another having been called first.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShapeBase;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;
import com.samsung.android.spr.drawable.SprDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SpenControlUtil {
    public static final int VIBE_TEXT_SELECTION = 22;
	public static final String SPEN_FEEDBACK_HAPTIC = "spen_feedback_haptic";
	public static final String SPEN_FEEDBACK_HAPTIC_PEN_GESTURE = "spen_feedback_haptic_pen_gesture";

	/**
	 * Only objects reporting type 8 are cast to SpenObjectLine; any other type gives null, so
	 * callers must handle a null path.
	 */
	public static Path getLinePath(SpenObjectBase objectBase) {
		if (objectBase.getType() != 8) {
			return null;
		}
		return ((SpenObjectLine)objectBase).getPath().copyToAndroidPath();
	}
	
	/**
	 * A fresh SpenLineStyleEffect is filled by the object and its width returned; objects not of
	 * type 8 give 0 instead of a width.
	 */
	public static float getLineWidth(SpenObjectBase objectBase) {
		if (objectBase.getType() != 8) {
			return 0;
		}
		
		SpenLineStyleEffect lineStyle = new SpenLineStyleEffect();
		((SpenObjectLine)objectBase).getLineStyleEffect(lineStyle);
		return lineStyle.getWidth();
	}
	
	/**
	 * Only type 7 objects are changed: true maps to connection mode 0 and false to 1, while every
	 * other type is left untouched without error.
	 */
	public static void setConnectionMode(SpenObjectBase objectBase, boolean value) {
		if (objectBase.getType() == 7) {
			if (value) {
				((SpenObjectShapeBase)objectBase).setConnectionMode(0);	
			} else {
				((SpenObjectShapeBase)objectBase).setConnectionMode(1);
			}
		}
	}
	
	/**
	 * Resolves the name as a drawable identifier inside the pen package's own resources; a null
	 * context or a missing package gives null, the latter after printing the stack trace.
	 */
	public static Drawable getDrawable(Context context, String blockName) {
		Drawable drawable = null;
        if (context != null) {
            PackageManager manager = context.getPackageManager();
            Resources mApk1Resources;

            try {
                mApk1Resources = manager.getResourcesForApplication(Spen.getSpenPackageName());
                int mDrawableResID = mApk1Resources.getIdentifier(blockName, "drawable", Spen.getSpenPackageName());
                
                drawable = SpenScreenCodecDecoder.getDrawable(mApk1Resources, mDrawableResID);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }        
        
        return drawable;
	}
	
    /**
     * The width and height are used only on the fallback path, when BitmapFactory yields no bitmap
     * or runs out of memory.
     */
    public static Bitmap getDrawableImage(Context context, String blockName, int width, int height) {
        Bitmap bitmap = null;
        if (context == null) {
            return null;
        }
        PackageManager manager = context.getPackageManager();
        Resources r;
        try {
            r = manager.getResourcesForApplication(Spen.getSpenPackageName());
            int resID = r.getIdentifier(blockName, "drawable", Spen.getSpenPackageName());
            
            try {
                bitmap = BitmapFactory.decodeResource(r, resID);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            
            // Here the drawable is drawn into a new ARGB_8888 bitmap of exactly width by height,
            // stretching it to fill those bounds.
            if (bitmap == null) {
                Drawable drawable = SpenScreenCodecDecoder.getDrawable(r, resID);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
    
    /**
     * Chooses a decoder by sniffing the resource header, then returns a BitmapDrawable that is
     * scaled to the icon size unless it is already close to that size.
     */
    public static Drawable resizeImage(Context context, Resources res, int resId, int iconWidth, int iconHeight,
            boolean isNinePatch) {
        InputStream is = res.openRawResource(resId);
        if (is == null) {
            return null;
        }
        Drawable drawable = null;
        Bitmap bitmapOrg = null;

        // Only the first six bytes are read to pick the decoder, and the stream is closed straight
        // after because those bytes are consumed; the bitmap path reopens the resource from the
        // start.
        byte[] header = new byte[6];
        int result = -1;

        try {
            result = is.read(header);
            // A resource shorter than six bytes, or one whose read comes up short, gives null.
            if (result != 6) {
                is.close();
                return null;
            }
            is.close();
        } catch (IOException e2) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        // A header starting with the characters S, P and R is rendered through SprDrawable at its
        // intrinsic size, and any other resource is decoded as a bitmap.
        if (header[0] == 'S' && header[1] == 'P' && header[2] == 'R') {
            drawable = SprDrawable.createFromResourceStream(res, resId);
            int oriWidth = drawable.getIntrinsicWidth();
            int oriHeight = drawable.getIntrinsicHeight();

            bitmapOrg = Bitmap.createBitmap(oriWidth, oriHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapOrg);
            drawable.setBounds(0, 0, oriWidth, oriHeight);
            drawable.draw(canvas);
        } else {
            is = res.openRawResource(resId);
            bitmapOrg = SpenScreenCodecDecoder.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        if (bitmapOrg == null) {
            return null;
        }

        context.getResources().getDisplayMetrics();

        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        float scaleWidth = ((float) iconWidth) / width;
        float scaleHeight = ((float) iconHeight) / height;

        // Scaling is skipped when both ratios lie strictly between 0.99 and 1.1. For example, a
        // 48x48 bitmap for a 50x50 icon gives 1.042 per axis and is wrapped as is, while a 60x60
        // icon gives 1.25 and is scaled; nine-patch requests are always scaled.
        if (scaleWidth > 0.99 && scaleHeight > 0.99 && scaleWidth < 1.1 && scaleHeight < 1.1 && !isNinePatch) {
            drawable = new BitmapDrawable(res, bitmapOrg);
        } else {
            Matrix matrix = new Matrix();

            matrix.postScale(scaleWidth, scaleHeight);
            // The matrix resamples the whole bitmap with filtering, so the result is iconWidth by
            // iconHeight up to rounding.
            Bitmap img = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

            if (isNinePatch) {
                try {
                    drawable = new BitmapDrawable(res, img);
                } catch (Exception e) {
                    e.printStackTrace();
                    drawable = null;
                }
            } else {
                drawable = new BitmapDrawable(res, img);
            }
        }
        return drawable;
    }
    
    
    
	/**
	 * Unlike getDrawable, this method does not check the context for null before using it; the
	 * layout is inflated with no parent, and a missing package gives null.
	 */
	public static View getLayout(Context context, String blockName) {
		View view = null;
        PackageManager manager = context.getPackageManager();
        Resources r;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            r = manager.getResourcesForApplication(Spen.getSpenPackageName());
            int resID = r.getIdentifier(blockName, "layout", Spen.getSpenPackageName());
            view = layoutInflater.inflate(r.getLayout(resID), null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;
	}
	
	/**
	 * The identifier is looked up in the context's own resources but under the pen package name;
	 * an unknown name resolves to 0 and gives null rather than throwing.
	 */
	public static String getMultiLanguage(Context context, String textName) {
		String str = null;
        if (context != null) {
            Resources sdkResources = context.getResources();

            int strID = sdkResources.getIdentifier(textName, "string", Spen.getSpenPackageName());

            if (strID != 0) {
                str = sdkResources.getString(strID);
            }
        }
		return str;
	}
	
	/**
	 * Takes degrees, converts them to radians and applies the standard 2D rotation about the
	 * center. For example, point (10,0) around (0,0) at 90 degrees has cos 0 and sin 1, which
	 * gives (0,10).
	 */
	public static PointF getRotatePoint(int posX, int posY, float centerX, float centerY, double dSetDegree) {
		dSetDegree = Math.toRadians(dSetDegree);
		double cosq = Math.cos(dSetDegree);
		double sinq = Math.sin(dSetDegree);
		
		double rotatePosX = (posX - centerX) * cosq - (posY - centerY) * sinq + centerX;
		double rotatePosY = (posX - centerX) * sinq + (posY - centerY) * cosq + centerY;
		
		PointF point = new PointF((float)rotatePosX, (float)rotatePosY);
		
		return point;
	}
	
	/**
	 * Gives the same rotation as getRotatePoint but through Matrix.setRotate, which takes degrees
	 * around the given pivot and accepts float input coordinates.
	 */
	public static PointF getRelativePoint(float x, float y, float rotate, float objectRectCenterX, float objectRectCenterY) {
		float[] point = new float[2];
		point[0] = x;
		point[1] = y;
	
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.setRotate(rotate, objectRectCenterX, objectRectCenterY);
		matrix.mapPoints(point);
		
		PointF pointF = new PointF(point[0], point[1]);
		
		return pointF;
	}
	
    /**
     * Both settings must equal 1, and an absent setting counts as 0. Any Exception or Error is
     * printed and the method returns false.
     */
    public static boolean isHapticEnabled(Context context) {
        boolean isHapticEnable = false;
        try {
            if (context != null) {
                if ((Settings.System.getInt(context.getContentResolver(), SPEN_FEEDBACK_HAPTIC, 0) == 1) && (
                        Settings.System.getInt(context.getContentResolver(), SPEN_FEEDBACK_HAPTIC_PEN_GESTURE, 0)
                                == 1)) {
                    isHapticEnable = true;
                }
            }
        }  catch(Exception e){
        	e.printStackTrace();
        } catch(Error e){
        	e.printStackTrace();
        }

        return isHapticEnable;
    }
	
    /**
     * A null list or one with more than 200 objects returns false without touching anything;
     * otherwise every type 2 object has its auto-fit option adjusted for the mode, and the result
     * is true.
     */
    public static boolean handleTouchUpEvent(ArrayList<SpenObjectBase> objectList, int mode) {
        boolean returnValue = true;

        if (objectList == null) {
            return false;
        }
        
        if (objectList.size() > 200) {
            return false;
        }

        for (SpenObjectBase object : objectList) {
            switch (object.getType()) {
            case 2:
                SpenObjectTextBox textboxobj = ((SpenObjectTextBox) object);
                int setOption = textboxobj.getAutoFitOption();

                // The option is treated as two flags, 1 and 2, with 3 meaning both. Modes 2 and 7
                // clear flag 2 (2→0, 3→1), modes 4 and 5 clear flag 1 (1→0, 3→2), and modes 1, 3,
                // 6 and 8 clear both; any other mode leaves the option as it is.
                switch (mode) {
                case 2:
                case 7:
                    if (setOption == 2) {
                        setOption = 0;
                    } else if (setOption == 3) {
                        setOption = 1;
                    }
                    textboxobj.setAutoFitOption(setOption);
                    break;
                case 4:
                case 5:
                    if (setOption == 1) {
                        setOption = 0;
                    } else if (setOption == 3) {
                        setOption = 2;
                    }
                    textboxobj.setAutoFitOption(setOption);
                    break;
                case 1:
                case 3:
                case 6:
                case 8:
                    textboxobj.setAutoFitOption(0);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }
        return returnValue;
    }
    
    /**
     * The dimension name is resolved under the pen package name in the context's resources, with
     * no fallback, so an unknown name passes identifier 0 on to Resources.
     */
    public static int getDimensionPixelSize(Context context, String dimenName){

		Resources resources = context.getResources();
		
		int resID = resources.getIdentifier(dimenName, "dimen", Spen.getSpenPackageName());
		
		return resources.getDimensionPixelSize(resID);
    }
    
    /**
     * Looks up the integer the same way as getDimensionPixelSize, under the pen package name,
     * again with no handling for a name that does not resolve.
     */
    public static int getInteger(Context context, String integerName) {
        Resources resources = context.getResources();
        
        int resID = resources.getIdentifier(integerName, "integer", Spen.getSpenPackageName());
        
        return resources.getInteger(resID);
    }
}
