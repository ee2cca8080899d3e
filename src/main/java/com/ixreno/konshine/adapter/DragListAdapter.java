package com.ixreno.konshine.adapter;

import android.widget.BaseAdapter;

/**
 * 可拖动排序列表（DragListView）的适配器：拖动开始、两行交换、放下时由列表调用
 */
public abstract class DragListAdapter extends BaseAdapter {

    /** 开始拖动 */
    public abstract void swapStart();

    /**
     * 拖动经过相邻行时交换两行
     * @return 已交换
     */
    public abstract boolean swapData(int startPosition, int endPosition);

    /** 放下，拖动结束 */
    public abstract void swapStop();
}
