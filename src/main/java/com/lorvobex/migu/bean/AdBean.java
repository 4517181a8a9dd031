/*
 * Holds ad and pop-up settings as strings, each field starting as an empty string so getters
 * return "" rather than null until a setter stores something else. It is Serializable so it can be
 * passed or stored in serialized form, and the get and order pairs keep their own interval and
 * pop-up values beside the general ones. Three getters ignore their stored fields and return a
 * fixed "0".
 */
package com.lorvobex.migu.bean;

import java.io.Serializable;

public class AdBean implements Serializable {
	private String topic_orid = "";

	private String interval_time = "";
	private String state = "";

	private String end_time  = "";
	private String topic_state = "";
	private String isPopUp = "";
	private String isDisplay = "";
	private String get_interval_time = "";
	private String order_interval_time = "";


	private String get_isPopUp = "";
	private String order_isPopUp = "";




	@Override
	public String toString(){
		// Uses Object's default, so the result is the class name and hash code, not the field
		// values.
		return super.toString();
	}


	public String getGet_interval_time() {
		return get_interval_time;
	}

	public void setGet_interval_time(String get_interval_time) {
		this.get_interval_time = get_interval_time;
	}

	public String getOrder_interval_time() {
		return order_interval_time;
	}

	public void setOrder_interval_time(String order_interval_time) {
		this.order_interval_time = order_interval_time;
	}

	public String getGet_isPopUp() {
		// Returns the constant "0" whatever setGet_isPopUp stored; getOrder_isPopUp and
		// getIsDisplay behave the same way.
		return "0";
	}

	public void setGet_isPopUp(String get_isPopUp) {
		this.get_isPopUp = get_isPopUp;
	}

	public String getOrder_isPopUp() {
		return "0";
	}

	public void setOrder_isPopUp(String order_isPopUp) {
		this.order_isPopUp = order_isPopUp;
	}

	public String getIsPopUp() {
		return isPopUp;
	}

	public void setIsPopUp(String isPopUp) {
		this.isPopUp = isPopUp;
	}

	public String getIsDisplay() {
		return "0";
	}

	public void setIsDisplay(String isDisplay) {
		this.isDisplay = isDisplay;
	}

	public void setTopic_orid(String topic_orid) {
		this.topic_orid = topic_orid;
	}

	public void setInterval_time(String interval_time) {
		this.interval_time = interval_time;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setTopic_state(String topic_state) {
		this.topic_state = topic_state;
	}

	public String getTopic_orid() {
		return topic_orid;
	}

	public String getInterval_time() {
		return interval_time;
	}

	public String getState() {
		return state;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getTopic_state() {
		return topic_state;
	}

}
