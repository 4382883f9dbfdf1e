/*
 * Checked exception type that adds only a fixed serialization id to Exception.
 */
package com.sydelix.nativeplayer.exceptions;

public class IjkMediaException extends Exception {
    private static final long serialVersionUID = 7234796519009099506L;
}
