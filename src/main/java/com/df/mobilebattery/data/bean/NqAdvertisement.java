/*
 * Describes one promotional card: title, body, button text, image and app-icon ints, title and
 * button colours, button visibility and a click listener. It also carries a package name, a
 * visible level and an index. Equality and hashing look only at the package name, so in a hash
 * set, cards for the same package collapse into one. Sorting uses only the visible level, highest
 * first. The constructors fill different subsets of the fields, the others keep Java defaults (0,
 * false or null), and the setters fill in the rest.
 */
package com.df.mobilebattery.data.bean;

import android.view.View;

public class NqAdvertisement implements Comparable<NqAdvertisement> {
    /**
     * Order constants. ATF_HASVIRUS_ORDER is derived from FIRST_ITEM_ORDER and works out to 101.
     */
    public static final int VAULT_ORDER = 1;
    public static final int PICOO_ORDER = 2;
    public static final int ATF_ORDER = 3;
    public static final int FIRST_ITEM_ORDER = 100;
    public static final int ATF_HASVIRUS_ORDER = FIRST_ITEM_ORDER + 1;
    public static final int ATP_ORDER = 4;
    private boolean isNotInstall;
    private int visibleLevel;
    private String title, body, button,gaName,packageName;

    public boolean isNotInstall() {
        return isNotInstall;
    }

    public void setNotInstall(boolean notInstall) {
        isNotInstall = notInstall;
    }

    public String getGaName() {
        return gaName;
    }

    public void setGaName(String gaName) {
        this.gaName = gaName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVisibleLevel() {
        return visibleLevel;
    }

    public void setVisibleLevel(int visibleLevel) {
        this.visibleLevel = visibleLevel;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private int index;

    private int image;
    private int appIcon;

    public boolean isBtnVisible() {
        return isBtnVisible;
    }

    public void setBtnVisible(boolean btnVisible) {
        isBtnVisible = btnVisible;
    }

    /**
     * Defaults to false, so the button counts as hidden unless the eight-argument constructor or
     * setBtnVisible sets it.
     */
    private boolean isBtnVisible;

    public int getBtnTextColor() {
        return btnTextColor;
    }

    public void setBtnTextColor(int btnTextColor) {
        this.btnTextColor = btnTextColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    private int titleColor, btnTextColor;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NqAdvertisement that = (NqAdvertisement) o;

        // Compares package names only, so a null name equals only another null name. Titles,
        // levels and listeners are ignored.
        return packageName == null ? that.getPackageName() == null : packageName.equals(that.getPackageName());
    }

    /**
     * By package name, as equals.
     */
    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    /**
     * Orders by visible level, highest first. Two cards with the same level compare as 0 even when
     * their package names differ.
     */
    @Override
    public int compareTo(NqAdvertisement another) {
        if (another == this) {
            return 0;
        }

        // Puts this card after a null argument by reporting it as greater.
        if (another == null ) {
            return 1;
        }

        if(this == null) {
            return -1;
        }

        // Negates the difference so higher levels sort first. With this at level 3 and another at
        // 5, -(3 - 5) = 2, so this card sorts after the other.
        return another.getVisibleLevel() == getVisibleLevel() ? 0 : -(getVisibleLevel() - another.getVisibleLevel());

    }

    public int getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public View.OnClickListener getBtnClickListener() {
        return btnClickListener;
    }

    public void setBtnClickListener(View.OnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    /**
     * 这条广告的点击事件
     * */
    private View.OnClickListener btnClickListener;


    /**
     * Leaves btnTextColor at 0 and isBtnVisible false. packageName and visibleLevel stay unset for
     * every constructor.
     */
    public NqAdvertisement(String title, String body, int image, String button, int titleColor,View.OnClickListener listener) {
        this.title = title;
        this.body = body;
        this.image = image;
        this.button = button;
        this.titleColor = titleColor;
        this.btnClickListener = listener;
    }
    public NqAdvertisement(String title, String body, int image, String button, int titleColor, int btnTextColor, View.OnClickListener listener) {
        this.title = title;
        this.body = body;
        this.image = image;
        this.button = button;
        this.titleColor = titleColor;
        this.btnTextColor = btnTextColor;
        this.btnClickListener = listener;
    }

    /**
     * The only constructor that sets button visibility.
     */
    public NqAdvertisement(String title, String body, int image, String button, int titleColor, int btnTextColor, boolean isBtnVisible,View.OnClickListener listener) {
        this.title = title;
        this.body = body;
        this.image = image;
        this.button = button;
        this.titleColor = titleColor;
        this.btnTextColor = btnTextColor;
        this.isBtnVisible = isBtnVisible;
        this.btnClickListener = listener;
    }

    /**
     * Every field keeps its default, so callers fill it through the setters.
     */
    public NqAdvertisement() {}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }




    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getButton() {
        return button;
    }

    /**
     * Leaves both colours at 0 and the button hidden.
     */
    public NqAdvertisement(String title, String body, int image, String button, View.OnClickListener clickListener) {
        this.title = title;
        this.body = body;
        this.image = image;
        this.button = button;
        this.btnClickListener = clickListener;
    }




    public void setButton(String button) {
        this.button = button;
    }








}
