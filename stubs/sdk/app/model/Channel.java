// Type-only stand-in for a push SDK internal type (influence channel) named by app/influence, which nothing uses.
package app.model;

public class Channel {
}
