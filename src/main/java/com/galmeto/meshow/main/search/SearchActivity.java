/*
 * Hosts the search screen: a search box, a saved-history flow layout and a recommendation list
 * that a timer reloads every three minutes, plus a SearchResultView that replaces the search panel
 * once a query runs. Enter, the search button and history chips all route to search(), which
 * records the keyword, swaps the search panel for the result view and reloads history. Clearing
 * the text or pressing back swaps them back. SearchPresenter pushes data in through showRecommend
 * and showHistory. The presenter is created in onCreate and nulled in onDestroy after the timer is
 * cancelled, and the timer task reads it through a local copy.
 */
package com.galmeto.meshow.main.search;

import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.debug.DebugMenu;
import com.galmeto.meshow.main.search.adapter.HotSearchAdapter;
import com.galmeto.meshow.main.search.presenter.SearchPresenter;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.widget.SearchFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Search Activity. Provide search function.
 */
public class SearchActivity extends BaseActivity implements SearchContentView {

    /**
     * Search panel holding history and recommendations; it is made visible whenever resultView is
     * hidden and gone while results show.
     */
    private View searchView;
    private SearchPresenter presenter;

    // Recommend
    private MyListView recommendListView;
    private HotSearchAdapter recommendAdapter;
    private Timer refreshTimer;
    private TimerTask refreshTask;

    // History
    private SearchFlowLayout historyFlowLayout;
    private LinearLayout historyLayout;
    private List<String> historyKeys;

    // Current Search Keyword
    private String lastKeyword;

    // Search Button
    private ImageView clearButton;
    private ImageView backButton;
    private ImageView searchButton;
    private EditText searchEdit;
    private LinearLayout recommendLayout;
    private ImageView clearHistoryButton;

    // Search Result View
    private SearchResultView resultView;

    /**
     * Expects the clicked view's tag to hold the Integer index of a history entry; it removes that
     * entry and reloads history so the layout is rebuilt.
     */
    private View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            presenter.removeHistory(index);
            presenter.loadHistory();
        }
    };

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // onKey fires for both the key-down and key-up of Enter. After the down event starts a
            // search, lastKeyword matches and results are showing, so the up event falls through
            // and returns false.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String key = searchEdit.getText().toString().trim();

                // Skips empty input and a repeat of the keyword whose results are already on
                // screen; the same keyword searches again once the results were hidden.
                if (!TextUtils.isEmpty(key)
                        && !(key.equals(lastKeyword) && resultView.isShowing())) {
                    presenter.saveHistory(key);
                    search(key);
                    return true;
                }

            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Clear text.
                case R.id.search_clear:
                    // Emptying the text also fires afterTextChanged, which hides the results by
                    // itself; the check here additionally restores the search panel.
                    searchEdit.setText("");
                    if (resultView.isShowing()) {
                        resultView.hide();
                        searchView.setVisibility(View.VISIBLE);
                    }
                    break;

                // Back btn. If resultView is on showed, back to search,
                // else
                // back to parent.
                case R.id.search_back:
                    if (resultView.isShowing()) {
                        resultView.hide();
                        searchView.setVisibility(View.VISIBLE);
                    } else {
                        ((BaseActivityCallback) callback).justLoggedIn.set(true);
                        onBackPressed();
                        finish();
                    }
                    break;

                // Search btn. Search key in EditText view.
                case R.id.search_btn:
                    String newKey = searchEdit.getText().toString();
                    // When the debug menu accepts the typed text as one of its items, it consumes
                    // the click and no search or history write happens.
                    if (DebugMenu.getInstance().runItem(newKey)) {
                        break;
                    }
                    DebugLog.info("ActivitySearch", "oldKey == " + lastKeyword + ", newkey == " + newKey);

                    // Unlike the Enter path, the text is not trimmed, so leading or trailing
                    // spaces are saved and searched as typed.
                    if (!TextUtils.isEmpty(newKey)
                            && !(newKey.equals(lastKeyword) && resultView.isShowing())) {
                        presenter.saveHistory(newKey);
                        search(newKey);
                    }

                    break;

                // Clear all history.
                case R.id.search_btn_clear_history:
                    presenter.clearHistory();
                    historyLayout.setVisibility(View.GONE);
                    StatRemark.insertPage(SearchActivity.this, "45", "4505");
                    break;

                // Edit text tapped while results are shown: back to search.
                case R.id.search_edit:
                    if (resultView.isShowing()) {
                        resultView.hide();
                        searchView.setVisibility(View.VISIBLE);
                        // The clear button is hidden even though the box still holds the last
                        // keyword; the next text change shows it again.
                        clearButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_search);
        initViews();
        // Built after initViews(), so the views exist before the timer's first run, which fires
        // immediately.
        presenter = new SearchPresenter(this);
        presenter.setView(this);
        startTimer();
    }

    private void startTimer() {
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Reads the field once into a local, so an onDestroy that nulls presenter between
                // the check and the call cannot make the call hit null.
                SearchPresenter current = presenter;
                if (current != null) {
                    current.loadRecommend();
                }
                DebugLog.debug("ActivitySearch", "start timer");
            }
        };
        // Delay 0 runs the first load at once; the period 3 * 60 * 1000 = 180000 ms repeats it
        // every three minutes on the Timer's own background thread, not the UI thread.
        refreshTimer.schedule(refreshTask, 0, 3 * 60 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resultView != null) {
            resultView.destroy();
        }
        // The timer is cancelled before the presenter is nulled, so no further run is scheduled
        // against it.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        presenter.detachView();
        presenter = null;
    }

    private void initViews() {
        // Search view
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnClickListener(clickListener);
        searchEdit.setOnKeyListener(keyListener);
        searchButton = (ImageView) findViewById(R.id.search_btn);
        // Stays disabled until the TextWatcher sees non-empty text.
        searchButton.setEnabled(false);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(clickListener);
        backButton = (ImageView) findViewById(R.id.search_back);
        backButton.setOnClickListener(clickListener);
        recommendListView = (MyListView) findViewById(R.id.search_recommend_listview);
        historyFlowLayout = (SearchFlowLayout) findViewById(R.id.search_history_flow_layout);
        historyLayout = (LinearLayout) findViewById(R.id.search_history_layout);
        recommendLayout = (LinearLayout) findViewById(R.id.search_recommend_layout);

        clearHistoryButton = (ImageView) findViewById(R.id.search_btn_clear_history);
        clearHistoryButton.setOnClickListener(clickListener);

        historyKeys = new ArrayList<String>();

        recommendAdapter = new HotSearchAdapter(this);
        recommendListView.setAdapter(recommendAdapter);
        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchInterestBean item = (SearchInterestBean) recommendAdapter.getItem(position);
                openRecommendItem(item);
            }
        });

        searchView = findViewById(R.id.search_view);
        View resultLayout = findViewById(R.id.search_result_view);
        // init() must run before any search() call, since it creates the result view's presenter
        // and list.
        resultView = new SearchResultView(this, resultLayout);
        resultView.init();

        searchButton.setOnClickListener(clickListener);

        searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // beforeTextChanged sees the text as it was before the edit, so this toggle
                    // reflects the old content; afterTextChanged below then sets the state for the
                    // new content.
                    if (searchEdit.getText().length() <= 0) {
                        clearButton.setVisibility(View.GONE);
                        searchButton.setEnabled(false);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        searchButton.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emptying the box, including through the clear button, closes the results and
                    // brings back the search panel.
                    if (searchEdit.getText().length() <= 0) {
                        clearButton.setVisibility(View.GONE);
                        searchView.setVisibility(View.VISIBLE);
                        resultView.hide();
                        searchButton.setEnabled(false);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        searchButton.setEnabled(true);
                    }
                }
            }
        );
    }

    /**
     * Search key by result view. If old and new search key the same but
     * SearchResultView has hided, search key again.
     *
     * @param newKey new search key.
     */
    public void search(String newKey) {
        // Stored first so the Enter and search-button checks can skip repeating this search while
        // its results are shown.
        lastKeyword = newKey;
        CommonUtil.hideKeyboard(this, searchEdit);
        resultView.show();
        searchEdit.clearFocus();
        searchView.setVisibility(View.GONE);
        resultView.search(newKey);
        // Writing the keyword back fires the TextWatcher; with non-empty text it only shows the
        // clear button and enables the search button, so the results stay open.
        searchEdit.setText(newKey);
        // For keywords of up to 14 characters the cursor moves to the end; longer ones keep the
        // selection setText leaves.
        if (newKey.length() <= 14) {
            searchEdit.setSelection(newKey.length());
        }
        // Refreshes the history display. Callers that save the keyword after calling search()
        // reload again so the new entry appears.
        presenter.loadHistory();
    }

    private void openRecommendItem(SearchInterestBean item) {
        if (item != null) {
            // Tapping one's own entry, when actorTag is 1 and apply-live is enabled in config,
            // runs the apply flow instead of entering a room. The poster dialog opens only if
            // tryApply returns true.
            if (item.userId == AppSettings.getInstance().getUserId() && item.actorTag == 1
                    && (ConfigHolder.getInstance().getConfig().isApplyLiveEnabled())) {
                if (ApplyLiveHelper.getInstance().tryApply(this)) {
                    RoomCommonUtils.showPosterDialog(this);
                }
            } else {
                CommonUtil.enterRoomWithSource(this, item.userId, item.getRoomId(), item.roomSource, item.screenType, CommonUtil.buildChannelPath(null, "Search"));
                StatRemark.insertRoom2Remark(this, "45", "4506", item.userId, "", "");
            }
        }
    }

    @Override
    protected void onResume() {
        BaseActivityCallback.pageName = "45";
        super.onResume();
        // Each return to the screen refocuses the search box and rereads history, so entries
        // changed elsewhere show up.
        searchEdit.requestFocus();
        presenter.loadHistory();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only touch-down is inspected, so the list's touch switch holds for the whole gesture
        // that follows.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            try {
                // When the focused view is an EditText and the touch lands outside it, the
                // keyboard closes and the list ignores this gesture, so the tap only dismisses the
                // keyboard. Any other touch re-enables the list.
                if (isTouchOutside(v, ev)) {
                    hideKeyboard2(v.getWindowToken());
                    searchEdit.clearFocus();
                    recommendListView.setCanScrol(false);
                } else {
                    recommendListView.setCanScrol(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    // If click to hide keyboard.
    private boolean isTouchOutside(View v, MotionEvent event) {
        // Returns false when nothing is focused or the focused view is not an EditText. Example:
        // an EditText at (40, 100) sized 200 by 50 counts a touch as inside for 40 < x < 240 and
        // 100 < y < 150, and a touch exactly on an edge counts as outside.
        boolean flag = false;
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {
                0, 0
            };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if ((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom)) {
                flag = false;
            } else {
                flag = true;
            }
        }

        return flag;
    }

    // Hide keyboard.
    private void hideKeyboard2(IBinder token) {
        CommonUtil.hideKeyboard(this, searchEdit);
    }

    /**
     * Show recommend items.
     *
     * @param interests recommend items.
     * @param prefix    portrait prefix passed to the adapter.
     */
    @Override
    public void showRecommend(ArrayList<SearchInterestBean> interests, String prefix) {
        // A null or empty list keeps the items already shown. Otherwise the adapter is cleared and
        // refilled, given the prefix and redrawn.
        if (interests != null && interests.size() > 0) {
            DebugLog.info("ActivitySearch", interests.toString());
            recommendAdapter.clearItems();
            recommendAdapter.setItems(interests);
            recommendAdapter.setPortraitPrefix(prefix);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Show search history items.
     *
     * @param histories search history items.
     */
    @Override
    public void showHistory(List<String> histories) {
        // A null or empty list leaves the history layout as it was; clearing history hides it
        // directly in the click handler instead.
        if (histories != null && histories.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            historyFlowLayout.setTexts(histories, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String keyword = ((TextView) view).getText().toString();
                    // search() runs before the keyword is saved, so its own history reload shows
                    // the old list; the explicit reload after saveHistory brings in the tapped
                    // entry.
                    search(keyword);
                    presenter.saveHistory(keyword);
                    presenter.loadHistory();
                    StatRemark.insertPage(SearchActivity.this, ((BaseActivityCallback) callback).pageName, "4502");
                }
            });

        }
    }
}
