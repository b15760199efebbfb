/*
 * Ranked entry identified only by id: equals and hashCode compare id, while compareTo orders by
 * rank with rank 1 first.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.NonNull;

public class RankedItem implements Comparable {

	public long id;
	public int rank;
	public int count;
	public int flag;
	public int style;

	public String name;
	public String description;

	public int index;
	
	/**
	 * The argument is cast, so a value that is not a RankedItem throws ClassCastException, and
	 * null causes a NullPointerException in compareRank.
	 */
	public int compareTo(@NonNull Object o) {
		return compareRank((RankedItem) o);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RankedItem that = (RankedItem) o;
		if (this.id != that.id )
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = (int) (id ^ (id >>> 32));
		return result;
	}

	/**
	 * Equal ranks give 0, and rank 1 sorts before any other rank. Otherwise the lower rank comes
	 * first: 3 against 5 gives -1, and 5 against 3 gives 1. A rank of 0 or below therefore sorts
	 * ahead of 2 and above, but still after 1.
	 */
	public int compareRank(@NonNull RankedItem r2){

		int status = -1;

        if(rank==r2.rank){
			status=0;//相同-正常
        }else if(rank==1){
            status=-1;//自身第一-置顶
        }else if(r2.rank==1){
            status=1;//别人第一-置底
        }else if(rank>=r2.rank){
            status=1;
        }
        else{
            status=-1;
        }

        return status;

	}

}
