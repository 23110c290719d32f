/*
 * Holds one auto-download reply: an error flag, two layer modes, an effect code, and a theme id
 * and name. Each field is read and written only through plain getters and setters that do no
 * checks.
 */
package com.data;

public class AutoDownloadResponseJSON {

	/**
	 * Boxed Boolean, so it stays null until set, and unboxing getError() into a boolean then
	 * throws NullPointerException.
	 */
	private Boolean error;
	private int layer1mode;
	private int layer2mode;
	private int specialFx;
	private int themeId;
	private String themeName;
	
	public Boolean getError() {
		return error;
	}
	public int getLayer1mode() {
		return layer1mode;
	}
	public int getLayer2mode() {
		return layer2mode;
	}
	public int getSpecialFx() {
		return specialFx;
	}
	public int getThemeId() {
		return themeId;
	}
	public String getThemeName() {
		return themeName;
	}
	public void setError(Boolean error) {
		this.error = error;
	}
	public void setLayer1mode(int layer1mode) {
		this.layer1mode = layer1mode;
	}
	public void setLayer2mode(int layer2mode) {
		this.layer2mode = layer2mode;
	}
	public void setSpecialFx(int specialFx) {
		this.specialFx = specialFx;
	}
	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	
	
	
}
