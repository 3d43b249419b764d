/*
 * Fills a grid of login options from a list of PDMoreLoginBeans, one cell per bean in list order.
 * Cells are inflated once and reused through a ViewHolder tag. Each bean's icon and display name
 * are passed through ResourcesUtil lookups when the cell is bound, rather than set directly.
 */
package com.obvanix.pd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.List;

/**
 * 类型：MyGridViewAdapter <br/>
 * 说明：登录方式GridView的Adapter
 */

public class MyGridViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference as given, and getCount reads its size on every call, so a null list fails
     * as soon as the grid asks for the count.
     */
    private List<PDMoreLoginBeans> mLoginBeansList;

    public MyGridViewAdapter(Context context, List<PDMoreLoginBeans>loginBeansList) {
        this.mContext = context;
        this.mLoginBeansList = loginBeansList;
    }

    @Override
    public int getCount() {
        return mLoginBeansList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLoginBeansList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayout( "pd_sdk_login_gridview_items" , mContext), null);
            holder.imageview = (ImageView) convertView.findViewById(ResourcesUtil.getId( "pd_sdk_login_item_iv" ));
            holder.name = (TextView) convertView.findViewById(ResourcesUtil.getId( "pd_sdk_login_item_tv" ));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getLoginIcon and getLoginDisplayName are resolved through ResourcesUtil.getDrawable and
        // getString here, not used directly as resource ids.
        holder.imageview.setBackgroundResource(ResourcesUtil.getDrawable(mLoginBeansList.get(position).getLoginIcon()));
        holder.name.setText(ResourcesUtil.getString(mLoginBeansList.get(position).getLoginDisplayName()));
        return convertView;
    }

    private class ViewHolder {
        ImageView imageview;
        TextView name;
    }
}
