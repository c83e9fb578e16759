/*
 * Holds one section's row list and a view type, which is 0 unless given. The constructors without
 * a list start from an empty ArrayList. The constructors with a list keep the passed reference, so
 * later changes to that list show through getRowDatas.
 */
package com.drararia.custom_library.view.recyclerview;

import java.util.ArrayList;
import java.util.List;

public class Section<T> {

    private List<T> datas;
    private int viewType = 0;

    public Section() {
        datas = new ArrayList<>();
    }

    public Section(List<T> datas) {
        this.datas = datas;
    }

    public Section(List<T> datas,int viewType) {
        this.datas = datas;
        this.viewType = viewType;
    }

    public Section(int viewType) {
        this();
        this.viewType = viewType;
    }


    public int getViewType() {
        return viewType;
    }

    public List<T> getRowDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
    }
}
