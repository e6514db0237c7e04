/*
 * Items subtype with no fields of its own, listed by Pictorial.
 */
package com.ellavel.entity;

public class PicItem extends Items {
}
