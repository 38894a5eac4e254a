/*
 * Holds one chooser row's name and whether it is a folder, both fixed at construction.
 */
package com.valraro.speakit.model;

/**
 * An entry of the file chooser's list: a folder, or a .txt file to open.
 */
public class eFile {
	private final String name;
	private final boolean folder;

	public eFile(String name, boolean folder){
		this.name = name;
		this.folder = folder;
	}
	public String getName(){
		return name;
	}
	public boolean isFolder(){
		return folder;
	}
}
