/*
 * Empty Serializable base, so subclasses can travel as Serializable intent extras.
 */
package com.ellavel.entity;

import java.io.Serializable;

public class Entity implements Serializable {
}
