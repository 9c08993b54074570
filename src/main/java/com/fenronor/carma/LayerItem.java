package com.fenronor.carma;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

/**
 * This class represents a Layer Item
 */
public class LayerItem {
	/**
	 * Identifier chosen by the caller; the parking-lot fetches in MainActivity pass the item's
	 * index in its list, so IDs restart at 0 on every fetch.
	 */
	private int ID;
	private LatLng location;
	private String title;
	private String snippet;
	private int iconResourceID;
	private Bitmap unSelectedImage;
	private Bitmap selectedImage;
	private LayerItemClickEvent clickEventHandler;
	/**
	 * Starts false, so a new item is unselected.
	 */
	private boolean selected;

	/**
	 * Initialize a new instance of LayerItem with the ID of the item and its location
	 */
	public LayerItem(int ID, LatLng location) {
		// -1 marks that no icon resource has been supplied yet; both images start null, so one of
		// them must be set before the item can be drawn.
		iconResourceID = -1;
		unSelectedImage = null;
		selectedImage = null;
		// The location is stored as given; MapLayer.findItem matches items by comparing this value
		// exactly.
		this.ID = ID;
		this.location = location;
	}

	/**
	 * Get ID of the Layer Item
	 */
	public int getID()
	{
		return ID;
	}
	
	/**
	 * Get the location of the Layer Item
	 */
	public LatLng getLocation() {
		return location;
	}
	
	/**
	 * Get the selected image - this image is used when the item is selected or tapped on
	 */
	public Bitmap getSelectedImage()
	{
		return selectedImage;
	}
	
	/**
	 * Set the selected image - this image is used when the item is selected or tapped on
	 */
	public void setSelectedImage(Bitmap image)
	{
		this.selectedImage = image;
	}

	/**
	 * Get the unselected image - this image is used when the item is unselected
	 */
	public Bitmap getUnSelectedImage()
	{
		return unSelectedImage;
	}
	
	/**
	 * Set the unselected image - this image is used when the item is unselected
	 */
	public void setUnSelectedImage(Bitmap unSelectedImage)
	{
		this.unSelectedImage = unSelectedImage;
	}
	
	/**
	 * In case unselectedImage and selectedImage are not used, the ID of the resource
	 * containing the icon should be supplied
	 */
	public int getIconResourceID()
	{
		return iconResourceID;
	}
	
	/**
	 * In case unselectedImage and selectedImage are not used, the ID of the resource
	 * containing the icon should be supplied
	 */
	public void setIconResourceID(int id)
	{
		// Used when neither bitmap is set; -1 means none.
		this.iconResourceID = id;
	}
	
	/**
	 * Title of Layer Item is used as the title of the marker when the marker is selected
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Title of Layer Item is used as the title of the marker when the marker is selected
	 */
	public void setTitle(String title) {
		// Null until set.
		this.title = title;
	}
	
	/**
	 * Snippet of Layer Item is used as the snippet of the marker when the marker is selected
	 */
	public String getSnippet() {
		return snippet;
	}

	/**
	 * Snippet of Layer Item is used as the snippet of the marker when the marker is selected
	 */
	public void setSnippet(String text) {
		this.snippet = text;
	}
	
	/**
	 * Get the event handler to be executed when Layer Item is tapped
	 */
	public LayerItemClickEvent getClickEventHandler() {
		return clickEventHandler;
	}
	
	/**
	 * Set the event handler to be executed when Layer Item is tapped
	 */
	public void setClickEventHandler(LayerItemClickEvent handler) {
		this.clickEventHandler = handler;
	}
	
	/**
	 * True if the Layer Item is selected, false otherwise
	 */
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * True if the Layer Item is selected, false otherwise
	 */
	public void setSelected(boolean selected) {
		// Only records the flag; the images are not swapped here.
		this.selected = selected;
	}
}
