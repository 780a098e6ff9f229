/*
 * Holds a category ID and an emoticon code string, both set once in the constructor and read
 * through getters.
 */
package com.samsung.android.sdk.composer.input;

class SpenInputEmojiInfo {
	private int    mCategoryID;
	private String mEmoticonCode;

	public   SpenInputEmojiInfo (int categoryID, String EmocitonCode) {
		mCategoryID    = categoryID;
		mEmoticonCode  = EmocitonCode;
	}

	public int    getCategoryID ()    { return  mCategoryID;   }
	public String getEmoticonCode ()  { return mEmoticonCode;  }
}
