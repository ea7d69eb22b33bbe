/*
 * Holds a text label and an integer icon resource id for one drawer entry; the constructor takes
 * the label first, and the setters replace either value.
 */
package com.quarenor.ntvb;

public class DrawerItem {


	int item_icon_id;
	String item_text;

	public DrawerItem(String item_text_in,int item_icon_id_in)
	{
		item_text = item_text_in;
		item_icon_id = item_icon_id_in;
	}
	
	
	
	public String getItemName()
	{
		return item_text;
	}
	
	public void setItemName(String item_text_in)
	{
		item_text = item_text_in;
	}
	
	public int getImgResID()
	{
		return item_icon_id;
	}
	
	public void setImgResID(int item_icon_id_in)
	{
		item_icon_id = item_icon_id_in;
	}
}
