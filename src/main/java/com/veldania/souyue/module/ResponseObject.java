/*
 * An empty Serializable base with a fixed serialVersionUID; subclasses inherit serializability and
 * declare their own fields.
 */
package com.veldania.souyue.module;

import java.io.Serializable;

/**
 * Base of the objects the server's envelope bodies are read into.
 */
public class ResponseObject implements Serializable {
	private static final long serialVersionUID = 1L;
}
