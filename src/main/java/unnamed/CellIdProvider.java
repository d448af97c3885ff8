package unnamed;

/**
 * Location provider for the serving cell: it reads the cell from the phone's System properties
 * and asks the server where that cell is. A cell is looked up again when it changes or when its
 * last answer is 12 minutes old.
 */
public class CellIdProvider extends LocationTracker2 implements Callback {
	private String lookedUp;
	private long lookupTime;

	public CellIdProvider(LocationTracker manager) {
		super(manager, true, false);
		name = "cellid";
		index = 1;
	}

	public void run() {
		active = true;
		try {
			while (!stopped) {
				ResourceKey[] keys = new ResourceKey[1];
				PathShape request = new PathShape(keys, null, true, false, this);
				keys[0] = request.currentCellId();
				if (!keys[0].isValid()) {
					keys[0] = getCellInfo();
				}
				long now = System.currentTimeMillis();
				if (!keys[0].isValid()) {
					if (lookedUp != null) {
						lookedUp = null;
						reportState(2);
					}
				} else if (!keys[0].toCellString().equals(lookedUp) || now - lookupTime > 720000L) {
					lookedUp = keys[0].toCellString();
					lookupTime = now;
					MapController.getInstance().submit(request);
				}
				synchronized (lock) {
					if (!stopped) {
						lock.wait(LocationTracker.updatePeriod);
					}
				}
			}
		} catch (SecurityException e) {
			reportState(3);
		} catch (InterruptedException e) {
		}
		active = false;
	}

	/**
	 * The answer's first point is the cell's position; its accuracy (metres) is also the
	 * provider's priority.
	 */
	public void onTracks(LocationTracker[] tracks) {
		LocationTracker answer = tracks[0];
		if (answer.route != null && answer.route.length > 0) {
			updatePosition(answer.route[0], 2, answer.accuracy, answer.accuracy);
		} else {
			reportState(2);
		}
	}

	public void stop() {
		saveState();
	}
}
