/*
 * Supplies a GuardExitView as the view for the VisitRecordManager base. When the back press flag
 * is true, it lets that view dismiss its guide; otherwise it defers to the base.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.meshow.room.UI.vert.VertRoomFragment;
import com.galmeto.meshow.room.UI.vert.mgr.view.GuardExitView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomViewHolder;
import com.galmeto.kkcommon.struct.GiftBundle;

public class MicViewHelper extends VisitRecordManager {

	private Context context;
	
	public MicViewHelper(RoomView roomView, Context context,View view, VertRoomFragment.RoomCloseCallback closeCallback) {
		super(roomView,context,view,closeCallback);
		this.context = context;
	}
	@Override
	protected RoomViewHolder createView() {
		return createView4();
	}
	protected GuardExitView createView4() {
		return new GuardExitView();
	}	
	@Override
	public void onNewRoom(GiftBundle data) {
		super.onNewRoom(data);
	}
	@Override
	public boolean onBackPressed2(boolean pressed){
		if(pressed){
			return ((GuardExitView)view).dismissGuide();
		}else{
			return super.onBackPressed2(pressed);
		}
	}
}
