/*
 * Declares an empty CPMapView class with no fields or methods.
 */
package com.privazo.film.view;

public class CPMapView {

}
