/*
 * Data part of an order-creation response, holding the created order.
 */
package com.zennomex.alt399.callcar.model;

import com.zennomex.alt399.order.model.OrderModel;

public class CallcarCreateRetDataModel {
	public OrderModel callcarOrder;
}
