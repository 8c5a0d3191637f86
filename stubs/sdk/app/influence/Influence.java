// Type-only stand-in for a push SDK internal type (influence) named by app/influence, which nothing uses.
package app.influence;

public class Influence {
}
