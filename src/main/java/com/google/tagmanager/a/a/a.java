package com.google.tagmanager.a.a;

/**
 * Adds nothing to b; subclasses get b's toString through this class.
 */
public abstract class a extends b {
}
