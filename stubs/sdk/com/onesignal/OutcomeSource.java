// Type-only stand-in for a push SDK internal type (outcome source) named by app/influence, which nothing uses.
package com.onesignal;

public class OutcomeSource {
}
