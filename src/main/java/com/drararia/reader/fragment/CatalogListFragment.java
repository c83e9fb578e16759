/*
 * Shows a book's chapter list in the load-more recycler set up by RefreshLimitFragment, reading
 * the book from the host activity through OnListFragmentInteractionListener. onCreateView shows
 * chapters the host already holds at once, or a progress indicator when that list is empty.
 * initView then builds or refreshes the adapter and scrolls to the chapter being read. The host is
 * bound in onAttach and cleared in onDetach, and initView relies on the views created in
 * onCreateView.
 */
package com.drararia.reader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.reader.R;
import com.drararia.reader.adapter.CatalogAdater;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.bean.Chapter;

/**
 * A fragment representing a list of Items.
 * <p/>
 * 章节目录，若已有本地章节则先显示出来，否则显示loading。
 */
public class CatalogListFragment extends RefreshLimitFragment {

    /**
     * Host activity, set in onAttach and null after onDetach; it is also handed to the adapter
     * when the adapter is built.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Created by the first initView call and reused, so later calls only refresh the data.
     */
    private CatalogAdater adater;

    public static CatalogListFragment newInstance() {
        return new CatalogListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog_list, container, false);
        initRecyclerView(savedInstanceState, view);
        initLoadview(view);
        //显示本地章节
        if (mListener != null && mListener.getBookInfo().chaters.size() > 0) {
            initView(mListener.getBookInfo());
        } else {
            setProgressVisibi(true);
        }
        return view;
    }

    public void initView(BookInfo bookInfo) {
        setProgressVisibi(false);
        if (adater == null) {
            adater = new CatalogAdater(getContext(), bookInfo, recyclerView, mListener);
            recyclerView.setAdapter(adater);
        }
        adater.cnotifyDataSetChanged();
        //定位到正在阅读的章节
        int position = findChapterById(bookInfo.readingChapterId, bookInfo);
        // A reading chapter that is not in the list resolves to 0, so the list scrolls to the top.
        layoutManager.scrollToPosition(position);


    }

    /**
     * Scans in order and returns the index of the first chapter whose chapterId matches, or 0 if
     * none does. For ids 11, 12, 13 and reading id 13 it returns 2; for reading id 99 it returns
     * 0.
     */
    private int findChapterById(int readingChapterId, BookInfo bookInfo) {
        int i = 0;
        for (Chapter c : bookInfo.chaters) {
            if (readingChapterId == c.chapterId)
                return i;
            else
                i++;
        }
        return 0;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here, at attach time, instead of at
        // first use.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void preStartReader();
        BookInfo getBookInfo();
    }
}
