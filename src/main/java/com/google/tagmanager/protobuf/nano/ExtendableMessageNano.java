package com.google.tagmanager.protobuf.nano;

/**
 * Adds nothing to MessageNano; subclasses get its toString through this class.
 */
public abstract class ExtendableMessageNano extends MessageNano {
}
