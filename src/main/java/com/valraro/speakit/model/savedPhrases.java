/*
 * Keeps a set of saved phrases under one string-set preference key and reads it fresh from
 * SharedPreferences on every call. Duplicates collapse because the storage is a set. getItem and
 * removeItem take an index into a list copied from the stored set in its iteration order, the same
 * way getList builds its list.
 */
package com.valraro.speakit.model;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class savedPhrases {
	private final SharedPreferences sp;

	public savedPhrases(SharedPreferences sp){
		this.sp = sp;
	}
	public int getLength(){
		// A missing key counts as zero phrases.
		return sp.getStringSet("saved_phrases",null) == null ? 0 : sp.getStringSet("saved_phrases",null).size();
	}
	public List<String> getList(){
		return new ArrayList<>(sp.getStringSet("saved_phrases",new HashSet<>()));
	}
	public void addItem(String text){
		Set<String> set = sp.getStringSet("saved_phrases",null);
		if(set == null){
			set = new HashSet<>();
		}else{
			// The stored set must not be modified in place, or the change may not be persisted
			set = new HashSet<>(set);
		}
		set.add(text);
		sp.edit().putStringSet("saved_phrases", set).apply();
	}
	public String getItem(int index){
		return new ArrayList<>(sp.getStringSet("saved_phrases",null)).get(index);
	}
	public void removeItem(int index){
		if(sp.getStringSet("saved_phrases",null) == null){ return; }
		List<String> strItems = new ArrayList<>(sp.getStringSet("saved_phrases",null));
		// Removes the phrase by position, then rewrites the whole remaining set.
		strItems.remove(index);
		sp.edit().putStringSet( "saved_phrases", new HashSet<>(strItems)).apply();
	}
	public boolean isExist(String itemToCheck){
		if(sp.getStringSet("saved_phrases",null) == null){ return false; }
		List<String> strItems = new ArrayList<>(sp.getStringSet("saved_phrases",null));
		boolean isexist=false;
		for(int i=0;i<strItems.size();i++){
			// Counts only an exact, case-sensitive match.
			if(itemToCheck.compareTo(strItems.get(i))==0){
				isexist = true;
				break;
			}
		}
		return isexist;
	}
}
