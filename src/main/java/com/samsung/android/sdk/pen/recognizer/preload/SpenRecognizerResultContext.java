package com.samsung.android.sdk.pen.recognizer.preload;

import android.util.Log;

import com.samsung.android.sdk.pen.recognizer.interfaces.SpenRecognizerResultContextInterface;
import com.samsung.android.sdk.pen.recognizer.interfaces.SpenRecognizerResultInterface;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 *  SpenRecognizerResultContext class holds the detailed information of a context recognition result.<br>
 */
public class SpenRecognizerResultContext implements SpenRecognizerResultContextInterface
{
	private final static String TAG = SpenRecognizerResultText.class.getSimpleName();
	
	private long 										mResult 		= 0;
	private SpenRecognizerResultInterface.ResultType 	mResultType 	= SpenRecognizerResultInterface.ResultType.CONTEXT;
	private String 										mEntityName 	= null;
	private EntityType									mEntityType 	= null;
	private ArrayList <Integer> 						mEntityStrokeList = new ArrayList<Integer>();
	
	public SpenRecognizerResultContext(long result)
	{
		// A zero handle means there is no native result, so construction is refused before any
		// native call is made with it.
		if (result == 0)
		{
			Log.e(TAG, "parameter is null");
			throw new InvalidParameterException("parameter is null");
		}
		else
		{
			mResult = result;
			
			// The entity string, type and strokes are read once here and cached. The getters
			// return these cached values and do not query the native result again.
			mEntityName = SpenRecognizerLib.SPenRecognizerResultContextInterface_GetEntityString(mResult);
			
			int nEntityType = SpenRecognizerLib.SPenRecognizerResultContextInterface_GetEntityType(mResult);
			// The native type number is used directly as an index into EntityType, so the enum's
			// declaration order must match the native numbering. A value outside that range throws
			// ArrayIndexOutOfBoundsException from this constructor.
			mEntityType = EntityType.values()[nEntityType];
			
			int[] strokeList = SpenRecognizerLib.SPenRecognizerResultContextInterface_GetEntityStrokeList(mResult);
			// An empty native array leaves the stroke list empty rather than null.
			for(int nStrokeIndex : strokeList)
			{
				mEntityStrokeList.add(nStrokeIndex);
			}
		}
	}

	/**
     * Gets the entity string of the context recognition result.
     * @return     String value of the entity of the context recognition result.
     */
	@Override
	public String getEntityString()
	{
		// Every getter applies the same zero-handle check before returning its cached field.
		if (mResult == 0)
		{
			Log.e(TAG, "The result is not initialized!");
			throw new IllegalStateException("The result is not initialized!");
		}
		
		return mEntityName;
	}

	/**
     * Gets the type of entity of the context recognition result.
     * @return     EntityType value of the context recognition result.
     */
	@Override
	public EntityType getEntityType()
	{
		if (mResult == 0)
		{
			Log.e(TAG, "The result is not initialized!");
			throw new IllegalStateException("The result is not initialized!");
		}
		
		return mEntityType;
	}

	/**
     * Gets a stroke list from handwriting input corresponding to the context recognition result.
     * @return     List value of stroke indexes corresponding to the context recognition result.
     */
	@Override
	public List<Integer> getEntityStrokeList()
	{
		if (mResult == 0)
		{
			Log.e(TAG, "The result is not initialized!");
			throw new IllegalStateException("The result is not initialized!");
		}
		
		// This returns the internal list itself, so any change a caller makes to it is visible to
		// later callers.
		return mEntityStrokeList;
	}

	/**
     * Gets a type of recognized result.
     * @return     The recognition result type.
     */
	@Override
	public SpenRecognizerResultInterface.ResultType getResultType()
	{
		if (mResult == 0)
		{
			Log.e(TAG, "The result is not initialized!");
			throw new IllegalStateException("The result is not initialized!");
		}
		
		return mResultType;
	}

}
