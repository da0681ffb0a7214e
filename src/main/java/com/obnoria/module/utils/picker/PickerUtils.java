/*
 * Shows wheel pickers from the bigkoo pickerview library: a three-level province, city and
 * district picker fed from a bundled JSON asset, and date pickers with optional range bounds. One
 * shared instance builds every picker with the Context stored by the latest getInstance call.
 * getInstance must therefore be called with a live Context before each show. The city picker
 * reloads the asset on every show into three parallel lists indexed by province, then city, then
 * district. It reports the chosen names joined by "-" to the listener given to showCityPickerView.
 */
package com.obnoria.module.utils.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.obnoria.module.utils.FileUtil;
import com.obnoria.module.utils.GsonUtils;
import com.obnoria.module.utils.picker.entity.ProvinceEntity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 滚轮 时间选择器
 */
public class PickerUtils {

    /**
     * Static, so it holds the most recent Context for as long as the class is loaded; each
     * getInstance call overwrites it.
     */
    private static Context context;
    private static PickerUtils picker;
    private OnSelectListener listener;
    private List<ProvinceEntity> options1Items = new ArrayList<>();   //省
    /**
     * options2Items.get(i) holds the cities of province i, and options3Items.get(i).get(m) holds
     * the areas of city m in that province.
     */
    private List<List<ProvinceEntity.Citys>> options2Items = new ArrayList<>();




    private List<List<List<ProvinceEntity.Citys.Areas>>> options3Items = new ArrayList<>(); //区县


    private PickerUtils() {
    }

    /**
     * The context is replaced even when the instance already exists.
     */
    public static PickerUtils getInstance(Context mContext) {
        context = mContext;
        if (picker == null) {
            picker = new PickerUtils();
        }
        return picker;
    }

    /**
     * 城市选择
     * @param listener
     */
    public void showCityPickerView(final OnSelectListener listener) {
        // The data must be loaded before the lists are handed to the picker.
        initJsonData();
        OptionsPickerView pvOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // For selected indices (0, 1, 2) this joins the names of province 0, its city 1
                // and that city's area 2 as "province-city-area".
                String text = options1Items.get(options1).getPickerViewText()+"-"+
                              options2Items.get(options1).get(options2).getPickerViewText()+"-"+
                              options3Items.get(options1).get(options2).get(options3).getPickerViewText();
                // Uses the method parameter, so a null listener makes a selection do nothing.
                if (listener != null) {
                    listener.onSelect(text);
                }
            }
        }).setTitleText("城市选择").setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(18)
                .build();
        // The three lists must stay parallel by index, or the wheels show mismatched children.
        pvOptions.setPicker(options1Items, options2Items,options3Items);
        pvOptions.show();
    }

    private void initJsonData() {    //解析数据
        String jsonData = null;
        try {
            // If the asset cannot be read, jsonData stays null. GsonToList then yields an empty
            // list and the picker shows no provinces.
            InputStream inputStream=context.getResources().getAssets().open("province_data.json");
            jsonData= FileUtil.readFile(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an empty list the loop below does nothing.
        List<ProvinceEntity> provinceEntities = GsonUtils.GsonToList(jsonData, ProvinceEntity.class);
        options1Items=provinceEntities;
        for (int i=0; i<provinceEntities.size();i++){//遍历省份
            List<ProvinceEntity.Citys> citiesList = new ArrayList<>();
            List<List<ProvinceEntity.Citys.Areas>> areasList = new ArrayList<>();
            List<ProvinceEntity.Citys> cities = provinceEntities.get(i).getCitylist();
            // getCitylist must not be null, or this throws a NullPointerException.
            for (int m=0; m<cities.size();m++){//遍历该省份的所有城市
                citiesList.add(cities.get(m));
                // Each city's area list goes in at the same index m as the city.
                areasList.add(cities.get(m).getArealist());
            }
            // Appended in province order, so index i lines up with options1Items.
            options2Items.add(citiesList);
            options3Items.add(areasList);
        }
       }


    /**
     * 时间选择器
     *
     * @param listener
     */
    public void showTimePickerView(OnTimeSelectListener listener) {
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(context, listener).build();
        // Uses library defaults; the wheels start at the current time.
        pvTime.setTitleText("选择时间");
        pvTime.setDate(Calendar.getInstance());

        pvTime.show();
    }

    /**
     * 时间段选择器
     * @param startDate
     * @param endDate
     * @param listener
     */
    public void showTimePickerView(Calendar startDate, Calendar endDate, OnTimeSelectListener listener) {
        TimePickerView pvTime = null;
        //判断条件要重新考虑下
        if (startDate != null && endDate != null) {
            pvTime = new TimePickerBuilder(context, listener)
                    .setRangDate(startDate, endDate)
                    .isDialog(true)
                    .build();
        } else if (startDate != null) {
            pvTime = new TimePickerBuilder(context, listener)
                    .setRangDate(startDate, null)
                    .isDialog(true)
                    .build();
        } else  if (endDate != null) {
            pvTime = new TimePickerBuilder(context, listener)
                    .setRangDate(null, endDate)
                    .isDialog(true)
                    .build();
        } else {
            pvTime = new TimePickerBuilder(context, listener)//时间全部
                    .isDialog(true)
                    .build();
        }
        pvTime.setTitleText("选择时间");
        pvTime.setDate(Calendar.getInstance());//当前时间显示
        pvTime.show();
    }

    /**
     * 单一路径动态生成时间
     * @param startDate
     * @param listener
     */
    public void showTimePickerView(Calendar startDate,OnTimeSelectListener listener) {
        //判断条件要重新考虑下
        TimePickerView pvTime = null;
        // Unlike the range variant, this one is built with isDialog(false).
        if (startDate != null) {
            pvTime = new TimePickerBuilder(context, listener)
                    .setRangDate(startDate, null)
                    .isDialog(false)
                    .build();
        } else if (startDate != null) {
            pvTime = new TimePickerBuilder(context, listener)
                    .setRangDate(startDate, null)
                    .isDialog(false)
                    .build();
        } else {
            pvTime = new TimePickerBuilder(context, listener)//时间全部
                    .isDialog(false)
                    .build();
        }

        pvTime.setTitleText("选择时间");
        pvTime.setDate(Calendar.getInstance());//当前时间显示
        pvTime.show();
    }



    /**
     * Stores the listener in the field.
     */
    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the joined "province-city-area" text.
     */
    public interface OnSelectListener {
        public void onSelect(String selectItem);
    }
}
