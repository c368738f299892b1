/*
 * Read-only item data that BaoKuanItemView renders; BaoKuanTop implements it.
 */
package com.ixrivel.tehui.baokuan;

public interface IBaoKuan {
    public int getDataId();
    public String getTitle();
    public String getDescription();
    public String getLineDescription();
    public String getCoverUrl();
    public int getPrice();
}
