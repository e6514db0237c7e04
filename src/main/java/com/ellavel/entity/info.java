/*
 * Holds a code and a message, both as strings.
 */
package com.ellavel.entity;

public class info {
	public String code;
	public String msg;
}
