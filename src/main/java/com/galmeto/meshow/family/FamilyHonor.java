/*
 * Shows six family ranking figures as three rows of two cells, each cell made of an icon, a type
 * label and a rank text. onCreate first calls readRanks, which copies the ranks from the launching
 * intent into fields. It then calls populateViews, which finds the cells inside the three row
 * layouts and fills them. The order matters because the rank texts are formatted from those fields
 * when populateViews runs. Page statistics under code "125" are logged on resume, on the back
 * button and on system back.
 */
package com.galmeto.meshow.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.StatRemark;

public class FamilyHonor extends BaseActivity {
	/**
	 * Holds the three views of one cell so that filling the cells below can be written the same
	 * way for every cell.
	 */
	private class HonorCell {
		ImageView icon;
		TextView type;
		TextView rank;
	}

	private class HonorRow {
		HonorCell primary;
		HonorCell secondary;

		/**
		 * Both cells are created here so the view lookups can assign straight into their fields.
		 */
		HonorRow() {
			primary = new HonorCell();
			secondary = new HonorCell();
		}
	}

	/**
	 * Each rank is -1 when its intent extra is missing.
	 */
	private int consumeRank;
	private int popularityRank;
	private int medalRank;
	private int totalLiveRank;
	private int crownCountRank;
	private int diamondCountRank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_family_honor);
		readRanks();
		populateViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatRemark.insertPage(this, "125",
				"99");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatRemark.insertPage(this, "125",
				"97");
	}

	private void readRanks() {
		Intent intent = getIntent();
		consumeRank = intent.getIntExtra("consumeRank", -1);
		popularityRank = intent.getIntExtra("popularityRank", -1);
		medalRank = intent.getIntExtra("medalRank", -1);
		totalLiveRank = intent.getIntExtra("totalLiveRank", -1);
		crownCountRank = intent.getIntExtra("crownCountRank", -1);
		diamondCountRank = intent.getIntExtra("diamondCountRank", -1);
	}

	private void populateViews() {
		((TextView) findViewById(R.id.kk_title_text))
				.setText(R.string.title_family_honor);

		((ImageView) findViewById(R.id.left_bt))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						// Logged after finish, with a code different from the system-back code in
						// onBackPressed.
						StatRemark.insertPage(FamilyHonor.this, "125",
								"98");
					}
				});

		findViewById(R.id.right_bt).setVisibility(View.GONE);

		// Every row layout reuses the same child ids, so each lookup starts from its container
		// (item, item2 or item3). A lookup from the activity would return the first match every
		// time.
		HonorRow row1 = new HonorRow();
		row1.primary.icon = (ImageView) findViewById(R.id.item)
				.findViewById(R.id.icon);
		row1.primary.type = (TextView) findViewById(R.id.item).findViewById(
				R.id.type);
		row1.primary.rank = (TextView) findViewById(R.id.item).findViewById(
				R.id.rank);
		row1.secondary.icon = (ImageView) findViewById(R.id.item).findViewById(
				R.id.icon2);
		row1.secondary.type = (TextView) findViewById(R.id.item).findViewById(
				R.id.type2);
		row1.secondary.rank = (TextView) findViewById(R.id.item).findViewById(
				R.id.rank2);

		HonorRow row2 = new HonorRow();
		row2.primary.icon = (ImageView) findViewById(R.id.item2).findViewById(
				R.id.icon);
		row2.primary.type = (TextView) findViewById(R.id.item2).findViewById(
				R.id.type);
		row2.primary.rank = (TextView) findViewById(R.id.item2).findViewById(
				R.id.rank);
		row2.secondary.icon = (ImageView) findViewById(R.id.item2)
				.findViewById(R.id.icon2);
		row2.secondary.type = (TextView) findViewById(R.id.item2).findViewById(
				R.id.type2);
		row2.secondary.rank = (TextView) findViewById(R.id.item2).findViewById(
				R.id.rank2);

		HonorRow row3 = new HonorRow();
		row3.primary.icon = (ImageView) findViewById(R.id.item3).findViewById(
				R.id.icon);
		row3.primary.type = (TextView) findViewById(R.id.item3).findViewById(
				R.id.type);
		row3.primary.rank = (TextView) findViewById(R.id.item3).findViewById(
				R.id.rank);
		row3.secondary.icon = (ImageView) findViewById(R.id.item3)
				.findViewById(R.id.icon2);
		row3.secondary.type = (TextView) findViewById(R.id.item3).findViewById(
				R.id.type2);
		row3.secondary.rank = (TextView) findViewById(R.id.item3).findViewById(
				R.id.rank2);

		// Pairings: row 1 shows consumption and popularity, row 2 shows medals and total live
		// time, and row 3 shows crowns and diamond counts.
		row1.primary.icon.setBackgroundResource(R.drawable.kk_family_consume_rank);
		row1.secondary.icon.setBackgroundResource(R.drawable.kk_family_popularity_rank);
		row2.primary.icon.setBackgroundResource(R.drawable.kk_family_medalr_ank);
		row2.secondary.icon.setBackgroundResource(R.drawable.kk_family_totallive_rank);
		row3.primary.icon.setBackgroundResource(R.drawable.kk_family_crowncount_rank);
		row3.secondary.icon.setBackgroundResource(R.drawable.kk_family_diamondcount_rank);
		row1.primary.type.setText(R.string.family_honor_type_consume);
		row1.secondary.type.setText(R.string.family_honor_type_pop);
		row2.primary.type.setText(R.string.family_honor_type_medal);
		row2.secondary.type.setText(R.string.family_honor_type_time);
		row3.primary.type.setText(R.string.family_honor_type_crown);
		row3.secondary.type.setText(R.string.family_honor_type_bigcrown);
		// Each rank is the format argument of family_honor_character, and none is checked first,
		// so a missing extra is shown as -1.
		row1.primary.rank.setText(getString(R.string.family_honor_character,
				consumeRank));
		row1.secondary.rank.setText(getString(
				R.string.family_honor_character, popularityRank));
		row2.primary.rank.setText(getString(R.string.family_honor_character,
				medalRank));
		row2.secondary.rank.setText(getString(
				R.string.family_honor_character, totalLiveRank));
		row3.primary.rank.setText(getString(R.string.family_honor_character,
				crownCountRank));
		row3.secondary.rank.setText(getString(
				R.string.family_honor_character, diamondCountRank));
	}
}
