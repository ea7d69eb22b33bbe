/*
 * Pairs a channel name with an image URL; the constructor takes the URL first.
 */
package com.quarenor.ntvb;

public class channelInfo {
	 
    // Constructor
    public channelInfo(String url, String name){
    	this.channel = name;
		this.imageURL = url;
    }
	public String channel,imageURL;

	
	
	
}
