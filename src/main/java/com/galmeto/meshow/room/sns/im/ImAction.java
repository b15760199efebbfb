/*
 * Callback that receives whether IM startup succeeded and returns a boolean.
 */
package com.galmeto.meshow.room.sns.im;

public interface ImAction {

    public boolean apply(boolean bImStartUpSucc);
}
