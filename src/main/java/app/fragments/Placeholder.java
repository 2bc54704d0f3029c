/*
 * Empty class with no members and no behavior.
 */
package app.fragments;

public class Placeholder {}
