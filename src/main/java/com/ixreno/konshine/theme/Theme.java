/*
 * Holds one entry of the theme picker: a display name, a colour resource id and a flag for whether
 * it is the active theme, all set through the setters.
 */
package com.ixreno.konshine.theme;

public class Theme {

    private String theneName;
    /**
     * A colour resource id such as R.color.colorPrimary, not a resolved ARGB value.
     */
    private int themeColorResID;
    /**
     * True only for the entry whose list position equals the stored theme id.
     */
    private boolean currentTheme;

    public Theme() {
    }

    public Theme(String theneName, int themeColorResID, boolean currentTheme) {
        setTheneName(theneName);
        setThemeColorResID(themeColorResID);
        setCurrentTheme(currentTheme);
    }

    public void setTheneName(String theneName) {
        this.theneName = theneName;
    }

    public void setThemeColorResID(int themeColorResID) {
        this.themeColorResID = themeColorResID;
    }

    public void setCurrentTheme(boolean currentTheme) {
        this.currentTheme = currentTheme;
    }

    public String getTheneName() {
        return theneName;
    }

    public int getThemeColorResID() {
        return themeColorResID;
    }

    public boolean isCurrentTheme() {
        return currentTheme;
    }
}
