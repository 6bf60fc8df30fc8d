/*
 * Generic BaseAdapter that owns an in-memory list of entities and calls notifyDataSetChanged after
 * each change to it. Subclasses give only getView, using mItemResId as the row layout and getItem
 * for the data.
 */
package com.galnelia.streetpersoncheck.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListViewAdapter<ViewHolder, Entity> extends BaseAdapter {

    protected Context mContext;
    protected int mItemResId;
    /**
     * The adapter owns this list, and getAllItem returns the same object. Changes made through
     * that reference skip notifyDataSetChanged, so the list view is not refreshed.
     */
    protected List<Entity> mDataList = new ArrayList<Entity>();
    protected boolean mItemCanClick = false;
    protected OnRefreshListener mListener;

    public SimpleListViewAdapter(Context context, int itemResId, boolean itemCanClick) {
        mContext = context;
        mItemResId = itemResId;
        mItemCanClick = itemCanClick;
    }

    @Override
    public boolean isEnabled(int position) {
        // One flag decides for every row at once whether it can be clicked; position is ignored.
        return mItemCanClick;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Entity getItem(int position) {
        return mDataList.get(position);
    }

    public List<Entity> getAllItem() {
        return mDataList;
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the row index, so IDs shift when rows are inserted or removed.
        return position;
    }

    /**
     * Replaces the contents: clearing first means a reload never adds duplicates of the old rows.
     */
    public void load(List<Entity> object) {
        clear();
        addItemList(object);
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    public void addItem(int position, Entity object) {
        mDataList.add(position, object);
        notifyDataSetChanged();
    }

    public void addItemList(List<Entity> object) {
        // Notifies once for each element, so a list of n items triggers n refreshes; an empty list
        // adds nothing and triggers no refresh.
        for (Entity e : object) {
            mDataList.add(e);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        mDataList.remove(position);
        notifyDataSetChanged();
    }

    public void changeItem(int position, Entity object) {
        mDataList.set(position, object);
        notifyDataSetChanged();
    }

    public void setRefreshListener(OnRefreshListener<Entity> listener) {
        mListener = listener;
    }

    public interface OnRefreshListener<Entity> {
        void onRefreshView(String code);
    }
}
