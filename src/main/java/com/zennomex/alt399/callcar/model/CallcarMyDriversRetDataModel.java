/*
 * Holds the driver list of a response; getDrivers returns the stored list itself, not a copy.
 */
package com.zennomex.alt399.callcar.model;

import java.util.List;

public class CallcarMyDriversRetDataModel {
	private List<McDriverModel> drivers;

	public List<McDriverModel> getDrivers() {
		return drivers;
	}

	public void setDrivers(List<McDriverModel> drivers) {
		this.drivers = drivers;
	}
}
