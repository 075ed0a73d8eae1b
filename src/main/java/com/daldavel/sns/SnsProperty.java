package com.daldavel.sns;

/**
 * What a post carries. FBSetProperty fills it from the game's array in this order: message,
 * name, caption, description, link, picture.
 */
public class SnsProperty {
	/**
	 * Fields start empty rather than null, so an unset field is sent as an empty string.
	 */
	public String message = "";
	public String name = "";
	public String caption = "";
	public String description = "";
	public String link = "";
	public String picture = "";

	public SnsProperty() {
	}
}
