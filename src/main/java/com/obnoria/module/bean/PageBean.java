package com.obnoria.module.bean;

/**
 * Paging part of a list answer: total rows on the server. DEF_NUM is the page the screens ask for
 * next (pages count from 1).
 */
public class PageBean {
    public static int DEF_NUM = 1;

    private Integer total;

    public Integer getTotal() {
        return total;
    }
}
