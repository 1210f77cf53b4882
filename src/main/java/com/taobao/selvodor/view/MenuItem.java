package com.taobao.selvodor.view;

/**
 * An option menu entry of the custom action bar: an icon, or else a title in a colour (0: the
 * bar's title colour). Its id is reported when it is tapped.
 */
public class MenuItem {
    private final int id;
    private final int icon;
    private final String title;
    private final int color;

    public MenuItem(int id, int icon, String title, int color) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }
}
