/*
 * Hosts the emoticon panel: it works out how the emoticon pages are grouped, hands that layout to
 * an EmoPagerAdapter, and keeps the dot indicator and the tab panel in step with the selected
 * page. setup must run first, because it sets the context, index layout and adapter that the other
 * calls use. The first group holds the static emoticon files, 17 per page. An optional second
 * group holds recommended user cards, 8 per page. Each group records a cumulative end page.
 */
package com.galmeto.meshow.room.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.EmoTabPanel;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.struct.FacePack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class EmoScroller extends RelativeLayout {

    private static final String TAG = EmoScroller.class.getSimpleName();
    private EmoPagerAdapter emoAdapter;
    private Context context;
    private LinearLayout indexLayout;
    private ProgressBar progressBar;
    private List<FacePack> emoItems = new ArrayList<>();
    private String[] emoFiles;
    private ArrayList<UserCard> faceList = new ArrayList<>();

    /**
     * One entry per group, in page order; each entry's endPage is the exclusive end of its group,
     * counted from page 0.
     */
    private ArrayList<EmoPageInfo> emoCountList = new ArrayList<>();
    private EmoPageInfo currentCountInfo = new EmoPageInfo();

    public EmoScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(final EmoTabPanel panel, Context context, final ViewPager emoPager, LinearLayout indexLayout, ProgressBar progressBar) {
        this.context = context;
        this.indexLayout = indexLayout;
        this.progressBar = progressBar;
        emoAdapter = new EmoPagerAdapter(context);
        // Counts are loaded before the adapter is set on the pager, so the pager already sees the
        // right page count when it first reads it.
        loadEmoCounts();
        emoPager.setAdapter(emoAdapter);
        this.progressBar.setVisibility(View.INVISIBLE);

        emoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                DebugLog.info(TAG, "onPageSelected==" + position);
                for (int index = 0; index < emoCountList.size(); index++) {
                    int endPage = emoCountList.get(index).getEndPage();
                    // The first group whose end lies past the position holds the page. Example:
                    // with ends 3 and 5, position 4 falls in group 1, so 2 dots show, dot 1 is
                    // selected and tab 1 is chosen.
                    if (endPage > position) {
                        if (index == 0) {
                            showIndex(endPage, position);
                        } else {
                            int start = emoCountList.get(index - 1).getEndPage();
                            showIndex(endPage - start, position - start);
                        }
                        panel.selectTab(index);
                        return;
                    }
                }
            }
        });

    }

    public void setEmoScrollerHeight(int relaHeight) {
        if (emoAdapter != null) {
            // 17 dp are taken off the given height before it reaches the adapter. Example: 250 px
            // at density 2 leaves 216 px.
            int nowHeight = (int) (relaHeight - 17 * AppConfig.density);
            emoAdapter.setItemWidth(nowHeight);
        }
    }

    public void showIndex(int count, int position) {
        DebugLog.info(TAG, "set index count=" + count + "position=" + position);
        // Invalid input leaves the current dots unchanged, and a group of one page clears the dots
        // and shows none.
        if (count > 0 && position >= 0) {
            indexLayout.removeAllViews();
            if (count == 1) {
                return;
            }
            for (int j = 0; j < count; j++) {
                ImageView dotItem = getIdxLayoutDot();
                indexLayout.addView(dotItem);
                if (position == j) {
                    dotItem.setImageResource(R.drawable.kk_muc_emo_idx_selected);
                } else {
                    dotItem.setImageResource(R.drawable.kk_muc_emo_idx_normal);
                }
            }
        }
    }

    private ImageView getIdxLayoutDot() {
        ImageView dotView = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins((int) (7 * AppConfig.density), 0, (int) (7 * AppConfig.density), 0);
        dotView.setLayoutParams(params);
        return dotView;
    }

    /**
     * Once the adapter is released and dropped, setEmoScrollerHeight, refresh and
     * setEmoClickListener do nothing.
     */
    public void release() {
        emoFiles = null;
        emoItems.clear();
        emoCountList.clear();
        currentCountInfo = null;
        if (emoAdapter != null) {
            emoAdapter.release();
            emoAdapter = null;
        }
    }

    private void loadEmoCounts() {
        if (emoAdapter != null) {
            emoCountList.clear();
            int total = 0;
            // The file list is cached in AppSettings, and the asset folder is listed and stored
            // only when nothing is cached. If listing fails, the method returns before the
            // adapter's counts are updated.
            emoFiles = AppSettings.getInstance().getRecommendTags();
            if (null == emoFiles) {
                try {
                    emoFiles = context.getResources().getAssets().list("kktv/new_emo_large");
                    DebugLog.info(TAG, "count=" + emoFiles.length);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                AppSettings.getInstance().setRecommendTags(emoFiles);
            }
            if (emoFiles != null) {
                currentCountInfo = new EmoPageInfo();
                currentCountInfo.setStartPage(0);
                // The page count is the file count divided by 17, rounded up, to match the 17
                // emoticons per grid page. Example: 40 files give 2 with remainder 6, so 3 pages.
                int mod = emoFiles.length % 17;
                int page;
                if (mod == 0) {
                    page = emoFiles.length / 17;
                } else {
                    page = emoFiles.length / 17 + 1;
                }
                currentCountInfo.setEndPage(page);
                currentCountInfo.setHasTitle(false);
                total += currentCountInfo.getEndPage();
                this.emoCountList.add(currentCountInfo);
                emoAdapter.setEmoFiles(emoFiles);
            }
            faceList = (ArrayList<UserCard>) CommonSettings.getInstance().getRecommendList();
            if (faceList != null && faceList.size() > 0) {

                currentCountInfo = new EmoPageInfo();
                // Here startPage is a group id rather than a page number: 1 for cards and 0 for
                // static emoticons. The adapter copies it into currentFaceId.
                currentCountInfo.setStartPage(1);
                // The title flag is off only when the profile level equals 100004.
                currentCountInfo.setHasTitle(CommonSettings.getInstance().getProfileLevel() != 100004);

                // Card pages are the card count divided by 8, rounded up, and are added to the
                // running total so that endPage stays cumulative. Example: 3 static pages and 10
                // cards add 2 pages, so the end and the total are both 5.
                total += faceList.size() % 8 == 0 ? faceList.size() / 8 : faceList.size() / 8 + 1;
                currentCountInfo.setEndPage(total);
                this.emoCountList.add(currentCountInfo);
            }
            // Both values reach the adapter even when a group is missing; with no files and no
            // cards the total is 0.
            emoAdapter.setCountList(emoCountList);
            emoAdapter.setTotalCount(total);
        }
    }

    public ArrayList<EmoPageInfo> getEmoCountList() {
        return emoCountList;
    }

    /**
     * Reloads the groups; notifyDataSetChanged then rebuilds every page, since the adapter returns
     * POSITION_NONE.
     */
    public void refresh() {
        loadEmoCounts();
        if (emoAdapter != null) {
            emoAdapter.notifyDataSetChanged();
        }
    }

    public void setEmoClickListener(RoomCallbacks.EmoClickCallback clickPacksListener) {
        if (emoAdapter != null) {
            emoAdapter.setClickListener(clickPacksListener);
        }
    }

    public class EmoPageInfo {
        private int startPage;
        private int endPage;

        private boolean hasTitle;

        public void setHasTitle(boolean hasTitle) {
            this.hasTitle = hasTitle;
        }

        public int getStartPage() {
            return startPage;
        }

        public void setStartPage(int startPage) {
            this.startPage = startPage;
        }

        public int getEndPage() {
            return endPage;
        }

        public void setEndPage(int endPage) {
            this.endPage = endPage;
        }
    }

}
