/*
 * Empty class with no members, separate from the one in the service package.
 */
package com.privazo.film.utils;

public class ShareService {
}
