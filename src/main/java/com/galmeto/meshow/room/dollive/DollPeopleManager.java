/*
 * Keeps a list of room members and shows up to three avatars and a viewer count. If the user is
 * logged in (not a visitor and has a profile), the first slot shows the user's own avatar, the
 * user is removed from the list, and the two newest other members fill the second and third slots.
 * For visitors, the three newest members fill the slots from first to third. Slots with no member
 * show the numbered machine-head drawables. It asks for members 0 to 10 when it is built, and
 * again when a removal leaves fewer than three.
 */
package com.galmeto.meshow.room.dollive;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

public class DollPeopleManager {
	private Context context;
	private View rootView;
	private CircleImageView thirdAvatar;
	private CircleImageView secondAvatar;
	private CircleImageView firstAvatar;
	private TextView numberText;
	private PeopleRequestListener requester;
	/**
	 * The number shown, never below 3.
	 */
	private long count;
	/**
	 * Newest member is at the end; every refresh reads the slots from the end backward.
	 */
	private ArrayList<RoomMember> people;

	public DollPeopleManager(Context context, View v,
			PeopleRequestListener requester) {
		this.context = context;
		rootView = v;
		thirdAvatar = (CircleImageView) rootView
				.findViewById(R.id.civ_third_view);
		secondAvatar = (CircleImageView) rootView
				.findViewById(R.id.civ_second_view);
		firstAvatar = (CircleImageView) rootView
				.findViewById(R.id.civ_first_view);
		firstAvatar.setImageDrawable(context.getResources().getDrawable(
				R.drawable.kk_doll_machine_head_1));
		secondAvatar.setImageDrawable(context.getResources().getDrawable(
				R.drawable.kk_doll_machine_head_2));
		thirdAvatar.setImageDrawable(context.getResources().getDrawable(
				R.drawable.kk_doll_machine_head_3));
		numberText = (TextView) rootView.findViewById(R.id.tv_number);
		people = new ArrayList<RoomMember>();
		this.requester = requester;
		// The first fetch starts in the constructor, so the requester must already be non-null
		// here.
		this.requester.requestPeople(0, 10);
	}

	public void setPeopleList(List<RoomMember> addList) {
		ImLogger.info("DollPeopleManager", "addList =" + addList.toString());
		if (addList != null && addList.size() < 3)
		{
			if (!(AppSettings.getInstance().isVisitor())&& AppSettings.getInstance().getUserProfile() != null)
			{
				refreshAvatarsWithSelf();
				showSelfAvatar();
			}
			else
				refreshAvatars();
		}
		// The list is replaced in full, so the slots below show only the new list.
		people.clear();
		people.addAll(addList);
		if (!(AppSettings.getInstance().isVisitor()) && AppSettings.getInstance().getUserProfile() != null)
		{
			// It iterates addList but removes from people, which is a different list, so the loop
			// is not disturbed by the removal.
			for(RoomMember member:addList)
			{
				if(AppSettings.getInstance().getUserId()==member.getUserId())
				{
					people.remove(member);
				}
			}
			// The order matters: refreshTwoAvatars may fall back to refreshAvatarsWithSelf, which
			// puts a drawable in the first slot, and showSelfAvatar then overwrites that slot with
			// the user.
			refreshTwoAvatars();
			showSelfAvatar();
		}
		else
			refreshAvatarsFromList();
	}

	public void addPerson(RoomMember addPeople) {
		ImLogger.info("DollPeopleManager",
				"addPeople =" + addPeople.getUserId());
		people.add(addPeople);
		if (!(AppSettings.getInstance().isVisitor()) && AppSettings.getInstance().getUserProfile() != null)
		{
			// If the user's own join comes in, it is added and then removed again, so the list is
			// left as it was.
			if(AppSettings.getInstance().getUserId()==addPeople.getUserId())
			{
				people.remove(addPeople);
			}
			refreshTwoAvatars();
			showSelfAvatar();
		}
		else
			refreshAvatarsFromList();
	}

	public void removePerson(RoomMember remove) {
		ImLogger.info("DollPeopleManager",
				"removePeople =" + remove.getUserId());
		people.remove(remove);
		// With fewer than three left, the slots are not redrawn here; a fresh request for members
		// 0 to 10 is sent instead.
		if (people.size() < 3)
			requester.requestPeople(0, 10);
		else if (!(AppSettings.getInstance().isVisitor())&& AppSettings.getInstance().getUserProfile() != null)
		{
			refreshTwoAvatars();
			showSelfAvatar();
		}
		else
			refreshAvatarsFromList();
	}

	/**
	 * Visitor layout for short lists. For example, [A, B] puts B first, A second and the third
	 * drawable third. A size of 3 or more resets all three drawables; refreshAvatarsFromList
	 * handles that case itself.
	 */
	private void refreshAvatars() {
		switch (people.size()) {
		case 0:
			firstAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_1));
			secondAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_2));
			thirdAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_3));
			break;
		case 1:
			Glide
					.with(
							KKCommonApplication.getInstance()
									.getApplicationContext())
					.load(people.get(people.size() - 1).getAvatarUrl())
					.asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
					.into(firstAvatar);
			secondAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_2));
			thirdAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_3));
			break;
		case 2:
			Glide
					.with(
							KKCommonApplication.getInstance()
									.getApplicationContext())
					.load(people.get(people.size() - 1).getAvatarUrl())
					.asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
					.into(firstAvatar);
			Glide
					.with(
							KKCommonApplication.getInstance()
									.getApplicationContext())
					.load(people.get(people.size() - 2).getAvatarUrl())
					.asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
					.into(secondAvatar);
			thirdAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_3));
			break;
		default:
			firstAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_1));
			secondAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_2));
			thirdAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_3));
			break;
		}
	}

	/**
	 * Logged-in layout: the first slot gets a drawable that showSelfAvatar later replaces, and
	 * members move to the second and third slots. For example, [A, B] gives B second and A third.
	 */
	private void refreshAvatarsWithSelf() {
		switch (people.size()) {
		case 0:
			firstAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_1));
			secondAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_2));
			thirdAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_3));
			break;
		case 1:
			firstAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_1));
			Glide
					.with(
							KKCommonApplication.getInstance()
									.getApplicationContext())
					.load(people.get(people.size() - 1).getAvatarUrl())
					.asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
					.into(secondAvatar);
			thirdAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_3));
			break;
		case 2:
			firstAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_1));
			Glide
					.with(
							KKCommonApplication.getInstance()
									.getApplicationContext())
					.load(people.get(people.size() - 1).getAvatarUrl())
					.asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
					.into(secondAvatar);
			Glide
					.with(
							KKCommonApplication.getInstance()
									.getApplicationContext())
					.load(people.get(people.size() - 2).getAvatarUrl())
					.asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
					.into(thirdAvatar);
			break;
		default:
			firstAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_1));
			secondAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_2));
			thirdAvatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.kk_doll_machine_head_3));
			break;
		}
	}

	private void refreshAvatarsFromList()
	{
		// Three or more members fill all slots from the newest. For example, [A, B, C, D] shows D,
		// C, B from the first slot to the third.
		if(people!=null&&people.size()>=3)
		{
		Glide
				.with(
						KKCommonApplication.getInstance()
								.getApplicationContext())
				.load(people.get(people.size() - 1).getAvatarUrl())
				.asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
				.into(firstAvatar);
		Glide
				.with(
						KKCommonApplication.getInstance()
								.getApplicationContext())
				.load(people.get(people.size() - 2).getAvatarUrl())
				.asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
				.into(secondAvatar);
		Glide
				.with(
						KKCommonApplication.getInstance()
								.getApplicationContext())
				.load(people.get(people.size() - 3).getAvatarUrl())
				.asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
				.into(thirdAvatar);
		}
		else
			refreshAvatars();
	}
	
	private void showSelfAvatar() {
		// Sex value 1 picks the men drawable, and any other value picks the women drawable.
		int defaultLogoId = (AppSettings
				.getInstance()
				.getSex() == 1) ? R.drawable.kk_head_avatar_men
				: R.drawable.kk_head_avatar_women;
		firstAvatar.setImageDrawable(context.getResources().getDrawable(
				defaultLogoId));
		String url= AppSettings.getInstance().getAvatarUrl();
		// With no avatar URL, the sex drawable stays in place; otherwise Glide loads the URL over
		// it.
		if ((!TextUtils.isEmpty(url))) {
			Glide
					.with(
							KKCommonApplication.getInstance()
									.getApplicationContext())
					.load(url)
					.asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
					.into(firstAvatar);
		}
	}

	private void refreshTwoAvatars() {
		// The two newest members go to the second and third slots. For example, [A, B, C] shows C
		// second and B third; shorter lists fall back to refreshAvatarsWithSelf.
		if(people!=null&&people.size()>=2)
		{
		Glide
		.with(
				KKCommonApplication.getInstance()
						.getApplicationContext())
		.load(people.get(people.size() - 1).getAvatarUrl())
		.asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
		.into(secondAvatar);
		Glide
		.with(
				KKCommonApplication.getInstance()
						.getApplicationContext())
		.load(people.get(people.size() - 2).getAvatarUrl())
		.asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
		.into(thirdAvatar);
		}
		else
			refreshAvatarsWithSelf();
	}
	public void setNumber(long updateNumber) {
		ImLogger.info("DollPeopleManager",
				"updateNumber =" + updateNumber);
		// Counts below 3 are raised to 3. For example, 1 shows 3 and 5 shows 5.
		if (updateNumber < 3)
			count = 3;
		else
			count = updateNumber;
		numberText.setText(context.getString(R.string.kk_doll_people,
				String.valueOf(count)));

	}
	
	/**
	 * Empties the list but does not redraw the avatars.
	 */
	public void clearPeople()
	{
		if(this.people!=null)
			this.people.clear();
	}
	public interface PeopleRequestListener {
		public void requestPeople(int begin, int end);
	}
}
