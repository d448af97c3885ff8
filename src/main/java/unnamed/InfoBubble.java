package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class InfoBubble extends BaseContentScreen implements ActionSource
{
   private Environment decoder;   
   private final String nextTabLabel;
   public final String actionLabel;
   public final String primaryLabel;
   public final String secondaryLabel;
   public final String tertiaryLabel;
   public final String modifySearchLabel;
   public final String sendSmsLabel;
   public final String extraLabel;
   
   public boolean isRouteMode()
   {
      return false;
   }
   
   public boolean onPrimaryAction()
   {
      return false;
   }
   
   public final ProtoCodec getCurrentPlace()
   {
      return (ProtoCodec) getCurrentItem();
   }
   
   public final int getItemWidth(Positioned item)
   {
      return ((ProtoCodec) item).getIconWidth();
   }
   
   public final int getItemHeight(Positioned item)
   {
      return ((ProtoCodec) item).getIconHeight();
   }
   
   public boolean onSecondaryAction()
   {
      return false;
   }

   public String getSecondaryAction()
   {
      return null;
   }

   public String getPrimaryAction()
   {
      return null;
   }

   public void onSelectionShifted()
   {
   }

   public void onFocusedLink()
   {
      if (actionLabel.equals(getFocusedText()))
      {
         onFirstAction();
         updateFocus();
      }
      else
      {
         super.onFocusedLink();
      }
   }

   public final boolean isCallable()
   {
      if (items.getState() == 2)
      {
         // Read without getTitle, whose other links act when read.
         Widget item = focused.getChild() == null ? null : ((PageNode) focused.getChild()).getFocused();
         String phone = item instanceof TextItem ? getCurrentPlace().getPhoneNumber() : null;
         String s = item instanceof EllipsizedLabel ? ((EllipsizedLabel) item).link
               : !TextUtils.isEmpty(phone) && ((TextItem) item).getText().indexOf(phone) != -1 ? "tel:" : null;
         if (s != null && s.startsWith("tel:"))
         {
            return true;
         }
      }
      return false;
   }

   public final boolean isNavigable()
   {
      ProtoCodec place = (ProtoCodec) getCurrentItem();
      if (place != null && !place.disabled)
      {
         if (place.type != 6)
         {
            if (!place.isTemporary())
            {
               return true;
            }
         }
      }
      return false;
   }

   public final String getTitle()
   {
      PageNode root = (PageNode) focused.getChild();
      Widget item = root == null ? null : root.getFocused();
      if (!(item instanceof EllipsizedLabel))
      {
         if (item instanceof TextItem)
         {
            TextItem text = (TextItem) item;
            String s = text.getText();
            ProtoCodec place = getCurrentPlace();
            String phone = place.getPhoneNumber();
            if (!TextUtils.isEmpty(phone) && s.indexOf(phone) != -1)
            {
               return new StringBuffer().append("tel:").append(place.getDialNumber()).toString();
            }

            if (s.equals(DIRECTIONS_LABEL))
            {
               // fields of the request are separated by \u0003
               String[] points = place.getDirectionEndpoints();
               StringBuffer sb = new StringBuffer();
               sb.append("dirto:");
               sb.append(points[0]);
               sb.append('\u0003');
               sb.append(points[1]);
               sb.append('\u0003');
               String note = place.getNote();
               if (!TextUtils.isEmpty(note))
               {
                  sb.append(note);
               }
               sb.append('\u0003');
               String flag;
               if (!isRouteMode())
               {
                  flag = "0";
               }
               else
               {
                  flag = "1";
               }
               sb.append(flag);
               sb.append('\u0003');
               if (!TextUtils.isEmpty(ProtoCodec.getPrefix()))
               {
                  sb.append(ProtoCodec.getPrefix());
               }
               return sb.toString();
            }
            if (s.equals(getSubtitleHotkey()))
            {
               return "hotkey:";
            }
            if (s.equals(NEARBY_LABEL))
            {
               return "nearby:";
            }
            if (!TextUtils.isEmpty(getPrimaryAction()) && s.equals(getPrimaryAction()))
            {
               onPrimaryAction();
               return null;
            }
            if (!TextUtils.isEmpty(getSecondaryAction()) && s.equals(getSecondaryAction()))
            {
               onSecondaryAction();
               return null;
            }
            if (s.indexOf(nextTabLabel) == -1)
            {
               if (s.equals(modifySearchLabel))
               {
                  return new StringBuffer().append("modifysearch:").append(items.getState()).toString();
               }
               if (s.equals(sendSmsLabel))
               {
                  StringBuffer sb = new StringBuffer();
                  sb.append("sendsms:");
                  sb.append(place.getDialNumber());
                  sb.append(new StringBuffer().append("[").append(place.getNote()).append("]").toString());
                  return sb.toString();
               }
               if (s.equals(STREET_VIEW_LABEL))
               {
                  Layouts.openPanorama(((ProtoCodec) getCurrentItem()).type);
                  StringBuffer sb = new StringBuffer();
                  sb.append("streetview_panoid:");
                  sb.append(ProtoCodec.getPrefix());
                  sb.append('\u0003');
                  sb.append(place.getPosition().toString());
                  return sb.toString();
               }
               if (place.hasKml() && (s.indexOf(KML_FORMAT) != -1 || s.indexOf(place.getKmlMarker()) != -1))
               {
                  Log.log((short) 2, "kml");
                  onKmlLoad();
                  return new StringBuffer().append("kmlload:").append(place.getKmlName()).toString();
               }
            }
            else if (this.focused != null && this.focused instanceof TabBar)
            {
               // the "next tab" link cycles through the tabs
               TabBar tabs = (TabBar) this.focused;
               tabs.setSelectedIndex((tabs.selectedIndex + 1) % tabs.getItems().size());
            }
         }
         return null;
      }
      else
      {
         return ((EllipsizedLabel) item).link;
      }
   }
   
   public boolean onKmlLoad()
   {
      return false;
   }
   
   private static final String PHONE_FORMAT = Environment.getString(20);
   
   private static final String DIRECTIONS_LABEL = Environment.getString(175);
                  
   private static final String NEARBY_LABEL = Environment.getString(356);
      
   private static final String STREET_VIEW_LABEL = Environment.getString(426);
   
   public static String[] splitUrl(String s)
   {
      String[] ss = new String[3];
      int i = s.indexOf("http://");
      if (i != -1)
      {
         s = s.substring(i);
         int endIndex;
         if (s.indexOf(' ') != -1)
         {
            endIndex = s.indexOf(' ');
         }
         else
         {
            endIndex = s.length();
         }
         ss[0] = s.substring(0, endIndex);
         ss[1] = ss[0].substring("http://".length());
         if (ss[1].indexOf('/') != -1)
         {
            ss[1] = ss[1].substring(0, ss[1].indexOf('/'));
         }
         if (endIndex != s.length())
         {
            ss[2] = s.substring(endIndex + 1);
         }
      }
      return ss;
   }
      
   public static final String KML_NAMED_FORMAT = Environment.getString(220);
   
   public static final String KML_FORMAT = Environment.getString(221);
   
   public static final String HOTKEY_INFO_LABEL = Environment.getString(222);
   
   public static final String INFO_LABEL = Environment.getString(223);

   public static final String HTML_LINK_FORMAT = Environment.getString(219);
   
   public static final String ROUTE_LABEL = Environment.getString(215);
   
   public static final String REVIEW_LABEL = Environment.getString(482);

   public InfoBubble(Settings host, MapController primaryController, MapController secondaryController, PathShape path)
   {
      super(host, primaryController, secondaryController, path);
      decoder = Environment.getInstance();
      nextTabLabel = Environment.getString(437);
      actionLabel = Environment.getString(353);
      String q;
      if (!Environment.isAlternateLocale())
      {
         q = Environment.getString(326);
      }
      else
      {
         q = Environment.getString(470);
      }
      primaryLabel = q;
      if (!Environment.isAlternateLocale())
      {
         q = Environment.getString(325);
      }
      else
      {
         q = Environment.getString(469);
      }
      secondaryLabel = q;
      if (!Environment.isAlternateLocale())
      {
         q = Environment.getString(328);
      }
      else
      {
         q = Environment.getString(471);
      }
      tertiaryLabel = q;
      if (!Environment.isAlternateLocale())
      {
         q = Environment.getString(240);
      }
      else
      {
         q = Environment.getString(468);
      }
      modifySearchLabel = q;
      sendSmsLabel = Environment.getString(387);
      extraLabel = Environment.getString(322);
   }
   
   public final Screen buildMenu(String s)
   {
      int focus = items.currentIndex();
      ProtoCodec place = (ProtoCodec) items.itemAt(focus);
      CacheEntry2 actions = new CacheEntry2(5);
      String s1 = place.getNote();
      int detailsIndex = 0;
      if (place.hasDetails())
      {
         detailsIndex = 1;
         actions.addListener(Environment.getString(398), labelLayer);
      }
      if (!TextUtils.isEmpty(s1))
      {
         actions.addListener(s1, titleLayer);
      }
      else
      {
         detailsIndex = -1;
      }
      if (place.isHotkeyEnabled())
      {
         actions.addListener(HOTKEY_INFO_LABEL, bodyLayer);
      }
      if (place.isReviewable())
      {
         actions.addListener(REVIEW_LABEL, bodyLayer);
      }
      if (place.isRoutable())
      {
         actions.addListener(ROUTE_LABEL, bodyLayer);
      }
      actions.addListener(s, labelLayer);
      Screen screen = metrics.createMenu(actions, detailsIndex);
      return screen;
   }
   
   public String getSubtitleHotkey()
   {
      return HOTKEY_INFO_LABEL;
   }

   /** The menu of the focused place: its name, then its address. */
   public Screen createInputState()
   {
      Positioned p = items == null ? null : items.current();
      return buildMenu(p instanceof ProtoCodec ? ((ProtoCodec) p).getAddress() : "");
   }

   /** Focuses the marker under the map centre, if any. */
   public void onCursorMoved()
   {
      int index = findItemIndex(painter.getCenter());
      if (index >= 0)
      {
         selectIndex(index);
      }
   }

   /**
    * Select opens the marker's details, back closes them and then the bubble; the next and
    * previous keys step through the markers.
    */
   public boolean onKeyUnhandled(KeyEvent key)
   {
      if (items == null)
      {
         return false;
      }
      int step = key.getCharValue() == nextKey ? 1 : key.getCharValue() == prevKey ? -1 : 0;
      if (step != 0 && items.getState() == 1)
      {
         int index = items.currentIndex() + step;
         if (index >= 0 && index < items.size())
         {
            selectIndex(index);
            settings.onStateChanged(items.current().getPosition(), true);
         }
         return true;
      }
      if (key.action == 8 && items.getState() == 2)
      {
         onFirstAction();
         updateFocus();
         return true;
      }
      if (key.action == 7 && items.getState() == 1)
      {
         onThirdAction();
         updateFocus();
         return true;
      }
      if (key.action == 8)
      {
         settings.onBackStateChanged();
         return true;
      }
      return false;
   }

   /** Markers stand on their point. */
   public int getItemOffsetX(Positioned item)
   {
      return -getItemWidth(item) / 2;
   }

   public int getItemOffsetY(Positioned item)
   {
      return -getItemHeight(item);
   }
   
   public final void onResourceLoaded(HtmlPage page, int requestId, String key, int type, byte[] data)
   {
      switch (type)
      {
         case 1:
            settings.currentKey = key;
            return;
         case 2:
            Environment[] details = ((ProtoCodec) this.getCurrentItem()).getDetails();
            for (int i = 0; i < details.length; i++)
            {
               if (details[i].key.equals(key))
               {
                  byte[] payload = details[i].payload;
                  if (payload != null && payload.length > 0)
                  {
                     page.setHeader(key, decoder.getDecompressor().decode(payload, 0, payload.length));
                     return;
                  }
                  break;
               }
            }
            // not cached with the item: request it
            Environment request = new Environment(page, key, type);
            MapController.getQueue().load(request);
            break;
         default:
            break;
      }
   }

   public void onBackStateChanged()
   {
      ProtoCodec place = (ProtoCodec) getCurrentItem();
      StringBuffer sb = new StringBuffer();
      int index = 0;
      int[] focusIndices = new int[] { -1, -1, -1 };
      if (focused != null && items.getState() == 2)
      {
         index = ((TabBar) focused).selectedIndex;
         Vector v = ((TabBar) focused).getItems();
         for (int i = 0; i < v.size(); i++)
         {
            WidgetContainer cell = (WidgetContainer) ((GraphicsContext) v.elementAt(i)).parent;
            focusIndices[i] = cell.indexOf(cell.getFocused());
         }
      }
      FontRenderer bg = SurfaceFactory.createLightSurface(false);
      int tabMax = metrics.getBoxHeight(false);
      if (Environment.isNarrowScreen())
      {
         tabMax -= metrics.getMargin();
      }
      TabBar tabs = new TabBar(Layouts.DEFAULT_X, Layouts.DEFAULT_Y, metrics.getBoxWidth(), tabMax, bg, false);
      if (place.hasDetails())
      {
         tabs.setOutlineColors(BaseContentScreen.colors);
      }
      Vector<GraphicsContext> tabCells = new Vector<GraphicsContext>();
      PageNode mainPage = Layouts.createLayout((OutlinedBox) tabs);
      GraphicsContext renderers = decoder.getFontFactory();
      FontRenderer label = SurfaceFactory.createLightSurface(false);
      FontRenderer link = SurfaceFactory.createGraySurface(false);
      if (place.hasDetails())
      {
         createTextIn(label, Environment.getString(398), mainPage);
      }
      WidgetList list = new WidgetList(true, 5);
      ImageData icon;
      if (place.hasDetails())
      {
         icon = place.icon;
      }
      else
      {
         icon = null;
      }
      int textHint = safeWidthOf(mainPage);
      if (icon != null)
      {
         list.add(new IconWidget(0, 0, icon));
         textHint -= icon.getWidth() + 5;
      }
      String note = place.getNote();
      createTextInList(renderers.createRenderer(2, true, false, -16777216, true), note, list, textHint);
      mainPage.add(list);
      if (place.hasDetails())
      {
         createTextIn(label, new StringBuffer().append(place.getAuthorName()).append(" ").append(place.getAuthorDate()).toString(), mainPage);
         createSpacerItem(mainPage);
      }
      if (!note.equals(place.getAddressLine1()))
      {
         createTextIn(label, place.getAddressLine1(), mainPage);
      }
      if (!note.equals(place.getAddressLine2()) || !TextUtils.isEmpty(place.getAddressLine1()))
      {
         createTextIn(label, place.getAddressLine2(), mainPage);
      }
      String text;
      if (place.isHotkeyEnabled())
      {
         text = place.getHotkeyTitle();
         if (!TextUtils.isEmpty(text))
         {
            createTextIn(label, text, mainPage);
         }
         text = place.getHotkeySubtitle();
         if (!TextUtils.isEmpty(text) && !note.equals(text))
         {
            createTextIn(label, text, mainPage);
         }
         createTextIn(link, HOTKEY_INFO_LABEL, mainPage);
      }
      if (place.isReviewable())
      {
         createTextIn(link, REVIEW_LABEL, mainPage);
      }
      if (place.isRoutable())
      {
         createTextIn(link, ROUTE_LABEL, mainPage);
      }
      if (place.hasDescription())
      {
         createTextIn(label, place.getDescription(), mainPage);
      }
      Tickable tickable = place.entity;
      if (isStateOneOrTwo() && tickable != null)
      {
         createTextAt(actionLabel, mainPage, 4).setColors(-5636096, -5636096);
      }
      Widget initialFocus = null;
      if (place.getPhoneNumber() != null && place.getPhoneNumber().length() > 0)
      {
         initialFocus = createTextAt(TextUtils.format(PHONE_FORMAT, place.getPhoneNumber()), mainPage, 4);
      }
      EllipsizedLabel mapLink = null;
      if (place.hasDetails() && !TextUtils.isEmpty(place.getLinkTitle()) && !TextUtils.isEmpty(place.getLinkUrl()))
      {
         mapLink = createLink(place.getLinkTitle(), place.getLinkUrl(), mainPage);
      }
      if (tickable != null && Route.isDisabledByDefault())
      {
         createTextAt(DIRECTIONS_LABEL, mainPage, 4);
      }
      ProtoCodec.getPrefix();
      if (tickable != null)
      {
         int state = tickable.getState();
         if ((state == 1 || state == 4) && !place.isHotkeyAssigned())
         {
            String title2 = getSubtitleHotkey();
            createTextAt(title2, mainPage, 4);
         }
         if (!place.isNearbyResult() && !place.hasDetails() && !place.isHotkeyEnabled())
         {
            createTextAt(NEARBY_LABEL, mainPage, 4);
         }
      }
      if (place.hasKml() && !TextUtils.isEmpty(place.getKmlName()))
      {
         String title = place.getKmlMarker();
         int kmlType = place.getKmlType();
         if (kmlType != 1)
         {
            String tag;
            if (kmlType != 0)
            {
               tag = new StringBuffer().append("").append(kmlType).toString();
            }
            else
            {
               tag = "";
            }
            if (!TextUtils.isEmpty(title))
            {
               createTextAt(TextUtils.format(KML_NAMED_FORMAT, title, tag), mainPage, 4);
            }
            else
            {
               createTextAt(TextUtils.format(KML_FORMAT, tag), mainPage, 4);
            }
         }
      }
      if ((place.isOpen() || place.type == 2) && isNavigable())
      {
         createTextAt(modifySearchLabel, mainPage, 4).setShortcut('9', true);
      }

      if (initialFocus == null)
      {
         if (mapLink != null)
         {
            initialFocus = mapLink;
         }
         else
         {
            initialFocus = Layouts.childAt(mainPage, 0);
         }
      }
      if (initialFocus != null && mainPage.contains(initialFocus))
      {
         mainPage.select(initialFocus);
      }
      if (focusIndices[0] != -1)
      {
         mainPage.select(mainPage.getChild(focusIndices[0]));
      }
      String tabLabel;
      GraphicsContext cell;
      if (place.hasDetails() && place.getPosition() == null)
      {
         tabLabel = Environment.getString(56);
         sb.append('d');
      }
      else
      {
         tabLabel = Environment.getString(2);
         sb.append('a');
      }
      cell = new GraphicsContext(mainPage, tabLabel, bg);
      tabCells.addElement(cell);
      if (place.hasExtra())
      {
         PageNode page;
         if (place.isHotkeyEnabled())
         {
            page = Layouts.createLayout((OutlinedBox) tabs);
            String details = place.getHtmlBody();
            String htmlLink = place.getHtmlLink();
            String data = place.getHtmlNote();
            if (!TextUtils.isEmpty(details) || !TextUtils.isEmpty(htmlLink) || !TextUtils.isEmpty(data))
            {
               if (!details.toLowerCase().startsWith("http://"))
               {
                  if (details.startsWith("<?xml"))
                  {
                     HtmlPage html = new HtmlPage(page.getWidth(), this, null, page, false);
                     try
                     {
                        long t = System.currentTimeMillis();
                        html.parse(new ByteArrayInputStream(details.getBytes("UTF-8")), "UTF-8");
                        Log.log((short) 22, "html", new StringBuffer().append("").append(System.currentTimeMillis() - t).toString());
                        // a page holding only one visible icon is not shown
                        boolean footer = false;
                        if (html.childCount() == 1 && html.getChild(0) instanceof WidgetContainer)
                        {
                           WidgetContainer da = (WidgetContainer) html.getChild(0);
                           if (da.childCount() == 1 && da.getChild(0) instanceof IconWidget && !((IconWidget) da.getChild(0)).isHidden())
                           {
                              footer = true;
                           }
                        }
                        if (!footer)
                        {
                           page.add(html);
                        }
                     }
                     catch (IOException e)
                     {
                        Log.error("HTML", e);
                     }
                  }
                  else
                  {
                     createTextIn(labelLayer, details, page);
                  }
               }
               else
               {
                  String[] parts = splitUrl(details);
                  createLink(parts[1], parts[0], page);
                  if (!TextUtils.isEmpty(parts[2]))
                  {
                     createTextIn(labelLayer, parts[2], page);
                  }
               }
               if ((!TextUtils.isEmpty(htmlLink) || !TextUtils.isEmpty(data)) && page.childCount() > 0)
               {
                  createSpacerItem(page);
               }
               if (!TextUtils.isEmpty(htmlLink))
               {
                  createTextIn(bodyLayer, TextUtils.format(HTML_LINK_FORMAT, htmlLink), page);
               }
               if (!TextUtils.isEmpty(data))
               {
                  createTextIn(bodyLayer, data, page);
               }
            }
            sb.append('k');
         }
         else
         {
            page = Layouts.createLayout((OutlinedBox) tabs);
            String url2 = place.getUrl();
            if (!TextUtils.isEmpty(url2))
            {
               createLink(ProtoCodec.normalizeUrl(url2), ProtoCodec.normalizeUrl(url2), page);
            }
            createLink(place.getLinkText(), place.getLinkHref(), page);
            Environment[] images = place.getPhotos();

            for (int e = 0; e < images.length; e++)
            {
               Environment element = images[e];
               Hashtable table = element.valueMap;
               String[] array = element.keys;

               for (int n2 = 0; n2 < array.length; n2++)
               {
                  String key = array[n2];
                  String data2 = (String) table.get(key);
                  if (!data2.equals(place.getUrl()))
                  {
                     if (!data2.startsWith("http://"))
                     {
                        FontRenderer[] attrs = new FontRenderer[] { titleLayer, labelLayer };
                        String[] strs = new String[] { new StringBuffer().append(key).append(": ").toString(), data2 };
                        Widget item = new WrappedLabel(4, 0, safeWidthOf(page), attrs, strs);
                        item.stateFlag = true;
                        page.add(item);
                     }
                     else
                     {
                        createLink(key, data2, page);
                     }
                  }
               }
               createLink(element.key, element.value, page);
            }
            sb.append('b');
         }
         if (focusIndices[1] != -1)
         {
            page.select(page.getChild(focusIndices[1]));
         }
         else
         {
            page.setFocus(2);
         }
         cell = new GraphicsContext(page, Environment.getString(56), bg);
         tabCells.addElement(cell);
      }
      PageNode reviewPage;
      if (Route.isNotDebug())
      {
         if (place.hasDescription() || place.getCount() > 0)
         {
            ProtoMessage reviewAux = place.message.getMessage(118);
            reviewPage = Layouts.createLayout((OutlinedBox) tabs);
            int avg = reviewAux.getInt(4);
            int tw = labelLayer.stringWidth(TextUtils.format(Environment.getString(268), new String[] { "8" }));
            int maxi1 = 0;
            int maxi2 = 0;
            if (reviewAux.hasField(5))
            {
               for (int star = 4; star >= 0; star--)
               {
                  int i3 = reviewAux.getIntAt(5, star);
                  maxi1 = Math.max(maxi1, i3);
                  maxi2 = Math.max(maxi2, labelLayer.stringWidth(new StringBuffer().append("").append(i3).toString()));
               }
               if (maxi1 > 0)
               {
                  for (int i3 = 4; i3 >= 0; i3--)
                  {
                     int value = reviewAux.getIntAt(5, i3);
                     String t;
                     if (i3 != 0)
                     {
                        t = TextUtils.format(Environment.getString(268), new String[] { new StringBuffer().append("").append(i3 + 1).toString() });
                     }
                     else
                     {
                        t = Environment.getString(272);
                     }
                     int percent = value * 100 / maxi1;
                     BarEntry item;
                     item = new BarEntry(Math.min(240, reviewPage.getWidth()), labelLayer, Math.max(1, 1), tw, maxi2, t, new StringBuffer().append("").append(value).toString(), percent);
                     reviewPage.add(item);
                  }
               }
            }
            if (reviewAux.hasField(6))
            {
               reviewPage.add(new SpacerItem(0, 0, 0, true, -1, labelLayer.getFontHeight() / 4));
               createText(new StringBuffer().append('"').append(reviewAux.getString(6)).append('"').toString(), reviewPage);
               reviewPage.add(new SpacerItem(0, 0, 0, true, -1, labelLayer.getFontHeight() / 4));
            }
            if (avg > 0 && place.message.hasField(119))
            {
               createLink(new StringBuffer().append(Environment.getString(308)).append(" (").append(avg).append(")").toString(), new StringBuffer().append("/reviews.html?cid=").append(place.getPosition().lat).append(',').append(place.getPosition().lng).append(',').append(place.getLocationId()).toString(), reviewPage);
            }
         }
         else
         {
            reviewPage = null;
         }
      }
      else
      {
         reviewPage = null;
      }
      if (reviewPage != null)
      {
         tabCells.addElement(new GraphicsContext(reviewPage, Environment.getString(332), bg));
         sb.append('r');
      }
      tabs.setItems(tabCells);
      tabs.setSelectedIndex(index);
      if (Layouts.isFocusable(tabs))
      {
         for (int tab = 0; tab < tabCells.size(); tab++)
         {
            PageNode tabPage = (PageNode) ((GraphicsContext) tabCells.elementAt(tab)).parent;
            createTextAt(new StringBuffer().append(nextTabLabel).append(" ").append('»').toString(), tabPage, 4);
         }
      }
      Log.log((short) 5, "c", sb.toString());
      container = mainPage;
      focused = tabs;
   }
}
