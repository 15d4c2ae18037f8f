/*
 * Empty class with no fields, annotations or methods.
 */
package com.eltador.model;

public class Voyage {
}
