/*
 * Route-mode bubble over an item list given at construction. Each item is drawn as a metrics icon
 * placed one pixel right and two pixels below the usual offset. The focused item is drawn only in
 * state 1. Focus follows the map centre only while the centred item is already current; otherwise
 * the selection is cleared.
 */
package unnamed;

public final class NavigableBubble extends InfoBubble
{
   private static final String LABEL = Environment.getString(84);

   public final void drawSoftKeys(GraphicsContext context)
   {
   }

   public final void drawItemAt(GraphicsContext context, Positioned item, int x, int y, int index)
   {
      metrics.drawIcon(context, item.getType(), x, y, index);
   }

   public final int getItemOffsetX(Positioned item)
   {
      return 1;
   }

   public final boolean isRouteMode()
   {
      return true;
   }

   public final String getSubtitle()
   {
      return null;
   }

   public final int getItemOffsetY(Positioned item)
   {
      return -getItemHeight(item) + 2;
   }

   public final String getSubtitleHotkey()
   {
      return LABEL;
   }

   public final void resetState()
   {
      // Sets the item list back to state 0.
      items.setState((byte) 0);
   }

   public final void attachItems(Source source)
   {
      // Only a null source has an effect, clearing the list position with seek(-1); other sources
      // leave the list as it is.
      if (source == null)
      {
         items.seek(-1);
      }
   }

   public final boolean selectItemAtCenter()
   {
      int i;
      i = findItemIndex(painter.getCenter());
      if (i >= 0)
      {
         selectIndex(i);
         return true;
      }
      else
      {
         return false;
      }
   }

   public final void onCursorMoved()
   {
      int index = findItemIndex(painter.getCenter());
      // The centre can keep the current selection but never move it to another item: a different
      // index, including -1 for no item, clears the selection.
      if (index != items.currentIndex())
      {
         selectIndex(-1);
      }
      else
      {
         selectIndex(index);
      }
   }

   public final void drawFocused(GraphicsContext context)
   {
      ProtoCodec place = (ProtoCodec) items.current();
      if (place != null && items.getState() == 1)
      {
         // cursorPosition is reused as scratch space: project writes the screen point into it, and
         // the draw call reads it straight after.
         painter.project(place.getPosition(), cursorPosition);
         drawItemAt(context, place, cursorPosition.x, cursorPosition.y, items.currentIndex());
         // Items of type 0 get only their icon; other types are also drawn by drawItem.
         if (place.type != 0)
         {
            drawItem(context, place);
         }
      }
   }

   public final void drawItems(GraphicsContext context)
   {
      for (int e = 0; e < items.size(); e++)
      {
         // drawOrderAt gives the draw order. Null items are skipped.
         int focus = items.drawOrderAt(e);
         ProtoCodec place = (ProtoCodec) items.itemAt(focus);
         if (place != null)
         {
            painter.project(place.getPosition(), cursorPosition);
            drawItemAt(context, place, cursorPosition.x, cursorPosition.y, focus);
         }
      }
   }

   public final Screen createInputState()
   {
      // Numbers the menu title from the list position, so index 0 gives '1' and index 2 gives '3';
      // every '?' in the title is replaced.
      char digit = (char) ('1' + items.currentIndex());
      String title;
      if (!Environment.isAlternateLocale())
      {
         title = Environment.getString(201);
      }
      else
      {
         title = Environment.getString(467);
      }
      return buildMenu(title.replace('?', digit));
   }

   public final boolean onKeyUnhandled(KeyEvent key)
   {
      // Either the back action or the '#' key runs the first action in state 2. Next/previous
      // stepping and back outside state 2 are not handled here, so they return false.
      if ((key.action == 8 || key.getCharValue() == '#') && items.getState() == 2)
      {
         onFirstAction();
         updateFocus();
         return true;
      }
      else
      {
         if (items.getState() != 0 && key.action == 7)
         {
            if (items.getState() == 1)
            {
               onThirdAction();
               updateFocus();
               return true;
            }
         }
      }
      return false;
   }

   public NavigableBubble(Settings host, MapController primaryController, MapController secondaryController, ItemList itemList)
   {
      super(host, primaryController, secondaryController, null);
      // Set after the super constructor, which receives a null path.
      items = itemList;
   }
}
