/*
 * Compares pairs by width times height so that sorting puts larger areas first; equal areas
 * compare as 0.
 */
package com.welronix.ui;

import java.util.Comparator;

/**
 * Orders Pairs by their areas, largest first
 */
class PairAreaComparator implements Comparator<Texture2D.Pair>{
	public int compare(Texture2D.Pair arg0, Texture2D.Pair arg1) {
		int area1 = arg0.getWidth()*arg0.getHeight();
		int area2 = arg1.getWidth()*arg1.getHeight();
		if(area1<area2){
			return 1;
		}else if(area2<area1){
			return -1;
		}else{
			return 0;
		}
	}

}
