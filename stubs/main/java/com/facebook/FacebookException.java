// Stand-in for the Facebook SDK (no registry serves the version the app is written for): a failed
// login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
