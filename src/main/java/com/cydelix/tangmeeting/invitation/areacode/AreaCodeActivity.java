/*
 * Shows a letter-indexed list of area codes built from a string-array resource and returns the
 * chosen SortModel to the caller under the extra "AREA_CODE_SORT_MODEL". Each array entry is split
 * into name, code and pinyin, and the pinyin's first letter becomes the sort letter that the side
 * bar uses to jump through the list. Tapping the search row passes the whole parsed list to
 * SearchAreaCodeActivity. When that screen returns RESULT_OK, its pick is forwarded as this
 * screen's own result, so the caller gets the same extra whichever path the user takes.
 */
package com.cydelix.tangmeeting.invitation.areacode;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.base.IPresenter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.SideBar;

import java.util.ArrayList;

public class AreaCodeActivity extends BaseToolbarActivity {
    private IPresenter mPresenter;
    private ListView list;
    private SortAdapter adapter;
    protected LayoutInflater mInflater;
    /**
     * Matched in onActivityResult so that only results coming back from the search screen are
     * forwarded.
     */
    private final int REQUEST_CODE_SEARCH = 2;
    /**
     * Parsed once and shared by the adapter and the search intent; it is an ArrayList so it can go
     * into the intent as a Serializable extra.
     */
    private ArrayList<SortModel> mSourceDateList;

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_area_code;
    }

    @Override
    protected void initViewsAndEvents() {
        list = (ListView) findViewById(R.id.id_area_code_lv);
        SideBar sideBar = (SideBar) findViewById(R.id.id_area_code_sb);
        mInflater = getLayoutInflater();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jump to the first item of the touched letter in the side bar.
                int position = adapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no item starts with the touched letter,
                // and in that case the list stays where it is.
                if (position != -1) {
                    list.setSelection(position);
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortModel item = adapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra("AREA_CODE_SORT_MODEL", item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // The adapter is built here, after the listeners above are registered; they read the
        // adapter only when touched or clicked, so it is set by then.
        String[] date = getResources().getStringArray(R.array.gnet_global_code);
        mSourceDateList = filledData(date);
        adapter = new SortAdapter(this, mSourceDateList);
        list.setAdapter(adapter);

        findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AreaCodeActivity.this, SearchAreaCodeActivity.class);
                intent.putExtra("SourceDateList", mSourceDateList);
                startActivityForResult(intent, REQUEST_CODE_SEARCH);
            }
        });
    }

    @Override
	protected int getMode() {
		return 2;
	}

	@Override
	protected IPresenter getPresenter() {
		return mPresenter;
	}

	/**
     * Fill in the data.
     */
    private ArrayList<SortModel> filledData(String[] date) {
        ArrayList<SortModel> mSortList = new ArrayList<>();

        // Entries keep resource order and are not sorted here. Each entry needs at least three
        // comma-separated parts and a non-empty pinyin, or the indexing or substring throws; for
        // example, pinyin "abc" gives sort letter "A".
        for (int i = 0; i < date.length; i++) {
            // Item format: name,code,pinyin
            String[] contents = date[i].split(",");
            SortModel sortModel = new SortModel();
            sortModel.setName(contents[0]);
            sortModel.setCode(contents[1]);
            sortModel.setPinyin(contents[2]);
            String letter = contents[2].substring(0, 1);
            sortModel.setSortLetters(letter.toUpperCase());

            mSortList.add(sortModel);
        }
        return mSortList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful search is forwarded; closing the search screen without a pick comes
        // back as cancelled and leaves this list open.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("AREA_CODE_SORT_MODEL", data.getSerializableExtra("AREA_CODE_SORT_MODEL"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
