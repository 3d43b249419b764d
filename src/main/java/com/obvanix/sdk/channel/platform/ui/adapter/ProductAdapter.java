/*
 * Shows a list of GoodsItem records in an Android list view, each row being a product icon with a
 * multi-line text summary. The adapter holds whatever list setItems was given. For a new row,
 * getView builds a ViewHolder; for a recycled row, it takes the holder back from the row's tag;
 * then it binds the item at that position. Binding starts an image request through the shared
 * NetworkCenter Volley loader and cancels the holder's previous request, so a reused row does not
 * receive an earlier item's icon.
 */
package com.obvanix.sdk.channel.platform.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

    private final Context mContext;

    public ProductAdapter(Context context) {
        mContext = context;
    }

    private List<GoodsItem> items;

    public List<GoodsItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list by reference and does not notify observers, so a list on screen
     * redraws only after notifyDataSetChanged is called.
     */
    public void setItems(List<GoodsItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows before setItems has been
        // called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow its item when the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View rootView = null;
        if (convertView == null) {
            holder = new ViewHolder(mContext);
            rootView = holder.getRootView();
        } else {
            rootView = convertView;
            // Every row built by this adapter carries its holder as its tag, set in the ViewHolder
            // constructor, so this cast holds for views this adapter returned.
            holder = (ViewHolder) rootView.getTag();
        }
        GoodsItem item = items.get(position);
        holder.bindView(item);
        return rootView;
    }

    /**
     * Builds the row's views in code rather than from a layout resource. It keeps the last image
     * request so that binding a new item can cancel it.
     */
    private static class ViewHolder {

        ImageView iv_icon;
        TextView tv_text;
        ImageLoader.ImageContainer iconRequest;

        private RelativeLayout rootView;

        public ViewHolder(Context context) {
            rootView = new RelativeLayout(context);
            // Neither child gets RelativeLayout rules, so their placement comes from this
            // container gravity.
            rootView.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(params);

            iv_icon = new ImageView(context);
            RelativeLayout.LayoutParams params_iv = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            iv_icon.setLayoutParams(params_iv);
            iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rootView.addView(iv_icon);

            tv_text = new TextView(context);
            ViewGroup.LayoutParams params_tv = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tv_text.setLayoutParams(params_tv);
            tv_text.setGravity(Gravity.CENTER);
            // The unit is scaled pixels, the default for setTextSize(float).
            tv_text.setTextSize(12);
            rootView.addView(tv_text);

            rootView.setTag(this);
        }

        public View getRootView() {
            return rootView;
        }

        public void bindView(GoodsItem item) {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_icon, android.R.mipmap.sym_def_app_icon, android.R.mipmap.sym_def_app_icon);
            if (iconRequest != null) {
                // Without this, a slow response for the previous item could still land in this
                // recycled ImageView.
                iconRequest.cancelRequest();
            }
            iconRequest = NetworkCenter.getInstance().getImageLoader().get(item.getGoodsIcon(), listener);
            String str_id = "id:" + item.getGoodsId();
            String str_rid = "\nRid:" + item.getGoodsRegisterId();
            String str_name = "\nname:" + item.getGoodsName();
            String str_price = "\nPrice:" + item.getGoodsPrice();
            String str_des = "\nDes:" + item.getGoodsDescribe();
            String str_num = "\nNum:" + item.getGoodsNumber();
            // Builds six labelled lines. For example, id 7 and name Gem start the text as "id:7",
            // then the Rid line, then "name:Gem".
            tv_text.setText(str_id + str_rid + str_name + str_price + str_des + str_num);
        }
    }

}
