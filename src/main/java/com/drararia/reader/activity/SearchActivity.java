/*
 * Collects a search keyword and opens BookListActivity with the search URL. The query parameters
 * travel through the public cache under the key "search", and that same key is passed as
 * PARAMS_ID, so the list screen can find them. Each search overwrites the previous entry.
 */
package com.drararia.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drararia.custom_library.publiccache.PublicCacheManager;
import com.drararia.reader.R;
import com.drararia.reader.constant.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 按关键字搜索书籍：结果交给书籍列表分页显示
 */
public class SearchActivity extends BaseActivity {
    private EditText keywordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        keywordEdit = (EditText) findViewById(R.id.search_keyword);
        findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = keywordEdit.getText().toString().trim();
                // Whitespace is trimmed first, so a keyword made only of spaces counts as empty
                // and just shows the hint.
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeybord(keywordEdit);
                Map<String, Object> params = new HashMap<>();
                params.put("keyword", keyword);
                // The map is stored before the activity starts, so it is already in the cache when
                // the list screen reads it.
                PublicCacheManager.getInstance().putCache("search", params);
                Intent intent = new Intent(SearchActivity.this, BookListActivity.class);
                intent.putExtra(BookListActivity.PARAMS_URL, Constant.SEARCH_URL);
                intent.putExtra(BookListActivity.PARAMS_ID, "search");
                // The keyword itself becomes the result screen's title.
                intent.putExtra(BookListActivity.TITLE, keyword);
                startActivity(intent);
            }
        });
    }
}
