package com.obnoria.module.utils.picker.entity;

import java.util.List;

/**
 * A province of province_data.json with its cities, each with its areas.
 */
public class ProvinceEntity {
    private String name;
    private List<Citys> citylist;

    public String getPickerViewText() {
        return name;
    }

    public List<Citys> getCitylist() {
        return citylist;
    }

    public static class Citys {
        private String name;
        private List<Areas> arealist;

        public String getPickerViewText() {
            return name;
        }

        public List<Areas> getArealist() {
            return arealist;
        }

        public static class Areas {
            private String name;

            public String getPickerViewText() {
                return name;
            }
        }
    }
}
