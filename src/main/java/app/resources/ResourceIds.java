/*
 * Holds a single resource id as an int constant.
 */
package app.resources;

public final class ResourceIds {
  public static final int resourceId = 2131296348;
}
