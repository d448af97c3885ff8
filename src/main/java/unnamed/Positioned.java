/*
 * Supplies an item's type code and its map position.
 */
package unnamed;

public interface Positioned {
   byte getType();

   LatLng getPosition();
}
