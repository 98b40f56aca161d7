package com.telrono.skineditorcreatorminecraft.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

	/**
	 * The local file behind a picked image's Uri, or null when the provider names none; callers
	 * then load the Uri itself.
	 */
	public static File getFileFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				return new File(cursor.getString(0));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
