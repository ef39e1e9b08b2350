/*
 * Serializable route data: start and end positions plus distance and duration strings, passed
 * between activities as an intent extra. ChooseDriverActivity reads one under the key "mPathInfo".
 */
package com.zennomex.alt399.callcar.model;

import java.io.Serializable;

/**
 * 路径规划数据实体类
 */
public class PathInfo implements Serializable {

	public MapPosition startPos;//起点
	public MapPosition endPos;//终点

	public MapPosition getEndPos() {
		return endPos;
	}

	public void setEndPos(MapPosition endPos) {
		this.endPos = endPos;
	}

	public MapPosition getStartPos() {
		return startPos;
	}

	public void setStartPos(MapPosition startPos) {
		this.startPos = startPos;
	}

	private String distance;//距离
	private String duration;//时长


	/**
	 * Both positions are created up front, so clearStart and clearEnd can call setters without a
	 * null check unless a setter later replaced one with null.
	 */
	public PathInfo() {
		this.startPos = new MapPosition();
		this.endPos = new MapPosition();
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Resets the existing start object to empty strings rather than null, coordinates included.
	 */
	public void clearStart(){
		startPos.setAddress("");
		startPos.setName("");
		startPos.setLatitude("");
		startPos.setLongitude("");
	}
	public void clearEnd(){
		endPos.setAddress("");
		endPos.setName("");
		endPos.setLatitude("");
		endPos.setLongitude("");
	}
}
