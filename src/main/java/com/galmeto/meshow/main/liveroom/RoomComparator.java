/*
 * Orders RoomNode objects by playState: any positive state comes before 0, state 1 comes before
 * higher states, and 2 comes before 3, while every other pair compares as equal.
 */
package com.galmeto.meshow.main.liveroom;

import com.galmeto.kkcommon.struct.RoomNode;

import java.util.Comparator;

public class RoomComparator implements Comparator
{
	@Override
	public int compare(Object lhs, Object rhs)
	{
		// The default -1 covers three cases: a positive left against 0, 1 against anything above
		// 1, and 2 against 3.
		int returnValue = -1;
		RoomNode roomL = (RoomNode) lhs;
		RoomNode roomR = (RoomNode) rhs;
		if (roomL.playState <= 0 || roomR.playState != 0) {
			if (roomL.playState == 0 && roomR.playState > 0) {
				returnValue = 1;
			} else if (roomL.playState > 1 && roomR.playState == 1) {
				returnValue = 1;
			} else if (roomL.playState != 1 || roomR.playState <= 1) {
				if (roomL.playState == 3 && roomR.playState == 2) {
					returnValue = 1;
				} else if (roomL.playState != 2 || roomR.playState != 3) {
					returnValue = 0;
				}
			}
		}
		return returnValue;
	}
}
