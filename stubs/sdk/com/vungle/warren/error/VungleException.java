// Stand-in for the ad SDK's error (com.vungle.warren.error.VungleException, SDK 6.x names): the stand-in
// never fails, so nothing raises it.
package com.vungle.warren.error;

public class VungleException extends Exception {
}
