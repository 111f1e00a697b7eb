/*
 * Searches the area-code list that AreaCodeActivity passes under "SourceDateList" and returns the
 * tapped SortModel under "AREA_CODE_SORT_MODEL" with RESULT_OK. Every text change builds a fresh
 * SortAdapter from the matches and sets it on the ListView, so the adapter field always matches
 * what is on screen. Until the first change no adapter exists, which is why the click handler
 * checks for null. The close text finishes without setting a result, so the caller sees the search
 * as cancelled.
 */
package com.cydelix.tangmeeting.invitation.areacode;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchAreaCodeActivity extends BaseToolbarActivity {
    private ClearEditText searchCet;
    private ListView resultLv;
    private SortAdapter adapter;
    private List<SortModel> mSourceDateList;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_search_area_code;
    }

    @Override
    protected void initViewsAndEvents() {
        searchCet = (ClearEditText) findViewById(R.id.et_search);
        resultLv = (ListView) findViewById(R.id.id_search_area_code_lv);
        // filterData iterates this list without a null check, so the caller must always supply the
        // extra.
        mSourceDateList = (List) getIntent().getSerializableExtra("SourceDateList");

        // Register an edit box to listen for text changes.
        searchCet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, so the results follow the box as the user types.
                filterData(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.id_address_search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Still null if the user taps before typing anything.
                if (adapter == null) return;
                SortModel item = adapter.getItem(position);
                if (item != null) {
                    // The input panel is hidden before finishing, so the keyboard does not linger
                    // over the returning screen.
                    hideInputMethodPanel();
                    Intent intent = new Intent();
                    intent.putExtra("AREA_CODE_SORT_MODEL", item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Filters the source list by the input box content and shows the matches.
     */
    private void filterData(CharSequence charStr) {
        List<SortModel> filterDateList = new ArrayList<>();
        // Empty text yields an empty adapter rather than the full list, so clearing the box clears
        // the results.
        if (TextUtils.isEmpty(charStr)) {
            // clear data
            adapter = new SortAdapter(this, filterDateList);
            resultLv.setAdapter(adapter);
        } else {
            String filterStr = charStr.toString().toLowerCase();
            // Each model is tested against its name (case-insensitively), then its pinyin, then
            // its code. The continue after a hit adds each model at most once, and matches keep
            // source order.
            for (SortModel sortModel : mSourceDateList) {
                String name = sortModel.getName();
                if (name.toLowerCase().contains(filterStr)) {
                    filterDateList.add(sortModel);
                    continue;
                }
                String pinyin = sortModel.getPinyin();
                if (pinyin.contains(filterStr)) {
                    filterDateList.add(sortModel);
                    continue;
                }
                String code = sortModel.getCode();
                if (code.contains(charStr)) {
                    filterDateList.add(sortModel);
                }
            }
            adapter = new SortAdapter(this, filterDateList);
            resultLv.setAdapter(adapter);
        }
    }
}
