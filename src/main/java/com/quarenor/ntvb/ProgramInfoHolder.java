/*
 * Holds a program's channel, duration and airtime as strings, with an empty string meaning the
 * value is absent, which the has methods test.
 */
package com.quarenor.ntvb;

//Container class used for mantaining program information
public class ProgramInfoHolder {
	//Data holder/container class
	private String channel;
	private String duration;
	private String airtime;

	public ProgramInfoHolder() {
		channel = "";
		duration = "";
		airtime = "";
	}
	
	public ProgramInfoHolder(String channel_in, String duration_in,
			String airtime_in) {
		channel = channel_in;
		duration = duration_in;
		airtime = airtime_in;
	}

	
	public String getChannel() {
		return channel;
	}

	public String getDuration() {
		return duration;
	}

	public String getAirtime() {
		return airtime;
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setAirtime(String airtime) {
		this.airtime = airtime;
	}
	
	public boolean hasChannel() {
		// The empty literal is the receiver, so a null set through a setter counts as present
		// instead of throwing.
		return !"".equals(channel);
	}
	
	public boolean hasDuration() {
		return !"".equals(duration);
	}	
	
	public boolean hasAirtime() {
		return !"".equals(airtime);
	}	
}
