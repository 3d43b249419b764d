/*
 * Backs a grid of pay items. Each cell is inflated once from a layout that ResourcesUtil looks up
 * by name. Its image and text views are cached in a ViewHolder stored as the view's tag. Recycled
 * cells are then refilled from the PayItem at their position.
 */
package com.obvanix.pd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.LinkedList;

/**
 * 类型：MyAdapter <br/>
 * 说明：充值GrindView的Adapter
 */
public class MyAdapter extends BaseAdapter {

    private LinkedList<PayItem> list;

    private Context context;

    public MyAdapter(LinkedList<PayItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The null parent means the XML root's layout params are not applied. The holder is
            // stored as the tag so recycled calls can skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_pay_item", context), null);
            holder.imageview = (ImageView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_item_photo"));
            holder.name = (TextView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_item_name"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs for new and recycled cells alike, so each cell shows the item at its current
        // position, not stale content.
        holder.imageview.setBackgroundResource(list.get(position).getPhoto());
        holder.name.setText(list.get(position).getName());

        return convertView;
    }

    private class ViewHolder {
        ImageView imageview;
        TextView name;
    }

}
