/*
 * Holds large byte arrays in a static list to take up memory on demand: AddMemory(n) keeps n MiB,
 * and DeleteMemory drops them all and requests a garbage collection.
 */
package org.cocos2dx.cpp;

import java.util.ArrayList;

public class DbgMemory {

	static private ArrayList<byte[]> s_array = new ArrayList<byte[]>();

	static public void AddMemory(int l_mega) {
		byte[] b = new byte[l_mega*1024*1024];
		s_array.add(b);
	}
	static public void DeleteMemory() {
		for (int i = 0; i < s_array.size(); i++) {
			byte[] b = s_array.get(i);
			b = null;
		}
		s_array.clear();
		System.gc();
	}
}
