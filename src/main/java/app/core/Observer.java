/*
 * Empty interface with no methods, usable only as a type.
 */
package app.core;

public interface Observer {}
