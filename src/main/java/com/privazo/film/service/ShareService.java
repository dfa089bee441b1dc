/*
 * Empty class with no members, state or behaviour.
 */
package com.privazo.film.service;

public class ShareService {
}
