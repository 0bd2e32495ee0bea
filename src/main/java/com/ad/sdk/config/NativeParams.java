/*
 * Holds the native ad settings that UnitConfig reads from the player JSON. Full-screen ads use the
 * close button size, the shade type and the shade timing in seconds, while the other show type
 * uses only a placeholder string. Values are set through setters after construction.
 */
package com.ad.sdk.config;

public class NativeParams extends BaseParams {

    /**
     * Defaults to FULL_SCREEN; UnitConfig sets the show type explicitly only for the second type.
     */
    private ShowType showType = ShowType.FULL_SCREEN;
    private int closeButtonSize;
    private int shadeType;
    private int shadeStartTime;
    /**
     * UnitNativeActivity runs the shade only when this is positive; UnitConfig stores -1 when the
     * field is absent.
     */
    private int shadeStayTime;
    private String adPlaceholder;

    public String getAdPlaceholder() {
        return adPlaceholder;
    }

    public int getCloseButtonSize() {
        return closeButtonSize;
    }

    public int getShadeType() {
        return shadeType;
    }

    public int getShadeStartTime() {
        return shadeStartTime;
    }

    public int getShadeStayTime() {
        return shadeStayTime;
    }

    public ShowType getShowType() {
        return showType;
    }

    @Override
    public String toString() {
        return "NativeParams{" +
                "adShowType=" + showType +
                ", closeButtonSize=" + closeButtonSize +
                ", shadeType=" + shadeType +
                ", shadeStartTime=" + shadeStartTime +
                ", shadeStayTime=" + shadeStayTime +
                ", adPlaceholder='" + adPlaceholder + '\'' +
                '}';
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setCloseButtonSize(int closeButtonSize) {
        this.closeButtonSize = closeButtonSize;
    }

    public void setShadeType(int shadeType) {
        this.shadeType = shadeType;
    }

    public void setShadeStartTime(int shadeStartTime) {
        this.shadeStartTime = shadeStartTime;
    }

    public void setShadeStayTime(int shadeStayTime) {
        this.shadeStayTime = shadeStayTime;
    }

    public void setAdPlaceholder(String adPlaceholder) {
        this.adPlaceholder = adPlaceholder;
    }

    public static enum ShowType {
        FULL_SCREEN,
        SCREEEN
    }
}
