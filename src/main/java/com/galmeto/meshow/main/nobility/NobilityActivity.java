/*
 * Shows the signed-in user's nobility: the avatar and nickname from AppSettings, the rank icon,
 * title and remaining time, and a three-column grid of its powers. onCreate reads an optional room
 * id, builds the views and asks NobilityPresenter to load. The presenter answers through
 * showNobility, which stores the result and hands its powers list to AuthorityAdapter. onResume
 * reloads when the screen was paused for more than three seconds, and a successful result from any
 * started activity closes the screen.
 */
package com.galmeto.meshow.main.nobility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.struct.Nobility;
import com.galmeto.meshow.struct.NobilityAuthority;

import java.util.List;

@MvpBinding
public class NobilityActivity extends BaseMvpActivity<NobilityView, NobilityPresenter> implements NobilityView{

    /**
     * Set in onPause and compared in onResume. It starts at 0, so the first onResume right after
     * onCreate also passes the three-second check and sends a second request.
     */
    long pauseTime = 0;

    /**
     * Holds -1 when the intent carries no "roomId" extra. The shop button uses this to choose
     * between the general shop and the room shop.
     */
    private long roomId;
    /**
     * Holds the last non-null result from showNobility. It stays null until the first load
     * succeeds, so the renew button does nothing before then.
     */
    private Nobility nobility;

    private CircleImageView avatarView;
    private ImageView iconView;
    private TextView titleView;
    private TextView nameView;
    private TextView deadlineView;
    private IRecyclerView authorityList;

    private View continueView;
    private AuthorityAdapter authorityAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_my_nobility);
        roomId = getIntent().getLongExtra("roomId", -1L);
        initViews();
        loadNobility();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: paused at 10,000 ms and resumed at 12,500 ms gives 2,500, so nothing is
        // reloaded. Resumed at 14,000 ms gives 4,000, and a fresh request is sent.
        if (System.currentTimeMillis() - pauseTime > 3000) {
            loadNobility();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseTime = System.currentTimeMillis();
    }

    private void loadNobility() {
        presenter.loadNobility();
    }

    private void initViews() {
        // Sets up the top bar with an empty title and a FAQ button on the right.
        title("").right(R.string.kk_nobility_FAQ).rightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.openNobilityFaq(NobilityActivity.this);
            }
        });
        iconView = (ImageView) findViewById(R.id.nobility_icon);
        titleView = (TextView) findViewById(R.id.nobility_title);
        avatarView = (CircleImageView) findViewById(R.id.head);
        // For the placeholder, a sex value of 1 picks the men's default avatar, and any other
        // value picks the women's.
        Glide.with(this).load(AppSettings.getInstance().getAvatarUrl()).asBitmap()
                .placeholder(AppSettings.getInstance().getSex() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women).into(avatarView);

        nameView = (TextView) findViewById(R.id.name);
        nameView.setText(AppSettings.getInstance().getNickName());

        deadlineView = (TextView) findViewById(R.id.nobility_deadline);
        // INVISIBLE rather than GONE keeps its space in the layout until showNobility fills it.
        deadlineView.setVisibility(View.INVISIBLE);

        continueView = findViewById(R.id.continue_nobility);
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until a nobility has been loaded, because the order needs its
                // nobilityId.
                if (nobility != null) {
                    CommonUtil.openNobilityOrder(NobilityActivity.this, nobility.nobilityId);
                }
            }
        });

        findViewById(R.id.nobility_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 is the default from onCreate and means no room was passed in.
                if (roomId == -1L) {
                    CommonUtil.openNobilityShop(NobilityActivity.this);
                } else {
                    CommonUtil.openNobilityShopForRoom(NobilityActivity.this, Long.valueOf(roomId));
                }
            }
        });

        authorityList = (IRecyclerView) findViewById(R.id.nobility_authority);
        authorityList.setLayoutManager(new GridLayoutManager(this, 3));
        // Draws the grid lines. The whole canvas is filled with the light colour before the items
        // draw, and the 0.5dp gaps left by getItemOffsets let it show between cells.
        authorityList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                c.drawColor(Color.parseColor("#f3f5f9"));
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Positions 0, 3, 6 and so on start a row, and only they get a left gap. This puts
                // a line on the outer left edge without doubling the lines between cells. Every
                // cell gets right and bottom gaps, and none gets a top gap.
                boolean firstColumn = parent.getChildAdapterPosition(view) % 3 == 0;
                outRect.set(firstColumn ? CommonUtil.dpToPx(0.5f) : 0, 0,
                        CommonUtil.dpToPx(0.5f), CommonUtil.dpToPx(0.5f));
            }
        });
        authorityAdapter = new AuthorityAdapter(this);
        authorityList.setIAdapter(authorityAdapter);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result closes this screen, whatever the request code.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void showNobility(Nobility nobility) {
        // A null result leaves the screen as it was, including the previously stored nobility.
        if (nobility != null) {
            this.nobility = nobility;
            // At the level equal to RoomConstants.RoomType.TYPE_8 the renew button is hidden, and
            // any other level shows it.
            if (nobility.nobilityLevel == RoomConstants.RoomType.TYPE_8) {
                continueView.setVisibility(View.GONE);
            } else {
                continueView.setVisibility(View.VISIBLE);
            }
            deadlineView.setVisibility(View.VISIBLE);
            // State 1 uses the remaining-time text and any other state uses the keep-nobility
            // text. Both format leftTime into the string.
            if (nobility.nobilityState == 1) {
                deadlineView.setText(ResUtil.getFormattedString(R.string.kk_nobility_left_time, Integer.valueOf(nobility.leftTime)));
            } else {
                deadlineView.setText(ResUtil.getFormattedString(R.string.kk_keep_nobility_left_time, Integer.valueOf(nobility.leftTime)));
            }
            Glide.with(this).load(nobility.nobilityIcon.large).asBitmap().into(iconView);
            titleView.setText(nobility.nobilityName);
            // Hands the list to the adapter, which redraws the whole grid.
            authorityAdapter.setAuthorities(nobility.powers);
        }
    }

    /**
     * Holds the icon, title and description views of one grid cell, looked up once per inflated
     * item.
     */
    public static class AuthorityViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView contentView;
        public AuthorityViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.authority_content);
            titleView = (TextView) itemView.findViewById(R.id.authority_title);
            iconView = (ImageView) itemView.findViewById(R.id.authority_icon);
        }
    }

    /**
     * Binds each NobilityAuthority to a cell: the icon is loaded by Glide from powerIcon.phone,
     * and the name and description are set as text. The list reference is kept as given, and a
     * null list shows no cells.
     */
    public static class AuthorityAdapter extends RecyclerView.Adapter {

        private final Context context;
        private List<NobilityAuthority> authorities;

        public AuthorityAdapter(Context context) {
            this.context = context;
        }

        public void setAuthorities(List<NobilityAuthority> authorities) {
            this.authorities = authorities;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAuthorityHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createAuthorityHolder, so this cast holds.
            bindAuthorityHolder((AuthorityViewHolder) holder, position);
        }

        public AuthorityViewHolder createAuthorityHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the item the grid's layout
            // params, while the RecyclerView attaches it itself. viewType is not used, so all
            // cells share one layout.
            return new AuthorityViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_meshow_nobility_authority_item, parent, false));
        }

        public void bindAuthorityHolder(AuthorityViewHolder h, int position) {
            NobilityAuthority authority = authorities.get(position);
            Glide.with(context).load(authority.powerIcon.phone).asBitmap().into(h.iconView);
            h.titleView.setText(authority.powerName);
            h.contentView.setText(authority.powerDesc);
        }

        @Override
        public int getItemCount() {
            return authorities == null ? 0 : authorities.size();
        }
    }
}
