package com.ixdario.sdk.module.bean;

import android.support.v4.app.Fragment;

/**
 * Viewpager的model
 */
public class PageModel {

    /**
     * Title is an int, so it holds a resource ID rather than the text itself.
     */
    private int title;
    private Fragment res;

    /**
     * PageModel
     * @param res Fragment
     * @param title 标题
     */
    public PageModel(Fragment res, int title) {
        // The Fragment reference is stored as given; the same instance is returned by getRes, so
        // each page must own a distinct Fragment.
        this.res = res;
        this.title = title;
    }

    /**
     * getRes
     * @return Fragment
     */
    public Fragment getRes() {
        return res;
    }

    /**
     * getTitle
     * @return 标题
     */
    public int getTitle() {
        return title;
    }

    /**
     * setRes
     * @param res 资源
     */
    public void setRes(Fragment res) {
        this.res = res;
    }

    /**
     * setTitle
     * @param title 标题
     */
    public void setTitle(int title) {
        this.title = title;
    }

    /**
     * The output includes the Fragment's own toString.
     */
    @Override
    public String toString() {
        return "PageModel{" +
                "res=" + res +
                ", title=" + title +
                '}';
    }
}
