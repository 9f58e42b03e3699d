/*
 * Declares an entity class that has no fields, constructors or methods.
 */
package com.selvatra.hdwallpaper.entity;

public class Comment {
}
