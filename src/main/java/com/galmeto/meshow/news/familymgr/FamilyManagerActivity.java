/*
 * Shows a family's member list, five per page, and lets the user approve or refuse each member
 * through the presenter. onCreate reads familyId from the intent, builds the list and the dialog,
 * then asks for the first page, and the presenter answers through showMembers or showEmpty.
 * Approving goes through a confirm dialog and refusing through RefusalEditDialog; the member
 * picked for refusal is kept in selectedUserId between those two steps. After a change,
 * onManagerChanged reloads from the first page.
 */
package com.galmeto.meshow.news.familymgr;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;

import java.util.ArrayList;

@MvpBinding
public class FamilyManagerActivity extends BaseMvpActivity<FamilyMgrView, FamilyMgrPresenter> implements FamilyMgrView{

	private LinearLayout emptyLayout;
	private ListView listView;
	private long pageIndex = 1;
	private long pageSize = 5;
	private FamilyMemberAdapter adapter;

	private RefusalEditDialog editDialog;
	private long familyId;
	private long selectedUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_family_mgr);
		// A missing extra gives 0, which is still passed to the presenter.
		familyId = getIntent().getLongExtra("familyId", 0);
		initViews();
		loadFamilyMembers();
	}

	private void loadFamilyMembers() {
		presenter.loadMembers(familyId, pageIndex, pageSize, false);
	}

	private void initViews() {
		title(getString(R.string.kk_family_mgr_act_title));
		emptyLayout = (LinearLayout) findViewById(R.id.kk_data_none_layout);
		editDialog = new RefusalEditDialog(this);
		listView = (ListView) findViewById(R.id.kk_family_mgr_lv);
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		View titleItem = LayoutInflater.from(this).inflate(R.layout.kk_family_mgr_item_title, null);
		listView.addHeaderView(titleItem);

		adapter = new FamilyMemberAdapter(this);
		listView.setAdapter(adapter);

		adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
			@Override
			public void onRequestMore(int offset, int count) {
				// Turns an item offset into a 1-based page: offset 10 with count 5 asks for page
				// 3. append is true, so the rows are added rather than replaced.
				presenter.loadMembers(familyId, offset / count + 1, count, true);
			}
		});

		adapter.setRefusalListener(new FamilyMemberAdapter.OnRefusalListener() {
			@Override
			public void onRefusal(long id) {
				// Kept so the dialog's submit knows which member the note is for.
				selectedUserId = id;
				if (editDialog != null) {
					editDialog.show();
				}
			}
		});

		adapter.setConfirmListener(new FamilyMemberAdapter.OnConfirmListener() {
			@Override
			public void onConfirm(final long userId, final String nickname) {
				CommonUtil.createDialog(
						FamilyManagerActivity.this,
						null,
						getString(R.string.kk_family_mgr_dialog_msg, nickname),
						getString(R.string.kk_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The confirm path sends 1; the refusal path below sends 2
								// together with the note.
								presenter.setFamilyMgr(familyId, userId, 1);
								dialog.dismiss();
							}
						},
						getString(R.string.kk_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, false);
			}
		});

		adapter.setProfileClickListener(new FamilyMemberAdapter.OnProfileClickListener() {
			@Override
			public void onProfileClick(long userId, String userName) {
				CommonUtil.startUserCard(FamilyManagerActivity.this, userId, false, false, userName, false);
			}
		});


		if (editDialog != null) {
			editDialog.setSubmitListener(new RefusalEditDialog.OnSubmitListener() {
				@Override
				public void onSubmit(String text) {
					// Submit does nothing until a member has been picked, and the dialog then
					// stays open.
					if (selectedUserId > 0) {
						editDialog.dismiss();
						presenter.setFamilyMgrWithNote(familyId, selectedUserId, 2, text);
					}
				}
			});
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (editDialog != null) {
			editDialog.dismiss();
			editDialog = null;
		}
		if (adapter != null) {
			adapter = null;
		}
		if (presenter != null) {
			presenter = null;
		}
	}

	@Override
	public void showMembers(ArrayList<TypedItem> items, int total, boolean append) {
		if (adapter != null) {
			if (append) {
				adapter.appendItems(items);
			} else {
				adapter.setItems(items, total);
			}
		}
	}

	@Override
	public void showEmpty() {
		if (listView != null) {
			listView.setAdapter(null);
		}
		if (emptyLayout != null) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onManagerChanged() {
		// Asks for page 1 with append false, so the whole list is replaced by fresh data.
		loadFamilyMembers();
	}
}
