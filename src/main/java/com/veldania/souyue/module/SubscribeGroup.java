/*
 * Serializable with a fixed serialVersionUID but declares no fields, so a serialized instance
 * carries no data of its own.
 */
package com.veldania.souyue.module;

import java.io.Serializable;

/**
 * A group of subscriptions, the item of a subscription row.
 */
public class SubscribeGroup implements Serializable {
	private static final long serialVersionUID = 1L;
}
