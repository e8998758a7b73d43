/*
 * Unchecked exception that adds nothing to RuntimeException; only its type carries meaning.
 */
package com.prilevel.androidtools.exceptions;

public class UnsupportedVersionException extends RuntimeException{
}
