/*
 * Holds a list of GoodsItem and converts between it and JSON array text. toString writes each item
 * as a JSON object with snake_case keys, and the static toJsonBean reads those same keys back into
 * new items, so key names in the two methods must stay in step. goods_number is kept on the item
 * as a String but written to JSON as an integer.
 */
package com.obvanix.sdk.channel.platform.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsList {
    /**
     * May be null if the constructor or setter is given null; toString then yields an empty array
     * because the null loop throws inside the try.
     */
    private List<GoodsItem> data;

    public GoodsList(List<GoodsItem> pro) {
        data = pro;
    }

    public List<GoodsItem> getData() {
        return data;
    }

    public void setData(List<GoodsItem> data) {
        this.data = data;
    }


    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        // One catch covers the whole loop, so the first failing item ends it and the array keeps
        // only the items before it; for example a goods_number of "5a" is rejected by
        // Integer.parseInt.
        try {
            for (GoodsItem goods : data) {
                JSONObject obj = new JSONObject();
                obj.put("goods_describe", goods.getGoodsDescribe());
                obj.put("goods_icon", goods.getGoodsIcon());
                obj.put("goods_id", goods.getGoodsId());
                obj.put("goods_name", goods.getGoodsName());
                // The item stores goods_number as a String, but the JSON carries it as a number:
                // "12" is written as 12.
                obj.put("goods_number", Integer.parseInt(goods.getGoodsNumber()));
                obj.put("goods_price", goods.getGoodsPrice());
                obj.put("goods_register_id", goods.getGoodsRegisterId());
                obj.put("type", goods.getType());
                obj.put("goods_dis_currency", goods.getGoods_dis_currency());
                obj.put("goods_dis_price", goods.getGoods_dis_price());
                array.put(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Even after an exception the partial array is returned as text, never null.
        return array.toString();

    }


    /**
     * Parses a JSON array despite the parameter name. Description, icon and discount keys are
     * optional; every other key is required, and parsing stops at the first missing or mistyped
     * one. The items read so far are returned, and the result is never null.
     */
    public static List<GoodsItem> toJsonBean(String xmlData) {
        List<GoodsItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(xmlData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String goodsname = obj.getString("goods_name");
                String goodsnumber = obj.getString("goods_number");
                String goodsid = obj.getString("goods_id");
                String goodsregisterid = obj.getString("goods_register_id");
                double goodsprice = obj.getDouble("goods_price");
                // The constructor takes only these five fields; type and the optional fields are
                // applied with setters afterwards.
                GoodsItem item = new GoodsItem(goodsname, goodsnumber,
                        goodsid, goodsregisterid, goodsprice);
                // Missing optional keys become empty strings on the item rather than null.
                item.setGoodsDescribe(obj.optString("goods_describe", ""));
                item.setGoodsIcon(obj.optString("goods_icon", ""));
                item.setType(obj.getInt("type"));
                item.setGoods_dis_currency(obj.optString("goods_dis_currency", ""));
                item.setGoods_dis_price(obj.optString("goods_dis_price", ""));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
