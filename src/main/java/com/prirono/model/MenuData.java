package com.prirono.model;

/**
 * One main menu or sub-menu entry: its id, name, image name and whether it opens a sub-menu.
 */
public class MenuData {

    private String mId;
    private String menuName;
    private String imageName;
    private int isSubmenu;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getIsSubmenu() {
        return isSubmenu;
    }

    public void setIsSubmenu(int isSubmenu) {
        this.isSubmenu = isSubmenu;
    }
}
