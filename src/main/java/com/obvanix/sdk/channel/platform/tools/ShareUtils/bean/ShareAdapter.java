/*
 * Supplies a list widget with one row per share target from a LinkedList of ShareItem, each row
 * showing the item's image resource and name. Layout and view ids are resolved by name through
 * ResourcesUtil, and rows are recycled with a ViewHolder kept in the view's tag.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

import java.util.LinkedList;

/**
 * 弹框 分享列表适配器
 */
public class ShareAdapter extends BaseAdapter {
    /**
     * Kept by reference, so later edits to the caller's list show up in the adapter.
     */
    private LinkedList<ShareItem> list;
    private Context context;

    public ShareAdapter(LinkedList<ShareItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // LinkedList.get walks the list from one end, so each lookup costs time in proportion to
        // position.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes if items are reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        // Inflation and findViewById run only when no recycled view is passed in; reused rows read
        // their holder back from the tag.
        if (view == null) {
            holder = new ViewHolder();

            view = LayoutInflater.from(context).inflate(
                    ResourcesUtil.getLayout("pd_platform_share_choose_platform_item"), null);

            holder.imageview = (ImageView) view.findViewById(ResourcesUtil
                    .getId("pd_platfrom_dialog_share_photo"));
            holder.name = (TextView) view.findViewById(ResourcesUtil.getId("pd_platfrom_share_item_name"));

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // getPhoto must return a drawable resource id, since it is applied as the view background.
        holder.imageview.setBackgroundResource(list.get(position).getPhoto());
        holder.name.setText(list.get(position).getName());

        return view;
    }

    /**
     * 缓存作用
     */
    private class ViewHolder {
        ImageView imageview;
        TextView name;
    }
}
