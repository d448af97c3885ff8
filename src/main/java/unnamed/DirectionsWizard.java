package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class DirectionsWizard extends ScreenElement implements
		AppCommandListener {

	private static final String routeTitle = Environment.getString(216);
	private static final String placeholder = Environment.getString(32);
	private static final String nowText = Environment.getString(51);
	private static final String leaveNowText = Environment.getString(52);
	private static final String arriveByText = Environment.getString(226);
	private static final String dateTimeFormat = Environment.getString(444);
	public static final String missingFirstStatus = Environment.getString(295);
	public static final String missingSecondStatus = Environment.getString(294);
	private static final String unknownPlace = Environment.getString(297);
	private static final String fromLabel = Environment.getString(29);
	private static final String toLabel = Environment.getString(40);
	private static final String tripTitle = Environment.getString(47);
	private static final String timePrefix = Environment.getString(49);
	private static final String loadingMsg = Environment.getString(89);
	private static final String routeStopMsg = Environment.getString(399);
	private static final String timeHint = Environment.getString(443);
	private static final String labelA = Environment.getString(188);
	private static final String labelB = Environment.getString(495);
	private static final String labelC = Environment.getString(370);
	private static final String labelD = Environment.getString(78);
	private static final String labelE = Environment.getString(455);
	private static final String labelF = Environment.getString(501);
	private static final String labelG = Environment.getString(403);
	private static final String labelH = Environment.getString(93);
	private static final String labelI = Environment.getString(95);
	private static final String labelJ = Environment.getString(95)+" "+Environment.getString(3);
	private static final String labelK = Environment.getString(310);
	private static final String labelL = Environment.getString(309);
	private static final String labelM = Environment.getString(378);
	private static final String labelN = Environment.getString(377);
	
	private static final String labelO = Environment.getString(54);
	private static final String labelP = Environment.getString(9);
	private static final String labelQ = Environment.getString(225);
	private static final String labelR = Environment.getString(23);
	
	private static final String zLabel = Environment.getString(10);
	private static final String ddLabel = Environment.getString(445);

	public static final String pickFirstStatus = Environment.getString(371);
	public static final String pickSecondStatus = Environment.getString(369);

	private static final String errorTextDefault = Environment.getString(259);
	private static final String errorTextStatus5 = Environment.getString(266);
	private static final String errorTextStatus6 = Environment.getString(267);
	// Marks the menu row that switches to the next tab
	private static final String tabSwitchText = Environment.getString(437);

	private static final FontRenderer textColor = SurfaceFactory.createLightSurface(false);
	private static final FontRenderer labelFont = SurfaceFactory.createSmoothSurface();
	private static final FontRenderer hintColor = SurfaceFactory.createGraySurface(false);

	private IndicatorItem startLabel;
	private IndicatorItem endLabel;
	private IndicatorItem timeLabel;
	private Widget routeAnchor;

	private int phase;
	private boolean editedFlag;
	private boolean statusPending;

	private Date selectedTime;
	private MapItem pendingResult;
	public int contentHeight;

	private Endpoints routeState;

	private int featureMask;
	private int tab;

	private final static String LOG_PICK_FIRST = ("s");
	private final static String LOG_PICK_SECOND = ("e");
	private final static String LOG_PICK_TIME = ("t");
	private final static String LOG_BACK = ("b");
	private final static String LOG_TAB_DEFAULT = ("md");
	private final static String LOG_TAB_4 = ("mw");
	private final static String LOG_TAB_2 = ("mt");
	private final static String LOG_CATEGORY = ("q");

	
	private void resetSelection() {
		this.cursor.selectFirst();
	}

	private void showFirstItem() {
		this.cursor.select(Layouts.childAt(this.cursor, 1));
	}
	
	
	private static void logEvent(String s) {
		Log.log((short) 4, LOG_CATEGORY, s);
	}

	public final MruStore getModel() {
		return route;
	}

	public final Endpoint getPoint(int index) {
		return route.getItem(route.reverseIndex(index));
	}

	public final boolean isRowVisible(int index) {
		return route.getItem(route.reverseIndex(index)).isEditable();
	}

	public DirectionsWizard(final MapActionHandler ctx,
			ViewParams viewParams, String title,
			String leftCommand, String rightCommand, String key,
			String keyTab, Commands screenOptions) {
		super(ctx, viewParams, title, leftCommand,
				rightCommand, key, screenOptions);
		route = MruStore.getInstance(keyTab);
	}

	public final void restoreState(Endpoints otherCookie, int otherTab) {
		this.tab = otherTab;
		this.routeState = otherCookie;
		super.open();
	}

	public final void onShow() {
		Environment.display().prepare();

		super.onShow();

		buildTabs();
		changeState(0);
		startEnabled = hasSecondPoint();
	}

	public final void setOrigin(ProtoMessage origin) {
		Endpoints handler = new Endpoints();
		handler.message = origin;
		setState(handler);
	}

	public final void setState(Endpoints otherCookie) {
		loadState();
		this.routeState = otherCookie;

		if (locationProvider.hasProvider() &&
				locationProvider.hasFix() &&
				!hasFirstPoint()) {
			this.routeState.first = Endpoint.fromMyLocation(locationProvider.getProviderPosition());
		}

		super.open();
	}

	public final int focusedPlaceIndex(PageNode pageNode) {
		int selection = pageNode.indexOf(pageNode.getFocused()) - contentHeight - 1;
		if (selection < 0) {
			return -1;
		} else {
			return selection;
		}
	}

	public final boolean wantsKeys() {
		if (active) {
			if (phase == 1 || phase == 2) {
				return true;
			}
		}
		return false;
	}

	private boolean isPickingFirst() {
		return phase == 1 ||
				phase == 7 ||
				phase == 5 ||
				phase == 11 ||
				phase == 3;
	}

	public final void paint(GraphicsContext graphicsContext) {
		switch (phase) {
			case 0:
				super.paint(graphicsContext);
				if (this.statusPending) {
					this.statusBar
						.paintOverlay(graphicsContext);
					return;
				}
				break;
			case 1 :
			case 2 :
				char iconID;
				if (editedFlag) {
					iconID = Selection.markerIcon(storage);
				} else {
					iconID = (phase == 1)
							? '\ued1b'
							: '\ued1a';
				}
				int centerX = Themes.screenWidth / 2;
				int centerY = Themes.screenHeight / 2;
				Themes.drawIcon(graphicsContext, centerX, centerY, iconID);

				paintLabels(graphicsContext, (phase == 1), false);
				return;
			case 3 :
			case 4 :
				paintLabels(graphicsContext, (phase == 3), true);
				return;
			case 5 :
			case 6 :
				this.placesList.paint(graphicsContext);
				break;
			case 7 :
			case 8 :
			case 9 :
				this.popupForm.paintIfVisible(graphicsContext, 0, 0);
				return;
		}
	}

	private void paintLabels(
		GraphicsContext gc,
		boolean placingFirst,
		boolean confirm) {
		if (hasFirstPoint()) {
			if (firstPoint().location != null && (!placingFirst || phase == 3)) {
				ScreenPoint p2 = this.storage
						.toScreen(firstPoint().location);
				Themes.drawMarker(
					gc,
					(byte) 4,
					p2.x,
					p2.y,
					0);
			}
		}
		if (hasSecondPoint()) {
			if (secondPoint().location != null && (placingFirst || phase == 4)) {
				ScreenPoint p2 = this.storage
						.toScreen(secondPoint().location);
				Themes.drawMarker(
					gc,
					(byte) 5,
					p2.x,
					p2.y,
					0);
			}
		}

		if (confirm) {
			ScreenPoint p2;
			if (placingFirst) {
				p2 = this.storage
						.toScreen(firstPoint().location);
			} else {
				p2 = this.storage
						.toScreen(secondPoint().location);
			}

			String text;
			if (placingFirst) {
				text = Environment.getString(404);
			} else {
				text = Environment.getString(94);
			}
			Screen label = Themes.createBubble(
				new String[] {text},
				new FontRenderer[] {surface},
				p2.x,
				p2.y);

			int ax = (Themes.screenWidth - label.width) / 2;
			int ay = 0;
			label.paintIfVisible(gc, ax, ay);
		}
	}

	public DirectionsWizard(
		MapActionHandler ctx,
		MapController mapController,
		LocationTracker locationProvider,
		ViewParams viewParams,
		NavigationTask placesList,
		MapController statusBar,
		Commands screenOptions,
		int optionsMask) {
		this(ctx, viewParams, labelI, labelJ,
			labelK, labelL,
			"locationMemory", screenOptions);
		this.statusPending = false;
		this.dirty = true;
		this.phase = -1;
		this.storage = mapController;
		this.locationProvider = locationProvider;
		this.placesList = placesList;
		this.statusBar = statusBar;
		this.featureMask = optionsMask;
		this.editedFlag = false;
		this.textEditor = new Segment();


		final Environment environment = Environment.getInstance();
		final String language = environment.language;
		this.datePicker = Environment.pickers(environment)
			.createDatePicker(
					this,
					routeTitle,
					Commands.OK,
					RenderModes.CMD_BACK);
		this.placeholderItem = Environment.getInstance().inputs().createTextField(this, "", Commands.OK, RenderModes.CMD_BACK);
		this.dateField = Environment.getInstance().inputs()
				.createTextField(this, "", Commands.OK, RenderModes.CMD_BACK);
		this.dateField
				.setMode(2);
		loadState();
	}

	public final RouteContext buildRequest() {
		if (hasFirstPoint() && hasSecondPoint()) {
			RouteContext context;
			if (tab == 2) {
				context = new RouteRequest(
					this.routeState,
					Themes.routeSettings);
				if (!dirty) {
					context.time = this.selectedTime;
					context.timeChoice = this.timeChoice;
				}
			} else if (tab == 4) {
				context = new NavRequest(
					this.routeState);
			} else {
				context = new Request(
					this.routeState);
			}
			return context;
		} else {
			throw new IllegalStateException(
				"DirectionsWizard.getRequest() called too early!");
		}
	}

	public final void onResponse(RouteContext cookie) {
		int otherTab;
		if (cookie instanceof RouteRequest) {
			otherTab = 2;
		} else if ((cookie instanceof NavRequest) &&
				Route.supportsTransit()) {
			otherTab = 4;
		} else {
			otherTab = 1;
		}
		restoreState(cookie.getEndpoints(), otherTab);
	}

	public final void buildTabs() {
		Vector tabNames = new Vector();
		TabBar menu = new TabBar(Selection.originX,
				Selection.originY, Themes.screenWidth, Themes.availableHeight(false),
				hintColor, false);

		if (isOptionEnabled(1)) {
			PageNode item = Layouts
					.createLayout(menu);
			tabNames.addElement(new GraphicsContext(
					item, labelD, hintColor));
		}
		if (isOptionEnabled(2)) {
			PageNode item = Layouts.createLayout(menu);
			tabNames.addElement(new GraphicsContext(
					item, labelE, hintColor));
		}
		if (isOptionEnabled(4)) {
			PageNode item = Layouts.createLayout(menu);
			tabNames.addElement(new GraphicsContext(
					item, labelF, hintColor));
		}
		menu.setItems(tabNames);
		menu.setSelectedIndex(mapState(this.tab));
		this.focusedCell = menu;
		this.cursor = (PageNode) menu.getSelectedContent();
		refreshContent();
	}

	private TabBar tabMenu() {
		return (TabBar) this.focusedCell;
	}

	private void setTab(int newTab) {
		if (this.tab != newTab) {
			String logMessage;
			this.tab = newTab;
			switch (newTab) {
				case 2 :
					logMessage = LOG_TAB_2;
					break;
				case 4 :
					logMessage = LOG_TAB_4;
					break;
				default :
					logMessage = LOG_TAB_DEFAULT;
					break;
			}
			logEvent(logMessage);
			tabMenu().setSelectedIndex(
				mapState(this.tab));
			this.cursor = (PageNode) tabMenu()
					.getSelectedContent();
			refreshContent();
		}
	}

	private void changeState(int newPhase) {
		if (this.phase == 3 || this.phase == 4) {
			this.storage.setCenter(savedCenter);
		}
		this.phase = newPhase;
		switch (this.phase) {
			case -1 :
				close();
				break;
			case 0 :
				refreshContent();
				break;
			case 3 :
			case 4 :
				savedCenter = this.storage.getCenter();
				this.storage.setCenter((this.phase != 3)
						? secondPoint().location
						: firstPoint().location);
				deadline = System.currentTimeMillis() + 1000;
				break;
			case 5 :
				this.placesList.setTitle(routeStopMsg);
				break;
			case 6 :
				this.placesList.setTitle(loadingMsg);
				break;
			case 7 :
			case 8 :
			case 9 :
				buildPanel();
				break;
		}
		if (this.phase == 1) {
			this.statusBar.setStatus(pickFirstStatus);
		} else if (this.phase == 2) {
			this.statusBar.setStatus(pickSecondStatus);
		} else {
			this.statusBar.setStatus((String) null);
		}
	}

	public final boolean isWrapping() {
		return phase == -1;
	}

	private void startInput(int kind) {
		this.inputKind = kind;
		switch (this.inputKind) {
			case 0 :
				this.placeholderItem.setText("");
				changeState(inputPhase());
				this.placeholderItem
						.show();
				break;
			case 1 :
				changeState(10);
				if (this.dirty) {
					selectedTime = new Date();
				}
				this.datePicker.setDate(selectedTime);
				this.datePicker.setInputMode(3);
				this.datePicker.showForm();
				break;
			case 2 :
				int index = focusedPlaceIndex(activeItem);
				Endpoint point = getPoint(index);
				if (point != null && point.isEditable()) {
					this.placeholderItem.setText(point.name);
					changeState(inputPhase());
					this.placeholderItem.show();
				}
				break;
			case 3 :
			case 4 :
				Calendar date = Calendar.getInstance();
				date.setTime(selectedTime);
				String dateStr;
				if (this.inputKind == 3) {
					dateStr = DateTimeFormatter.formatDay(date);
					changeState(13);
				} else {
					dateStr = DateTimeFormatter.formatClock(date);
					changeState(14);
				}
				this.dateField.setText(dateStr);
				this.dateField.show();
				break;
		}
	}

	private int inputPhase() {
		switch (this.phase) {
			case 7:
				return 11;
			case 8:
				return 12;
			default:
				return 10;
		}
	}

	public final void onCommand(final NamedConstant command, Object item) {
		if (Commands.OK.equals(command)) {
			switch (this.inputKind) {
				case 0 : {
					String name = this.placeholderItem
							.getText();
					name = name.trim();
					if (!TextUtils.isEmpty(name)) {
						setCurrentPoint(Endpoint
								.fromText(name));
					}
					changeState(0);
					break;
				}
				case 1 :
					this.dirty = false;
					selectedTime = this.datePicker
							.getDate();
					this.summaryItem.setText(formatTime(false));
					this.phase = 9;
					break;
				case 2 : {
					String newPlace = this.placeholderItem
							.getText().trim();
					String oldPlace = BaseContentScreen.getContainerTitle(activeItem);
					if (!newPlace.equals(oldPlace)) {
						Endpoint oldPlaceDec = Endpoint
								.fromText(oldPlace);
						route.remove(oldPlaceDec);
						if (!TextUtils.isEmpty(newPlace)) {
							addPoint(Endpoint
									.fromText(newPlace));
						}
					}

					String name = this.placeholderItem
							.getText().trim();
					if (!TextUtils.isEmpty(name)) {
						setCurrentPoint(Endpoint
								.fromText(name));
					}
					changeState(0);
					break;
				}
				case 3 :
				case 4 :
					Date newDate;
					if (this.inputKind == 3) {
						newDate = DateTimeFormatter.parseDay(
								this.dateField
										.getText(),
								selectedTime);
					} else {
						newDate = DateTimeFormatter.parseClock(
								this.dateField
										.getText(),
								selectedTime);
					}

					if (newDate != null) {
						this.dirty = false;
						selectedTime = newDate;

						Calendar date = Calendar
								.getInstance();
						date.setTime(selectedTime);

						this.departureText.setText(DateTimeFormatter
								.formatDay(date));
						this.arrivalText.setText(DateTimeFormatter
								.formatClock(date));
					}
					this.phase = 9;
					break;
			}
			this.placeholderItem.setText("");

		} else if (RenderModes.CMD_BACK.equals(command) ||
				RenderModes.CMD_CANCEL.equals(command)) {

			nextState();

		}
	}

	public final int handleKey(KeyEvent evt) {
		if (evt.action != 8) {
			statusPending = false;
			this.statusBar.setStatus((String) null);
			switch (phase) {
				case 0 : {
					if (evt.action == 20) {
						// Swap the two route points
						Endpoint temp = routeState.first;
						routeState.first = routeState.second;
						routeState.second = temp;
						refreshContent();
						return 3;
					} else {
						switch (focusedCell.findIndex(
								evt)) {
							case -3 :
								int menuItem;
								String selection = BaseContentScreen
										.getContainerTitle(this.cursor);
								Widget menu = this.cursor
										.getFocused();
								if (menu == startLabel) {
									menuItem = 0;
								} else if (menu == endLabel) {
									menuItem = 1;
								} else if (menu == timeLabel) {
									menuItem = 2;
								} else if (!TextUtils
										.isEmpty(selection)) {
									if (selection
											.indexOf(tabSwitchText) != -1) {
										menuItem = 4;
									} else {
										menuItem = 3;
									}
								} else {
									menuItem = 3;
								}
								switch (menuItem) {
									case 0 :
										logEvent(LOG_PICK_FIRST);
										changeState(7);
										return 3;
									case 1 :
										logEvent(LOG_PICK_SECOND);
										changeState(8);
										return 3;
									case 2 :
										logEvent(LOG_PICK_TIME);
										changeState(9);
										return 3;
									case 3 :
										int state;
										if (!hasFirstPoint()) {
											resetSelection();
											state = 0;
										} else if (!hasSecondPoint()) {
											state = 1;
											showFirstItem();
										} else {
											if (routeAnchor != null) {
												this.cursor
														.select(routeAnchor);
											}
											state = 3;
										}
										switch (state) {
											case 0 :
											case 1 :
												statusPending = true;
												this.statusBar
														.setStatus(state == 0
																? missingFirstStatus
																: missingSecondStatus);
												return 3;
											default :
												addPoint(firstPoint());
												addPoint(secondPoint());
												return 1;
										}
									case 4 :
										int index1 = mapState(tab);
										int nextIndex = (index1 + 1)
												% tabMenu().getItems()
														.size();
										setTab(mapTab(nextIndex));
										return 3;
									default :
										return 3;
								}
							default :
								setTab(mapTab(tabMenu().selectedIndex));
								return 3;

						}
					}
				}
				case 1 :
				case 2 :
					if (evt.action == 7) {
						Endpoint newPoint = Endpoint
								.fromPoint(storage.getCenter());
						setCurrentPoint(newPoint);
						changeState((phase == 1)
								? 3
								: 4);
						return 3;
					} else {
						return 5;
					}
				case 5 :
				case 6 :
					switch (this.placesList
							.handleKey(evt)) {
						case 1 :
							this.pendingResult = this.placesList
									.getResult(
											this.placesList
													.selectedIndex(),
											true);
							this.placesList.selected = 0;
							if (this.pendingResult instanceof ProtoCodec) {
								setCurrentPoint(Endpoint
										.fromCodec((ProtoCodec) this.pendingResult));
							}
							this.placesList.close();
							changeState(0);
							return 3;
						case 2 :
							return nextState();
						default :
							return 3;
					}
				case 7 :
				case 8 :
				case 9 :
					int command = popupForm
							.findIndex(evt);
					switch (command) {
						case -4 :
							if (phase == 8 ||
									phase == 7) {
								startInput(2);
								return 4;
							}
							break;
						case -3 :
							break;
						default :
							return 4;
					}
					int state;
					if (phase != 9) {
						if (isSpecial(activeItem)) {
							state = 2;
						} else if (isOwnName(activeItem)) {
							state = 1;
						} else if (labelC.equals(BaseContentScreen
								.getContainerTitle(activeItem))) {
							state = 3;
						} else if (labelB.equals(BaseContentScreen
								.getContainerTitle(activeItem))) {
							state = 0;
						} else {
							state = 4;
						}
					} else {
						int selectedIndex = Layouts
								.indexOf(activeItem,
										activeItem
												.getFocused());
						if (!hasDatePicker()) {
							switch (selectedIndex) {
								case 3 :
									state = 7;
									break;
								case 4 :
									state = 8;
									break;
								default :
									state = 6;
									break;
							}
						} else {
							switch (selectedIndex) {
								case 3 :
									state = 5;
									break;
								default :
									state = 6;
									break;
							}
						}
					}
					if (state <= 4) {
						if (!isPickingFirst()) {
							boolean bl = false;
							if ((phase == 2 ||
									phase == 4 ||
									phase == 6 ||
									phase == 8 ||
									phase == 12)) {
								bl = true;
							}
							if (bl) {
								Log.log((short) 4,
									"e",
									String.valueOf(state));
							}
						} else {
							Log.log((short) 4,
								"s",
								String.valueOf(state));
						}
					}
					switch (state) {
						case 0 :
							Endpoint loc = Endpoint
									.fromMyLocation(locationProvider
											.getProviderPosition());
							setCurrentPoint(loc);
							break;
						case 1 :
							startInput(0);
							return 3;
						case 2 :
							changeState((phase == 7)
									? 5
									: 6);
							return 3;
						case 3 :
							changeState((phase == 7)
									? 1
									: 2);
							return 3;
						case 4 :
							Endpoint nextPoint = getPoint(focusedPlaceIndex(activeItem));
							if (nextPoint != null) {
								setCurrentPoint(nextPoint);
							}
							break;
						case 5 :
							startInput(1);
							return 3;
						case 6 :
							int choice = this.textEditor
									.getSelectedIndex();
							if (choice != this.timeChoice) {
								this.dirty = false;
								this.timeChoice = choice;
							}
							break;
						case 7 :
							startInput(3);
							return 3;
						case 8 :
							startInput(4);
							return 3;
						default :
							return 3;
					}
					changeState(0);
					return 3;
			}
			return 4;
		} else {
			logEvent(LOG_BACK);
			return nextState();
		}
	}

	private void setCurrentPoint(Endpoint point) {
		if (isPickingFirst()) {
			this.routeState.first = point;
		} else {
			this.routeState.second = point;
		}
	}

	public final void onRouteResult(final RouteContext cookie) {
		onResponse(cookie);

		String worded = null;
		switch (cookie.status) {
			case 5 :
				resetSelection();
				worded = errorTextStatus5;
				break;
			case 6 : {
				if (timeLabel != null) {
					this.cursor.select(timeLabel);
				}
				worded = errorTextStatus6;
				break;
			}
			case 3 :
				if (cookie.isFirstInvalid()) {
					resetSelection();
					worded = cookie.firstPoint.name;
				} else if (cookie.isSecondInvalid()) {
					worded = cookie.secondPoint.name;
					showFirstItem();
				}

				if (!TextUtils.isEmpty(worded)) {
					worded = TextUtils.format(labelR,
						worded);
				}
				break;
			default :
				resetSelection();
				worded = errorTextDefault;
		}
		if (!TextUtils.isEmpty(worded)) {
			this.statusPending = true;
			this.statusBar.setStatus(worded);
		}
	}

	private String formatTime(boolean timeOnly) {
		Calendar date = Calendar.getInstance();
		date.setTime(selectedTime);
		if (timeOnly) {
			return DateTimeFormatter.formatTime(date);
		}
		return TextUtils.format(dateTimeFormat,
			DateTimeFormatter.formatDate(date),
			DateTimeFormatter.formatTime(date));
	}

	private RowGroup createRow(PageNode item, String label, int labelX,
			FontRenderer labelStyle, int labelColor, String value, int valueX,
			FontRenderer valueStyle, int valueColor) {
		return createRow(item, label, labelX, labelStyle, labelColor,
			createTextBox(item, value, valueX, valueStyle, valueColor));
	}

	private RowGroup createRow(PageNode item, String label, int labelX,
			FontRenderer labelStyle, int labelColor, TextBox value) {
		RowGroup row = new RowGroup(false);
		row.add(createTextBox(item, label, labelX, labelStyle, labelColor));
		row.add(value);
		return row;
	}

	private IndicatorItem addWidget(PageNode item, Widget entry) {
		IndicatorItem row = new IndicatorItem(0, 0, BaseContentScreen.safeWidthOf(item), entry);
		item.add(row);
		return row;
	}

	private TextBox createTextBox(PageNode item, String text, int x,
			FontRenderer style, int color) {
		TextBox box = new TextBox(x, 0, BaseContentScreen.safeWidthOf(item) - x - 8, style, text);
		box.textColor = color;
		return box;
	}

	private void buildPanel() {
		this.popupForm = Themes.createScreen(
			false, true);
		this.activeItem = (PageNode) this.popupForm
				.getChild();

		switch (this.phase) {
			case 7 :
				BaseContentScreen.createTextItem(
					activeItem,
					new StringBuffer()
							.append(Selection
									.iconText('s'))
							.append(" ")
							.append(placeholder)
							.toString(),
					labelFont);

				renderRow(
					!hasSecondPoint() ||
							!secondPoint()
									.isCurrentLocation(),
					activeItem);
				this.activeItem.selectFirst();
				break;
			case 8 :
				BaseContentScreen.createTextItem(
					activeItem,
					new StringBuffer()
							.append(Selection
									.iconText('e'))
							.append(" ")
							.append(fromLabel)
							.toString(),
					labelFont);

				renderRow(
					!hasFirstPoint() ||
							!firstPoint()
									.isCurrentLocation(),
					activeItem);
				this.activeItem.selectFirst();
				break;
			case 9 :
				BaseContentScreen.createTextItem(activeItem,
					ddLabel,
					labelFont);
				this.textEditor.clear();
				BaseContentScreen.createButton(activeItem,
					labelO,
					this.textEditor,
					textColor);
				BaseContentScreen.createButton(activeItem,
					labelP,
					this.textEditor,
					textColor);
				BaseContentScreen.createButton(activeItem,
					labelQ,
					this.textEditor,
					textColor);
				this.textEditor.get(
					this.timeChoice).select();

				BaseContentScreen.addSpacer(activeItem, 4);
				if (!hasDatePicker()) {
					if (this.dirty) {
						this.selectedTime = new Date();
					}
					Calendar date = Calendar
							.getInstance();
					date.setTime(this.selectedTime);

					this.departureText = createTextBox(
							activeItem,
							DateTimeFormatter
									.formatDay(date),
							0,
							textColor,
							-16621882);
					RowGroup mi = createRow(
							this.activeItem,
							tripTitle, 0, labelFont,
							-16777216,
							departureText);
					this.departureRow = addWidget(
							activeItem, mi);

					this.arrivalText = createTextBox(
							activeItem,
							DateTimeFormatter.formatClock(date),
							0,
							textColor,
							-16621882);
					mi = createRow(activeItem,
						timeHint, 0, labelFont,
						-16777216,
						arrivalText);
					addWidget(activeItem, mi);

				} else {
					this.summaryItem = createCell(
							activeItem,
							formatTime(false),
							false);
				}
				BaseContentScreen.addSpacer(activeItem, 4);
				createCell(activeItem,
					toLabel, false);
				if (!hasDatePicker()) {
					this.activeItem
							.select(this.departureRow);
				} else {
					this.activeItem
							.select(this.summaryItem);
				}
				break;
		}
	}

	/**
	 * Rebuilds the main menu rows and restores the previous selection.
	 */
	public final void refreshContent() {
		final int selectedIndex = Layouts.indexOf(
			this.cursor,
			this.cursor.getFocused());

		this.cursor.clear();

		final int lw = labelFont
				.stringWidth(Selection.iconText('s'));
		final int lm = labelFont
				.stringWidth(Selection.iconText('e'));
		final int lx = labelFont
				.stringWidth(Selection.iconText('C'));
		final int labelWidth = 4 +
				Math.max(Math.max(lw, lm), lx);

		if (Selection.hasTabHeader(tabMenu())) {
			String statusString = new StringBuffer()
					.append(tabSwitchText)
					.append(" ")
					.append('\u00bb')
					.toString();
			createCellWithMask(this.cursor,
				statusString, false, labelWidth);
		}

		startLabel = addWidget(this.cursor,
			createRow(this.cursor, labelG,
				labelWidth - lw - 4,
				labelFont,
				-16777216,
				hasFirstPoint()
						? formatPoint(firstPoint())
						: placeholder,
				labelWidth, textColor,
				-16621882));
		endLabel = addWidget(this.cursor,
			createRow(this.cursor,
				labelH,
				labelWidth - lm - 4,
				labelFont,
				-16777216,
				hasSecondPoint()
						? formatPoint(secondPoint())
						: fromLabel,
				labelWidth, textColor,
				-16621882));

		timeLabel = null;
		if ((tab == 2) && RouteContext.supportsTimeOptions()) {
			this.timeLabelWidth = labelWidth - lx - 4;
			this.timeLabelRight = labelWidth;

			String time;
			if (this.dirty) {
				time = leaveNowText;
			} else {
				String prefix = "";
				switch (this.timeChoice) {
					case 0 :
						prefix = nowText;
						break;
					case 1 :
						prefix = zLabel;
						break;
					case 2 :
						prefix = arriveByText;
						break;
				}
				boolean arrive = this.timeChoice == 2;
				time = TextUtils.format(prefix,
					formatTime(arrive));
			}
			this.timeLabel = addWidget(
				this.cursor,
				createRow(
					this.cursor,
					timePrefix,
					this.timeLabelWidth,
					labelFont,
					-16777216,
					time,
					this.timeLabelRight,
					textColor,
					-16621882));

		}

		BaseContentScreen.addSpacer(this.cursor, 4);

		PageNode menuItem = this.cursor;
		String label = (tab == 2)
				? labelM
				: labelN;
		this.routeAnchor = createCell(menuItem,
			label, false);
		this.cursor.select(Layouts.childAt(
			this.cursor,
			(selectedIndex == -1)
					? 0
					: selectedIndex));
	}

	private int mapState(int tab) {
		int tabState = 0;
		switch (tab) {
			case 1 :
				if (isOptionEnabled(1)) {
					tabState = tabIndex1;
				}
				break;
			case 2 :
				if (isOptionEnabled(2)) {
					tabState = tabIndex2;
				}
				break;
			case 4 :
				if (isOptionEnabled(4)) {
					tabState = tabIndex4;
				}
				break;
		}
		return tabState;
	}

	private int mapTab(int state) {
		int tab;
		if (state == tabIndex2) {
			tab = 2;
		} else if (state == tabIndex4) {
			tab = 4;
		} else {
			tab = 1;
		}
		return tab;
	}

	public static int getFeatureFlags() {
		int flags = 0;
		if (Route.supportsDirections()) {
			flags = 1;
		}
		if (Route.supportsBus()) {
			flags |= 2;
		}
		if (Route.supportsTransit()) {
			flags |= 4;
		}
		return flags;
	}

	private boolean isOptionEnabled(int tabMask) {
		return (this.featureMask & tabMask) != 0;
	}

	public static boolean isRealPoint(Endpoint point) {
		return point != null &&
				!point.isPlaceholder() &&
				!point.isCurrentLocation();
	}

	public final boolean addPoint(Endpoint point) {
		if (isRealPoint(point)) {
			return route.addItem(point);
		}
		return false;
	}

	public static String formatPoint(Endpoint point) {
		if (point != null) {
			switch (point.type) {
				case 1 :
					return unknownPlace;
				case 2 :
					return labelA;
				case 3 :
				case 5 :
					if (TextUtils.isEmpty(point.address)) {
						if (!TextUtils.isEmpty(point.name)) {
							return point.name;
						}
						return unknownPlace;
					}
					return point.address;
				case 4 :
					return new StringBuffer().append(point.address).append(" ").append("\u0001\ued1f").toString();
				default :
					return point.name;
			}
		}
		return "";
	}

	public final NamedConstant getLeftCommand() {
		switch (this.phase) {
			case 3 :
			case 4 :
				break;
			default :
				if (!Environment.isTouchUi()) {
					return RenderModes.CMD_SELECT;
				}
				break;
		}
		return null;
	}

	public final NamedConstant getRightCommand() {
		switch (this.phase) {
			case 0 :
				return RenderModes.CMD_BACK;
			case 3 :
			case 4 :
				return null;
			default :
				return RenderModes.CMD_CANCEL;
		}
	}

	public final boolean tick(boolean cancel) {
		switch (this.phase) {
			case 5 :
			case 6 :
				return this.placesList
						.tick(cancel);
			case 7 :
			case 8 :
			case 9 :
				return animate(
					this.popupForm);
			case 3 :
			case 4 :
				if (this.deadline < System
						.currentTimeMillis()) {
					changeState(0);
					return true;
				}
				break;
			case 0 :
				return super.tick(cancel);
			case 1 :
			case 2 :
				if (cancel) {
					editedFlag = !editedFlag;
					return true;
				}
				break;
			default :
				return super.tick(cancel);
		}
		return false;
	}

	public final void reset() {
		super.reset();
		phase = -1;
		pendingResult = null;
		onSaveState();
	}

	private void onSaveState() {
		DataStore memory = Environment.getInstance()
				.getStore();
		final ByteArrayOutputStream memoryText = new ByteArrayOutputStream();
		final DataOutput stream = new DataOutputStream(memoryText);
		try {
			stream.writeInt(this.tab);
		} catch (IOException ignore) {
			memory.delete("tabFlagMemory");
		}
		memory.write(memoryText.toByteArray(),
			"tabFlagMemory");
	}

	private void loadState() {
		this.tabIndex1 = -1;
		this.tabIndex2 = -1;
		this.tabIndex4 = -1;

		int index = 0;

		if (isOptionEnabled(1)) {
			tabIndex1 = index++;
		}
		if (isOptionEnabled(2)) {
			tabIndex2 = index++;
		}
		if (isOptionEnabled(4)) {
			tabIndex4 = index;
		}

		this.tab = mapTab(0);
		DataStore memory = Environment.getInstance()
				.getStore();
		DataInput memoryStream = Navigator.openInput(
			memory,
			"tabFlagMemory");
		if (memoryStream != null) {
			try {
				int savedTab = memoryStream.readInt();
				if (isOptionEnabled(savedTab)) {
					this.tab = savedTab;
				}
			} catch (IOException swallow) {
				memory.delete("tabFlagMemory");
			}
		}
		this.routeState = new Endpoints();
		this.phase = -1;
		this.timeChoice = 0;
		this.selectedTime = new Date();
		this.dirty = true;
		this.inputKind = 0;
	}

	public final void refresh() {
		super.refresh();

		if (this.phase == 5 ||
				this.phase == 6) {
			this.placesList.refresh();
		} else if (this.phase == 7 ||
				this.phase == 8 ||
				this.phase == 9) {
			int menuIndex = -1;
			int fieldIndex = -1;

			if (this.activeItem != null) {
				menuIndex = this.activeItem
						.indexOf(this.activeItem.getFocused());
				if (this.phase == 9) {
					fieldIndex = this.textEditor
							.getSelectedIndex();
				}
			}

			buildPanel();

			if (menuIndex != -1) {
				this.activeItem
						.select(this.activeItem
								.getChild(menuIndex));
				if (fieldIndex != -1) {
					this.textEditor.get(
						fieldIndex)
							.select();
				}
			}
		}
	}

	private int nextState() {

		switch (this.phase) {
			case 0 : {
				logEvent(LOG_BACK);
				changeState(-1);
				return 2;

			}
			case 1 :
			case 11 :
				this.phase = 7;
				return 3;

			case 2 :
			case 12 :
				this.phase = 8;
				return 3;

			case 13 :
			case 14 :
				this.phase = 9;
				return 3;

			case 3 :
			case 4 :
				return 3;

			case 5 :
			case 6 :
				this.placesList.close();
				this.phase = (this.phase == 5)
						? 7
						: 8;
				return 3;

			case 10 :
				this.phase = 9;
				return 3;

			default :
				changeState(0);
				return 3;
		}
	}

	private void renderRow(boolean small, PageNode om) {
		if (locationProvider.hasProvider() && small) {
			if (locationProvider.hasFix()) {
				createCell(om, labelB,
					false);
			}
		}

		createCell(om, labelI, false);
		createCell(om, labelC, false);

		if (placesList.hasResults()) {
			createStarred(om);
		}

		contentHeight = om.childCount();
		buildCells(om);
	}

	private boolean hasSecondPoint() {
		return secondPoint() != null;
	}

	private boolean hasFirstPoint() {
		return firstPoint() != null;
	}

	private boolean hasDatePicker() {
		return this.datePicker != null;
	}

	private NavigationTask placesList;
	private CacheEntry2 datePicker;
	private Segment dateField, placeholderItem;
	private PageNode activeItem;
	private Screen popupForm;
	private TextItem summaryItem;
	private Segment textEditor;

	private LatLng savedCenter;
	private long deadline;
	private int inputKind;
	private int timeChoice;
	public boolean dirty;
	private MruStore route;
	private int tabIndex1;
	private int tabIndex4;
	private int tabIndex2;
	private IndicatorItem departureRow;
	private TextBox departureText;
	private TextBox arrivalText;

	private MapController storage;
	private LocationTracker locationProvider;
	private MapController statusBar;

	public int timeLabelWidth;
	public int timeLabelRight;

	public boolean startEnabled;

	private Endpoint secondPoint() {
		return routeState.second;
	}

	private Endpoint firstPoint() {
		return routeState.first;
	}
}
