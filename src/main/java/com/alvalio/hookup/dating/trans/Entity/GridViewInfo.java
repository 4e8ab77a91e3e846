package com.alvalio.hookup.dating.trans.Entity;

/**
 * A selectable label in the profile grids. Lists of it are stored as Gson JSON by PreferenceUtil,
 * so the field names are part of the stored format.
 */
public class GridViewInfo {

    private int id;
    private String name;
    private boolean checked;

    public GridViewInfo(int id, String name, boolean checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
