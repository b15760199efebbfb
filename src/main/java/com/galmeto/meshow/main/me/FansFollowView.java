/*
 * Binds the fans and follows counters on the user's own screen; tapping either opens the matching
 * list and logs a page statistic. The constructor looks up the child views at once, so the root
 * must already contain the expected ids. The whole block starts hidden when AppSettings reports
 * hidden. updateCounts reads the current user from AppSettings on each call and shows negative
 * counts as 0.
 */
package com.galmeto.meshow.main.me;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.NavigationHelper;

class FansFollowView implements View.OnClickListener {

  private TextView fansCountView, followsCountView;
  private View rootView;
  private Context context;

  FansFollowView(Context ctx, View root) {
    rootView = root;
    context = ctx;
    bindViews();
  }

  private void bindViews() {
    View fans = rootView.findViewById(R.id.me_fansview);
    fansCountView = (TextView) rootView.findViewById(R.id.fans_count);

    View follows = rootView.findViewById(R.id.me_followsview);
    followsCountView = (TextView) rootView.findViewById(R.id.follows_count);

    fans.setOnClickListener(this);
    follows.setOnClickListener(this);

    // This check runs only at construction; setVisible can show the block again later.
    if (AppSettings.getInstance().isHidden()) {
      rootView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    // Ids other than the two bound containers fall through and do nothing.
    switch (v.getId()) {
      case R.id.me_fansview:
        NavigationHelper.openFansList(context, AppSettings.getInstance().getUserInfo());
        StatRemark.insertPage(context, "217", "21704");
        break;

      case R.id.me_followsview:
        NavigationHelper.openFollowList(context, AppSettings.getInstance().getUserInfo());
        StatRemark.insertPage(context, "217", "21703");
        break;
    }
  }

  void setVisible(boolean visible) {
    rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  void updateCounts() {
    UserInfo2 userInfo2 = AppSettings.getInstance().getUserInfo();
    // With no user info the labels keep whatever text they already had.
    if (null != userInfo2) {
      int fansCount = userInfo2.getPriceLevel();
      // Negative values are clamped, so -1 is shown as "0"; the follows count below is clamped the
      // same way.
      fansCount = fansCount < 0 ? 0 : fansCount;
      fansCountView.setText(String.valueOf(fansCount));

      int followsCount = userInfo2.getSortOrder();
      followsCount = followsCount >= 0 ? followsCount : 0;
      followsCountView.setText(String.valueOf(followsCount));
    }
  }
}
