/* Stand-in for the Arrownock push SDK (not served by any registry): the SDK's checked exception. */
package com.arrownock.exception;

public class ArrownockException extends Exception {
}
