/*
 * Data part of a single-order lookup response; its order is reachable only through the getter and
 * setter.
 */
package com.zennomex.alt399.callcar.model;

import com.zennomex.alt399.order.model.OrderModel;

public class CallcarGetOrderRetDataModel {
	private OrderModel callcarOrder;

	public OrderModel getCallcarOrder() {
		return callcarOrder;
	}

	public void setCallcarOrder(OrderModel callcarOrder) {
		this.callcarOrder = callcarOrder;
	}

}
