package com.jieli.util;

/**
 * Broadcast actions of the J1 screens; the list screen sends none yet.
 */
public interface IActions {
}
