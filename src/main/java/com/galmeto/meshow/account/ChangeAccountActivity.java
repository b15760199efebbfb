/*
 * Lists the accounts stored on the device and switches the app to one of them. Tapping an account
 * other than the current user stores it in pendingAccount and sends a login request. The reply
 * arrives later in onResult, which receives replies because onCreate registers with TaskManager;
 * onDestroy unregisters. A success reply makes the pending account current, refreshes the list and
 * closes the screen. A failure reply opens either a safe-login page or the login page for the
 * failed account's type. A long press offers to remove an account, and the adapter adds an add row
 * or a footer row depending on the account count.
 */
package com.galmeto.meshow.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.openplatform.AccountManager;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;

public class ChangeAccountActivity extends BaseActivity implements ResultCallback {

	/**
	 * Replaced by each showLoading call and kept only so hideLoading can dismiss it.
	 */
	private CustomProgressDialog loadingDialog;

	private IRecyclerView accountRecyclerView;
	private AccountAdapter accountAdapter;

	/**
	 * Key returned by TaskManager.register; onDestroy passes it back to unregister.
	 */
	private String listenerId;
	/**
	 * Account whose login request is in flight. It is set on tap and cleared on success or in
	 * onResume, and onResult reads it to decide which account became current or which login
	 * failed.
	 */
	private AccountDbHelper.AccountInfo pendingAccount;

	//当前帐号
	private AccountDbHelper.AccountInfo currentAccount;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.kk_room_change_account_activity);

		// Registered before any tap can send a request, so every login reply can reach onResult.
		listenerId = TaskManager.getInstance().register(this);

		title(R.string.kk_change_account);

		accountRecyclerView = (IRecyclerView) findViewById(R.id.recycler_view);
		// The whole list is read at once from AccountManager, so refresh and load-more gestures
		// are switched off.
		accountRecyclerView.setRefreshEnabled(false);
		accountRecyclerView.setLoadMoreEnabled(false);
		accountRecyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
		accountAdapter = new AccountAdapter(this);
		accountRecyclerView.setIAdapter(accountAdapter);
		accountAdapter.setOnItemClickListener(new AccountAdapter.AccountClickListener() {
			@Override
			public void onItemClick(final int position) {
				final AccountDbHelper.AccountInfo account  = accountAdapter.getAccount(position);
				// Tapping the account already in use does nothing, so no loading dialog or request
				// appears.
				if (AppSettings.getInstance().getCurrentUserId() == account.userId)
					return;
				// The loading dialog is shown, and pendingAccount is set, before loginAccount
				// runs, so onResult can tell which account a reply belongs to.
				showLoading();
				pendingAccount = account;
				loginAccount(pendingAccount);
			}

			@Override
			public void onItemLongClick(final int position) {
				final AccountDbHelper.AccountInfo account  = accountAdapter.getAccount(position);
				// The current account cannot be removed from this screen; its long press is
				// ignored.
				if (AppSettings.getInstance().getCurrentUserId() == account.userId)
					return;
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ChangeAccountActivity.this);
				builder.setPositiveColor(R.color.kk_custom_dialog_btn_stake_color);
				builder.setMessage(R.string.kk_remove_from_list_sure);
				builder.setPositiveButton(R.string.kk_remove, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AccountManager.getInstance().removeAccount(account.userId);
						// Reloads from AccountManager so the row disappears and the extra row is
						// chosen again. For example, going from 10 accounts to 9 turns the footer
						// back into an add row.
						refreshAccountList();
					}
				});
				builder.setNegativeButton(R.string.kk_cancel, null);
				builder.create().show();
			}

			@Override
			public void onAddClick() {
				// The add row exists only while fewer than 10 accounts are stored, see
				// setAccounts.
				CommonUtil.startLogin(ChangeAccountActivity.this);
			}
		});
		// Fills the list and sets currentAccount before any tap can happen.
		refreshAccountList();
	}

	/**
	 * Dismisses any dialog still showing first, so repeated calls leave one dialog on screen. Back
	 * can cancel it, but touches outside cannot.
	 */
	public void showLoading() {
		hideLoading();
		loadingDialog = new CustomProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.kk_account_changing));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	public void hideLoading() {
		// loadingDialog is null until the first showLoading call, and the check covers that case
		// as well as a dialog already cancelled with back.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Negative login types take the openStreamTagged path using the stored up value. Among
	 * non-negative types 1, 2, 23, 40 (the account and phone logins, stored under their uid) and
	 * 20 send a request; type 20 also passes unionId. Any other type sends nothing and the loading
	 * dialog stays up.
	 */
	private void loginAccount(AccountDbHelper.AccountInfo accountInfo) {
		if (accountInfo.loginType < 0)
			HttpManager.getInstance().requestFollowCount(accountInfo.up, accountInfo.loginType);
		else
			switch (accountInfo.loginType) {
				case 1:
				case 2:
				case 23:
				case 40:
					HttpManager.getInstance().buildChatRequest(accountInfo.loginType, accountInfo.uuid, null);
					break;
				case 20:
					HttpManager.getInstance().buildChatRequestWithExtra(accountInfo.loginType, accountInfo.uuid, accountInfo.unionId, null);
					break;
			}
	}

	private void refreshAccountList() {
		// currentAccount becomes the stored entry whose userId matches the current user; if none
		// matches, it keeps its previous value. The same list object is then handed to the
		// adapter, which appends its extra row to it.
		ArrayList<AccountDbHelper.AccountInfo> accountList = AccountManager.getInstance().getAccounts();
		for (int i = 0; i < accountList.size(); i++) {
			AccountDbHelper.AccountInfo account = accountList.get(i);
			if (account.userId == AppSettings.getInstance().getCurrentUserId()) {
				currentAccount = account;
				break;
			}
		}

		accountAdapter.setAccounts(accountList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pending account here means no success reply was handled, because success clears it and
		// finishes. This happens, for example, when returning from a login page opened by the
		// failure branch of onResult; the current account is then logged in again.
		if (pendingAccount != null) {

			// Cleared before the re-login so that a failure reply to it is attributed to
			// currentAccount in onResult.
			pendingAccount = null;
			loginAccount(currentAccount);
		}
	}

	@Override
	public void onResult(BaseParser result) throws Exception {
		// Only ParseResult replies are handled, and any other parser type is ignored. Status
		// -65501 is treated as a finished switch and -65420 as a failed one.
		if (result instanceof ParseResult) {
			if (result.getStatus() == -65501) {
				hideLoading();
				// The pending account becomes current before the refresh, and refreshAccountList
				// then derives currentAccount again from the stored current user id.
				currentAccount = pendingAccount;
				pendingAccount = null;
				refreshAccountList();
				finish();
				CommonUtil.showToastByRes(R.string.kk_room_change_account_success);
			} else if (result.getStatus() == -65420) {
				hideLoading();

				// When the result flag is set, its data is passed as an AbnormalLoginParam to the
				// safe-login page instead of opening a normal login page.
				if (Boolean.valueOf(((ParseResult) result).isFlag())) {
					RoomCommonUtils.openSafeLogin(ChangeAccountActivity.this, (AbnormalLoginParam) ((ParseResult) result).getData());
				} else {
					// pendingAccount is null when the failed login was the re-login of
					// currentAccount from onResume, so that account is used instead.
					AccountDbHelper.AccountInfo failedAccount = pendingAccount != null ? pendingAccount : currentAccount;
					DebugLog.debug("hsw", "last login fail type = " + failedAccount.loginType);
					refreshAccountList();
					// Opens the login page of the failed type, passing AppConfig.lastUpdateTime (the
					// last room entered). Types with no case get no follow-up.
					switch (failedAccount.loginType) {
						case -5:
							CommonUtil.startPhoneLogin(ChangeAccountActivity.this, AppConfig.lastUpdateTime);
							break;
						case -4:
						case -3:
						case -2:
							CommonUtil.startUserLogin(ChangeAccountActivity.this, AppConfig.lastUpdateTime);
							break;
						case 1:
							CommonUtil.startQqLogin(ChangeAccountActivity.this, AppConfig.lastUpdateTime);
							break;
						case 2:
							CommonUtil.startWeiboLogin(ChangeAccountActivity.this, AppConfig.lastUpdateTime);
							break;
						case 20:
							CommonUtil.startWeChatLogin(ChangeAccountActivity.this, AppConfig.lastUpdateTime);
							break;
						case 23:
							CommonUtil.startAlipayLogin(ChangeAccountActivity.this, AppConfig.lastUpdateTime);
							break;
					}
				}
			}
		}
	}

	/**
	 * 功能: 帐号列表
	 */
	public static class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final static String TAG = AccountAdapter.class.getSimpleName();

		private Context context;
		/**
		 * Holds the very list passed to setAccounts plus one appended marker row. getItemCount
		 * allows null, but the constructor always starts with an empty list.
		 */
		private ArrayList<AccountDbHelper.AccountInfo> accounts;

		public interface AccountClickListener {
			void onItemClick(int position);

			void onItemLongClick(int position);

			void onAddClick();
		}

		private AccountClickListener listener;

		public void setOnItemClickListener(AccountClickListener listener) {
			this.listener = listener;
		}

		public AccountAdapter(Context context) {
			this.context = context;
			accounts = new ArrayList<>();
		}

		@Override
		public int getItemViewType(int position) {
			// The login type doubles as the view type. The two marker values pick the add and
			// footer layouts, and every real login type shares the account item layout.
			return accounts.get(position).loginType;
		}

		/**
		 * Positions come from the click listeners set at bind time, so they index this same list.
		 */
		public AccountDbHelper.AccountInfo getAccount(int position) {
			return accounts.get(position);
		}

		public void setAccounts(ArrayList<AccountDbHelper.AccountInfo> accounts) {
			// Appends a marker entry to the caller's list. With 3 accounts there are 4 rows,
			// ending in the add row. With exactly 10 there are 11 rows, ending in the footer. With
			// 11 or more, no row is added.
			this.accounts = accounts;
			//插入添加按钮
			if (this.accounts.size() < 10) {
				AccountDbHelper.AccountInfo info = new AccountDbHelper.AccountInfo();
				info.loginType = -7758258;
				this.accounts.add(info);
			} else if (this.accounts.size() == 10) {
				AccountDbHelper.AccountInfo info = new AccountDbHelper.AccountInfo();
				info.loginType = -7758259;
				this.accounts.add(info);
			}
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == -7758258) {
				View rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_change_account_add, parent, false);
				return new AddViewHolder(rootView);
			} else if (viewType == -7758259) {
				View rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_change_account_last, parent, false);
				return new RecyclerView.ViewHolder(rootView) {
				};
			} else {
				View rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_change_account_item, parent, false);
				return new AccountViewHolder(rootView);
			}
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			if (holder instanceof AccountViewHolder) {
				final AccountViewHolder accountViewHolder = (AccountViewHolder) holder;
				accountViewHolder.stateView.setVisibility(View.GONE);
				AccountDbHelper.AccountInfo account = accounts.get(position);
				// A sex of 1 gets the men's placeholder avatar, and any other value gets the
				// women's.
				Glide.with(KKCommonApplication.getInstance()).load(account.avatar).asBitmap().
						placeholder(account.sex == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women).
						into(accountViewHolder.avatarView);
				accountViewHolder.nameView.setText(account.userName);
				accountViewHolder.userIdView.setText("ID " + account.userId);
				// The state icon shows only on the row whose userId equals
				// CommonSettings.getProfileC(). Recycled rows are reset on every bind.
				accountViewHolder.stateView.setVisibility(CommonSettings.getInstance().getProfileC() == account.userId ? View.VISIBLE : View.GONE);

				// Both listeners capture the position at bind time and sit on the inner root
				// child, not on itemView.
				accountViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onItemClick(position);
					}
				});

				accountViewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returns true only when a listener exists, which consumes the long press
						// so no normal click follows it.
						boolean b = false;
						if (listener != null) {
							listener.onItemLongClick(position);
							b = true;
						}
						return b;
					}

				});
			} else if (holder instanceof AddViewHolder) {
				final AddViewHolder viewHolder = (AddViewHolder) holder;
				viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onAddClick();
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return accounts == null ? 0 : accounts.size();
		}
	}

	/**
	 * Caches the subviews of one account row. rootView is the child with id root, which receives
	 * the click listeners.
	 */
	static class AccountViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		ImageView stateView;
		private CircleImageView avatarView;
		private TextView nameView;
		private TextView userIdView;

		AccountViewHolder(View rootView) {
			super(rootView);
			this.rootView = rootView.findViewById(R.id.root);
			avatarView = (CircleImageView) rootView.findViewById(R.id.avatar);
			nameView = (TextView) rootView.findViewById(R.id.name);
			userIdView = (TextView) rootView.findViewById(R.id.user_id);
			stateView = (ImageView) rootView.findViewById(R.id.state);
		}
	}

	/**
	 * Holds the add row's root child, whose click goes to onAddClick.
	 */
	static class AddViewHolder extends RecyclerView.ViewHolder {
		View rootView;

		public AddViewHolder(View rootView) {
			super(rootView);
			this.rootView = rootView.findViewById(R.id.root);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, using the same key.
		TaskManager.getInstance().unregister(listenerId);
	}
}
