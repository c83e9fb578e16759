/*
 * Lays out a toolbar, two EditTexts and a commit button, and leaves the title and the submit
 * action to subclasses through setTitle and onCommit.
 */
package com.drararia.reader.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drararia.reader.R;

/**
 * 文字输入界面的基类：子类在 super.onCreate 之前设置 maxLength、isMultiLine 和 dialog，
 * 之后填写输入框和提交按钮，点击提交时调用 onCommit()
 */
public abstract class InputTextActivity extends BaseActivity {
    /**
     * Maximum number of characters in the visible field; left at 0, the LengthFilter would accept
     * no text at all.
     */
    protected int maxLength;
    protected boolean isMultiLine;
    protected Dialog dialog;
    protected EditText inputContent;
    protected EditText singleInputContent;
    protected Button commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The subclass titles the toolbar before setSupportActionBar installs it.
        setTitle(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputContent = (EditText) findViewById(R.id.inputContent);
        singleInputContent = (EditText) findViewById(R.id.singleInputContent);
        //只显示与 isMultiLine 对应的输入框
        EditText input = isMultiLine ? inputContent : singleInputContent;
        (isMultiLine ? singleInputContent : inputContent).setVisibility(View.GONE);
        // The length limit goes only on the visible field; the hidden one gets no filter.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        commit = (Button) findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommit();
            }
        });
    }

    public abstract void setTitle(Toolbar toolbar);

    public abstract void onCommit();
}
