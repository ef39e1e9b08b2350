/*
 * Payload of the activity list: paging values kept as strings, plus the activities.
 */
package com.zennomex.alt399.event.model;

import java.util.List;

public class EventListRetDataModel {
	public String timeline;
	public String offset;
	public String max;
	public List<EventModel> activityList;
}
