/*
 * Reads and writes app flags and counters in a private SharedPreferences file named
 * "SkinEditorForMC". Each setter calls beginEdit to open a fresh editor into the shared editor
 * field, puts one key and commits it synchronously before returning, so a getter called right
 * after sees the new value. Getters fall back to fixed defaults when a key was never written.
 */
package com.telrono.skineditorcreatorminecraft.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class AppPreferences {

	Context context;
	SharedPreferences prefs;

	/**
	 * Starts out null and is filled only by beginEdit, so a put on it must always follow a
	 * beginEdit call.
	 */
	SharedPreferences.Editor editor;
	Gson gson = new Gson();

	public AppPreferences(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("SkinEditorForMC", Context.MODE_PRIVATE);
	}

	/**
	 * Replaces the shared editor with a new one on each call; every setter calls this first and
	 * commits straight away.
	 */
	public void beginEdit() {
		editor = prefs.edit();
	}

	public boolean isAdFreeVersion() {
		return prefs.getBoolean("ISADFreeVersion", false);
	}

	public void setAdFreeVersion(boolean isFreeVersion) {
		beginEdit();
		editor.putBoolean("ISADFreeVersion", isFreeVersion);
		editor.commit();
	}

	public boolean isSkinFreeVersion() {
		return prefs.getBoolean("ISSkinFreeVersion", false);
	}

	public void setSkinFreeVersion(boolean isFreeVersion) {
		beginEdit();
		editor.putBoolean("ISSkinFreeVersion", isFreeVersion);
		editor.commit();
	}
	
	/**
	 * Falls back to 20 when nothing has been stored yet.
	 */
	public long getMaxFun() {
		return prefs.getLong("maxfun", 20);
	}

	public void setMaxFun(long maxfun) {
		beginEdit();
		editor.putLong("maxfun", maxfun);
		editor.commit();
	}

	public long getFunDone() {
		return prefs.getLong("fundone", 0);
	}

	/**
	 * Reads the stored count and writes it back plus one, so from the default 0 the first call
	 * stores 1 and the second stores 2.
	 */
	public void incrementFunDone() {
		beginEdit();
		editor.putLong("fundone", getFunDone() + 1);
		editor.commit();
	}

	public void resetFunDone() {
		beginEdit();
		editor.putLong("fundone", 0);
		editor.commit();
	}

	/**
	 * Defaults to true, so the hint counts as not yet seen until false is stored through the
	 * setter.
	 */
	public boolean isFirstTimeHintEditor() {
		return prefs.getBoolean("ISFirstTimeHintEditor", true);
	}

	public void setFirstTimeHintEditor(boolean isFirstTime) {
		beginEdit();
		editor.putBoolean("ISFirstTimeHintEditor", isFirstTime);
		editor.commit();
	}

	public boolean isFirstTimeHintPager() {
		return prefs.getBoolean("ISFirstTimeHintPager", true);
	}

	public void setFirstTimeHintPager(boolean isFirstTime) {
		beginEdit();
		editor.putBoolean("ISFirstTimeHintPager", isFirstTime);
		editor.commit();
	}
	
	public long getLastCount() {
		return prefs.getLong("LastCount", 940);
	}
	
	public long getUpdateCatch() {
		return prefs.getLong("UpdateCatch", 1);
	}
	
	public int getTokenVersionCode() {
		return prefs.getInt("TokenVersionCode", 21);
	}

	public boolean getHintShown() {
		return prefs.getBoolean("HintShown", false);
	}

	public void setHintShown(boolean hintShown) {
		beginEdit();
		editor.putBoolean("HintShown", hintShown);
		editor.commit();
	}

	public boolean getDialogShown() {
		return prefs.getBoolean("DialogShown", false);
	}

	public void setDialogShown(boolean dialogShown) {
		beginEdit();
		editor.putBoolean("DialogShown", dialogShown);
		editor.commit();
	}
	
}
