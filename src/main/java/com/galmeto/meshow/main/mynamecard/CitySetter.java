/*
 * Lets the user pick a city from a two-level expandable list and returns it to the caller.
 * onCreate reads the asset kktv/city.dat as GBK text and parses it as a JSON array. Entries with
 * parent_id 0 go into provinces, and the rest go into lists keyed by parent id. Provinces are then
 * sorted and handed with the map to CityListAdapter, which finds a group's children by looking up
 * that group's id. Tapping a child puts its City, kept in the row's tag, into the result under
 * cityId with RESULT_OK and finishes. Page statistics are reported on resume, on back press and
 * from the title's back button.
 */
package com.galmeto.meshow.main.mynamecard;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.Global;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.util.StatRemark;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CitySetter extends ExpandableListActivity {
	private ArrayList<City> provinces;
	/**
	 * Child cities keyed by their parent_id. A list exists only for parent ids that appear in the
	 * data.
	 */
	private SparseArray<ArrayList<City>> citiesByParent;
	private CityListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_namecard_city_setter);
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_city_set);
        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // The title back button finishes first, then reports its own stat pair, which
                // differs from the one onBackPressed sends.
                StatRemark.insertPage(CitySetter.this, "73", "98");

            }
        });
        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

		provinces = new ArrayList<City>();
		citiesByParent = new SparseArray<ArrayList<City>>();
		loadCities();

		// Only provinces are sorted, using City's own ordering. Each city list keeps the file's
		// order.
		Collections.sort(provinces);
		adapter = new CityListAdapter();
		adapter.setData(provinces, citiesByParent);
		setListAdapter(adapter);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatRemark.insertPage(this, "73", "97");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatRemark.insertPage(this, "73", "99");
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();

		// The adapter holds the same list and map objects, so clearData and the clears below empty
		// the same collections.
		if (adapter != null)
			adapter.clearData();
		adapter = null;

		if (provinces != null)
			provinces.clear();
		provinces = null;

		if (citiesByParent != null)
			citiesByParent.clear();
		citiesByParent = null;
	}

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
            long id) {
    	Intent data = new Intent();
    	// The tag is the City set in getChildView, so the result carries the tapped city itself.
    	data.putExtra("cityId", (City) v.getTag());
    	setResult(RESULT_OK, data);
    	finish();
        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }

    class CityListAdapter extends BaseExpandableListAdapter {
    	private ArrayList<City> groups = new ArrayList<City>();
    	private SparseArray<ArrayList<City>> childrenByParent;

		public CityListAdapter() {
			super();
		}

		void setData(ArrayList<City> groups,
				SparseArray<ArrayList<City>> childrenByParent) {
			// A null groups argument is ignored, and the previous data, including
			// childrenByParent, is kept.
			if (groups != null) {
				this.groups = groups;
				this.childrenByParent = childrenByParent;
			}
		}

		void clearData() {
			if (groups != null)
				groups.clear();
			groups = null;

			if (childrenByParent != null)
				childrenByParent.clear();
			childrenByParent = null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Needs a child list for every group id. loadCities creates a list only for parent ids
			// that occur, so a province with no cities has no list.
			int groupId = groups.get(groupPosition).id;
			return childrenByParent.get(groupId).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions within the group, and getGroupId does the same for groups.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int groupId = groups.get(groupPosition).id;
			return childrenByParent.get(groupId).size();
		}

		/**
		 * Rows are built in code: 100 px high with black 14 sp text. Children are indented 40 and
		 * groups 30 in bold, both scaled by Global.density.
		 */
		public TextView createItemView(boolean isChild) {
			AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 100);
			TextView tv = new TextView(CitySetter.this);
			tv.setId(R.id.city_setter_list_item);
			tv.setTextSize(14);
			tv.setTextColor(0xFF000000);
			tv.setLayoutParams(itemParams);
			tv.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.LEFT);
			if (isChild) {
				tv.setPadding((int) (40 * Global.density), 0, 0, 0);
			} else {
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setPadding((int) (30 * Global.density), 0, 0, 0);
			}
			return tv;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v;
			// Recycled rows are reused as they are, so each one must be a TextView made by
			// createItemView.
			if (convertView == null) {
				v = createItemView(true);
			} else {
				v = convertView;
			}

			City city = (City) getChild(groupPosition, childPosition);
			// onChildClick reads this tag to build the result.
			v.setTag(city);
			((TextView) v).setText(city.name);
			return v;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = createItemView(false);
			} else {
				v = convertView;
			}

			((TextView) v).setText(((City) getGroup(groupPosition)).name);
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

	/**
	 * A JSONException stops the loop but keeps every city parsed before it. An unreadable asset
	 * yields empty text, which fails to parse and leaves both collections empty.
	 */
	private void loadCities() {
		String jsonData = readCityData();
		try {
			JSONArray jArray = new JSONArray(jsonData);
			JSONObject object;
			String name;
			int id, parentId;
			int len = jArray.length();
			for (int i = 0; i < len; i++) {
				object = (JSONObject) jArray.get(i);
				id = object.getInt("id");
				parentId = object.getInt("parent_id");
				name = object.getString("name");
				City city = new City(id, parentId, name);
				// parent_id 0 marks a province. Any other value files the city under that parent,
				// creating the parent's list on first use.
				if (parentId != 0) {
					if (citiesByParent.get(parentId) == null)
						citiesByParent.put(parentId, new ArrayList<City>());
					citiesByParent.get(parentId).add(city);
				} else {
					provinces.add(city);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String readCityData() {
		StringBuilder builder = new StringBuilder();
		try {
			InputStream is = getResources().getAssets().open("kktv/city.dat");
			// The buffer is sized from available() and filled with one read call. On any exception
			// the builder is still empty, so an empty string is returned.
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);
			is.close();
			builder.append(new String(buffer, "gbk"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return builder.toString();
	}
}
