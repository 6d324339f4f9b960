/*
 * Holds one package-visible static Hashtable, entries, and nothing else.
 */
package app.game;

import java.util.Hashtable;

public final class Registry {
  static Hashtable entries;
}
