/*
 * Shows saved accounts as rows in a dropdown list. Each row gets the account text, an icon chosen
 * from the account type and a delete icon. Rows are inflated once and reused through a ViewHolder
 * tag. A delete click is reported to the deleteLisenter given at construction, together with the
 * row's position. setList swaps in a new list and triggers a refresh. The adapter never removes
 * entries itself, so any removal must be done by the caller, followed by setList.
 */
package com.obvanix.pd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.List;

/**
 * 类型：MyListViewAdapter <br/>
 * 说明：账号Adapter
 */
public class MyListViewAdapter extends BaseAdapter{
    private Context context;
    private List<PdAccBean> list;
    /**
     * May be null, in which case no click handler is ever set on the delete icon.
     */
    private deleteLisenter deleteAccount;

    /**
     * Callback for the delete icon; it receives the clicked view and the position the row was last
     * bound to.
     */
    public interface deleteLisenter{
        public void deleteAccount(View v, int position);
    }

    public MyListViewAdapter(Context context, List<PdAccBean> list,
            deleteLisenter listener) {
        this.context=context;
        this.list=list;
        this.deleteAccount=listener;
    }

    /**
     * Replaces the backing list and calls notifyDataSetChanged, so the list view re-reads the
     * count and rebinds its visible rows.
     */
    public void setList(List<PdAccBean> list){
        this.list=list;
        notifyDataSetChanged();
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
        if(convertView==null){
            holder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_spinner_item", context), null);
            holder.account=(TextView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_account"));
            holder.delete=(ImageView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_delete"));
            holder.type=(ImageView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_item_adapter"));
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        // All four icon ids are looked up by name on every bind, before the type check picks one
        // of them.
        int pd_sdk_dialog_spinner_account_down = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_account_down");
        int pd_sdk_dialog_spinner_gp_down = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_gp_down");
        int pd_sdk_dialog_spinner_fb_down = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_fb_down");
        int pd_sdk_dialog_spinner_em_down = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_em_down");
        // 按账号类型显示对应图标，未知类型使用普通账号图标
        if (list.get(position).getAccountType() != null) {
            // The literal comes first, so equals is called on the constant. "cu_acc_type" maps to
            // the same plain account icon as unmatched and null types.
            if ("fb_acc_type".equals(list.get(position).getAccountType())){
                holder.type.setImageResource(pd_sdk_dialog_spinner_fb_down);
            }else if ("gp_acc_type".equals(list.get(position).getAccountType())){
                holder.type.setImageResource(pd_sdk_dialog_spinner_gp_down);
            }else if ("cu_acc_type".equals(list.get(position).getAccountType())){
                holder.type.setImageResource(pd_sdk_dialog_spinner_account_down);
            }else if ("em_acc_type".equals(list.get(position).getAccountType())){
                holder.type.setImageResource(pd_sdk_dialog_spinner_em_down);
            }else{
                holder.type.setImageResource(pd_sdk_dialog_spinner_account_down);
            }
        } else {
            holder.type.setImageResource(pd_sdk_dialog_spinner_account_down);
        }
        holder.account.setText(list.get(position).getmAcc());

        if(deleteAccount!=null){
            // A new listener is built on each bind and replaces the old one. A recycled row's
            // delete icon therefore reports the position of the item it currently shows, not the
            // first one it showed.
            class deleteOnclickLisenter implements View.OnClickListener{
                @Override
                public void onClick(View v) {
                    if(deleteAccount!=null){
                        deleteAccount.deleteAccount(v, position);
                    }

                }
            }

            deleteOnclickLisenter lisenter=new deleteOnclickLisenter();
            holder.delete.setOnClickListener(lisenter);
        }

        return convertView;
    }

    private class ViewHolder{
        TextView account;
        ImageView delete;
        ImageView type;
    }

}
